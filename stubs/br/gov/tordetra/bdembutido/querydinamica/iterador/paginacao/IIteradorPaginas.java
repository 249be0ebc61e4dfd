// Stand-in for the embedded-database library (bdembutido): page-by-page iteration over a query's result.
package br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;

import java.sql.ResultSet;
import java.util.List;

/**
 * Iterador de páginas de uma consulta. As páginas são numeradas a partir de 0 e a página 0 já está pronta na
 * criação; cada página é um ResultSet rolável posicionado antes da sua primeira linha.
 */
public interface IIteradorPaginas<T> {

	/** ResultSet da página atual. */
	ResultSet getResultSetPaginaAtual();

	long getNumeroDaPaginaAtual();

	long getQuantidadePorPagina();

	/** Total de linhas da consulta (contado uma vez, ou o informado em setQuantidadeObjetos). */
	long getQuantidadeObjetos() throws ExcecaoBanco;

	void setQuantidadeObjetos(long quantidadeObjetos);

	/** Total de linhas dividido pelo tamanho da página, arredondado para cima. */
	long getQuantidadeDePaginas() throws ExcecaoBanco;

	/** Carrega uma página (número negativo vale 0). */
	ResultSet irParaPagina(long numeroPagina) throws ExcecaoBanco;

	ResultSet irParaProximaPagina() throws ExcecaoBanco;

	ResultSet irParaPaginaAnterior() throws ExcecaoBanco;

	/** Classe anotada (@Campo) em que as formas ...ConvertendoObjetos convertem as linhas. */
	void setClasseAnotadaParaConversaoObjetos(Class<?> classeAnotada);

	List<T> irParaPaginaConvertendoObjetos(long numeroPagina) throws ExcecaoBanco;

	List<T> irParaProximaPaginaConvertendoObjetos() throws ExcecaoBanco;

	List<T> irParaPaginaAnteriorConvertendoObjetos() throws ExcecaoBanco;

	boolean isIteradorAberto();

	/** Fecha a página atual e libera sua conexão (a de uma transação aberta continua aberta). */
	void fecharIterador() throws ExcecaoBanco;

}
