package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.metadados;

/**
 * Interceptador da persistência escolhido pela escrituração.
 */
public class ConfiguracoesPersistenciaInterceptador {

	private String classe;

	/**
	 * @param classe nome completo da classe do interceptador.
	 */
	public ConfiguracoesPersistenciaInterceptador(String classe) {
		this.classe = classe;
	}

	/**
	 * @return nome completo da classe do interceptador.
	 */
	public String getClasse() {
		return classe;
	}

}
