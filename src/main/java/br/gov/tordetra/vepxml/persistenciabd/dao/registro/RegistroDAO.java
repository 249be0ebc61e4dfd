/*
 * Stores and queries Registro rows in an embedded database, using one table per record type named
 * from PREFIXO plus the type's metadata id. Query methods build a ProvedorDeParametros (table,
 * filters, ordering, aggregation) or an XML-query parameter provider and hand it to the embedded
 * database from the injected ParametrosPersistenciaBD. The result is wrapped in a record iterator,
 * or a single count, sum or max value is read and the connection released. The write methods
 * inserir, atualizar and remover share one shape: open a transaction only if none is open, call
 * the interceptor hooks unless the static contribuintes flag is set, recompute the record hash,
 * run the command and keep the table's MetaInf row count in step. Removal and import recurse
 * through child record types.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.dao.generico.IDAOGenerico;
import br.gov.tordetra.bdembutido.gerente.sessao.ConnectionDelegator;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosCrud;
import br.gov.tordetra.bdembutido.querydinamica.agregacao.EnumFuncoesAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.agregacao.ParametrosAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametrosDoXml;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.xml.ProvedorDeParametrosDoXml;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.EnumOrdenacaoConsulta;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;
import br.gov.tordetra.bdembutido.querydinamica.preparedstatement.ParametroPreparedStatement;
import br.gov.tordetra.comum.bd.util.BdUtil;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.util.UtilData;
import br.gov.tordetra.vepxml.persistencia.EnumVepCamposEstruturais;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.interceptador.IInterceptadorPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistroScrollable;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistencia.querydinamica.ParametroCampoValor;
import br.gov.tordetra.vepxml.persistenciabd.ParametrosPersistenciaBD;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorRegistro;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorRegistroScrollablePaginado;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ConversorEnum;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ProvedorDeParametros;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RegistroDAO implements IRegistroDAO {

	// TODO: sem setter
	@Inject
	private ParametrosPersistenciaBD parametrosPersistencia;

	/**
	 * Table names are this prefix followed by the record metadata id, so metadata id A maps to
	 * table reg_A. getNomeTabela, the converter methods and the MetaInf updates all build names
	 * this way and must stay consistent.
	 */
	private static final String PREFIXO = "reg_";

	/**
	 * Static, so it is shared by every RegistroDAO in the JVM. While it is true, inserir,
	 * atualizar and remover skip every pre and post interceptor hook.
	 */
	private static boolean ehCadastroContribuintes;

	/**
	 * Changes the flag for all instances at once, since each write reads the static field when it
	 * runs.
	 */
	public static void setEhCadastroContribuintes(final boolean ehCadastroContribuintes) {
		RegistroDAO.ehCadastroContribuintes = ehCadastroContribuintes;
	}

	/**
	 * Resolves record metadata by id, both when climbing to parent types and when mapping a
	 * foreign record onto this persistence's descriptor.
	 */
	@Inject
	private DescritorEscrituracao descritor;

	@Inject
	private IInterceptadorPersistencia interceptadorPersistencia;

	/**
	 * Copies each id and value pair into a new XML-query parameter provider in list order. A null
	 * list yields a null provider, while an empty list yields an empty provider, and either is
	 * passed on as it is to the embedded database.
	 */
	private ProvedorDeParametrosDoXml getProvedorDeParametrosDoXml(final List<ParametroCampoValor> parametros) {
		ProvedorDeParametrosDoXml provedorDeParametros = null;
		if (parametros != null) {
			provedorDeParametros = new ProvedorDeParametrosDoXml();
			for (final ParametroCampoValor parametro : parametros) {
				provedorDeParametros.adicionarParametro(parametro.getId(), parametro.getValor());
			}
		}
		return provedorDeParametros;
	}

	/**
	 * Only renders the SQL text of the named XML query with the given parameters; nothing is
	 * executed.
	 */
	@Override
	public String getSql(final String identificador, final List<ParametroCampoValor> parametros) {
		final ProvedorDeParametrosDoXml provedorDeParametros = getProvedorDeParametrosDoXml(parametros);
		return parametrosPersistencia.getBdEmbutido().getQueryDoXml(identificador, provedorDeParametros);
	}

	/**
	 * The ResultSet stays open and is owned by the returned IteradorRegistro, so the caller must
	 * close the iterator to release it. The metadata is passed through as given, and the overload
	 * without metadata passes null.
	 */
	@Override
	public IIteradorRegistro executarPesquisa(final MetadadosRegistro metadadosRegistro, final String identificadorPesquisa, final List<ParametroCampoValor> parametros) throws ExcecaoAcessoPersistencia {
		try {
			final ProvedorDeParametrosDoXml provedorDeParametros = getProvedorDeParametrosDoXml(parametros);
			final ResultSet resultSet = parametrosPersistencia.getBdEmbutido().executarQueryDoXml(identificadorPesquisa, provedorDeParametros, false, false);
			return new IteradorRegistro(resultSet, metadadosRegistro, parametrosPersistencia.getNomeBanco());
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Makes the same query call as executarPesquisa but returns the raw ResultSet, so the caller
	 * must close it and release its connection.
	 */
	@Override
	public ResultSet executarPesquisaNaoAtualizavel(final String identificadorPesquisa, final List<ParametroCampoValor> parametros) throws ExcecaoAcessoPersistencia {
		try {
			final ProvedorDeParametrosDoXml provedorDeParametros = getProvedorDeParametrosDoXml(parametros);
			return parametrosPersistencia.getBdEmbutido().executarQueryDoXml(identificadorPesquisa, provedorDeParametros, false, false);
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Identical to executarPesquisaNaoAtualizavel except that both flags passed to
	 * executarQueryDoXml are true. The caller owns the returned ResultSet.
	 */
	@Override
	public ResultSet executarPesquisaScrollable(final String identificadorPesquisa, final List<ParametroCampoValor> parametros) throws ExcecaoAcessoPersistencia {
		try {
			final ProvedorDeParametrosDoXml provedorDeParametros = getProvedorDeParametrosDoXml(parametros);
			return parametrosPersistencia.getBdEmbutido().executarQueryDoXml(identificadorPesquisa, provedorDeParametros, true, true);
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Used for statements whose result is not read: the query runs, then its connection is
	 * released and the result set closed. A SQL error during that cleanup and a database error
	 * during execution are both rethrown as ExcecaoAcessoPersistencia.
	 */
	@Override
	public void executarAlteracao(final String identificadorPesquisa, final List<ParametroCampoValor> parametros) throws ExcecaoAcessoPersistencia {
		ResultSet resultSet;
		try {
			final ProvedorDeParametrosDoXml provedorDeParametros = getProvedorDeParametrosDoXml(parametros);
			resultSet = parametrosPersistencia.getBdEmbutido().executarQueryDoXml(identificadorPesquisa, provedorDeParametros, false, false);

			// A null result means there is nothing to release.
			if (resultSet != null) {
				// The connection is released through ConnectionDelegator before the result set is
				// closed, the order used in every cleanup block of this class.
				new ConnectionDelegator(resultSet.getStatement().getConnection()).close();
				resultSet.close();
			}

		} catch (final SQLException sqle) {
			throw new ExcecaoAcessoPersistencia("Erro ao fechar conexão de execução de alteração", sqle);

		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}

	}

	/**
	 * Bulk-loads the file into the record's table, then overwrites the MetaInf size with the
	 * caller's tamanhoTabela instead of counting rows. The caller must therefore pass the table's
	 * row count after the load. If the load throws, MetaInf is left untouched.
	 */
	@Override
	public void inserirEmLote(final MetadadosRegistro metadadosRegistro, final String nomeArquivo, final long tamanhoTabela) throws ExcecaoAcessoPersistencia {
		try {
			parametrosPersistencia.getBdEmbutido().executarInsercaoEmLote(getNomeTabela(metadadosRegistro), nomeArquivo);
			atualizarMetaInf(getNomeTabela(metadadosRegistro), tamanhoTabela);
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Returns the null marker that bulk-load files must use, as the embedded database defines it.
	 */
	@Override
	public String getNullInsercaoEmLote() {
		return parametrosPersistencia.getBdEmbutido().getNullInsercaoEmLote();
	}

	/**
	 * Returns the zero-based position of record id among the siblings under idPai that also match
	 * the caller's filters. It counts rows with ID <= id and subtracts one. Example: with sibling
	 * ids 3, 5 and 9, id 5 gives a count of 2 and a position of 1. If id itself is absent, the
	 * result is the position of the largest matching id below it, or -1 when there is none.
	 */
	@Override
	public long selecionarPosicaoRegistro(final MetadadosRegistro metadadosRegistro, final long id, final long idPai, final List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia {

		// The caller's list is copied so the two structural filters added below do not leak back
		// into it. The list must not be null.
		final List<FiltroCampoValorComparador> filtroModificado = new ArrayList<FiltroCampoValorComparador>();
		for (final FiltroCampoValorComparador itemFiltro : parametrosCampoValor) {
			filtroModificado.add(itemFiltro);
		}

		// MENORIGUAL on ID combined with IGUAL on ID_PAI limits the count to earlier-or-equal
		// siblings of the same parent.
		filtroModificado.add(new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID.getNomeCampo(), String.valueOf(id), EnumComparadores.MENORIGUAL));
		filtroModificado.add(new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), String.valueOf(idPai), EnumComparadores.IGUAL));

		return selecionarQuantidade(metadadosRegistro, filtroModificado) - 1;
	}

	/**
	 * Same count as selecionarQuantidade with filters.
	 */
	@Override
	public long selecionarQuantidadeRegistros(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia {
		return selecionarQuantidade(metadadosRegistro, parametrosCampoValor);
	}

	/**
	 * Builds SELECT SUM(campoSomar) over the filtered table and reads the single value. A SQL NULL
	 * sum, as when no row matches, is returned as BigDecimal.ZERO. The connection and result set
	 * are released in finally even when reading fails.
	 */
	@Override
	public BigDecimal selecionarSoma(final MetadadosRegistro metadadosRegistro, final String campoSomar, final List<FiltroCampoValorComparador> parametrosCampoValor)
			throws ExcecaoAcessoPersistencia {

		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));

		final ParametrosAgregacao agregacao = new ParametrosAgregacao();
		agregacao.setFuncaoAgregacao(EnumFuncoesAgregacao.SUM);
		agregacao.setParametrosFuncaoAgregacao(Arrays.asList(campoSomar));
		parametros.setFuncaoAgregacao(Arrays.asList(agregacao));

		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, parametrosCampoValor));

		final ResultSet rs = executarComando(EnumTiposDeComandosCrud.SELECT, parametros);
		try {
			// An aggregate query without grouping returns one row, so the result of next() is not
			// checked.
			rs.next();
			final BigDecimal soma = rs.getBigDecimal(1);
			return soma == null ? BigDecimal.ZERO : soma;
		} catch (final SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			if (rs != null) {
				try {
					new ConnectionDelegator(rs.getStatement().getConnection()).close();
					rs.close();
				} catch (final SQLException e) {
					throw new ExcecaoAcessoPersistencia(e);
				}
			}
		}
	}

	/**
	 * Opens a paged iterator ordered by ID ascending and returns its first record, which is the
	 * matching record with the lowest ID. The iterator is closed in finally whether or not a
	 * record is found.
	 */
	@Override
	public Registro selecionarPrimeiroRegistro(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor)
			throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido {

		IIteradorRegistroScrollable scroll = null;
		try {
			scroll = selecionarScrollable(metadadosRegistro, parametrosCampoValor);
			return scroll.primeiro();
		} finally {
			if (scroll != null)
				scroll.fechar();
		}
	}

	/**
	 * Returns the first record produced by selecionar, which orders by ID ascending, and closes
	 * the iterator in finally.
	 */
	@Override
	public Registro selecionarRegistro(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido {
		final IIteradorRegistro iterador = selecionar(metadadosRegistro, parametrosCampoValor);
		try {
			return iterador.proximo();
		} finally {
			iterador.fechar();
		}
	}

	/**
	 * Appends an ID_PAI equality filter to the caller's list itself, so the list must be mutable
	 * and still carries the extra filter after the call. removerRegistrosFilhos passes a fresh
	 * ArrayList on each call.
	 */
	@Override
	public IIteradorRegistro selecionarRegistrosFilhos(final MetadadosRegistro metadadosRegistro, final long idPai, final List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia {

		parametrosCampoValor.add(new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), String.valueOf(idPai), EnumComparadores.IGUAL));

		return selecionar(metadadosRegistro, parametrosCampoValor);
	}

	/**
	 * Changes the caller's list in the same way as selecionarRegistrosFilhos, then opens a
	 * scrollable iterator with the default page size of 100.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarRegistrosFilhosScrollable(final MetadadosRegistro metadadosRegistro, final long idPai, final List<FiltroCampoValorComparador> parametrosCampoValor)
			throws ExcecaoAcessoPersistencia {
		parametrosCampoValor.add(new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), String.valueOf(idPai), EnumComparadores.IGUAL));
		return selecionarScrollable(metadadosRegistro, parametrosCampoValor);
	}

	/**
	 * As above, but with the caller's page size.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarRegistrosFilhosScrollable(final MetadadosRegistro metadadosRegistro, final long idPai, final List<FiltroCampoValorComparador> parametrosCampoValor,
			long qtdRegistrosPorPagina) throws ExcecaoAcessoPersistencia {
		parametrosCampoValor.add(new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), String.valueOf(idPai), EnumComparadores.IGUAL));
		return selecionarScrollable(metadadosRegistro, parametrosCampoValor, qtdRegistrosPorPagina);
	}

	/**
	 * Mirrors selecionarPrimeiroRegistro but returns the last record of the ID-ascending iterator,
	 * which is the matching record with the highest ID.
	 */
	@Override
	public Registro selecionarUltimoRegistro(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia,
			ExcecaoRegistroCorrompido {
		IIteradorRegistroScrollable scroll = null;
		try {
			scroll = selecionarScrollable(metadadosRegistro, parametrosCampoValor);
			return scroll.ultimo();
		} finally {
			if (scroll != null)
				scroll.fechar();
		}
	}

	/**
	 * Writes every column of the record back to its row, matched by ID. Any exception rolls back
	 * only a transaction this method opened itself. It is rethrown as ExcecaoAcessoPersistencia,
	 * wrapped unless it already is one.
	 */
	@Override
	public void atualizar(final Registro registro) throws ExcecaoAcessoPersistencia {
		// Read before opening, so a call made inside an outer transaction joins it and leaves
		// commit or rollback to the outer owner.
		final boolean temTransacaoAberta = isTransacaoAberta();
		try {
			if (!temTransacaoAberta) {
				abrirTransacao();
			}

			if (!ehCadastroContribuintes) {
				interceptadorPersistencia.preAlterar(registro);
			}

			// The hash is computed after preAlterar and before the columns are built, so it covers
			// any field changes made by the interceptor and the HASH column written matches the
			// values written.
			registro.setHash(registro.obterHashCalculado(parametrosPersistencia.getNomeBanco()));
			registro.setPersistido(true);

			final ProvedorDeParametros parametros = converterRegistroEmParametros(registro);
			final List<ParametroFiltro> filtros = new ArrayList<ParametroFiltro>();
			// ID is the only filter, so the UPDATE touches the single row with this record's id.
			// The full column list also includes ID itself, set to the same value.
			final ParametroFiltro filtroId = new ParametroFiltro(EnumVepCamposEstruturais.ID.getNomeCampo(), registro.getId(), EnumTiposDeCampo.BIGINT,
					br.gov.tordetra.bdembutido.querydinamica.filtro.EnumComparadores.IGUAL);
			filtros.add(filtroId);

			parametros.setFiltros(filtros);

			executarComando(EnumTiposDeComandosCrud.UPDATE, parametros);

			if (!ehCadastroContribuintes) {
				interceptadorPersistencia.posAlterar(registro);
			}

			// Commit happens only after posAlterar, so an exception from that hook still rolls
			// back the update when this method owns the transaction.
			if (!temTransacaoAberta) {
				commitTransacao();
			}

		} catch (Exception e) {
			if (!temTransacaoAberta) {
				rollBackTransacao();
			}
			if (e instanceof ExcecaoAcessoPersistencia) {
				throw (ExcecaoAcessoPersistencia) e;
			}
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Changes the in-memory field before writing, so the object keeps the new value even if the
	 * update then fails.
	 */
	@Override
	public void atualizarCampo(final Registro objeto, final String nomeCampo, final String valorCampo) throws ExcecaoAcessoPersistencia {
		objeto.getCampo(nomeCampo).setValor(valorCampo);
		atualizar(objeto);
	}

	/**
	 * Assigns the next id as the table's current maximum plus one. With ids up to 41 the record
	 * gets 42. On an empty table max(id) is SQL NULL, which getLong reads as 0, so the first id is
	 * 1. The id is read before the transaction is opened.
	 */
	@Override
	public void inserir(final Registro registro) {
		final long id = selecionarMaiorIdDeUmRegistro(registro.getMetadadosRegistro());
		registro.setId(id + 1);

		// A record with no parent that is not at level 1 is attached to parent id 1.
		if (registro.getIdPai() == 0 && registro.getMetadadosRegistro().getNivel() != 1) {
			registro.setIdPai(1L);
		}

		final boolean temTransacaoAberta = isTransacaoAberta();
		try {
			if (!temTransacaoAberta) {
				abrirTransacao();
			}

			if (!ehCadastroContribuintes) {
				interceptadorPersistencia.preInserir(registro);
			}

			registro.setHash(registro.obterHashCalculado(parametrosPersistencia.getNomeBanco()));
			registro.setPersistido(true);

			// Parameters are built after the hash so the HASH column carries the new value. The
			// MetaInf size is incremented before the INSERT itself runs.
			final ProvedorDeParametros parametros = converterRegistroEmParametros(registro);
			atualizarMetaInf(EnumTiposDeComandosCrud.INSERT, PREFIXO + registro.getMetadadosRegistro().getId());
			executarComando(EnumTiposDeComandosCrud.INSERT, parametros);

			if (!ehCadastroContribuintes) {
				interceptadorPersistencia.posInserir(registro);
			}

			if (!temTransacaoAberta) {
				commitTransacao();
			}

		} catch (Exception e) {
			if (!temTransacaoAberta) {
				rollBackTransacao();
			}
			if (e instanceof ExcecaoAcessoPersistencia) {
				throw (ExcecaoAcessoPersistencia) e;
			}
			throw new ExcecaoAcessoPersistencia(e);
		}

	}

	/**
	 * Deletes the record's descendants first, recursively and depth-first, then its own row, then
	 * decrements MetaInf. Nested remover calls see the transaction opened here as already open, so
	 * when this is the outermost call the whole tree commits or rolls back together.
	 */
	@Override
	public void remover(final Registro registro) {
		final boolean temTransacaoAberta = isTransacaoAberta();
		try {
			if (!temTransacaoAberta) {
				abrirTransacao();
			}

			if (!ehCadastroContribuintes) {
				interceptadorPersistencia.preExcluir(registro);
			}

			// The DELETE filters on ID and ID_PAI, each only when it is positive. The parameters
			// are built before the children are removed.
			final ProvedorDeParametros parametros = converterRegistroEmParametrosSelect(registro.getMetadadosRegistro(), registro.getId(), registro.getIdPai());
			removerRegistrosFilhos(registro);
			executarComando(EnumTiposDeComandosCrud.DELETE, parametros);

			if (!ehCadastroContribuintes) {
				interceptadorPersistencia.posExcluir(registro);
			}

			// Decrements by one for this record only. Each child removal decrements its own
			// table's count through its own remover call.
			atualizarMetaInf(EnumTiposDeComandosCrud.DELETE, PREFIXO + registro.getMetadadosRegistro().getId());

			if (!temTransacaoAberta) {
				commitTransacao();
			}

		} catch (Exception e) {
			if (!temTransacaoAberta) {
				rollBackTransacao();
			}
			if (e instanceof ExcecaoAcessoPersistencia) {
				throw (ExcecaoAcessoPersistencia) e;
			}
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IInterceptadorPersistencia getInterceptadorPersistencia() {
		return interceptadorPersistencia;
	}

	/**
	 * For each child record type declared on this record's metadata, iterates the children whose
	 * ID_PAI is this record's id and removes each one through remover, which removes their own
	 * children in turn. The iterator is closed in finally, so a failing child removal does not
	 * leave it open.
	 */
	protected void removerRegistrosFilhos(final Registro registro) {
		final List<MetadadosRegistro> metadadosRegistrosFilhos = registro.getMetadadosRegistro().getMetadadosRegistros();

		for (final MetadadosRegistro metadadosRegistroFilho : metadadosRegistrosFilhos) {
			final IIteradorRegistro iteradorRegistro = selecionarRegistrosFilhos(metadadosRegistroFilho, registro.getId(), new ArrayList<FiltroCampoValorComparador>());
			try {
				while (iteradorRegistro.hasNext()) {
					final Registro registroFilho = iteradorRegistro.next();
					remover(registroFilho);
				}
			} finally {
				iteradorRegistro.fechar();
			}
		}
	}

	/**
	 * Deletes every row of the table with an unfiltered DELETE and then sets the MetaInf size to
	 * zero.
	 */
	@Override
	public void removerTodos(final MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));

		final ResultSet rs = executarComando(EnumTiposDeComandosCrud.DELETE, parametros);
		if (rs != null) {
			try {
				new ConnectionDelegator(rs.getStatement().getConnection()).close();
				rs.close();
			} catch (final SQLException e) {
				throw new ExcecaoAcessoPersistencia(e);
			}
		}
		atualizarMetaInf(getNomeTabela(metadadosRegistro), 0L);
	}

	/**
	 * Counts the matching rows and the total, deletes the matching rows, and stores the total
	 * minus the matched rows as the new MetaInf size. Example: 120 rows with 20 matching leave a
	 * stored size of 100. A null filter makes both counts equal, so everything is deleted and the
	 * size becomes zero.
	 */
	@Override
	public void removerTodos(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> filtro) throws ExcecaoAcessoPersistencia {
		final long qtdRemover = selecionarQuantidade(metadadosRegistro, filtro);
		if (qtdRemover < 0)
			return;

		// Both counts are taken before the DELETE, since after it the matching rows can no longer
		// be counted.
		final long qtdTotal = selecionarQuantidade(metadadosRegistro);
		final long qtdNova = qtdTotal - qtdRemover;

		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, filtro));

		final ResultSet rs = executarComando(EnumTiposDeComandosCrud.DELETE, parametros);
		if (rs != null) {
			try {
				new ConnectionDelegator(rs.getStatement().getConnection()).close();
				rs.close();
			} catch (final SQLException e) {
				throw new ExcecaoAcessoPersistencia(e);
			}
		}
		atualizarMetaInf(getNomeTabela(metadadosRegistro), qtdNova);
	}

	/**
	 * Maps each filter to the embedded database's ParametroFiltro, typed from the record's field
	 * metadata. A field id with no metadata in the record is typed BIGINT. For DATE fields the
	 * string value is converted with converterDataSped2Date; other values pass through as strings.
	 * A null list yields the immutable empty list, meaning no filter.
	 */
	private List<ParametroFiltro> converterListaFiltrosEmParametros(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> listafiltros) {
		if (listafiltros == null) {
			return Collections.emptyList();
		}

		final List<ParametroFiltro> parametrosFiltro = new ArrayList<ParametroFiltro>();
		// Declared outside the loop but reassigned on every pass, so no value carries over between
		// filters.
		Object valor = null;

		for (final FiltroCampoValorComparador filtro : listafiltros) {
			EnumTiposDeCampo tipoCast = null;
			final MetadadosCampo metadadosCampo = metadadosRegistro.getMetadadosCampo(filtro.getId());
			EnumTiposDeCampo tipo = null;
			if (metadadosCampo != null) {
				tipo = ConversorEnum.getTipoCampoBDEmbutido(metadadosCampo);
			} else {
				tipo = EnumTiposDeCampo.BIGINT;
			}
			if (tipo == EnumTiposDeCampo.DATE) {
				valor = UtilData.converterDataSped2Date(filtro.getValor());
			} else {
				valor = filtro.getValor();
			}
			// The cast type is optional and stays null when the filter does not ask for one.
			if (filtro.getTipoParaCast() != null) {
				tipoCast = ConversorEnum.getTipoCampoBDEmbutido(filtro.getTipoParaCast());
			}

			parametrosFiltro.add(new ParametroFiltro(filtro.getId(), valor, tipo, ConversorEnum.getComparadorBDEmbutido(filtro.getComparador()), tipoCast));
		}
		return parametrosFiltro;
	}

	/**
	 * Builds a prepared SELECT over the table with the converted filters and a fixed ID ascending
	 * order. Each filter becomes one positional parameter, numbered from 1 in list order: two
	 * filters give positions 1 and 2. The returned iterator owns the open ResultSet and must be
	 * closed.
	 */
	@Override
	public IIteradorRegistro selecionar(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, parametrosCampoValor));
		parametros.setGerarSqlPreparado(true);

		final List<ParametroFiltro> filtro = parametros.getFiltros();
		final List<ParametroPreparedStatement> valoresAUsarPreparedStatement = new ArrayList<ParametroPreparedStatement>();
		int posicao = 1;
		if (filtro != null) {
			for (final ParametroFiltro parametroFiltro : filtro) {
				// The position must follow the filter order, because the generated SQL places its
				// placeholders in that same order.
				final ParametroPreparedStatement parametroPreparedStatement = new ParametroPreparedStatement(parametroFiltro.getTipoDoCampo(), posicao++);
				parametroPreparedStatement.setValor(parametroFiltro.getValor());
				valoresAUsarPreparedStatement.add(parametroPreparedStatement);
			}

			parametros.setValoresParaUsarNoPreparedStatement(valoresAUsarPreparedStatement);
		}

		final ParametrosOrdenacao paramOrdenacao = new ParametrosOrdenacao();
		paramOrdenacao.setOrdenacao(EnumOrdenacaoConsulta.ASCENDENTE);
		paramOrdenacao.setParametroFuncaoOrdenacao(EnumVepCamposEstruturais.ID.getNomeCampo());
		// A fixed ID order makes iteration follow insertion ids, which
		// selecionarPrimeiroRegistro-style callers and selecionarRegistro rely on.
		parametros.setParametrosOrdenacaoConsulta(Collections.singletonList(paramOrdenacao));

		final ResultSet resultSet = executarComando(EnumTiposDeComandosCrud.SELECT, parametros);
		return new IteradorRegistro(resultSet, metadadosRegistro, parametrosPersistencia.getNomeBanco());
	}

	/**
	 * Same as the other selecionar, but the caller's ordering replaces the fixed ID ascending
	 * order and is passed through unchanged.
	 */
	@Override
	public IIteradorRegistro selecionar(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor, final List<ParametrosOrdenacao> parametrosOrdenacao)
			throws ExcecaoAcessoPersistencia {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, parametrosCampoValor));
		parametros.setGerarSqlPreparado(true);

		final List<ParametroFiltro> filtro = parametros.getFiltros();
		final List<ParametroPreparedStatement> valoresAUsarPreparedStatement = new ArrayList<ParametroPreparedStatement>();
		int posicao = 1;
		if (filtro != null) {
			for (final ParametroFiltro parametroFiltro : filtro) {
				final ParametroPreparedStatement parametroPreparedStatement = new ParametroPreparedStatement(parametroFiltro.getTipoDoCampo(), posicao++);
				parametroPreparedStatement.setValor(parametroFiltro.getValor());
				valoresAUsarPreparedStatement.add(parametroPreparedStatement);
			}

			parametros.setValoresParaUsarNoPreparedStatement(valoresAUsarPreparedStatement);
		}
		parametros.setParametrosOrdenacaoConsulta(parametrosOrdenacao);
		final ResultSet resultSet = executarComando(EnumTiposDeComandosCrud.SELECT, parametros);
		return new IteradorRegistro(resultSet, metadadosRegistro, parametrosPersistencia.getNomeBanco());
	}

	/**
	 * Builds the filtered SELECT ordered by ID ascending and runs it through the paged executor
	 * with 100 records per page. Unlike selecionar, no prepared-statement values are set here. The
	 * paged iterator is given this DAO as well as the metadata.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarScrollable(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor)
			throws ExcecaoAcessoPersistencia {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, parametrosCampoValor));

		final ParametrosOrdenacao paramOrdenacao = new ParametrosOrdenacao();
		paramOrdenacao.setOrdenacao(EnumOrdenacaoConsulta.ASCENDENTE);
		paramOrdenacao.setParametroFuncaoOrdenacao(EnumVepCamposEstruturais.ID.getNomeCampo());
		parametros.setParametrosOrdenacaoConsulta(Collections.singletonList(paramOrdenacao));

		final IIteradorPaginas<Registro> iteradorPaginas = executarComandoScrollable(parametros, 100L);

		return new IteradorRegistroScrollablePaginado(iteradorPaginas, metadadosRegistro, this, parametrosPersistencia.getNomeBanco());
	}

	/**
	 * Counts all rows, because the null filter list converts to no filters.
	 */
	@Override
	public long selecionarQuantidade(final MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia {
		return selecionarQuantidade(metadadosRegistro, null);
	}

	/**
	 * Builds SELECT COUNT(*) with the filters as positional prepared parameters, numbered from 1
	 * in list order, and reads the single long. The connection and result set are released in
	 * finally.
	 */
	@Override
	public long selecionarQuantidade(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, parametrosCampoValor));

		final ParametrosAgregacao agregacao = new ParametrosAgregacao();
		agregacao.setFuncaoAgregacao(EnumFuncoesAgregacao.COUNT);
		// COUNT(*) counts rows regardless of NULL column values.
		final List<String> parametrosFuncaoAgregacao = Arrays.asList("*");
		agregacao.setParametrosFuncaoAgregacao(parametrosFuncaoAgregacao);
		parametros.setFuncaoAgregacao(Arrays.asList(agregacao));

		parametros.setGerarSqlPreparado(true);
		final List<ParametroFiltro> filtro = parametros.getFiltros();
		final List<ParametroPreparedStatement> valoresAUsarPreparedStatement = new ArrayList<ParametroPreparedStatement>();
		int posicao = 1;
		if (filtro != null) {
			for (final ParametroFiltro parametroFiltro : filtro) {
				final ParametroPreparedStatement parametroPreparedStatement = new ParametroPreparedStatement(parametroFiltro.getTipoDoCampo(), posicao++);
				parametroPreparedStatement.setValor(parametroFiltro.getValor());
				valoresAUsarPreparedStatement.add(parametroPreparedStatement);
			}

			parametros.setValoresParaUsarNoPreparedStatement(valoresAUsarPreparedStatement);
		}

		final ResultSet rs = executarComando(EnumTiposDeComandosCrud.SELECT, parametros);

		try {
			rs.next();
			return rs.getLong(1);
		} catch (final SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			if (rs != null) {
				try {
					new ConnectionDelegator(rs.getStatement().getConnection()).close();
					rs.close();
				} catch (final SQLException e) {
					throw new ExcecaoAcessoPersistencia(e);
				}
			}
		}
	}

	/**
	 * Null filters mean every row, in ID ascending order.
	 */
	@Override
	public IIteradorRegistro selecionarTodos(final MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia {
		return selecionar(metadadosRegistro, null);
	}

	@Override
	public IIteradorRegistro selecionarTodos(final MetadadosRegistro metadadosRegistro, final List<ParametrosOrdenacao> parametrosOrdenacao) throws ExcecaoAcessoPersistencia {
		return selecionar(metadadosRegistro, null, parametrosOrdenacao);
	}

	/**
	 * Returns the children of idPai in the caller's order. The filter list here is created fresh,
	 * so unlike selecionarRegistrosFilhos no caller list is changed.
	 */
	@Override
	public IIteradorRegistro selecionarTodosFilhos(final MetadadosRegistro metadadosRegistro, final long idPai, final List<ParametrosOrdenacao> parametrosOrdenacao) throws ExcecaoAcessoPersistencia {
		final List<FiltroCampoValorComparador> filtros = new ArrayList<FiltroCampoValorComparador>();
		filtros.add(new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), String.valueOf(idPai), EnumComparadores.IGUAL));
		return selecionar(metadadosRegistro, filtros, parametrosOrdenacao);
	}

	/**
	 * Every row, paged 100 at a time in ID ascending order.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarTodosScrollable(final MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia {
		return selecionarScrollable(metadadosRegistro, null);
	}

	/**
	 * Every row in ID ascending order with the caller's page size.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarTodosScrollable(final MetadadosRegistro metadadosRegistro, final long qtdRegistrosPorPagina) throws ExcecaoAcessoPersistencia {
		return selecionarScrollable(metadadosRegistro, null, qtdRegistrosPorPagina);
	}

	/**
	 * Converts the caller's orderings from the persistence-layer type to the embedded database
	 * type and runs the paged query with 100 records per page.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarScrollable(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> filtro,
			final List<br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao> parametrosOrdenacao) throws ExcecaoAcessoPersistencia {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, filtro));
		parametros.setParametrosOrdenacaoConsulta(converterListaOrdenacaoEmParametros(parametrosOrdenacao));
		final IIteradorPaginas<Registro> iteradorPaginas = executarComandoScrollable(parametros, 100L);
		return new IteradorRegistroScrollablePaginado(iteradorPaginas, metadadosRegistro, this, parametrosPersistencia.getNomeBanco());
	}

	/**
	 * Maps each ordering by enum constant name, so every direction in the persistence enum needs a
	 * constant of the same name in EnumOrdenacaoConsulta, or valueOf throws
	 * IllegalArgumentException. Unlike the filter converter, this one needs a non-null list.
	 */
	protected List<ParametrosOrdenacao> converterListaOrdenacaoEmParametros(final List<br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao> parametrosOrdenacao) {

		final List<ParametrosOrdenacao> parametrosOrdenacaoBDEmbutido = new ArrayList<ParametrosOrdenacao>();
		ParametrosOrdenacao paramOrdenacaoBdEmbutido;
		for (final br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao paramOrdenacao : parametrosOrdenacao) {
			paramOrdenacaoBdEmbutido = new ParametrosOrdenacao();
			paramOrdenacaoBdEmbutido.setOrdenacao(EnumOrdenacaoConsulta.valueOf(paramOrdenacao.getOrdenacao().toString()));
			paramOrdenacaoBdEmbutido.setParametroFuncaoOrdenacao(paramOrdenacao.getParametroFuncaoOrdenacao());
			parametrosOrdenacaoBDEmbutido.add(paramOrdenacaoBdEmbutido);
		}
		return parametrosOrdenacaoBDEmbutido;
	}

	/**
	 * Keeps the MetaInf bookkeeping row for a table in step. It reads the current row by table
	 * name and checks its CRC. It then sets the size to tamanhoTabela when no command is given,
	 * adds one for INSERT or subtracts one for DELETE, recomputes the row hash and saves the row
	 * through the generic DAO. Example: a stored size of 10 and a DELETE store 9 with a new hash.
	 */
	private void atualizarMetaInf(final EnumTiposDeComandosCrud tipoComandoCrud, final String nomeTabela, final Long tamanhoTabela) throws ExcecaoAcessoPersistencia {
		final IDAOGenerico<MetaInf> metaInfDao = parametrosPersistencia.getBdEmbutido().getDaoGenerico(MetaInf.class);
		final MetaInf metaInf = new MetaInf();

		ResultSet resultSet = null;
		try {
			resultSet = parametrosPersistencia.getBdEmbutido().executarQuery("SELECT ID_ESCT, HASH, NOME_TABELA, TAMANHO_TABELA FROM MetaInf" + " WHERE nome_tabela = '" + nomeTabela + "'", false,
					false);
			// Only the first matching row is read. When none exists, metaInf keeps the state of a
			// new MetaInf and no CRC check runs.
			if (resultSet.next()) {
				metaInf.setId(resultSet.getLong("ID_ESCT"));
				metaInf.setHash(resultSet.getLong("HASH"));
				metaInf.setNomeTabela(resultSet.getString("NOME_TABELA"));
				metaInf.setTamanhoTabela(resultSet.getLong("TAMANHO_TABELA"));

				// Runs only on a row actually read, and before any change is applied to it.
				BdUtil.verificarCRCDeObjetoPersistente(metaInf);
			}
		} catch (SQLException | ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			if (resultSet != null) {
				try {
					new ConnectionDelegator(resultSet.getStatement().getConnection()).close();
					resultSet.close();
				} catch (final SQLException e) {
					throw new ExcecaoAcessoPersistencia(e);
				}
			}
		}

		// Other command types leave the size as read, but the hash is still recomputed and the row
		// saved.
		if (tipoComandoCrud == null) {
			metaInf.setTamanhoTabela(tamanhoTabela);
		} else if (tipoComandoCrud == EnumTiposDeComandosCrud.INSERT) {
			metaInf.setTamanhoTabela(metaInf.getTamanhoTabela() + 1);
		} else if (tipoComandoCrud == EnumTiposDeComandosCrud.DELETE) {
			metaInf.setTamanhoTabela(metaInf.getTamanhoTabela() - 1);
		}

		// Recomputed after the size change, so the stored hash covers the new size.
		metaInf.setHash(metaInf.obterHashCalculado());

		try {
			metaInfDao.atualizar(metaInf);
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Counting update: passes a null size, which is ignored for INSERT and DELETE.
	 */
	private void atualizarMetaInf(final EnumTiposDeComandosCrud tipoComandoCrud, final String nomeTabela) throws ExcecaoAcessoPersistencia {
		atualizarMetaInf(tipoComandoCrud, nomeTabela, null);
	}

	/**
	 * Absolute update: a null command makes the given size replace the stored one.
	 */
	private void atualizarMetaInf(final String nomeTabela, final Long tamanhoTabela) throws ExcecaoAcessoPersistencia {
		atualizarMetaInf(null, nomeTabela, tamanhoTabela);
	}

	/**
	 * Builds a provider for the record's table with an ID filter when id is positive and an ID_PAI
	 * filter when idPai is positive. With id 7 and idPai 0, only ID = 7 is filtered. When both are
	 * null or non-positive, the filter list is empty.
	 */
	public ProvedorDeParametros converterRegistroEmParametrosSelect(final MetadadosRegistro metadadosRegistro, final Long id, final Long idPai) {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(PREFIXO + metadadosRegistro.getId());

		final List<ParametroFiltro> filtros = new ArrayList<ParametroFiltro>();
		if (id != null && id > 0) {
			final ParametroFiltro filtroId = new ParametroFiltro(EnumVepCamposEstruturais.ID.getNomeCampo(), id, EnumTiposDeCampo.BIGINT,
					br.gov.tordetra.bdembutido.querydinamica.filtro.EnumComparadores.IGUAL);
			filtros.add(filtroId);
		}

		if (idPai != null && idPai > 0) {
			final ParametroFiltro filtroIdPai = new ParametroFiltro(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), idPai, EnumTiposDeCampo.BIGINT,
					br.gov.tordetra.bdembutido.querydinamica.filtro.EnumComparadores.IGUAL);
			filtros.add(filtroIdPai);
		}

		parametros.setFiltros(filtros);
		return parametros;
	}

	/**
	 * Always filters on ID_PAI, even when idPai is null or zero, unlike
	 * converterRegistroEmParametrosSelect.
	 */
	public ProvedorDeParametros converterRegistroEmParametrosSelectFilhos(final MetadadosRegistro metadadosRegistro, final Long idPai) {
		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(PREFIXO + metadadosRegistro.getId());

		final List<ParametroFiltro> filtros = new ArrayList<ParametroFiltro>();
		final ParametroFiltro filtroIdPai = new ParametroFiltro(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), idPai, EnumTiposDeCampo.BIGINT,
				br.gov.tordetra.bdembutido.querydinamica.filtro.EnumComparadores.IGUAL);
		filtros.add(filtroIdPai);

		parametros.setFiltros(filtros);
		return parametros;
	}

	/**
	 * Lists the four structural columns ID, ID_PAI, LINHA and HASH, then one column per field.
	 * Fields are paired with metadata by position: the i-th field value goes with the i-th field
	 * metadata. The metadata list must therefore be at least as long as the record's field list
	 * and in the same order. Each value is converted by getValor and typed from its metadata.
	 */
	public ProvedorDeParametros converterRegistroEmParametros(final Registro registro) {

		final ProvedorDeParametros parametros = new ProvedorDeParametros();

		parametros.setTabela(PREFIXO + registro.getMetadadosRegistro().getId());

		parametros.setCampos(new ArrayList<ParametroColunaValorTipo>());

		parametros.getCampos().add(new ParametroColunaValorTipo(EnumVepCamposEstruturais.ID.getNomeCampo(), registro.getId(), EnumTiposDeCampo.BIGINT));

		parametros.getCampos().add(new ParametroColunaValorTipo(EnumVepCamposEstruturais.ID_PAI.getNomeCampo(), registro.getIdPai(), EnumTiposDeCampo.BIGINT));

		parametros.getCampos().add(new ParametroColunaValorTipo(EnumVepCamposEstruturais.LINHA.getNomeCampo(), registro.getNumeroLinhaArquivo(), EnumTiposDeCampo.BIGINT));

		parametros.getCampos().add(new ParametroColunaValorTipo(EnumVepCamposEstruturais.HASH.getNomeCampo(), registro.getHash(), EnumTiposDeCampo.BIGINT));

		ParametroColunaValorTipo campo;

		final List<MetadadosCampo> metadados = registro.getMetadadosRegistro().getMetadadosCampos();
		for (int i = 0; i < registro.getCampos().size(); i++) {
			final MetadadosCampo metadadosCampo = metadados.get(i);
			final String id = metadadosCampo.getId();
			final EnumTiposDeCampo tipo = ConversorEnum.getTipoCampoBDEmbutido(metadadosCampo);
			final String valor = registro.getCampos().get(i).getValor();
			campo = new ParametroColunaValorTipo(id, getValor(metadadosCampo, valor), tipo);

			parametros.getCampos().add(campo);
		}

		return parametros;
	}

	/**
	 * Converts a field's string value to the Java type stored in the column. Externally defined
	 * types pass through unchanged. Numeric fields with decimal places become BigDecimal after the
	 * decimal comma is replaced, so "12,50" gives 12.50. DATA fields go through
	 * converterDataSped2Date. For both kinds, null or an empty string becomes null. Anything else,
	 * including numeric fields with no decimal places, is returned as given.
	 */
	public Object getValor(final MetadadosCampo metadadosCampo, Object valor) {
		if (metadadosCampo.isTipoDefinicaoExterna()) {
			return valor;
		}
		if ((metadadosCampo.getTipo() == EnumTipoCampo.NUMERICO || metadadosCampo.getTipo() == EnumTipoCampo.NUMERICO_COM_SINAL) && metadadosCampo.getCasasDecimais() > 0) {
			if (valor != null && !valor.equals("")) {
				return new BigDecimal(valor.toString().replace(",", "."));
			}
			return null;
		} else if (metadadosCampo.getTipo() == EnumTipoCampo.DATA) {
			if (valor != null && !valor.equals("")) {
				return UtilData.converterDataSped2Date(valor.toString());
			}
			return null;
		}

		return valor;
	}

	/**
	 * Runs a CRUD command and returns its ResultSet, wrapping ExcecaoBanco. The caller owns the
	 * result and its connection.
	 */
	private ResultSet executarComando(final EnumTiposDeComandosCrud tipoComando, final ProvedorDeParametros parametros) throws ExcecaoAcessoPersistencia {
		try {
			return parametrosPersistencia.getBdEmbutido().executarComando(tipoComando, parametros, false, false);
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Paged execution of a dynamic command; the page size is passed straight through.
	 */
	private IIteradorPaginas<Registro> executarComandoScrollable(final ProvedorDeParametros parametros, final long qtdeRegistrosPorPagina) throws ExcecaoAcessoPersistencia {
		try {
			return parametrosPersistencia.getBdEmbutido().executarComandoPaginado(parametros, qtdeRegistrosPorPagina);
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Paged execution of a named XML query; the page size, even when null, is passed through as it
	 * is.
	 */
	private IIteradorPaginas<Registro> executarComandoScrollable(final String identificadorDaQuery, final IProvedorDeParametrosDoXml provedorDeParametros, final Long quantidadeRegistrosPorPagina)
			throws ExcecaoAcessoPersistencia {
		try {
			return parametrosPersistencia.getBdEmbutido().executarQueryDoXmlPaginado(identificadorDaQuery, provedorDeParametros, quantidadeRegistrosPorPagina);
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	private String getNomeTabela(final MetadadosRegistro metadadosRegistro) {
		return PREFIXO + metadadosRegistro.getId();
	}

	/**
	 * Reads select max(id) from the table. On an empty table the SQL NULL is read by getLong as 0,
	 * which inserir turns into a first id of 1. Uses the same query and cleanup as
	 * getMaiorIdDeUmRegistro.
	 */
	@Override
	public long selecionarMaiorIdDeUmRegistro(final MetadadosRegistro metadadosRegistro) {
		ResultSet rs = null;
		try {
			rs = parametrosPersistencia.getBdEmbutido().getExecutorSql().executarQuery("select max(id) from " + getNomeTabela(metadadosRegistro), false, false);
			rs.next();
			return rs.getLong(1);
		} catch (SQLException | ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			if (rs != null) {
				try {
					new ConnectionDelegator(rs.getStatement().getConnection()).close();
					rs.close();
				} catch (final SQLException e) {
					throw new ExcecaoAcessoPersistencia(e);
				}
			}
		}
	}

	/**
	 * Null metadata is passed through to IteradorRegistro.
	 */
	@Override
	public IIteradorRegistro executarPesquisa(final String identificadorPesquisa, final List<ParametroCampoValor> parametros) throws ExcecaoAcessoPersistencia {
		return executarPesquisa(null, identificadorPesquisa, parametros);
	}

	/**
	 * Retorna os registros ascendentes de um registro, ordenados por nível
	 * (para o caso de serem buscados a partir do registro que possui o maior
	 * nível)
	 */
	@Override
	public List<Registro> selecionarRegistrosAscendentes(Registro registro) throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia {
		// The capacity of 100 is only a sizing hint for the list.
		final List<Registro> registros = new ArrayList<>(100);
		if (registro == null)
			return registros;

		// A top-level type, one with no parent metadata, returns the empty list.
		MetadadosRegistro metadadosRegistroAtual = registro.getMetadadosRegistro();
		if (metadadosRegistroAtual.getMetadadosRegistroPai() != null) {
			while (metadadosRegistroAtual.getMetadadosRegistroPai() != null) {
				// Each pass moves to the parent type as defined in this DAO's descriptor and looks
				// up the row whose ID is the idPai of the record found in the previous pass.
				// Reassigning registro climbs one level per pass.
				metadadosRegistroAtual = descritor.getMetadadosRegistro(metadadosRegistroAtual.getMetadadosRegistroPai().getId());
				final FiltroCampoValorComparador filtro = new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID.getNomeCampo(), String.valueOf(registro.getIdPai()), EnumComparadores.IGUAL);
				registro = selecionarRegistro(metadadosRegistroAtual, Collections.singletonList(filtro));
				if (registro != null) {
					registros.add(registro);
				}
			}
			// Records were collected from the nearest parent upward, so reversing puts the topmost
			// ancestor first. For a level-3 record they are collected as level 2, level 1 and
			// returned as level 1, level 2.
			Collections.reverse(registros);
		}

		return registros;
	}

	@Override
	public String getNomeBanco() {
		return parametrosPersistencia.getNomeBanco();
	}

	/**
	 * Looks up one record by ID through an equality filter on the string form of the id.
	 */
	@Override
	public Registro selecionarRegistro(final MetadadosRegistro metadadosRegistro, final Long idRegistro) throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido {
		final FiltroCampoValorComparador filtro = new FiltroCampoValorComparador(EnumVepCamposEstruturais.ID.getNomeCampo(), String.valueOf(idRegistro), EnumComparadores.IGUAL);

		return selecionarRegistro(metadadosRegistro, Collections.singletonList(filtro));
	}

	/**
	 * Copies a record from another DAO into this one under idPaiNaPersistenciaReceptora, then
	 * recurses into its children. Only fields whose id exists in this descriptor's metadata are
	 * copied; the rest are dropped. The copy gets a fresh id from inserir, and that id becomes the
	 * parent id of each imported child, so the tree is rebuilt with this persistence's ids. Child
	 * types are followed only when they exist here and their parent type has the same id as the
	 * foreign record's type.
	 */
	@Override
	public Registro importarRegistro(final long idPaiNaPersistenciaReceptora, final Registro registroEstrangeiro, final IRegistroDAO daoRegistroEstrangeiro) throws ExcecaoAcessoPersistencia,
			ExcecaoRegistroCorrompido {

		final MetadadosRegistro metadadosRegistroPersistenciaReceptora = descritor.getMetadadosRegistro(registroEstrangeiro.getMetadadosRegistro().getId());

		final Registro registroImportado = new Registro(idPaiNaPersistenciaReceptora, metadadosRegistroPersistenciaReceptora);

		Campo campoRegistroEstrangeiro;
		for (final MetadadosCampo metadadosCampo : registroEstrangeiro.getMetadadosRegistro().getMetadadosCampos()) {
			final MetadadosCampo metadadosCampoPersistenciaReceptora = metadadosRegistroPersistenciaReceptora.getMetadadosCampo(metadadosCampo.getId());
			if (metadadosCampoPersistenciaReceptora != null) {
				campoRegistroEstrangeiro = registroEstrangeiro.getCampo(metadadosCampo.getId());
				registroImportado.getCampo(metadadosCampo.getId()).setValor(campoRegistroEstrangeiro.getValor());
			}
		}

		// Must be inserted before the children, because their parent id is the new id assigned
		// here.
		inserir(registroImportado);

		final List<MetadadosRegistro> metadadosRegistrosFilhosEstrangeiro = registroEstrangeiro.getMetadadosRegistro().getMetadadosRegistros();
		if (metadadosRegistrosFilhosEstrangeiro != null) {
			MetadadosRegistro metadadosRegistroFilhoRec;
			for (final MetadadosRegistro metadadosRegistroFilhoEstrangeiro : metadadosRegistrosFilhosEstrangeiro) {
				metadadosRegistroFilhoRec = descritor.getMetadadosRegistro(metadadosRegistroFilhoEstrangeiro.getId());
				if (metadadosRegistroFilhoRec != null && metadadosRegistroFilhoRec.getMetadadosRegistroPai().getId().equals(registroEstrangeiro.getMetadadosRegistro().getId())) {
					// Children are read through the foreign DAO, filtered by the foreign record's
					// original id. A fresh list is passed because that call appends the ID_PAI
					// filter to it.
					final IIteradorRegistroScrollable scroll = daoRegistroEstrangeiro.selecionarRegistrosFilhosScrollable(metadadosRegistroFilhoEstrangeiro, registroEstrangeiro.getId(),
							new ArrayList<FiltroCampoValorComparador>());
					try {
						while (scroll.hasNext()) {
							final Registro registroFilho = scroll.proximo();
							importarRegistro(registroImportado.getId(), registroFilho, daoRegistroEstrangeiro);
						}
					} finally {
						scroll.fechar();
					}
				}
			}
		}

		return registroImportado;
	}

	/**
	 * Same query and cleanup as selecionarMaiorIdDeUmRegistro, and also returns 0 for an empty
	 * table.
	 */
	@Override
	public long getMaiorIdDeUmRegistro(final MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia {
		ResultSet rs = null;
		try {
			rs = parametrosPersistencia.getBdEmbutido().getExecutorSql().executarQuery("select max(id) from " + getNomeTabela(metadadosRegistro), false, false);
			rs.next();
			return rs.getLong(1);
		} catch (ExcecaoBanco | SQLException e) {
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			if (rs != null) {
				try {
					new ConnectionDelegator(rs.getStatement().getConnection()).close();
					rs.close();
				} catch (final SQLException e) {
					throw new ExcecaoAcessoPersistencia(e);
				}
			}
		}
	}

	/**
	 * Same query as the two-argument selecionarScrollable, with the caller's page size instead of
	 * 100.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarScrollable(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor, final long qtdRegistrosPorPagina)
			throws ExcecaoAcessoPersistencia {

		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, parametrosCampoValor));

		final ParametrosOrdenacao paramOrdenacao = new ParametrosOrdenacao();
		paramOrdenacao.setOrdenacao(EnumOrdenacaoConsulta.ASCENDENTE);
		paramOrdenacao.setParametroFuncaoOrdenacao(EnumVepCamposEstruturais.ID.getNomeCampo());
		parametros.setParametrosOrdenacaoConsulta(Collections.singletonList(paramOrdenacao));

		final IIteradorPaginas<Registro> iteradorPaginas = executarComandoScrollable(parametros, qtdRegistrosPorPagina);

		return new IteradorRegistroScrollablePaginado(iteradorPaginas, metadadosRegistro, this, parametrosPersistencia.getNomeBanco());
	}

	/**
	 * Applies the caller's orderings, converted by name, with the caller's page size.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarScrollable(final MetadadosRegistro metadadosRegistro, final List<FiltroCampoValorComparador> parametrosCampoValor,
			final List<br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao> parametrosOrdenacao, final long qtdRegistrosPorPagina) throws ExcecaoAcessoPersistencia {

		final ProvedorDeParametros parametros = new ProvedorDeParametros();
		parametros.setTabela(getNomeTabela(metadadosRegistro));
		parametros.setFiltros(converterListaFiltrosEmParametros(metadadosRegistro, parametrosCampoValor));
		parametros.setParametrosOrdenacaoConsulta(converterListaOrdenacaoEmParametros(parametrosOrdenacao));

		final IIteradorPaginas<Registro> iteradorPaginas = executarComandoScrollable(parametros, qtdRegistrosPorPagina);

		return new IteradorRegistroScrollablePaginado(iteradorPaginas, metadadosRegistro, this, parametrosPersistencia.getNomeBanco());
	}

	@SuppressWarnings("unused")
	private void adicionarProjecaoParaBase64(final MetadadosRegistro metadadosRegistro, final ProvedorDeParametros parametros) {
		final List<MetadadosCampo> metadadosCampos = metadadosRegistro.getMetadadosCampos();
		boolean possuiBase64SemExibicao = false;
		for (final MetadadosCampo metadadosCampo : metadadosCampos) {
			if ((metadadosCampo.getTipo().equals(EnumTipoCampo.BASE_64_BIG_INTEGER) || metadadosCampo.getTipo().equals(EnumTipoCampo.BASE_64))
					&& metadadosCampo.getMetadadosEdicao() != null && !metadadosCampo.getMetadadosEdicao().isExibir()) {
				possuiBase64SemExibicao = true;
				break;
			}
		}
		// Com campo base64 oculto, projeta apenas os campos estruturais e os campos exibidos
		if (possuiBase64SemExibicao) {
			final List<String> projecao = new ArrayList<String>();
			projecao.add(EnumVepCamposEstruturais.ID.getNomeCampo());
			projecao.add(EnumVepCamposEstruturais.ID_PAI.getNomeCampo());
			projecao.add(EnumVepCamposEstruturais.LINHA.getNomeCampo());
			projecao.add(EnumVepCamposEstruturais.HASH.getNomeCampo());
			for (final MetadadosCampo metadadosCampo : metadadosRegistro.getMetadadosCampos()) {
				if (metadadosCampo.getMetadadosEdicao() != null && !metadadosCampo.getMetadadosEdicao().isExibir()) {
					continue;
				}
				projecao.add(metadadosCampo.getId());
			}
			if (!projecao.isEmpty()) {
				parametros.setParametrosProjecao(projecao);
			}
		}
	}

	/**
	 * Runs a named XML query through the paged executor. The parameter provider is null when
	 * parametros is null.
	 */
	@Override
	public IIteradorRegistroScrollable selecionarScrollable(final MetadadosRegistro metadadosRegistro, final String identificadorPesquisa, final List<ParametroCampoValor> parametros,
			final Long quantidadeRegistrosPorPagina) throws ExcecaoAcessoPersistencia {

		final ProvedorDeParametrosDoXml provedorDeParametros = getProvedorDeParametrosDoXml(parametros);

		final IIteradorPaginas<Registro> iteradorPaginas = executarComandoScrollable(identificadorPesquisa, provedorDeParametros, quantidadeRegistrosPorPagina);

		return new IteradorRegistroScrollablePaginado(iteradorPaginas, metadadosRegistro, this, parametrosPersistencia.getNomeBanco());

	}

	/**
	 * Reports the state of the embedded database session. The write methods read it to decide
	 * whether they own the transaction.
	 */
	@Override
	public boolean isTransacaoAberta() {
		return parametrosPersistencia.getBdEmbutido().getSessao().temTransacaoAberta();
	}

	/**
	 * Opens a transaction on the shared session. Whoever opens one must also commit or roll it
	 * back, as inserir, atualizar and remover do when they opened it.
	 */
	@Override
	public void abrirTransacao() {
		try {
			parametrosPersistencia.getBdEmbutido().getSessao().abrirTransacao();
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Commits the session's open transaction, wrapping ExcecaoBanco.
	 */
	@Override
	public void commitTransacao() {
		try {
			parametrosPersistencia.getBdEmbutido().getSessao().commitTransacao();
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Rolls back the session's open transaction, wrapping ExcecaoBanco.
	 */
	@Override
	public void rollBackTransacao() {
		try {
			parametrosPersistencia.getBdEmbutido().getSessao().rollBackTransacao();
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Renders the XML query to SQL, appends a limit clause and runs the result as plain SQL. A
	 * limite of 50 appends " limit 0,50", which reads the first 50 rows. The returned iterator
	 * owns the ResultSet.
	 */
	@Override
	public IIteradorRegistro executarPesquisa(final MetadadosRegistro metadadosRegistro, final String identificadorPesquisa, final int limite, final List<ParametroCampoValor> parametros)
			throws ExcecaoAcessoPersistencia {
		try {
			final ProvedorDeParametrosDoXml provedorDeParametros = getProvedorDeParametrosDoXml(parametros);
			String sql = parametrosPersistencia.getBdEmbutido().getQueryDoXml(identificadorPesquisa, provedorDeParametros);
			// The offset is always 0, so only a leading slice of the results can be requested.
			sql += " limit 0," + limite;
			final ResultSet resultSet = parametrosPersistencia.getBdEmbutido().executarQuery(sql, false, false);
			return new IteradorRegistro(resultSet, metadadosRegistro, parametrosPersistencia.getNomeBanco());
		} catch (final ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Passes null metadata. The Integer limite is unboxed for the int overload, so a null limite
	 * throws NullPointerException.
	 */
	@Override
	public IIteradorRegistro executarPesquisa(final String identificadorPesquisa, final Integer limite, final List<ParametroCampoValor> parametros) {
		return executarPesquisa(null, identificadorPesquisa, limite, parametros);
	}

}
