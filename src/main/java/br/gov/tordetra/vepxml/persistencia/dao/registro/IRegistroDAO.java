/*
 * Declares the persistence contract for Registro objects: transaction control, insert, update and
 * delete, filtered and ordered selection, counts, sums, raw SQL execution, bulk load and import of
 * records from another DAO. Queries are shaped by a MetadadosRegistro plus lists of
 * FiltroCampoValorComparador and ordering parameters, and results come back as IIteradorRegistro,
 * IIteradorRegistroScrollable, single Registro objects, counts or JDBC ResultSet. Nearly every
 * method declares the checked ExcecaoAcessoPersistencia, and some lookups also declare
 * ExcecaoRegistroCorrompido, so callers must handle both. DataSourcePersistenciaVep reaches an
 * implementation through IPersistencia.getRegistroDAO().
 */
package br.gov.tordetra.vepxml.persistencia.dao.registro;

import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.interceptador.IInterceptadorPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistroScrollable;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistencia.querydinamica.ParametroCampoValor;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.List;

public interface IRegistroDAO {

    /**
     * abrirTransacao, commitTransacao and rollBackTransacao declare ExcecaoAcessoPersistencia,
     * while isTransacaoAberta declares nothing, so a caller can test the transaction state before
     * choosing commit or rollback without a try block.
     */
    public abstract void abrirTransacao()
            throws ExcecaoAcessoPersistencia;

    public abstract boolean isTransacaoAberta();

    public abstract void commitTransacao()
            throws ExcecaoAcessoPersistencia;

    public abstract void rollBackTransacao()
            throws ExcecaoAcessoPersistencia;

    public abstract void inserir( Registro registro )
            throws ExcecaoAcessoPersistencia;

    public abstract void atualizar( Registro registro )
            throws ExcecaoAcessoPersistencia;

    /**
     * Unlike atualizar, this overload names a single field by its String id and takes its new
     * value as a String.
     */
    public abstract void atualizarCampo( Registro registro, String id,
                                         String valor )
            throws ExcecaoAcessoPersistencia;

    public abstract void remover( Registro registro )
            throws ExcecaoAcessoPersistencia;

    public abstract void removerTodos( MetadadosRegistro metadadosRegistro )
            throws ExcecaoAcessoPersistencia;

    /**
     * This overload narrows the removal to the records of the type that match every given filter;
     * the previous overload takes only the record type.
     */
    public abstract void removerTodos( MetadadosRegistro metadadosRegistro ,
                                       List<FiltroCampoValorComparador> filtros )
        throws ExcecaoAcessoPersistencia;
    
