// Stand-in for the embedded-database library (bdembutido): pages a SQL query with LIMIT offset, n and counts its rows with SELECT COUNT(*).
package br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.dao.generico.MapeadorObjeto;
import br.gov.tordetra.bdembutido.executor.ExecutorSql;
import br.gov.tordetra.bdembutido.gerente.sessao.ConnectionDelegator;
import br.gov.tordetra.bdembutido.gerente.sessao.Sessao;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.ComandoSql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Iterador de páginas sobre um comando SELECT. Cada página roda na conexão da transação aberta ou numa conexão
 * própria, liberada ao trocar de página ou ao fechar o iterador.
 */
public class IteradorPaginasConsulta<T> implements IIteradorPaginas<T> {

	private final Sessao sessao;
	private final ComandoSql comando;
	private final long quantidadePorPagina;
	private MapeadorObjeto<T> mapeador;
	private Long quantidadeObjetos;
	private long numeroDaPaginaAtual;
	private ResultSet resultSetPaginaAtual;
	private Connection conexaoPaginaAtual;

	/**
	 * Cria o iterador, conta as linhas da consulta (o chamador acerta a contagem ao incluir ou remover) e carrega a
	 * página 0.
	 */
	public IteradorPaginasConsulta(Sessao sessao, ComandoSql comando, Long quantidadePorPagina) throws ExcecaoBanco {
		this.sessao = sessao;
		this.comando = comando;
		this.quantidadePorPagina = quantidadePorPagina;
		getQuantidadeObjetos();
		irParaPagina(0);
	}

	@Override
	public ResultSet getResultSetPaginaAtual() {
		return resultSetPaginaAtual;
	}

	@Override
	public long getNumeroDaPaginaAtual() {
		return numeroDaPaginaAtual;
	}

	@Override
	public long getQuantidadePorPagina() {
		return quantidadePorPagina;
	}

	@Override
	public long getQuantidadeObjetos() throws ExcecaoBanco {
		if (quantidadeObjetos == null) {
			Connection conexao = sessao.obterConexao();
			try (PreparedStatement contagem = conexao.prepareStatement("SELECT COUNT(*) FROM (" + comando.getSql() + ") consulta")) {
				ExecutorSql.vincular(contagem, comando.getValores());
				try (ResultSet resultado = contagem.executeQuery()) {
					resultado.next();
					quantidadeObjetos = resultado.getLong(1);
				}
			} catch (SQLException e) {
				throw new ExcecaoBanco("Erro ao contar: " + comando.getSql(), e);
			} finally {
				sessao.liberarConexao(conexao);
			}
		}
		return quantidadeObjetos;
	}

	@Override
	public void setQuantidadeObjetos(long quantidadeObjetos) {
		this.quantidadeObjetos = quantidadeObjetos;
	}

	@Override
	public long getQuantidadeDePaginas() throws ExcecaoBanco {
		return (getQuantidadeObjetos() + quantidadePorPagina - 1) / quantidadePorPagina;
	}

	@Override
	public ResultSet irParaPagina(long numeroPagina) throws ExcecaoBanco {
		long pagina = Math.max(numeroPagina, 0);
		fecharIterador();
		Connection conexao = sessao.obterConexao();
		try {
			PreparedStatement consulta = conexao.prepareStatement(
					comando.getSql() + " LIMIT " + (pagina * quantidadePorPagina) + ", " + quantidadePorPagina,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ExecutorSql.vincular(consulta, comando.getValores());
			consulta.closeOnCompletion();
			resultSetPaginaAtual = consulta.executeQuery();
			conexaoPaginaAtual = conexao;
			numeroDaPaginaAtual = pagina;
			return resultSetPaginaAtual;
		} catch (SQLException e) {
			sessao.liberarConexao(conexao);
			throw new ExcecaoBanco("Erro ao paginar: " + comando.getSql(), e);
		}
	}

	@Override
	public ResultSet irParaProximaPagina() throws ExcecaoBanco {
		return irParaPagina(numeroDaPaginaAtual + 1);
	}

	@Override
	public ResultSet irParaPaginaAnterior() throws ExcecaoBanco {
		return irParaPagina(numeroDaPaginaAtual - 1);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setClasseAnotadaParaConversaoObjetos(Class<?> classeAnotada) {
		this.mapeador = new MapeadorObjeto<>((Class<T>) classeAnotada);
	}

	@Override
	public List<T> irParaPaginaConvertendoObjetos(long numeroPagina) throws ExcecaoBanco {
		return converter(irParaPagina(numeroPagina));
	}

	@Override
	public List<T> irParaProximaPaginaConvertendoObjetos() throws ExcecaoBanco {
		return converter(irParaProximaPagina());
	}

	@Override
	public List<T> irParaPaginaAnteriorConvertendoObjetos() throws ExcecaoBanco {
		return converter(irParaPaginaAnterior());
	}

	/**
	 * Converte a página em objetos e volta o ResultSet para antes da primeira linha.
	 */
	private List<T> converter(ResultSet pagina) throws ExcecaoBanco {
		if (mapeador == null) {
			throw new ExcecaoBanco("Classe anotada para conversão não informada");
		}
		List<T> objetos = mapeador.converter(pagina);
		try {
			pagina.beforeFirst();
		} catch (SQLException e) {
			throw new ExcecaoBanco(e);
		}
		return objetos;
	}

	@Override
	public boolean isIteradorAberto() {
		return resultSetPaginaAtual != null;
	}

	@Override
	public void fecharIterador() throws ExcecaoBanco {
		if (resultSetPaginaAtual == null) {
			return;
		}
		try {
			new ConnectionDelegator(conexaoPaginaAtual).close();
			resultSetPaginaAtual.close();
		} catch (SQLException e) {
			throw new ExcecaoBanco("Erro ao fechar a página", e);
		} finally {
			resultSetPaginaAtual = null;
			conexaoPaginaAtual = null;
		}
	}

}
