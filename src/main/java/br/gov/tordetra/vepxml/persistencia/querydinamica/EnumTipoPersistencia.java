/*
 * Lists database column types, which FiltroCampoValorComparador carries as the type its filter
 * value should be cast to.
 */
package br.gov.tordetra.vepxml.persistencia.querydinamica;

public enum EnumTipoPersistencia {
	CHAR,
	VARCHAR,
	CLOB,
	INTEGER,
	BIGINT,
	SMALLINT,
	REAL,
	DOUBLE,
	DECIMAL,
	BLOB,
	BOOLEAN,
	DATE,
	TIMESTAMP,
	TIME,
	UNSIGNED,
	UNASSIGNED;

	public static EnumTipoPersistencia getTipo(Object obj) {
		return null;
	}

}
