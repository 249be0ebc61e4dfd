// Stand-in for the embedded-database library (bdembutido): opens JDBC connections (MySQL Connector/J) from the settings and closes those still open.
package br.gov.tordetra.bdembutido.gerente.datasource;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao.EnumConfiguracaoConexao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Abre as conexões com o servidor e guarda as abertas, para fechá-las ao fim.
 */
public class GerenteDataSource {

	/** Propriedades que o Connector/J precisa (LOAD DATA LOCAL, servidor local sem SSL, UTF-8). */
	private static final String PROPRIEDADES_URL = "allowLoadLocalInfile=true&sslMode=DISABLED&allowPublicKeyRetrieval=true&characterEncoding=UTF-8";

	private final ConfiguracoesConexao configuracoes;
	private final List<Connection> conexoes = new ArrayList<>();

	public GerenteDataSource(ConfiguracoesConexao configuracoes) {
		this.configuracoes = configuracoes;
	}

	/**
	 * Abre uma conexão com o banco das configurações.
	 */
	public Connection abrirConexao() throws ExcecaoBanco {
		return abrirConexao(configuracoes.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_NOME_BANCO));
	}

	/**
	 * Abre uma conexão com um banco; nome vazio ou nulo conecta só ao servidor.
	 */
	public Connection abrirConexao(String nomeBanco) throws ExcecaoBanco {
		Properties propriedades = new Properties();
		String usuario = configuracoes.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_USUARIO);
		String senha = configuracoes.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_SENHA);
		if (usuario != null) {
			propriedades.setProperty("user", usuario);
		}
		if (senha != null) {
			propriedades.setProperty("password", senha);
		}
		try {
			Connection conexao = DriverManager.getConnection(montarUrl(nomeBanco), propriedades);
			conexoes.removeIf(GerenteDataSource::isFechada);
			conexoes.add(conexao);
			return conexao;
		} catch (SQLException e) {
			throw new ExcecaoBanco("Não foi possível conectar ao banco " + nomeBanco, e);
		}
	}

	/**
	 * URL do servidor + nome do banco + propriedades do Connector/J.
	 */
	private String montarUrl(String nomeBanco) throws ExcecaoBanco {
		String url = configuracoes.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_URL_SERVIDOR);
		if (url == null || url.isEmpty()) {
			throw new ExcecaoBanco("URL do servidor não configurada");
		}
		String consulta = "";
		int interrogacao = url.indexOf('?');
		if (interrogacao >= 0) {
			consulta = url.substring(interrogacao + 1) + "&";
			url = url.substring(0, interrogacao);
		}
		if (!url.endsWith("/")) {
			url += "/";
		}
		return url + (nomeBanco == null ? "" : nomeBanco) + "?" + consulta + PROPRIEDADES_URL;
	}

	/**
	 * Fecha as conexões ainda abertas, desfazendo transações pendentes.
	 */
	public void fechar() throws ExcecaoBanco {
		SQLException erro = null;
		for (Connection conexao : conexoes) {
			try {
				if (!conexao.isClosed()) {
					if (!conexao.getAutoCommit()) {
						conexao.rollback();
					}
					conexao.close();
				}
			} catch (SQLException e) {
				erro = e;
			}
		}
		conexoes.clear();
		if (erro != null) {
			throw new ExcecaoBanco("Erro ao fechar as conexões", erro);
		}
	}

	private static boolean isFechada(Connection conexao) {
		try {
			return conexao.isClosed();
		} catch (SQLException e) {
			return true;
		}
	}

}
