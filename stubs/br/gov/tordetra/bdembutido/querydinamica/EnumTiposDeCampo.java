// Stand-in for the embedded-database library (bdembutido): the column types, with their MySQL column, cast and JDBC names.
package br.gov.tordetra.bdembutido.querydinamica;

import java.sql.Types;

/**
 * Tipos de coluna do banco.
 */
public enum EnumTiposDeCampo {
	CHAR("CHAR", "CHAR", Types.CHAR),
	VARCHAR("VARCHAR", "CHAR", Types.VARCHAR),
	MEDIUMTEXT("MEDIUMTEXT", "CHAR", Types.LONGVARCHAR),
	LONGTEXT("LONGTEXT", "CHAR", Types.LONGVARCHAR),
	SMALLINT("SMALLINT", "SIGNED", Types.SMALLINT),
	INTEGER("INT", "SIGNED", Types.INTEGER),
	BIGINT("BIGINT", "SIGNED", Types.BIGINT),
	DECIMAL("DECIMAL", "DECIMAL(65,30)", Types.DECIMAL),
	DOUBLE("DOUBLE", "DOUBLE", Types.DOUBLE),
	DATE("DATE", "DATE", Types.DATE),
	TIMESTAMP("DATETIME", "DATETIME", Types.TIMESTAMP),
	TIME("TIME", "TIME", Types.TIME);

	private final String tipoSql;
	private final String tipoCast;
	private final int tipoJdbc;

	EnumTiposDeCampo(String tipoSql, String tipoCast, int tipoJdbc) {
		this.tipoSql = tipoSql;
		this.tipoCast = tipoCast;
		this.tipoJdbc = tipoJdbc;
	}

	/** Nome do tipo na criação de colunas (também o DATA_TYPE do information_schema). */
	public String getTipoSql() {
		return tipoSql;
	}

	/** Nome do tipo no CAST. */
	public String getTipoCast() {
		return tipoCast;
	}

	/** Tipo JDBC (java.sql.Types) usado para valores nulos. */
	public int getTipoJdbc() {
		return tipoJdbc;
	}

}
