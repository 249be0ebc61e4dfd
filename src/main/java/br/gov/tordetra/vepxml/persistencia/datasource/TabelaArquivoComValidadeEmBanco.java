/*
 * Persists the rows of a pipe-delimited text file into a database table through a generic DAO, and
 * serves them filtered by a validity date and by extra filters that subclasses supply. inicializar
 * stores the DAO, resolves the date from the current parameters and inserts every line of the
 * resource file; recarregarTabela empties the table before loading again. Lookups by code query
 * the DAO and check the date in memory. Indexed access and counting go through a paging iterator
 * built by filtrarDataSource, which puts the date range, a prefix filter and the ordering into the
 * query. getItem(long) or getQtdeItens creates that iterator lazily, and fechar releases it.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.dao.generico.IDAOGenerico;
import br.gov.tordetra.bdembutido.querydinamica.filtro.EnumComparadores;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.EnumOrdenacaoConsulta;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeituraTabelaExterna;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Essa classe faz a persistencia dos dados em uma tabela de banco.
 *
 */
public abstract class TabelaArquivoComValidadeEmBanco implements IDataSource {
	/**
	 * Column name used for exact lookups, prefix filtering and ordering by code.
	 */
	private static final String CODIGO = "codigo";
	public static final String CONFIG_DATA_VALIDA_CODIGOS = "dataValidaCodigos";

	protected Map<String, Object> parametros;
	protected Date dataValidaDosCodigos;
	@Inject
	protected SessaoVep sessao;

	private IDAOGenerico<IItemDataSourceComValidade> dao;
	/**
	 * Current paging cursor: null until the first indexed access or filtrarDataSource call, and
	 * set back to null by fechar so that the next access rebuilds it.
	 */
	protected IIteradorPaginas<IItemDataSourceComValidade> iteradorPaginas;

	/**
	 * Column used for ordering: 0 orders by code, and any other value orders by description.
	 */
	protected int colunaOrdenacao = 0;

	protected int tamanhoMaiorCodigo = 0;
	/**
	 * When false, filtrarDataSource sends no ordering to the DAO.
	 */
	protected boolean ordenar = true;

	public IDAOGenerico<IItemDataSourceComValidade> getDao() {
		return dao;
	}

	protected void setDao(IDAOGenerico<IItemDataSourceComValidade> dao) {
		this.dao = dao;
	}

	/**
	 * Loads the table as soon as the object is built; with the no-argument constructor, loading
	 * waits for a later call to inicializar.
	 */
	public TabelaArquivoComValidadeEmBanco(IDAOGenerico<IItemDataSourceComValidade> dao) throws ExcecaoLeituraTabelaExterna, ExcecaoAcessoPersistencia {
		inicializar(dao);
	}

	public TabelaArquivoComValidadeEmBanco() {}

	public void inicializar(IDAOGenerico<IItemDataSourceComValidade> dao) throws ExcecaoLeituraTabelaExterna, ExcecaoAcessoPersistencia {
		setDao(dao);
		// Passing parametros back in lets a configuration set before this call still resolve the
		// date; with none set, the date is null and every row counts as valid.
		parametrizar(parametros);

		// Inserts without clearing the table first; recarregarTabela is the path that empties it.
		preencherTabela(getNomeRecursoDataSource());
	}

	public void recarregarTabela(String nomeArquivo) throws ExcecaoLeituraTabelaExterna, ExcecaoAcessoPersistencia {
		esvaziarTabela();
		preencherTabela(nomeArquivo);
	}

