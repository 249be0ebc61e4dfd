// Stand-in for the embedded-database library (bdembutido): a generated SQL text with the values bound to its ? marks, in order.
package br.gov.tordetra.bdembutido.querydinamica.geradorsql;

import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;

import java.util.List;

/**
 * Comando SQL com os valores dos seus parâmetros (?), na ordem.
 */
public class ComandoSql {

	private final String sql;
	private final List<ParametroColunaValorTipo> valores;

	public ComandoSql(String sql, List<ParametroColunaValorTipo> valores) {
		this.sql = sql;
		this.valores = valores;
	}

	public String getSql() {
		return sql;
	}

	public List<ParametroColunaValorTipo> getValores() {
		return valores;
	}

}
