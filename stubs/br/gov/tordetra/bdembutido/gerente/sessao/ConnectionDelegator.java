// Stand-in for the embedded-database library (bdembutido): closes a result set's connection unless a transaction is open on it.
package br.gov.tordetra.bdembutido.gerente.sessao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Fecha conexões obtidas de um ResultSet respeitando a transação: a conexão de uma transação aberta
 * (autoCommit falso) continua aberta.
 */
public class ConnectionDelegator {

	private final Connection conexao;

	public ConnectionDelegator(Connection conexao) {
		this.conexao = conexao;
	}

	public void close() throws SQLException {
		if (conexao != null && !conexao.isClosed() && conexao.getAutoCommit()) {
			conexao.close();
		}
	}

}
