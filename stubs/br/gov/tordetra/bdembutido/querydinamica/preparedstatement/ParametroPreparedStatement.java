// Stand-in for the embedded-database library (bdembutido): a bound value (type, position, value) a provider may carry; the stand-in binds from the filters themselves.
package br.gov.tordetra.bdembutido.querydinamica.preparedstatement;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;

/**
 * Valor de um parâmetro de PreparedStatement.
 */
public class ParametroPreparedStatement {

	private final EnumTiposDeCampo tipo;
	private final int posicao;
	private Object valor;

	public ParametroPreparedStatement(EnumTiposDeCampo tipo, int posicao) {
		this.tipo = tipo;
		this.posicao = posicao;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

}
