// Stand-in for the embedded-database library (bdembutido): the filter comparators and their SQL operators.
package br.gov.tordetra.bdembutido.querydinamica.filtro;

/**
 * Comparadores de filtro.
 */
public enum EnumComparadores {
	IGUAL("="),
	DIFERENTE("<>"),
	MAIOR(">"),
	MENOR("<"),
	MAIORIGUAL(">="),
	MENORIGUAL("<="),
	LIKE("LIKE"),
	NOTLIKE("NOT LIKE"),
	/** Valor com dois limites: Object[] {de, ate} ou texto "de;ate". */
	ENTRE("BETWEEN"),
	/** Sem valor. */
	NULO("IS NULL"),
	/** Sem valor. */
	NAONULO("IS NOT NULL");

	private final String operador;

	EnumComparadores(String operador) {
		this.operador = operador;
	}

	/** Operador SQL. */
	public String getOperador() {
		return operador;
	}

}
