package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Como um campo é apresentado ao usuário.
 */
public class MetadadosEdicao {

	private boolean exibir = true;

	/**
	 * @return true (o padrão) quando o campo é exibido.
	 */
	public boolean isExibir() {
		return exibir;
	}

	public void setExibir(boolean exibir) {
		this.exibir = exibir;
	}

}