	protected void esvaziarTabela() throws ExcecaoLeituraTabelaExterna, ExcecaoAcessoPersistencia {
		try {
			getDao().removerTodosOsObjetos();
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * An empty name reads nothing, and the first line is skipped as a header; every later line is
	 * inserted as one row. A DAO failure is rethrown as the unchecked ExcecaoAcessoPersistencia,
	 * which stops reading and leaves the rows already inserted in place. I/O errors become
	 * ExcecaoLeituraTabelaExterna.
	 */
	protected void preencherTabela(String nomeArquivo) throws ExcecaoLeituraTabelaExterna {
		try {
			if (!nomeArquivo.equals("")) {
				try (BufferedReader br = new BufferedReader(new FileReader(nomeArquivo))) {
					br.readLine(); // ignorar a primeira linha
					for (String linhaArquivo = br.readLine(); linhaArquivo != null; linhaArquivo = br.readLine()) {
						IItemDataSourceComValidade itemTabelaExterna = extraiItemArquivo(linhaArquivo);
						try {
							getDao().inserirObjeto(itemTabelaExterna);
						} catch (ExcecaoBanco e) {
							throw new ExcecaoAcessoPersistencia(e);
						}
						// esvaziarTabela does not reset this value, so after recarregarTabela it
						// can still reflect codes from earlier loads.
						if (itemTabelaExterna != null && itemTabelaExterna.getCodigo() != null && itemTabelaExterna.getCodigo().length() > this.tamanhoMaiorCodigo) {
							tamanhoMaiorCodigo = itemTabelaExterna.getCodigo().length();
						}

					}
				}
			}
		} catch (IOException e) {
			throw new ExcecaoLeituraTabelaExterna("Erro ao ler tabela externa", e);
		}
	}

	/**
	 * Subclasses decide how one line becomes an item; the result is passed to the DAO exactly as
	 * returned.
	 */
	protected abstract IItemDataSourceComValidade extraiItemArquivo(String linhaArquivo);

	@Override
	public boolean existe(String codigo) {
		IItemDataSourceComValidade item = getItem(codigo);
		return item != null;
	}

	@Override
	public Map<String, List<IItemDataSourceComValidade>> getItens() {
		// No map is kept in memory, so this always returns null; use getListaItens or getItem
		// instead.
		return null;
	}

	/**
	 * Faz a leitura do banco e retorna os itens validos na data configurada.
	 */
	@Override
	public List<IItemDataSourceComValidade> getListaItens() {
		List<IItemDataSourceComValidade> itens = new ArrayList<>();
		List<IItemDataSourceComValidade> itensLidos = null;
		try {
			itensLidos = getDao().selecionarTodosOsObjetos();
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
		// Reads every row and filters by date in memory; the filters from getFiltrosAdicionais are
		// not applied here.
		if (itensLidos != null)
			for (IItemDataSourceComValidade item : itensLidos) {
				if (itemValidoComADataConfigurada(item)) {
					itens.add(item);
				}
			}
		return itens;
	}

	@Override
	public IItemDataSourceComValidade getItem(String codigo) {
		// Matches the code exactly plus any subclass filters, then returns the first row valid on
		// the configured date, in the order the DAO returns rows; returns null when none
		// qualifies.
		List<ParametroFiltro> filtro = new ArrayList<>(
				Arrays.asList(
						new ParametroFiltro(CODIGO, codigo, EnumComparadores.IGUAL)));
		filtro.addAll(getFiltrosAdicionais());
		List<IItemDataSourceComValidade> itens = null;
		try {
			itens = getDao().selecionarObjetosComFiltro(filtro);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
		if (itens != null && !itens.isEmpty()) {
			for (IItemDataSourceComValidade item : itens) {
				if (itemValidoComADataConfigurada(item)) {
					return item;
				}

			}
			return null;
		} else
			return null;
	}

	/**
	 * Only resolves the date, following the same rules as the in-memory table. An iterator that is
	 * already open keeps its old date filters until filtrarDataSource runs again or fechar clears
	 * it.
	 */
	public void parametrizar(Map<String, Object> configuracoes) {
		this.parametros = configuracoes;
		if (configuracoes != null) {
			Object dataValida = configuracoes.get(CONFIG_DATA_VALIDA_CODIGOS);
			if (dataValida instanceof Date) {
				this.dataValidaDosCodigos = (Date) dataValida;
			} else {
				if (sessao != null && dataValida != null) {
					this.dataValidaDosCodigos = (Date) sessao.getObjetoNaSessao(dataValida.toString());
				} else {
					this.dataValidaDosCodigos = null;
				}
			}
		} else
			this.dataValidaDosCodigos = null;
	}

	/**
	 * Both bounds are inclusive and a null bound is open. With the date at day 10, a row from day
	 * 5 with no end passes, but a row from day 12 to day 30 fails because it starts after the
	 * date.
	 */
	protected boolean itemValidoComADataConfigurada(IItemDataSourceComValidade item) {
		if (dataValidaDosCodigos == null) {
			return true;
		}

		Date dataIniItemTabela = item.getDtIni();
		Date dataFinItemTabela = item.getDtFin();
		// item sem data inicial nem final eh valido ou
		// item sem final data ini deve ser anterior a data de validade ou
		// item sem inicial data fim deve ser apos a data de validade ou
		// data inicial item antes validade e data final item apos validade
		if ((dataIniItemTabela == null && dataFinItemTabela == null) || (dataFinItemTabela == null && !dataIniItemTabela.after(dataValidaDosCodigos)) || (dataIniItemTabela == null && !dataValidaDosCodigos.after(dataFinItemTabela)) || (dataIniItemTabela != null && dataFinItemTabela != null && !dataIniItemTabela.after(dataValidaDosCodigos) && !dataValidaDosCodigos.after(dataFinItemTabela))) {
			return true;
		} else
			return false;
	}

	@Override
	public IItemDataSourceComValidade getItem(long indice) {

		List<IItemDataSourceComValidade> listaItens = null;
		// The first access builds an iterator, and filtrarDataSource immediately closes it and
		// replaces it with one that carries the prefix, date and ordering filters.
		if (this.iteradorPaginas == null) {
			try {
				List<ParametroFiltro> filtros = new ArrayList<>();
				filtros.addAll(getFiltrosAdicionais());

				this.iteradorPaginas = getDao().selecionarObjetosComFiltroEPaginacao(filtros, 1L);

				// The empty string becomes the pattern "%", and the column passed is the ordering
				// column, so the prefix filter applies to that same column.
				filtrarDataSource("", colunaOrdenacao);
			} catch (ExcecaoBanco e) {
				throw new ExcecaoAcessoPersistencia(e);
			}
		}
		try {
			// The index is passed to the iterator as a page number; the first date-valid item on
			// that page is returned, or null when the page is empty.
			listaItens = this.iteradorPaginas.irParaPaginaConvertendoObjetos(indice);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
		if (listaItens != null && !listaItens.isEmpty()) {
			for (IItemDataSourceComValidade item : listaItens) {
				if (itemValidoComADataConfigurada(item)) {
					return item;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public Comparator<IItemDataSourceComValidade> getComparadorCodigo() {
		return new Comparator<IItemDataSourceComValidade>() {

			@Override
			public int compare(IItemDataSourceComValidade o1, IItemDataSourceComValidade o2) {
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getCodigo(), o2.getCodigo());
			}
		};
	}

	public Comparator<ItemDataSourceComValidade> getComparadorDescricao() {

		return new Comparator<ItemDataSourceComValidade>() {

			@Override
			public int compare(ItemDataSourceComValidade o1, ItemDataSourceComValidade o2) {
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getDescricao(), o2.getDescricao());
			}
		};
	}

	public static Map<String, Object> getConfiguracoesDeDataValida(Date dataCodigos) {
		Map<String, Object> configs = new HashMap<>();
		configs.put(CONFIG_DATA_VALIDA_CODIGOS, dataCodigos);
		return configs;
	}

	/**
	 * So salvamos a coluna para ser ordenada
	 */
	@Override
	public void ordenarItens(int coluna) {
		// The saved column takes effect only at the next filtrarDataSource call, including the one
		// made when getItem(long) first builds the cursor.
		this.colunaOrdenacao = coluna;
	}

	/**
	 * Filtra pelo prefixo na coluna informada e ordena ascendentemente pela
	 * coluna de ordenacao salva.
	 */
	@Override
	public void filtrarDataSource(String stringFiltro, int coluna) {
		try {
			ParametrosOrdenacao ordenacao = new ParametrosOrdenacao();
			ordenacao.setOrdenacao(EnumOrdenacaoConsulta.ASCENDENTE);
			// Ordering uses the column saved by ordenarItens, while the prefix filter uses the
			// coluna argument; in both cases 0 selects code and any other value selects
			// description.
			ordenacao.setParametroFuncaoOrdenacao(this.colunaOrdenacao == 0 ? CODIGO : "descricao");

			if (iteradorPaginas != null) {
				this.iteradorPaginas.fecharIterador();
			}
			ParametroFiltro filtro = null;
			if (coluna == 0) {
				filtro = new ParametroFiltro(CODIGO, stringFiltro + "%", EnumComparadores.LIKE);
			} else {
				filtro = new ParametroFiltro("descricao", stringFiltro + "%", EnumComparadores.LIKE);
			}
			List<ParametroFiltro> filtros = new ArrayList<>();
			filtros.add(filtro);
			filtros.addAll(getFiltrosAdicionais());
			// Without a configured date, no date condition is added and every row's period is
			// accepted.
			if (dataValidaDosCodigos != null) {
				// data vazia eh aberta, como em itemValidoComADataConfigurada
				ParametroFiltro filtroDataInicialCodigo = new ParametroFiltro("IFNULL(dtIni, '0001-01-01')", dataValidaDosCodigos, EnumComparadores.MENORIGUAL);
				ParametroFiltro filtroDataFinalCodigo = new ParametroFiltro("IFNULL(dtFin, '9999-12-31')", dataValidaDosCodigos, EnumComparadores.MAIORIGUAL);

				filtros.add(filtroDataInicialCodigo);
				filtros.add(filtroDataFinalCodigo);
			}
			List<ParametrosOrdenacao> listaOrdenacao = null;
			if (ordenar) {
				listaOrdenacao = Collections.singletonList(ordenacao);
			}

			this.iteradorPaginas = getDao().selecionarObjetosComPaginacao(1L, null, filtros, null, null, listaOrdenacao);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Subclasses override this to add conditions, which join the code lookup in getItem and every
	 * paged query, but not getListaItens.
	 */
	protected Collection<? extends ParametroFiltro> getFiltrosAdicionais() {
		return new ArrayList<>();
	}

	@Override
	public void fechar() {
		try {
			if (iteradorPaginas != null) {
				iteradorPaginas.fecharIterador();
				// Clearing the field lets the next getItem(long) or getQtdeItens build a new
				// cursor.
				this.iteradorPaginas = null;
			}
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public Map<String, Object> getParametros() {
		return parametros;
	}

	@Override
	public long getQtdeItens() {

		if (iteradorPaginas == null) {
			// Builds the cursor as a side effect and ignores the returned item; the count then
			// comes from the iterator, which already applies the prefix and date filters.
			getItem(0L);
		}
		if (iteradorPaginas == null) {
			return 0L;
		}

		try {
			return iteradorPaginas.getQuantidadeObjetos();
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public boolean implementaFiltro() {
		// filtrarDataSource narrows the query in this variant.
		return true;
	}

	@Override
	public Set<String> obterChaves() {
		// This variant has no key set, so it returns null.
		return null;
	}

	@Override
	public int getTamanhoMaiorCodigo() {
		return this.tamanhoMaiorCodigo;
	}

}
