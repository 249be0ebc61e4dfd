/*
 * Declares the contract for a collection of items with validity dates, looked up by code string or
 * by position and counted, listed, sorted by column, filtered on a column and closed. getItens
 * groups items into lists under each key string, so one key can hold several items. Methods that
 * return items or a count may throw ExcecaoRegistroCorrompido as well as
 * ExcecaoAcessoPersistencia, while existe, obterChaves, filtrarDataSource and fechar declare only
 * ExcecaoAcessoPersistencia.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.IObjetoConfigurador;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IDataSource extends IObjetoConfigurador {

    public abstract boolean existe( String codigo )
            throws ExcecaoAcessoPersistencia;

    public abstract String getNomeRecursoDataSource();

    /**
     * Each key maps to a list rather than a single item, unlike getItem(String), which returns one
     * item.
     */
    public abstract Map<String, List<IItemDataSourceComValidade>> getItens()
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    public abstract List<IItemDataSourceComValidade> getListaItens()
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    public abstract void ordenarItens( int colunaOrdenar )
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    public abstract String getCodigoMensagem();

    public abstract Set<String> obterChaves()
            throws ExcecaoAcessoPersistencia;

    public abstract IItemDataSourceComValidade getItem( String code )
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /**
     * The index is a long, the same type as the count returned by getQtdeItens.
     */
    public abstract IItemDataSourceComValidade getItem( long index )
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    public abstract long getQtdeItens()
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    public abstract void filtrarDataSource( String stringFiltro, int coluna )
            throws ExcecaoAcessoPersistencia;

    public abstract boolean implementaFiltro();

    public abstract void fechar()
            throws ExcecaoAcessoPersistencia;

    public abstract Map<String, Object> getParametros();
    
    public abstract int getTamanhoMaiorCodigo();
    
}
