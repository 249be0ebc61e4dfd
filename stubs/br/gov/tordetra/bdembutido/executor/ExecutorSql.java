// Stand-in for the embedded-database library (bdembutido): runs SQL over JDBC on the session's connections and binds values by column type.
package br.gov.tordetra.bdembutido.executor;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.gerente.sessao.Sessao;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosEstruturais;
import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.ComandoSql;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.GeradorSql;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametrosEstruturais;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Executor de comandos SQL. Um ResultSet devolvido mantém sua conexão aberta até que o chamador a feche
 * (ConnectionDelegator) e fecha seu comando ao ser fechado; comandos sem ResultSet liberam a conexão ao terminar.
 */
public class ExecutorSql {

	/** Código MySQL de nome de índice repetido. */
	private static final int ERRO_INDICE_EXISTENTE = 1061;

	private final Sessao sessao;

	public ExecutorSql(Sessao sessao) {
		this.sessao = sessao;
	}

	/**
	 * Executa um SQL qualquer.
	 * 
	 * @param rolavel ResultSet rolável (TYPE_SCROLL_INSENSITIVE).
	 * @param atualizavel ResultSet atualizável (CONCUR_UPDATABLE).
	 * @return o ResultSet, ou null quando o comando não traz linhas.
	 */
	public ResultSet executarQuery(String sql, boolean rolavel, boolean atualizavel) throws ExcecaoBanco {
		return executar(new ComandoSql(sql, Collections.emptyList()), rolavel, atualizavel);
	}

	/**
	 * Executa um comando gerado, ligando seus valores.
	 * 
	 * @return o ResultSet, ou null quando o comando não traz linhas.
	 */
	public ResultSet executar(ComandoSql comandoSql, boolean rolavel, boolean atualizavel) throws ExcecaoBanco {
		Connection conexao = sessao.obterConexao();
		try {
			PreparedStatement comando = conexao.prepareStatement(comandoSql.getSql(), tipo(rolavel), concorrencia(atualizavel));
			vincular(comando, comandoSql.getValores());
			if (comando.execute()) {
				comando.closeOnCompletion();
				return comando.getResultSet();
			}
			comando.close();
			sessao.liberarConexao(conexao);
			return null;
		} catch (SQLException e) {
			sessao.liberarConexao(conexao);
			throw new ExcecaoBanco("Erro ao executar: " + comandoSql.getSql(), e);
		}
	}

	/**
	 * Executa um INSERT gerado.
	 * 
	 * @return a chave gerada pelo auto incremento, ou null.
	 */
	public Long executarInsercao(ComandoSql comandoSql) throws ExcecaoBanco {
		Connection conexao = sessao.obterConexao();
		try (PreparedStatement comando = conexao.prepareStatement(comandoSql.getSql(), Statement.RETURN_GENERATED_KEYS)) {
			vincular(comando, comandoSql.getValores());
			comando.executeUpdate();
			try (ResultSet chaves = comando.getGeneratedKeys()) {
				return chaves.next() ? chaves.getLong(1) : null;
			}
		} catch (SQLException e) {
			throw new ExcecaoBanco("Erro ao executar: " + comandoSql.getSql(), e);
		} finally {
			sessao.liberarConexao(conexao);
		}
	}

	/**
	 * Executa um comando de estrutura. Em CRIAR_INDICE, um índice que já existe é ignorado.
	 */
	public void executarComandoEstrutural(EnumTiposDeComandosEstruturais tipo, IProvedorDeParametrosEstruturais provedor)
			throws ExcecaoBanco {
		Connection conexao = sessao.obterConexao();
		try (Statement comando = conexao.createStatement()) {
			for (String sql : GeradorSql.gerarEstrutural(tipo, provedor)) {
				try {
					comando.execute(sql);
				} catch (SQLException e) {
					if (tipo != EnumTiposDeComandosEstruturais.CRIAR_INDICE || e.getErrorCode() != ERRO_INDICE_EXISTENTE) {
						throw new ExcecaoBanco("Erro ao executar: " + sql, e);
					}
				}
			}
		} catch (SQLException e) {
			throw new ExcecaoBanco(e);
		} finally {
			sessao.liberarConexao(conexao);
		}
	}

	/**
	 * Liga os valores aos parâmetros (?) pela ordem, conforme o tipo da coluna: datas java.util.Date como
	 * java.sql.Date (ou Timestamp/Time), números como números, texto numérico de DECIMAL com vírgula trocada por
	 * ponto, texto vazio de coluna não textual como nulo. Sem tipo, o valor vai como é (java.util.Date como data).
	 */
	public static void vincular(PreparedStatement comando, List<ParametroColunaValorTipo> valores) throws SQLException {
		int posicao = 1;
		for (ParametroColunaValorTipo parametro : valores) {
			vincular(comando, posicao++, parametro.getValor(), parametro.getTipo());
		}
	}

	private static void vincular(PreparedStatement comando, int posicao, Object valor, EnumTiposDeCampo tipo) throws SQLException {
		boolean textual = tipo == null || tipo == EnumTiposDeCampo.CHAR || tipo == EnumTiposDeCampo.VARCHAR
				|| tipo == EnumTiposDeCampo.MEDIUMTEXT || tipo == EnumTiposDeCampo.LONGTEXT;
		if (valor == null || (!textual && valor instanceof String && ((String) valor).trim().isEmpty())) {
			comando.setNull(posicao, tipo == null ? Types.NULL : tipo.getTipoJdbc());
		} else if (tipo == null) {
			if (valor instanceof Date && !(valor instanceof java.sql.Date || valor instanceof Timestamp || valor instanceof Time)) {
				comando.setDate(posicao, new java.sql.Date(((Date) valor).getTime()));
			} else {
				comando.setObject(posicao, valor);
			}
		} else if (textual) {
			comando.setString(posicao, valor.toString());
		} else if (valor instanceof Date) {
			long instante = ((Date) valor).getTime();
			if (tipo == EnumTiposDeCampo.TIMESTAMP) {
				comando.setTimestamp(posicao, new Timestamp(instante));
			} else if (tipo == EnumTiposDeCampo.TIME) {
				comando.setTime(posicao, new Time(instante));
			} else {
				comando.setDate(posicao, new java.sql.Date(instante));
			}
		} else if (valor instanceof Number) {
			if (tipo == EnumTiposDeCampo.DECIMAL || tipo == EnumTiposDeCampo.DOUBLE) {
				comando.setBigDecimal(posicao, new BigDecimal(valor.toString()));
			} else {
				comando.setLong(posicao, ((Number) valor).longValue());
			}
		} else if (tipo == EnumTiposDeCampo.DECIMAL || tipo == EnumTiposDeCampo.DOUBLE) {
			comando.setString(posicao, valor.toString().replace(',', '.'));
		} else {
			comando.setString(posicao, valor.toString());
		}
	}

	private static int tipo(boolean rolavel) {
		return rolavel ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
	}

	private static int concorrencia(boolean atualizavel) {
		return atualizavel ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
	}

}
