// Stand-in for the embedded-database library (bdembutido): one column with its value and type (for INSERT/UPDATE and bound parameters).
package br.gov.tordetra.bdembutido.querydinamica.campo;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;

/**
 * Coluna, valor e tipo de um comando.
 */
public class ParametroColunaValorTipo {

	private final String id;
	private final Object valor;
	private final EnumTiposDeCampo tipo;

	public ParametroColunaValorTipo(String id, Object valor, EnumTiposDeCampo tipo) {
		this.id = id;
		this.valor = valor;
		this.tipo = tipo;
	}

	/** Nome da coluna. */
	public String getId() {
		return id;
	}

	public Object getValor() {
		return valor;
	}

	public EnumTiposDeCampo getTipo() {
		return tipo;
	}

}
