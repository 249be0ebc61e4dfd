package br.gov.tordetra.vepxml.persistencia.dao;

import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;

public interface IInconsistenciaDAO<T> extends InterfaceDAO<T> {

    /**
     * Devolve todos os erros em um iterador.
     * 
     * @param tamanhoPagina Quantidade de entidades a serem carregadas do banco de uma vez.
     * @return iterador para os erros.
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na leitura.
     */
    IIteradorPaginas<T> getErros(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

    /**
     * Devolve todas as advertencias em um iterador.
     * 
     * @param tamanhoPagina Quantidade de entidades a serem carregadas do banco de uma vez.
     * @return iterador para as advertencias.
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na leitura.
     */
    IIteradorPaginas<T> getAdvertencias(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

    /**
     * Devolve todas os erros e advertencias em um iterador.
     * 
     * @param tamanhoPagina Quantidade de entidades a serem carregadas do banco de uma vez.
     * @return iterador para os erros e advertencias.
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na leitura.
     */
    IIteradorPaginas<T> getErroseAdvertencias(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

    /**
     * Devolve os erros formantados em um iterador.
     * 
     * @param tamanhoPagina Quantidade de entidades a serem carregadas do banco de uma vez.
     * @return iterador para os erros.
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na leitura.
     */
    IIteradorPaginas<T> getResumoDosErros(long tamanhoPagina) throws ExcecaoAcessoPersistencia;

    /**
     * Devolve as advertencias formantadas em um iterador.
     * 
     * @param tamanhoPagina Quantidade de entidades a serem carregadas do banco de uma vez.
     * @return iterador para as advertencias.
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na leitura.
     */
    IIteradorPaginas<T> getResumoDasAdvertencias(long tamanhoPagina) throws ExcecaoAcessoPersistencia;
    
    /**
     * Devolve o resultado da verificacao do arquivo.
     * 
     * @return @code{ResultadoValidacaoArquivo#SEM_ERRO} ou @code{ResultadoValidacaoArquivo#COM_ERRO}
     */
    int getResultadoValidacao() throws ExcecaoAcessoPersistencia;
}
