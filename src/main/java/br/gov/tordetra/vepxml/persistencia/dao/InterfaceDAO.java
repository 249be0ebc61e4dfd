package br.gov.tordetra.vepxml.persistencia.dao;

import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;

import java.util.List;

/**
 * Fornece metodos para inserir, alterar, remover e pesquisar entidades na
 * persistencia.
 * 
 * @param <T>
 *            Classe da entidade que esta sendo manipulada pela DAO.
 */
public interface InterfaceDAO<T> {

	/**
	 * @param entidadeP
	 *            Entidade a ser cadastrada
	 * @throws ExcecaoAcessoPersistencia
	 *             caso ocorra algum problema na persistencia.
	 */
	void inserir(T entidadeP) throws ExcecaoAcessoPersistencia;

	/**
	 * @param entidadeP
	 *            Entidade a ser alterada
	 * @throws ExcecaoAcessoPersistencia
	 *             caso ocorra algum problema na persistencia.
	 */
	void atualizar(T entidadeP) throws ExcecaoAcessoPersistencia;

	/**
	 * @param entidadeP
	 *            Entidade a ser removida
	 * @throws ExcecaoAcessoPersistencia
	 *             caso ocorra algum problema na persistencia.
	 */
	void remover(T entidadeP) throws ExcecaoAcessoPersistencia;

	/**
	 * @throws ExcecaoAcessoPersistencia
	 *             caso ocorra algum problema na persistencia.
	 */
	void removerTodos() throws ExcecaoAcessoPersistencia;

	/**
	 * @return Todas as entidades cadastradas
	 * @throws ExcecaoAcessoPersistencia
	 *             caso ocorra algum problema na persistencia.
	 */
	public List<T> selecionarTodos() throws ExcecaoAcessoPersistencia;

	/**
	 * Devolve todas as entidades em um iterador.
	 * 
	 * @param tamanhoPagina
	 *            Quantidade de entidades a serem carregadas do banco de uma
	 *            vez.
	 * @return iterador para as entidades.
	 * @throws ExcecaoAcessoPersistencia
	 *             caso ocorra algum problema na leitura.
	 */
	IIteradorPaginas<T> selecionarTodosPaginado(Long tamanhoPagina)
			throws ExcecaoAcessoPersistencia;

	/**
	 * Faz uma busca no banco passando os valores passados.
	 * 
	 * @param filtros Filtros para Valores a serem utilizado para buscar as entidades.
	 * @return Todas as entidades que satisfazem o padrao utilizado.
	 * @throws ExcecaoAcessoPersistencia
	 *             caso ocorra algum problema na persistencia.
	 */
	List<T> selecionar(List<FiltroCampoValorComparador> filtros)
			throws ExcecaoAcessoPersistencia;

	/**
	 * Faz uma busca no banco da mesma forma que a funcao selecionar porem traz
	 * as entidades em um iterador paginado. Apenas "tamanhoPagina" entidades
	 * sao carregadas do banco de uma vez.
	 * 
	 * @param filtros Filtros para Valores a serem utilizado para buscar as entidades.
	 * @param tamanhoPagina
	 *            Quantidade de entidades a serem carregadas do banco de uma
	 *            vez.
	 * @return iterador para as entidades.
	 * @throws ExcecaoAcessoPersistencia
     *             caso ocorra algum problema na leitura.
     */
    IIteradorPaginas<T> selecionarPaginado(List<FiltroCampoValorComparador> filtros, Long tamanhoPagina) throws ExcecaoAcessoPersistencia;
}
