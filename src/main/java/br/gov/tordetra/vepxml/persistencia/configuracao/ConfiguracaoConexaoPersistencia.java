/*
 * Holds persistence connection settings in a map of keys to values. The map is filled either from
 * a properties stream or entry by entry through adicionarConfiguracao.
 */
package br.gov.tordetra.vepxml.persistencia.configuracao;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfiguracaoConexaoPersistencia {

	/**
	 * Key used to look up the embedded database settings.
	 */
	public static String CHAVE_CONFIGURACAO_PERSISTENCIA_BD = "CONFIG_BDEMBUTIDO";
	
	private Map<Object,Object> configuracoes;

	public ConfiguracaoConexaoPersistencia(InputStream arquivoConfiguracoes) {
		configuracoes = new HashMap<Object, Object>();
		Properties propConfiguracoes = new Properties();
		try {
			// An IOException while reading the stream is rethrown as an unchecked
			// RuntimeException.
			propConfiguracoes.load(arquivoConfiguracoes);
			// Copies every loaded property into the map.
			configuracoes.putAll(propConfiguracoes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}		
	}

	public ConfiguracaoConexaoPersistencia() {
		configuracoes = new HashMap<Object, Object>();
	}

	public void adicionarConfiguracao(Object chave, Object valor) {
		// Putting an existing key again replaces its earlier value.
		configuracoes.put(chave, valor);
	}

	public Object getConfiguracao(Object chave) {
		return configuracoes.get(chave);
	}

	public Map<Object, Object> getConfiguracoes() {
		// Returns the internal map itself, so changes a caller makes to it also change this
		// configuration.
		return configuracoes;
	}

}
