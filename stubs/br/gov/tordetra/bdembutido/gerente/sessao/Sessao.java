// Stand-in for the embedded-database library (bdembutido): the session's transaction, and the connection each command runs on.
package br.gov.tordetra.bdembutido.gerente.sessao;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.gerente.datasource.GerenteDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Sessão com o banco. Com transação aberta, todo comando usa a conexão da transação (autoCommit falso);
 * sem ela, cada comando usa uma conexão nova.
 */
public class Sessao {

	private final GerenteDataSource gerenteDataSource;
	private Connection transacao;

	public Sessao(GerenteDataSource gerenteDataSource) {
		this.gerenteDataSource = gerenteDataSource;
	}

	public GerenteDataSource getGerenteDataSource() {
		return gerenteDataSource;
	}

	public boolean temTransacaoAberta() {
		try {
			return transacao != null && !transacao.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public void abrirTransacao() throws ExcecaoBanco {
		if (temTransacaoAberta()) {
			throw new ExcecaoBanco("Já existe uma transação aberta");
		}
		Connection conexao = gerenteDataSource.abrirConexao();
		try {
			conexao.setAutoCommit(false);
		} catch (SQLException e) {
			fechar(conexao);
			throw new ExcecaoBanco("Não foi possível abrir a transação", e);
		}
		transacao = conexao;
	}

	/**
	 * Confirma a transação aberta e fecha sua conexão; sem transação, nada faz.
	 */
	public void commitTransacao() throws ExcecaoBanco {
		if (!temTransacaoAberta()) {
			return;
		}
		try {
			transacao.commit();
		} catch (SQLException e) {
			throw new ExcecaoBanco("Erro ao confirmar a transação", e);
		} finally {
			fechar(transacao);
			transacao = null;
		}
	}

	/**
	 * Desfaz a transação aberta e fecha sua conexão; sem transação, nada faz.
	 */
	public void rollBackTransacao() throws ExcecaoBanco {
		if (!temTransacaoAberta()) {
			return;
		}
		try {
			transacao.rollback();
		} catch (SQLException e) {
			throw new ExcecaoBanco("Erro ao desfazer a transação", e);
		} finally {
			fechar(transacao);
			transacao = null;
		}
	}

	/**
	 * Conexão para um comando: a da transação aberta ou uma nova.
	 */
	public Connection obterConexao() throws ExcecaoBanco {
		return temTransacaoAberta() ? transacao : gerenteDataSource.abrirConexao();
	}

	/**
	 * Libera a conexão de um comando: fecha-a, salvo se for a da transação.
	 */
	public void liberarConexao(Connection conexao) {
		if (conexao != transacao) {
			fechar(conexao);
		}
	}

	private static void fechar(Connection conexao) {
		try {
			conexao.close();
		} catch (SQLException e) {
			// conexão já perdida: nada a liberar
		}
	}

}
