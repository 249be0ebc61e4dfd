// Stand-in for the embedded-database library (bdembutido): the sort directions of ORDER BY.
package br.gov.tordetra.bdembutido.querydinamica.ordenacao;

/**
 * Sentido da ordenação.
 */
public enum EnumOrdenacaoConsulta {
	ASCENDENTE("ASC"),
	DESCENDENTE("DESC");

	private final String sql;

	EnumOrdenacaoConsulta(String sql) {
		this.sql = sql;
	}

	/** Palavra SQL do sentido. */
	public String getSql() {
		return sql;
	}

}
