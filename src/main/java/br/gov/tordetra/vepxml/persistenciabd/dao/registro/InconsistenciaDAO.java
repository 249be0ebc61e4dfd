/*
 * Queries the inconsistency records by their TIPO column: "E" for the error queries and "A" for
 * the advertencia queries. Each query builds one equality filter, converts it with the inherited
 * getFiltro and passes it to daoGenerico.selecionarObjetosComPaginacao, optionally with an
 * ID_MENSAGEM column list, a COUNT aggregation and ascending ordering on NUMERO_LINHA. The result
 * is wrapped in IteradorPaginas. getResultadoValidacao runs the error and advertencia queries to
 * classify the whole validation, and getErroseAdvertencias reuses the unfiltered paged select from
 * the parent class.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.dao.generico.IDAOGenerico;
import br.gov.tordetra.bdembutido.querydinamica.agregacao.EnumFuncoesAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.agregacao.ParametrosAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.EnumOrdenacaoConsulta;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorPaginas;

import java.util.ArrayList;
import java.util.Collections;

/**
 * DAO com funcao padrao para acesso as inconsistencias do VEP.
 *
 * @param <T> Tipo da inconsistencia.
 */
public class InconsistenciaDAO<T> extends DaoGenericoBDVep<T> implements IInconsistenciaDAO<T> {

	/**
	 * Construtor padrao.
	 * 
	 * @param daoGenerico DAO gerado pelo BD Embutido
	 */
	public InconsistenciaDAO(IDAOGenerico<T> daoGenerico) {
		super(daoGenerico);
	}

