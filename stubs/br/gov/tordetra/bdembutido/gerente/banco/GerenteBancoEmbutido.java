// Stand-in for the embedded-database library (bdembutido): creates and drops databases and lists tables and columns from information_schema.
package br.gov.tordetra.bdembutido.gerente.banco;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao.EnumConfiguracaoConexao;
import br.gov.tordetra.bdembutido.gerente.datasource.GerenteDataSource;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosColuna;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Gerente dos bancos do servidor. Usa conexões só com o servidor, fechadas ao fim de cada operação.
 */
public class GerenteBancoEmbutido {

	private final GerenteDataSource gerenteDataSource;
	private final ConfiguracoesConexao configuracoes;

	public GerenteBancoEmbutido(GerenteDataSource gerenteDataSource, ConfiguracoesConexao configuracoes) {
		this.gerenteDataSource = gerenteDataSource;
		this.configuracoes = configuracoes;
	}

	/**
	 * Cria um banco (utf8mb4); um banco que já existe é erro.
	 */
	public void criarBanco(String nome) throws ExcecaoBanco {
		executar("CREATE DATABASE " + nomeBanco(nome) + " CHARACTER SET utf8mb4");
	}

	/**
	 * Apaga um banco, se existir.
	 */
	public void apagarBanco(String nome) throws ExcecaoBanco {
		executar("DROP DATABASE IF EXISTS " + nomeBanco(nome));
	}

	/**
	 * Tabelas do banco das configurações, por nome.
	 */
	public List<String> getTabelas() throws ExcecaoBanco {
		List<String> tabelas = new ArrayList<>();
		try (Connection conexao = gerenteDataSource.abrirConexao("");
				PreparedStatement consulta = conexao.prepareStatement(
						"SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME")) {
			consulta.setString(1, banco());
			try (ResultSet resultado = consulta.executeQuery()) {
				while (resultado.next()) {
					tabelas.add(resultado.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new ExcecaoBanco("Erro ao listar as tabelas", e);
		}
		return tabelas;
	}

	/**
	 * Colunas de uma tabela do banco das configurações, na ordem da tabela: nome, tipo, tamanho
	 * (CHARACTER_MAXIMUM_LENGTH ou NUMERIC_PRECISION) e escala (NUMERIC_SCALE).
	 */
	public List<ParametrosColuna> getColunas(String tabela) throws ExcecaoBanco {
		List<ParametrosColuna> colunas = new ArrayList<>();
		try (Connection conexao = gerenteDataSource.abrirConexao("");
				PreparedStatement consulta = conexao.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, "
						+ "COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, 0), COALESCE(NUMERIC_SCALE, 0) "
						+ "FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
			consulta.setString(1, banco());
			consulta.setString(2, tabela);
			try (ResultSet resultado = consulta.executeQuery()) {
				while (resultado.next()) {
					ParametrosColuna coluna = new ParametrosColuna();
					coluna.setNomeColuna(resultado.getString(1));
					coluna.setTipoDoCampo(tipo(resultado.getString(2)));
					coluna.setTamanho(resultado.getLong(3));
					coluna.setEscala(resultado.getInt(4));
					colunas.add(coluna);
				}
			}
		} catch (SQLException e) {
			throw new ExcecaoBanco("Erro ao listar as colunas de " + tabela, e);
		}
		return colunas;
	}

	/**
	 * Tipo de coluna pelo DATA_TYPE do information_schema (nulo se desconhecido).
	 */
	private static EnumTiposDeCampo tipo(String tipoSql) {
		for (EnumTiposDeCampo tipo : EnumTiposDeCampo.values()) {
			if (tipo.getTipoSql().equalsIgnoreCase(tipoSql)) {
				return tipo;
			}
		}
		return null;
	}

	private void executar(String sql) throws ExcecaoBanco {
		try (Connection conexao = gerenteDataSource.abrirConexao(""); Statement comando = conexao.createStatement()) {
			comando.execute(sql);
		} catch (SQLException e) {
			throw new ExcecaoBanco("Erro ao executar: " + sql, e);
		}
	}

	private String banco() {
		return configuracoes.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_NOME_BANCO);
	}

	private static String nomeBanco(String nome) {
		return "`" + nome.replace("`", "``") + "`";
	}

}
