// Stand-in for the embedded-database library (bdembutido): the generic DAO of an annotated class.
package br.gov.tordetra.bdembutido.dao.generico;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.querydinamica.agregacao.ParametrosAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;

import java.util.List;

/**
 * DAO de objetos de uma classe anotada com @Tabela e @Campo. Nomes em filtros, projeções, agrupamentos e
 * ordenações são nomes de coluna.
 */
public interface IDAOGenerico<T> {

	/** Insere o objeto; a chave ID_ESCT nula recebe o valor gerado pelo banco. */
	void inserirObjeto(T objeto) throws ExcecaoBanco;

	/** Atualiza todas as colunas do objeto pela chave ID_ESCT. */
	void atualizar(T objeto) throws ExcecaoBanco;

	/** Remove o objeto pela chave ID_ESCT. */
	void removerObjeto(T objeto) throws ExcecaoBanco;

	void removerTodosOsObjetos() throws ExcecaoBanco;

	List<T> selecionarTodosOsObjetos() throws ExcecaoBanco;

	IIteradorPaginas<T> selecionarTodosOsObjetosPaginado(Long quantidadePorPagina) throws ExcecaoBanco;

	List<T> selecionarObjetosComFiltro(List<ParametroFiltro> filtros) throws ExcecaoBanco;

	IIteradorPaginas<T> selecionarObjetosComFiltroEPaginacao(List<ParametroFiltro> filtros, Long quantidadePorPagina)
			throws ExcecaoBanco;

	/**
	 * Consulta paginada com projeção, filtros, agregações (o apelido preenche o @Campo de mesmo nome), agrupamento e
	 * ordenação; cada lista pode ser nula.
	 */
	IIteradorPaginas<T> selecionarObjetosComPaginacao(Long quantidadePorPagina, List<String> projecao,
			List<ParametroFiltro> filtros, List<ParametrosAgregacao> agregacoes, List<String> agrupamento,
			List<ParametrosOrdenacao> ordenacao) throws ExcecaoBanco;

}
