package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.metadados.ConfiguracoesPersistencia;

/**
 * Configurações de uma escrituração.
 */
public class Configurador {

	private final ConfiguracoesPersistencia configuracoesPersistencia = new ConfiguracoesPersistencia();

	/**
	 * @return as configurações da persistência (nunca null).
	 */
	public ConfiguracoesPersistencia getConfiguracoesPersistencia() {
		return configuracoesPersistencia;
	}

}
