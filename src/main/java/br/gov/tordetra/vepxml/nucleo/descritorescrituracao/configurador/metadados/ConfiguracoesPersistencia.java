package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.metadados;

/**
 * Configurações da persistência de uma escrituração.
 */
public class ConfiguracoesPersistencia {

	private ConfiguracoesPersistenciaInterceptador configuracoesInterceptador;

	/**
	 * @return o interceptador da persistência, ou null quando não há (usa-se o interceptador vazio).
	 */
	public ConfiguracoesPersistenciaInterceptador getConfiguracoesInterceptador() {
		return configuracoesInterceptador;
	}

	public void setConfiguracoesInterceptador(ConfiguracoesPersistenciaInterceptador configuracoesInterceptador) {
		this.configuracoesInterceptador = configuracoesInterceptador;
	}

}
