/*
 * Adapts a generic embedded-database DAO to the VEP persistence interface. Each overridden
 * operation forwards to the wrapped daoGenerico and rethrows any ExcecaoBanco as
 * ExcecaoAcessoPersistencia, so callers handle only the VEP exception. Paged selects wrap the
 * embedded result in IteradorPaginas, and filtered selects first turn VEP filters into
 * ParametroFiltro through getFiltro. The protected field is shared with subclasses, which build
 * their own queries on the same DAO.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.dao.generico.IDAOGenerico;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorPaginas;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ConversorEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO generico do VEP sobre o BD Embutido.
 *
 * @param <T> Tipo da entidade que o DAO ira manipular
 */
public class DaoGenericoBDVep<T> implements InterfaceDAO<T> {

	/**
	 * Objeto DAO para acesso a persistencia.
	 */
	protected IDAOGenerico<T> daoGenerico;

	/**
	 * Construtor padrao. Este objeto deve ser recuperado do ParametrosPersistenciaBD
	 * 
	 * @param daoGenerico DAO do banco de dados embutido
	 */
	public DaoGenericoBDVep(IDAOGenerico<T> daoGenerico) {
		super();
		this.daoGenerico = daoGenerico;
	}

	@Override
	public void atualizar(T objeto) throws ExcecaoAcessoPersistencia {
		try {
			daoGenerico.atualizar(objeto);
		} catch (ExcecaoBanco e) {
			// The database exception is passed into the VEP exception, which keeps the persistence
			// contract free of embedded-database types; the same wrapping is repeated in every
			// method below.
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void inserir(T objeto) throws ExcecaoAcessoPersistencia {
		try {
			daoGenerico.inserirObjeto(objeto);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void remover(T objeto) throws ExcecaoAcessoPersistencia {
		try {
			daoGenerico.removerObjeto(objeto);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void removerTodos() throws ExcecaoAcessoPersistencia {
		try {
			daoGenerico.removerTodosOsObjetos();
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public List<T> selecionarTodos() throws ExcecaoAcessoPersistencia {
		try {
			return daoGenerico.selecionarTodosOsObjetos();
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IIteradorPaginas<T> selecionarTodosPaginado(Long quantidadeRegistrosPorPagina)
			throws ExcecaoAcessoPersistencia {
		try {
			// The page size is passed through unchanged, and the embedded paged result is wrapped
			// so the caller receives the VEP iterator type.
			return new IteradorPaginas<>(
					daoGenerico.selecionarTodosOsObjetosPaginado(quantidadeRegistrosPorPagina));
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public List<T> selecionar(List<FiltroCampoValorComparador> parametrosCampoValor) throws ExcecaoAcessoPersistencia {
		try {
			// Conversion runs before the query; a null filter list makes the for-each in getFiltro
			// throw NullPointerException, which this catch does not wrap.
			return daoGenerico.selecionarObjetosComFiltro(getFiltro(parametrosCampoValor));
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IIteradorPaginas<T> selecionarPaginado(List<FiltroCampoValorComparador> parametrosCampoValor,
			Long quantidadeRegistrosPorPagina) throws ExcecaoAcessoPersistencia {
		try {
			// Same conversion as selecionar, followed by a paged query with the given page size.
			return new IteradorPaginas<>(daoGenerico.selecionarObjetosComFiltroEPaginacao(
					getFiltro(parametrosCampoValor), quantidadeRegistrosPorPagina));
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Conversao do filtro do VEP para o filtro do BD Embutido.
	 * 
	 * @param filtros filtros do VEP
	 * @return filtros para o BD Embutido
	 */
	public List<ParametroFiltro> getFiltro(List<FiltroCampoValorComparador> filtros) {
		// An empty input yields an empty list, meaning no restriction; getErroseAdvertencias in
		// InconsistenciaDAO relies on this to select everything.
		List<ParametroFiltro> filtrosConvertidos = new ArrayList<>();
		// Output keeps the input order, with one ParametroFiltro per VEP filter and no merging of
		// duplicates.
		for (FiltroCampoValorComparador filtro : filtros) {
			
			// Field id and value are copied across as they are; only the comparator needs
			// translating, through ConversorEnum. For example, ("TIPO", "E", IGUAL) becomes a
			// ParametroFiltro with id "TIPO", value "E" and the embedded comparator matching
			// IGUAL.
			ParametroFiltro filtroConvertido = new ParametroFiltro(filtro.getId(), filtro.getValor(),
					ConversorEnum.getComparadorBDEmbutido(filtro.getComparador()));
			
			filtrosConvertidos.add(filtroConvertido);
		}

		return filtrosConvertidos;
	}
}