	@Override
	public IIteradorPaginas<T> getErros(long qtdeObjetosPorPagina) throws ExcecaoAcessoPersistencia {
		FiltroCampoValorComparador filtro = new FiltroCampoValorComparador("TIPO", "E", EnumComparadores.IGUAL);

		ParametrosOrdenacao ordenacao = new ParametrosOrdenacao();
		ordenacao.setOrdenacao(EnumOrdenacaoConsulta.ASCENDENTE);
		ordenacao.setParametroFuncaoOrdenacao("NUMERO_LINHA");

		try {
			// Same call shape as the summary methods, but with null in the slots where they pass
			// the ID_MENSAGEM lists and the COUNT aggregation, so plain records come back ordered
			// by NUMERO_LINHA.
			return new IteradorPaginas<>(daoGenerico.selecionarObjetosComPaginacao(qtdeObjetosPorPagina, null,
					getFiltro(Collections.singletonList(filtro)), null, null, Collections.singletonList(ordenacao)));
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IIteradorPaginas<T> getResumoDasAdvertencias(long qtdeObjetosPorPagina) throws ExcecaoAcessoPersistencia {
		try {
			// Here the query is built inside the try, unlike getErros; building it throws no
			// ExcecaoBanco, so the behaviour is the same.
			FiltroCampoValorComparador filtro = new FiltroCampoValorComparador("TIPO", "A", EnumComparadores.IGUAL);

			String nomeCampoMsg = "ID_MENSAGEM";

			ParametrosAgregacao agregacao = new ParametrosAgregacao();
			// The aggregation is COUNT over "*", with its result named OCORRENCIA, paired with
			// ID_MENSAGEM as both the second and the fifth argument of the query.
			agregacao.setMnemonicoDoRetornoDaFuncao("OCORRENCIA");
			agregacao.setFuncaoAgregacao(EnumFuncoesAgregacao.COUNT);
			agregacao.setParametrosFuncaoAgregacao(Collections.singletonList("*"));

			return new IteradorPaginas<>(
					daoGenerico.selecionarObjetosComPaginacao(qtdeObjetosPorPagina,
							Collections.singletonList(nomeCampoMsg),
							getFiltro(Collections.singletonList(filtro)), Collections.singletonList(agregacao),
							Collections.singletonList(nomeCampoMsg), null));
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IIteradorPaginas<T> getResumoDosErros(long qtdeObjetosPorPagina) throws ExcecaoAcessoPersistencia {
		try {
			FiltroCampoValorComparador filtro = new FiltroCampoValorComparador("TIPO", "E", EnumComparadores.IGUAL);

			String nomeCampoMsg = "ID_MENSAGEM";

			ParametrosAgregacao agregacao = new ParametrosAgregacao();
			agregacao.setMnemonicoDoRetornoDaFuncao("OCORRENCIA");
			agregacao.setFuncaoAgregacao(EnumFuncoesAgregacao.COUNT);
			agregacao.setParametrosFuncaoAgregacao(Collections.singletonList("*"));

			// Same ascending NUMERO_LINHA ordering used by getErros and getAdvertencias.
			ParametrosOrdenacao ordenacao = new ParametrosOrdenacao();
			ordenacao.setOrdenacao(EnumOrdenacaoConsulta.ASCENDENTE);
			ordenacao.setParametroFuncaoOrdenacao("NUMERO_LINHA");

			return new IteradorPaginas<>(
					daoGenerico.selecionarObjetosComPaginacao(qtdeObjetosPorPagina,
							Collections.singletonList(nomeCampoMsg),
							getFiltro(Collections.singletonList(filtro)), Collections.singletonList(agregacao),
							Collections.singletonList(nomeCampoMsg), Collections.singletonList(ordenacao)));
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IIteradorPaginas<T> getAdvertencias(long qtdeObjetosPorPagina) throws ExcecaoAcessoPersistencia {
		FiltroCampoValorComparador filtro = new FiltroCampoValorComparador("TIPO", "A", EnumComparadores.IGUAL);

		ParametrosOrdenacao ordenacao = new ParametrosOrdenacao();
		ordenacao.setOrdenacao(EnumOrdenacaoConsulta.ASCENDENTE);
		ordenacao.setParametroFuncaoOrdenacao("NUMERO_LINHA");

		try {
			return new IteradorPaginas<>(daoGenerico.selecionarObjetosComPaginacao(qtdeObjetosPorPagina, null,
					getFiltro(Collections.singletonList(filtro)), null, null, Collections.singletonList(ordenacao)));
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * Resultado: 1 = advertencias e erros, 2 = so erros, 3 = so advertencias, 4 = sem inconsistencias.
	 */
	@Override
	public int getResultadoValidacao() throws ExcecaoAcessoPersistencia {
		try {
			// A page size of 1 is enough, because only the total reported by getQuantidadeObjetos
			// is read, never the records themselves.
			IIteradorPaginas<T> itAdv = this.getAdvertencias(1L);
			IIteradorPaginas<T> itErro = this.getErros(1L);

			Long qtdeErros = itErro.getQuantidadeObjetos();
			Long qtdeAdvertencias = itAdv.getQuantidadeObjetos();

			// Both iterators are closed once the counts are read and before the result is chosen,
			// so neither stays open after this method returns normally.
			itAdv.fecharIterador();
			itErro.fecharIterador();

			// Worked cases: 5 advertencias and 2 errors give 1; 0 advertencias and 2 errors give
			// 2; 3 advertencias and 0 errors give 3; 0 and 0 give 4. Errors are checked before
			// advertencias alone, so any error rules out 3.
			if (qtdeAdvertencias > 0 && qtdeErros > 0) {
				return 1;
			} else if (qtdeErros > 0) {
				return 2;
			} else {
				if (qtdeAdvertencias > 0) {
					return 3;
				} else {
					return 4;
				}
			}
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IIteradorPaginas<T> getErroseAdvertencias(long qtdeObjetosPorPagina) throws ExcecaoAcessoPersistencia {
		// An empty filter list becomes an empty ParametroFiltro list, so no TIPO restriction is
		// applied and both kinds are returned, in the parent's unordered paged select.
		return selecionarPaginado(new ArrayList<FiltroCampoValorComparador>(), qtdeObjetosPorPagina);
	}
}
