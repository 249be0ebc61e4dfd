/*
 * Loads a pipe-delimited text file into memory, groups its rows by code, and exposes for each code
 * only the row that is valid on a configured date. inicializar reads the file named by
 * getNomeRecursoDataSource into hashMapTabelaExterna. setElementosTabelaExterna then reapplies the
 * current parameters, which resolve dataValidaDosCodigos and rebuild the filtered list and map
 * through carregarItensValidosComADataConfigurada. Lookups by code go to the filtered map, and
 * lookups by index go to the filtered list, which is kept sorted by the column last passed to
 * ordenarItens. Changes to the parameters or to the raw map must go through parametrizar or
 * setElementosTabelaExterna so that both filtered views stay in step.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeituraTabelaExterna;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.nucleo.util.UtilData;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TabelaArquivoComValidade implements IDataSource {
	/**
	 * Key that parametrizar reads: the value is either a Date or a key whose string form is looked
	 * up in sessao.
	 */
	public static final String CONFIG_DATA_VALIDA_CODIGOS = "dataValidaCodigos";
	/**
	 * All rows read from the file, keyed by code, each list in file order; a code with several
	 * validity periods has several entries.
	 */
	protected Map<String, List<IItemDataSourceComValidade>> hashMapTabelaExterna;
	/**
	 * Rows chosen for the configured date, at most one per code, sorted by colunaOrdenar;
	 * getItem(long) indexes into this list.
	 */
	protected List<IItemDataSourceComValidade> itensValidosComADataConfigurada;
	/**
	 * Holds the same rows as the filtered list, keyed by code, for getItem(String) and existe.
	 */
	protected Map<String, IItemDataSourceComValidade> mapItensValidosComADataConfigurada;
	Map<String, Object> parametros;
	protected Date dataValidaDosCodigos;
	@Inject
	protected SessaoVep sessao;

	/**
	 * Last column passed to ordenarItens (0 for code, 1 for description), reused each time the
	 * filtered list is rebuilt.
	 */
	protected int colunaOrdenar = 0;

	/**
	 * Stays 0 for an empty file or an empty resource name.
	 */
	protected int tamanhoMaiorCodigo = 0;

	/**
	 * Reads the table during construction, while parametros is still null, so the first filtering
	 * keeps one row for every code and applies no date.
	 */
	public TabelaArquivoComValidade() throws ExcecaoLeituraTabelaExterna {
		inicializar();
	}

	public void inicializar() throws ExcecaoLeituraTabelaExterna {
		setElementosTabelaExterna(inicializaHashMapTabelaExterna(getNomeRecursoDataSource()));
	}

	/**
	 * An empty name returns an empty map without opening any file. The first line is skipped as a
	 * header, and each later line becomes one item appended to the list for its code, so repeated
	 * codes are kept in file order. I/O failures are wrapped in ExcecaoLeituraTabelaExterna.
	 */
	protected Map<String, List<IItemDataSourceComValidade>> inicializaHashMapTabelaExterna(String nomeArquivo) throws ExcecaoLeituraTabelaExterna {
		Map<String, List<IItemDataSourceComValidade>> map = new HashMap<>();
		try {
			if (!nomeArquivo.equals("")) {
				try (BufferedReader br = new BufferedReader(new FileReader(nomeArquivo))) {
					br.readLine(); // ignorar a primeira linha
					for (String linhaArquivo = br.readLine(); linhaArquivo != null; linhaArquivo = br.readLine()) {
						IItemDataSourceComValidade itemTabelaExterna = extraiItemArquivo(linhaArquivo);
						List<IItemDataSourceComValidade> lista = map.get(itemTabelaExterna.getCodigo());
						if (lista == null) {
							map.put(itemTabelaExterna.getCodigo(), lista = new ArrayList<>());
							// Checked only when a code first appears, since repeated rows share
							// that code's length.
							if (itemTabelaExterna.getCodigo() != null && itemTabelaExterna.getCodigo().length() > this.tamanhoMaiorCodigo) {
								tamanhoMaiorCodigo = itemTabelaExterna.getCodigo().length();
							}
						}
						lista.add(itemTabelaExterna);
					}
				}
			}
			return map;
		} catch (IOException e) {
			throw new ExcecaoLeituraTabelaExterna("Erro ao ler tabela externa", e);
		}
	}

	/**
	 * Splits on the pipe character, keeping the code untrimmed and trimming the other fields. For
	 * example, "01| Item |x" gives code "01", description "Item" and a start date from x with no
	 * end date. Missing fields leave the description empty and the dates null, and String.split
	 * drops trailing empty fields, so "01||" yields only the code.
	 */
	protected IItemDataSourceComValidade extraiItemArquivo(String linhaArquivo) {
		String[] tokens = linhaArquivo.split("\\|");
		IItemDataSourceComValidade itemTabelaExterna = new ItemDataSourceComValidade();
		itemTabelaExterna.setCodigo(tokens[0]);
		itemTabelaExterna.setDescricao("");
		itemTabelaExterna.setDtIni(null);
		itemTabelaExterna.setDtFin(null);
		if (tokens.length > 1)
			itemTabelaExterna.setDescricao(tokens[1].trim());
		if (tokens.length > 2)
			itemTabelaExterna.setDtIni(UtilData.converterDataSped2Date(tokens[2].trim()));
		if (tokens.length > 3)
			itemTabelaExterna.setDtFin(UtilData.converterDataSped2Date(tokens[3].trim()));
		return itemTabelaExterna;
	}

	@Override
	public boolean existe(String codigo) {
		return getItem(codigo) != null;
	}

	@Override
	public Map<String, List<IItemDataSourceComValidade>> getItens() {
		return hashMapTabelaExterna;
	}

	/**
	 * Define o mapa com os elementos da tabela externa e reaplica a
	 * parametrizacao atual sobre ele.
	 * 
	 * @param hashMapTabelaExterna
	 *            tabela no formato mapa na memoria.
	 */
	public void setElementosTabelaExterna(Map<String, List<IItemDataSourceComValidade>> hashMapTabelaExterna) {
		this.hashMapTabelaExterna = hashMapTabelaExterna;
		// Passing the stored parametros keeps the date already configured, so replacing the map
		// does not reset the filter.
		parametrizar(parametros);
	}

	@Override
	public Set<String> obterChaves() {
		// keySet is a live view, so removing "versao" here also removes that entry from
		// hashMapTabelaExterna, and the caller receives that same view.
		Set<String> s = getItens().keySet();
		s.remove("versao");
		return s;
	}

	@Override
	public List<IItemDataSourceComValidade> getListaItens() {
		// Builds a new list on each call, one valid item per key in hash map order, and skips
		// codes with no row valid on the date; this is not the sorted order of
		// itensValidosComADataConfigurada.
		List<IItemDataSourceComValidade> listaItens = new ArrayList<>();
		if (getItens() == null) {
			return listaItens;
		}
		Set<String> s = obterChaves();
		Iterator<String> i = s.iterator();
		while (i.hasNext()) {
			IItemDataSourceComValidade item = getItem(i.next());
			if (item != null) {
				listaItens.add(item);
			}
		}
		return listaItens;
	}

	/**
	 * Ordena os itens validos pela coluna informada (0-CODIGO, 1-DESCRICAO).
	 */
	@Override
	public void ordenarItens(int coluna) {
		colunaOrdenar = coluna;
		Comparator<IItemDataSourceComValidade> comparador = null;
		// For any column other than 0 or 1 the comparator stays null, and Collections.sort then
		// uses the items' natural ordering.
		if (coluna == 0) {
			comparador = getComparadorCodigo();
		} else if (coluna == 1) {
			comparador = getComparadorDescricao();
		}
		Collections.sort(itensValidosComADataConfigurada, comparador);
	}

	@Override
	public IItemDataSourceComValidade getItem(String codigo) {
		// The null check looks at the raw map; the filtered map exists only after parametrizar has
		// run on a loaded table.
		if (getItens() == null) {
			return null;
		} else {
			return mapItensValidosComADataConfigurada.get(codigo);
		}
	}

	@Override
	public Map<String, Object> getParametros() {
		return this.parametros;
	}

	/**
	 * Stores the configuration even before the table is loaded, so a later
	 * setElementosTabelaExterna applies it. A Date value is used directly. Any other non-null
	 * value is looked up by its string form in the session, if one is injected. Otherwise the date
	 * is cleared.
	 */
	public void parametrizar(Map<String, Object> configuracoes) {
		this.parametros = configuracoes;
		if (this.hashMapTabelaExterna == null) // se nao foi inicializado ainda os codigos, nada a configurar
			return;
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
		carregarItensValidosComADataConfigurada();

	}

	/**
	 * Rebuilds both filtered views from scratch. For each code, rows are tried in file order and
	 * the first one whose period covers the date wins, because the break skips the rest. Without a
	 * date, the first row of each code is taken.
	 */
	protected void carregarItensValidosComADataConfigurada() {
		itensValidosComADataConfigurada = new ArrayList<>();
		mapItensValidosComADataConfigurada = new HashMap<>();
		for (String codigo : hashMapTabelaExterna.keySet()) {
			List<IItemDataSourceComValidade> listaItensDoCodigo = hashMapTabelaExterna.get(codigo);
			for (IItemDataSourceComValidade itemTabelaExterna : listaItensDoCodigo) {
				if (dataValidaDosCodigos == null) {
					itensValidosComADataConfigurada.add(itemTabelaExterna);
					mapItensValidosComADataConfigurada.put(itemTabelaExterna.getCodigo(), itemTabelaExterna);
					break;
				}
				Date dataIniItemTabela = itemTabelaExterna.getDtIni();
				Date dataFinItemTabela = itemTabelaExterna.getDtFin();
				// item sem data inicial nem final eh valido ou
				// item sem final data ini deve ser anterior a data de validade ou
				// item sem inicial data fim deve ser apos a data de validade ou
				// data inicial item antes validade e data final item apos validade
				if ((dataIniItemTabela == null && dataFinItemTabela == null) || (dataFinItemTabela == null && !dataIniItemTabela.after(dataValidaDosCodigos)) || (dataIniItemTabela == null && !dataValidaDosCodigos.after(dataFinItemTabela)) || (dataIniItemTabela != null && dataFinItemTabela != null && !dataIniItemTabela.after(dataValidaDosCodigos) && !dataValidaDosCodigos.after(dataFinItemTabela))) {
					itensValidosComADataConfigurada.add(itemTabelaExterna);
					mapItensValidosComADataConfigurada.put(itemTabelaExterna.getCodigo(), itemTabelaExterna);
					break;
				}

			}
		}
		// Re-sorts the list, because the loop above fills it in hash map order.
		ordenarItens(colunaOrdenar);
	}

	@Override
	public IItemDataSourceComValidade getItem(long indice) {
		// Returns null only before the first rebuild; the long is narrowed to int before List.get.
		if (itensValidosComADataConfigurada == null)
			return null;
		return itensValidosComADataConfigurada.get((int) indice);
	}

	@Override
	public long getQtdeItens() {
		if (itensValidosComADataConfigurada == null) {
			return 0;
		}
		return itensValidosComADataConfigurada.size();
	}

	/**
	 * Filtering is not supported for the in-memory table; the call changes nothing.
	 */
	@Override
	public void filtrarDataSource(String stringFiltro, int coluna) throws ExcecaoAcessoPersistencia {}

	@Override
	public void fechar() throws ExcecaoAcessoPersistencia {}

	public Comparator<IItemDataSourceComValidade> getComparadorCodigo() {
		return new Comparator<IItemDataSourceComValidade>() {

			@Override
			public int compare(IItemDataSourceComValidade o1, IItemDataSourceComValidade o2) {
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getCodigo(), o2.getCodigo());
			}
		};
	}

	public Comparator<IItemDataSourceComValidade> getComparadorDescricao() {

		return new Comparator<IItemDataSourceComValidade>() {

			@Override
			public int compare(IItemDataSourceComValidade o1, IItemDataSourceComValidade o2) {
				// extraiItemArquivo defaults descriptions to an empty string, so items built there
				// never reach this comparison with a null description.
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getDescricao(), o2.getDescricao());
			}
		};
	}

	/**
	 * Builds the map parametrizar expects, storing the Date directly so that no session lookup
	 * happens.
	 */
	public static Map<String, Object> getConfiguracoesDeDataValida(Date dataCodigos) {
		Map<String, Object> configs = new HashMap<>();
		configs.put(CONFIG_DATA_VALIDA_CODIGOS, dataCodigos);
		return configs;
	}

	@Override
	public int getTamanhoMaiorCodigo() {
		return this.tamanhoMaiorCodigo;
	}
}