    /**
     * This overload declares ExcecaoRegistroCorrompido as well, while the ordered overload below
     * declares only ExcecaoAcessoPersistencia.
     */
    public abstract IIteradorRegistro selecionar( MetadadosRegistro metadadosRegistro ,
                                                  List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

    /**
     * The ordering list uses the imported bdembutido ParametrosOrdenacao, not the
     * vepxml.persistencia.querydinamica class that the selecionarScrollable overloads take.
     */
    public abstract IIteradorRegistro selecionar( MetadadosRegistro metadadosRegistro ,
                                                  List<FiltroCampoValorComparador> filtros ,
                                                  List<ParametrosOrdenacao> parametrosOrdenacao )
            throws ExcecaoAcessoPersistencia;

    /**
     * Scrollable iterators allow random access; DataSourcePersistenciaVep reads rows by position
     * with indice, asks for getQuantidade and must call fechar before dropping one.
     */
    public abstract IIteradorRegistroScrollable selecionarScrollable( MetadadosRegistro metadadosRegistro ,
                                                                      List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia;

    /**
     * Returns the count as a long; DataSourcePersistenciaVep.existe treats any result above zero
     * as the code being present.
     */
    public abstract long selecionarQuantidade( MetadadosRegistro metadadosRegistro ,
                                               List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia;

    public abstract IIteradorRegistro selecionarTodos( MetadadosRegistro metadadosRegistro )
            throws ExcecaoAcessoPersistencia;

    IIteradorRegistro selecionarTodos( MetadadosRegistro metadadosRegistro ,
                                       List<ParametrosOrdenacao> parametros )
            throws ExcecaoAcessoPersistencia;

    /**
     * parent is the long id of the owning record; the children come back in the order of the given
     * parameters.
     */
    IIteradorRegistro selecionarTodosFilhos(  MetadadosRegistro metadadosRegistro, long parent ,
                                              List<ParametrosOrdenacao> parametros )
                                      throws ExcecaoAcessoPersistencia;
    
    public abstract IIteradorRegistroScrollable selecionarTodosScrollable( MetadadosRegistro metadadosRegistro )
            throws ExcecaoAcessoPersistencia;

    public abstract long selecionarQuantidade( MetadadosRegistro metadadosRegistro )
            throws ExcecaoAcessoPersistencia;

    IInterceptadorPersistencia getInterceptadorPersistencia();

    /**
     * DataSourcePersistenciaVep.getItem(String) hands this result to a converter that accepts null
     * and returns null for it.
     */
    public abstract Registro selecionarPrimeiroRegistro( MetadadosRegistro metadadosRegistro ,
                                                         List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

    public abstract Registro selecionarRegistro(MetadadosRegistro metadadosRegistro ,
                                                Long id)
            throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;
    
    public abstract Registro selecionarUltimoRegistro( MetadadosRegistro metadadosRegistro ,
                                                       List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

    public abstract IIteradorRegistro selecionarRegistrosFilhos( MetadadosRegistro metadadosRegistro ,
                                                                 long idRegistroMestre ,
                                                                 List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia;
    
    public abstract IIteradorRegistroScrollable selecionarRegistrosFilhosScrollable( MetadadosRegistro metadadosRegistro ,
                                                                 long idRegistroMestre ,
                                                                 List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia;

    /**
     * Takes both the record's own id and its parent id together with the filters, and returns the
     * position as a long.
     */
    public abstract long selecionarPosicaoRegistro( MetadadosRegistro metadadosRegistro ,
                                                    long idRegistro , long idPai ,
                                                    List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia;

    /**
     * Same parameters and long result as the filtered selecionarQuantidade above; the two are
     * separate declarations an implementation must provide.
     */
    public abstract long selecionarQuantidadeRegistros(
                                                        MetadadosRegistro metadadosRegistro ,
                                                        List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia;

    public abstract Registro selecionarRegistro( MetadadosRegistro metadadosRegistro ,
                                                 List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

    /**
     * The field to add up is named by its String id, and the total is returned as a BigDecimal.
     */
    public abstract BigDecimal selecionarSoma( MetadadosRegistro metadadosRegistro ,
                                               String campoSomar ,
                                               List<FiltroCampoValorComparador> filtros )
            throws ExcecaoAcessoPersistencia;

    public abstract IIteradorRegistro executarPesquisa( MetadadosRegistro metadadosRegistro ,
                                                        String comandosql ,
                                                        List<ParametroCampoValor> parametros )
            throws ExcecaoAcessoPersistencia;
    /**
     * Overload taking a primitive int limit plus record metadata; the overload further down takes
     * a boxed Integer limit and no metadata.
     */
    public abstract IIteradorRegistro executarPesquisa( MetadadosRegistro metadadosRegistro ,
                                                        String comandosql, int limite ,
                                                        List<ParametroCampoValor> parametros )
            throws ExcecaoAcessoPersistencia;
    /**
     * Both ResultSet methods return raw JDBC rows rather than Registro iterators, so no metadata
     * parameter is needed.
     */
    public abstract ResultSet executarPesquisaScrollable( String comandosql ,
            List<ParametroCampoValor> parametros )
            throws ExcecaoAcessoPersistencia;
    public abstract ResultSet executarPesquisaNaoAtualizavel( String comandosql ,
                                                              List<ParametroCampoValor> parametros )
            throws ExcecaoAcessoPersistencia;
    public abstract void executarAlteracao( String comandosql ,
                                            List<ParametroCampoValor> parametros )
            throws ExcecaoAcessoPersistencia;
    
    IIteradorRegistro executarPesquisa(String comandosql,
            Integer limite, List<ParametroCampoValor> parametros)
            throws ExcecaoAcessoPersistencia;

    IIteradorRegistro executarPesquisa(String comandosql,
            List<ParametroCampoValor> parametros)
            throws ExcecaoAcessoPersistencia;

    /**
     * Takes the same command and parameter list as the execution methods but returns a String
     * instead of running anything.
     */
    public abstract String getSql( String comandosql ,
                                   List<ParametroCampoValor> parametros );

    /**
     * Takes a file name and a long table size; getNullInsercaoEmLote below returns a String from
     * the same implementation.
     */
    public abstract void inserirEmLote( MetadadosRegistro metadadosRegistro ,
                                        String nomeArquivo ,
                                        long tamanhoTabela )
            throws ExcecaoAcessoPersistencia;

    public abstract String getNullInsercaoEmLote();

    /**
     * Declared with the same parameter and long result as getMaiorIdDeUmRegistro further down.
     */
    public long selecionarMaiorIdDeUmRegistro( MetadadosRegistro metadadosRegistro )
            throws ExcecaoAcessoPersistencia;

    List<Registro> selecionarRegistrosAscendentes( Registro registro )
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    public abstract String getNomeBanco();
    
    /**
     * Uses the fully qualified vepxml.persistencia.querydinamica.ParametrosOrdenacao, the same
     * class DataSourcePersistenciaVep imports and builds.
     */
    public abstract IIteradorRegistroScrollable selecionarScrollable( MetadadosRegistro metadadosRegistro ,
                                                 List<FiltroCampoValorComparador> filtros ,
                                                 List<br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao> parametrosOrdenacao )
            throws ExcecaoAcessoPersistencia;

    /**
     * The record comes with the DAO that owns it, so an implementation can read from that source
     * while writing under idPaiNaPersistenciaReceptora here; the returned Registro is the one on
     * the receiving side.
     */
    public abstract Registro importarRegistro(long idPaiNaPersistenciaReceptora, Registro registroEstrangeiro, IRegistroDAO daoRegistroEstrangeiro)
                throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

	public abstract long getMaiorIdDeUmRegistro(MetadadosRegistro metadadosRegistro)
			throws ExcecaoAcessoPersistencia;

	/**
	 * Paged variant; DataSourcePersistenciaVep calls this with a singleton ordering list and an
	 * int 100 that widens to the long page size.
	 */
	public abstract IIteradorRegistroScrollable selecionarScrollable( MetadadosRegistro metadadosRegistro ,
			 List<FiltroCampoValorComparador> filtros ,
			 List<br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao> parametrosOrdenacao,
			 long qtdRegistrosPorPagina)
						 throws ExcecaoAcessoPersistencia;

	public abstract IIteradorRegistroScrollable selecionarScrollable( MetadadosRegistro metadadosRegistro,
			List<FiltroCampoValorComparador> filtros,
			long qtdRegistrosPorPagina)
						 throws ExcecaoAcessoPersistencia;


	/**
	 * Adds a long page size to the unfiltered selecionarTodosScrollable above.
	 */
	public abstract IIteradorRegistroScrollable selecionarTodosScrollable(MetadadosRegistro metadadosRegistro, long qtdRegistrosPorPagina)
				 throws ExcecaoAcessoPersistencia;


	public abstract IIteradorRegistroScrollable selecionarRegistrosFilhosScrollable(MetadadosRegistro metadadosRegistro,
			 long idRegistroMestre, List<FiltroCampoValorComparador> filtros, long qtdRegistrosPorPagina)
					 throws ExcecaoAcessoPersistencia;

	/**
	 * Instead of metadata filters it takes a String search identifier with ParametroCampoValor
	 * values, and a boxed Long page size.
	 */
	public abstract IIteradorRegistroScrollable selecionarScrollable(MetadadosRegistro metadadosRegistro,
			String identificadorPesquisa, List<ParametroCampoValor> parametros, Long quantidadeRegistrosPorPagina)
					throws ExcecaoAcessoPersistencia;

}
