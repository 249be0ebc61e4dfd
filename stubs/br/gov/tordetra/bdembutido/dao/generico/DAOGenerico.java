// Stand-in for the embedded-database library (bdembutido): the generic DAO's SQL over the class's mapped table.
package br.gov.tordetra.bdembutido.dao.generico;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.executor.ExecutorSql;
import br.gov.tordetra.bdembutido.gerente.sessao.ConnectionDelegator;
import br.gov.tordetra.bdembutido.gerente.sessao.Sessao;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.agregacao.ParametrosAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.filtro.EnumComparadores;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.ComandoSql;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.GeradorSql;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IteradorPaginasConsulta;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Implementação do DAO genérico.
 */
public class DAOGenerico<T> implements IDAOGenerico<T> {

	private final MapeadorObjeto<T> mapeador;
	private final Class<T> classe;
	private final ExecutorSql executor;
	private final Sessao sessao;

	public DAOGenerico(Class<T> classe, ExecutorSql executor, Sessao sessao) {
		this.mapeador = new MapeadorObjeto<>(classe);
		this.classe = classe;
		this.executor = executor;
		this.sessao = sessao;
	}

	@Override
	public void inserirObjeto(T objeto) throws ExcecaoBanco {
		Long chaveGerada = executor.executarInsercao(GeradorSql.gerarInsert(tabela(), mapeador.getValores(objeto, false, true)));
		Field chave = mapeador.getCampoChave();
		if (chave != null && chaveGerada != null && mapeador.ler(chave, objeto) == null) {
			mapeador.escrever(chave, objeto, chaveGerada);
		}
	}

	@Override
	public void atualizar(T objeto) throws ExcecaoBanco {
		executor.executar(GeradorSql.gerarUpdate(tabela(), mapeador.getValores(objeto, true, false), filtroChave(objeto)), false, false);
	}

	@Override
	public void removerObjeto(T objeto) throws ExcecaoBanco {
		executor.executar(GeradorSql.gerarDelete(tabela(), filtroChave(objeto)), false, false);
	}

	@Override
	public void removerTodosOsObjetos() throws ExcecaoBanco {
		executor.executar(GeradorSql.gerarDelete(tabela(), null), false, false);
	}

	@Override
	public List<T> selecionarTodosOsObjetos() throws ExcecaoBanco {
		return selecionarObjetosComFiltro(null);
	}

	@Override
	public IIteradorPaginas<T> selecionarTodosOsObjetosPaginado(Long quantidadePorPagina) throws ExcecaoBanco {
		return selecionarObjetosComPaginacao(quantidadePorPagina, null, null, null, null, null);
	}

	@Override
	public List<T> selecionarObjetosComFiltro(List<ParametroFiltro> filtros) throws ExcecaoBanco {
		ResultSet resultSet = executor.executar(GeradorSql.gerarSelect(tabela(), null, null, filtros, null, null, null), false, false);
		try {
			return mapeador.converter(resultSet);
		} finally {
			try {
				new ConnectionDelegator(resultSet.getStatement().getConnection()).close();
				resultSet.close();
			} catch (SQLException e) {
				throw new ExcecaoBanco(e);
			}
		}
	}

	@Override
	public IIteradorPaginas<T> selecionarObjetosComFiltroEPaginacao(List<ParametroFiltro> filtros, Long quantidadePorPagina)
			throws ExcecaoBanco {
		return selecionarObjetosComPaginacao(quantidadePorPagina, null, filtros, null, null, null);
	}

	@Override
	public IIteradorPaginas<T> selecionarObjetosComPaginacao(Long quantidadePorPagina, List<String> projecao,
			List<ParametroFiltro> filtros, List<ParametrosAgregacao> agregacoes, List<String> agrupamento,
			List<ParametrosOrdenacao> ordenacao) throws ExcecaoBanco {
		ComandoSql comando = GeradorSql.gerarSelect(tabela(), projecao, agregacoes, filtros, agrupamento, null, ordenacao);
		IteradorPaginasConsulta<T> iterador = new IteradorPaginasConsulta<>(sessao, comando, quantidadePorPagina);
		iterador.setClasseAnotadaParaConversaoObjetos(classe);
		return iterador;
	}

	private String tabela() throws ExcecaoBanco {
		if (mapeador.getTabela() == null) {
			throw new ExcecaoBanco("A classe " + classe.getName() + " não tem @Tabela");
		}
		return GeradorSql.nomeTabela(null, mapeador.getTabela());
	}

	/**
	 * Filtro ID_ESCT = chave do objeto.
	 */
	private List<ParametroFiltro> filtroChave(T objeto) throws ExcecaoBanco {
		Field chave = mapeador.getCampoChave();
		if (chave == null) {
			throw new ExcecaoBanco("A classe " + classe.getName() + " não tem a coluna " + MapeadorObjeto.COLUNA_CHAVE);
		}
		return Collections.singletonList(new ParametroFiltro(MapeadorObjeto.COLUNA_CHAVE, mapeador.ler(chave, objeto),
				EnumTiposDeCampo.BIGINT, EnumComparadores.IGUAL));
	}

}
