// Stand-in for the embedded-database library (bdembutido): the connection settings (server URL, user, password, database name, queries file).
package br.gov.tordetra.bdembutido.configuracao;

import java.util.EnumMap;
import java.util.Map;

/**
 * Configurações de conexão com o banco de dados.
 */
public class ConfiguracoesConexao {

	/**
	 * Chaves das configurações.
	 */
	public enum EnumConfiguracaoConexao {
		/** Nome do banco de dados; vazio para conectar só ao servidor. */
		CONFIGURACAO_NOME_BANCO,
		/** Prefixo do nome do banco usado por quem cria bancos (pode faltar). */
		CONFIGURACAO_CAMINHO_BANCO,
		/** Caminho do arquivo XML de consultas nomeadas. */
		CONFIGURACAO_CAMINHO_XML_QUERIES,
		/** URL JDBC do servidor, sem o banco, por exemplo jdbc:mysql://localhost:3306/ */
		CONFIGURACAO_URL_SERVIDOR,
		/** Usuário do servidor. */
		CONFIGURACAO_USUARIO,
		/** Senha do usuário. */
		CONFIGURACAO_SENHA
	}

	private final Map<EnumConfiguracaoConexao, String> configuracoes = new EnumMap<>(EnumConfiguracaoConexao.class);

	public String getConfiguracao(EnumConfiguracaoConexao chave) {
		return configuracoes.get(chave);
	}

	public void setConfiguracao(EnumConfiguracaoConexao chave, String valor) {
		configuracoes.put(chave, valor);
	}

}
