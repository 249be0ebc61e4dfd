package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Gerador de registros associado a um registro.
 */
public class MetadadosGeradorRegistro {

	private final EnumTipoGerador tipo;

	private final String classe;

	/**
	 * @param tipo quando o gerador é disparado.
	 * @param classe nome completo da classe do gerador.
	 */
	public MetadadosGeradorRegistro(EnumTipoGerador tipo, String classe) {
		this.tipo = tipo;
		this.classe = classe;
	}

	public EnumTipoGerador getTipo() {
		return tipo;
	}

	/**
	 * @return nome completo da classe do gerador.
	 */
	public String getClasse() {
		return classe;
	}

}
