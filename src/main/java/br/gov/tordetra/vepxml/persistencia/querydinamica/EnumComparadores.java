/*
 * Lists the comparison operators a dynamic query filter can use, each pairing an SQL operator
 * symbol with a Portuguese display label. toString yields the label, and getComparador maps a
 * symbol back to its constant.
 */
package br.gov.tordetra.vepxml.persistencia.querydinamica;

public enum EnumComparadores {
	IGUAL("=", "Igual"),
	DIFERENTE("!=", "Diferente"),
	MAIOR(">", "Maior"),
	MENOR("<", "Menor"),
	MAIORIGUAL(">=", "Maior ou Igual"),
	MENORIGUAL("<=", "Menor ou Igual"),
	LIKE("LIKE", ""),
	NOTLIKE("NOT LIKE", ""),
	ENTRE("", "Entre"),
	NULO("IS NULL", "Nulo"),
	NAONULO("IS NOT NULL", "Não Nulo"),
	IN("IN", "Está em"),
	NOTIN("NOT IN", "Não está em");

	private String comparador;
	private String descricao;

	EnumComparadores(String comparador, String descricao) {
		this.comparador = comparador;
		this.descricao = descricao;
	}

	public String getSimboloComparador() {
		return comparador;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose symbol equals the
	 * argument exactly, so ">=" gives MAIORIGUAL. An unknown or null argument gives null. Because
	 * it is an instance method, it must be called on some constant.
	 */
	public EnumComparadores getComparador(String comparador) {
		for (EnumComparadores comparadorEnum : EnumComparadores.values()) {
			if (comparadorEnum.getSimboloComparador().equals(comparador)) {
				return comparadorEnum;
			}
		}
		return null;
	}

	/**
	 * Returns the display label rather than the constant name, so LIKE and NOTLIKE render as empty
	 * text.
	 */
	@Override
	public String toString() {
		return this.descricao;
	}
}
