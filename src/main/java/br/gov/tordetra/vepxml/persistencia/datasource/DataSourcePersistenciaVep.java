/*
 * Serves one record type of the escrituração as a code and description list for IDataSource,
 * reading rows through IRegistroDAO. parametrizar must run first: it resolves the record metadata,
 * the code and description fields, the validation flag and a fixed set of condition filters, some
 * built from records held in the session. getListaFiltros appends those conditions to every query,
 * whether it is a single lookup, a count or the scrollable listing. The listing is one
 * IIteradorRegistroScrollable in the field scroll: ordenarItens and filtrarDataSource close it and
 * open a new one with 100 rows per page, getScrollRegistros opens it lazily, and fechar releases
 * it.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import br.gov.tordetra.bdembutido.gerente.sessao.ConnectionDelegator;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEPNaoChecada;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistroScrollable;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumOrdenacao;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao;

import com.google.inject.Inject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSourcePersistenciaVep
        implements IDataSource {

    protected MetadadosRegistro metadadosRegistro;

    protected String campoCodigo;
    protected String campoDescricao;
    protected String codMsg;

    protected ParametrosOrdenacao parametrosOrdenacao;
    protected int colunaOrdenar = 0;

    /**
     * Condition filters built once by parametrizar and appended to every query; parametrizar only
     * adds to this list, so a second call keeps the earlier conditions as well.
     */
    protected List<FiltroCampoValorComparador> filtrosCondicao = new ArrayList<>();

    protected boolean validar;

    /**
     * Filled by Guice field injection, so these fields are null on an instance not created by the
     * injector.
     */
    @Inject
    protected DescritorEscrituracao descritorEscrituracao;
    
    @Inject
    protected IPersistencia persistenciaEscrituracao;

    /**
     * Current open listing, or null until the first sort or filter and again after fechar;
     * getItem(long) and getQtdeItens read from it.
     */
    protected IIteradorRegistroScrollable scroll;

    @Inject
    protected SessaoVep sessao;

    /**
     * Expects keys registro, campoCodigo and campoDescricao; the metadata lookup runs first, so a
     * missing registro key fails before any other setting is read.
     */
    public void parametrizar( Map<String, Object> configuracoes ) {
        metadadosRegistro = descritorEscrituracao.getMetadadosRegistro( (String) configuracoes.get( "registro" ) );
        campoCodigo = (String) configuracoes.get( "campoCodigo" );
        campoDescricao = (String) configuracoes.get( "campoDescricao" );

        // Validation stays on unless the value is exactly the string "false"; only when it stays
        // on is codMsg read, and it becomes null if the key is absent.
        validar = true;
        codMsg = "";
        String strValidar = (String) configuracoes.get( "validar" );
        if ( strValidar != null && strValidar.equals( "false" ) ) {
            validar = false;
        } else {
            codMsg = (String) configuracoes.get( "codMsg" );
        }

        String atributoCondicao = (String) configuracoes.get( "condicao" );

        if ( atributoCondicao != null ) {
            // Conditions are separated by ":" and each has the form field|COMPARATOR|value; for
            // example "X|IGUAL|5" becomes a filter on X equal to "5". Fewer than three parts
            // throws ArrayIndexOutOfBoundsException, and a comparator that is not an exact
            // EnumComparadores constant name throws IllegalArgumentException from valueOf.
            String[] condicoes = atributoCondicao.split( ":" );
            for ( int i = 0; i < condicoes.length; i++ ) {
                String[] condicao = condicoes[i].split( "\\|" );
                filtrosCondicao.add( new FiltroCampoValorComparador( condicao[0], condicao[2], EnumComparadores.valueOf( condicao[1] ) ) );
            }
        }

        atributoCondicao = (String) configuracoes.get( "condicaoComRegistroNaSessao" );

        // Here each condition is field|COMPARATOR|sessionObjectName|sourceField, and the value is
        // read from the session once, now, not at query time. A sourceField of "ID" uses the
        // record's id; a missing session object or a null field value drops the condition.
        if ( atributoCondicao != null ) {
            String[] condicoes = atributoCondicao.split( ":" );
            for ( int i = 0; i < condicoes.length; i++ ) {
                String[] condicao = condicoes[i].split( "\\|" );
                String nomeRegistro = condicao[2];
                String campo = condicao[3];
                Registro registro = (Registro) sessao.getObjetoNaSessao( nomeRegistro );
                if ( registro != null ) {
                    String valor = null;
                    if ( "ID".equals( campo ) ) {
                        valor = registro.getId().toString();
                    } else {
                        valor = registro.getCampo( campo ) != null ? registro.getCampo( campo ).getValor() : null;
                    }
                    if ( valor != null ) {
                        filtrosCondicao.add( new FiltroCampoValorComparador( condicao[0], valor, EnumComparadores
                                .valueOf( condicao[1] ) ) );
                    }
                }
            }

        }

    }

    @Override
    public boolean existe( String codigo )
            throws ExcecaoAcessoPersistencia {
        // Counts the records whose code field equals the argument together with the fixed
        // conditions, so a code that exists but fails a condition gives false.
        FiltroCampoValorComparador filtroCodigo = new FiltroCampoValorComparador( campoCodigo, codigo, EnumComparadores.IGUAL );
        return persistenciaEscrituracao.getRegistroDAO().selecionarQuantidade( metadadosRegistro,
                                                                                                            getListaFiltros( filtroCodigo ) ) > 0;
    }

    @Override
    public String getCodigoMensagem() {
        return codMsg;
    }

    @Override
    public Map<String, List<IItemDataSourceComValidade>> getItens() {
        return null;
    }

    @Override
    public IItemDataSourceComValidade getItem( String codigo )
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia {
        // Exact match on the code plus the conditions; only the first matching record is
        // converted, and no match gives null.
        FiltroCampoValorComparador filtroCodigo = new FiltroCampoValorComparador( campoCodigo, codigo, EnumComparadores.IGUAL );
         
        Registro registro = persistenciaEscrituracao.getRegistroDAO().selecionarPrimeiroRegistro( metadadosRegistro,
                                                                                                  getListaFiltros( filtroCodigo ) );
        return getItemTabelaExterna( registro );
    }

    @Override
    public IItemDataSourceComValidade getItem( long indice )
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia {
        // Position in the current listing, so the result depends on the last sort or filter; the
        // listing is opened with the saved column if none is open.
        IIteradorRegistroScrollable scroll = getScrollRegistros();
        Registro registro = scroll.indice( indice );
        return getItemTabelaExterna( registro );
    }

    /**
     * Copies the code and description, then adds every other field whose edit metadata marks it
     * for display, keyed by field id; a null record gives null.
     */
    protected IItemDataSourceComValidade getItemTabelaExterna( Registro registro ) {
        if ( registro != null ) {
            IItemDataSourceComValidade item = new ItemDataSourceComValidade();
            item.setCodigo( registro.getCampo( campoCodigo ).getValor() );
            item.setDescricao( registro.getCampo( campoDescricao ).getValor() );
            List<MetadadosCampo> campos = metadadosRegistro.getMetadadosCampos();
            for ( MetadadosCampo campo : campos ) {
                if ( campo.getMetadadosEdicao().isExibir() && !campo.getId().equals( campoCodigo )
                     && !campo.getId().equals( campoDescricao ) ) {
                    item.setOutroCampo( campo.getId(), registro.getCampo( campo.getId() ).getValor() );
                }
            }
            return item;
        }
        return null;
    }

    @Override
    public List<IItemDataSourceComValidade> getListaItens() {
        return null;
    }

    @Override
    public String getNomeRecursoDataSource() {
        return null;
    }

    @Override
    public long getQtdeItens()
            throws ExcecaoAcessoPersistencia {
        try {
            // Counts the rows of the current listing, so an active text filter is reflected; a
            // corrupted-record error is rewrapped as ExcecaoAcessoPersistencia to fit this
            // method's signature.
            return getScrollRegistros().getQuantidade();
        } catch ( ExcecaoRegistroCorrompido e ) {
            throw new ExcecaoAcessoPersistencia( e );
        }
    }

    @Override
    public Set<String> obterChaves() {
        return null;
    }

    /**
     * Returning true tells the caller that filtering runs through filtrarDataSource in the query,
     * since the list accessors above return null.
     */
    @Override
    public boolean implementaFiltro() {
        return true;
    }

    @Override
    public void ordenarItens( int coluna )
            throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia {
        if ( scroll != null ) {
            scroll.fechar();
        }
        colunaOrdenar = coluna;
        // Column 0 sorts by code and 1 by description; any other value keeps the previous
        // ordering, which is still null if no sort has run yet.
        if ( coluna == 0 ) {
            parametrosOrdenacao = new ParametrosOrdenacao( EnumOrdenacao.ASCENDENTE, campoCodigo );
        } else if ( coluna == 1 ) {
            parametrosOrdenacao = new ParametrosOrdenacao( EnumOrdenacao.ASCENDENTE, campoDescricao );
        }
        // Only the fixed conditions are passed, so sorting discards any text filter set by
        // filtrarDataSource.
        scroll = persistenciaEscrituracao.getRegistroDAO().selecionarScrollable( metadadosRegistro,
                                                                                 getListaFiltros( null ),
                                                                                 Collections
                                                                                         .singletonList( parametrosOrdenacao ),
                                                                                 100 );
    }

    @Override
    public void filtrarDataSource( String stringFiltro, int coluna )
            throws ExcecaoAcessoPersistencia {
        if ( scroll != null ) {
            scroll.fechar();
        }
        FiltroCampoValorComparador filtro = null;
        // The typed text becomes a prefix match: "ab" is sent as LIKE "ab%" on the code for column
        // 0, or on the description for any other column.
        if ( coluna == 0 ) {
            filtro = new FiltroCampoValorComparador( campoCodigo, stringFiltro+"%", EnumComparadores.LIKE );
        } else {
            filtro = new FiltroCampoValorComparador( campoDescricao, stringFiltro+"%", EnumComparadores.LIKE );
        }
        // Reuses the ordering last set by ordenarItens; before any sort that ordering is null and
        // goes into the singleton list as is.
        scroll = persistenciaEscrituracao.getRegistroDAO().selecionarScrollable( metadadosRegistro,
                                                                                 getListaFiltros( filtro ),
                                                                                 Collections
                                                                                         .singletonList( parametrosOrdenacao ),
                                                                                 100 );
    }

    @Override
    public void fechar()
            throws ExcecaoAcessoPersistencia {
        if ( scroll != null ) {
            scroll.fechar();
            // Clearing the reference makes the next getScrollRegistros open a fresh listing rather
            // than reuse a closed one.
            scroll = null;
        }
    }
    
    @Override
    public Map<String, Object> getParametros() {
        return null;
    }    
    
    protected List<FiltroCampoValorComparador> getListaFiltros( FiltroCampoValorComparador filtro ) {
        // A new list each call keeps filtrosCondicao unchanged; the per-call filter, when given,
        // goes first, followed by the conditions.
        List<FiltroCampoValorComparador> filtros = new ArrayList<FiltroCampoValorComparador>();
        if ( filtro != null ) {
            filtros.add( filtro );
        }
        filtros.addAll( filtrosCondicao );
        return filtros;
    }

    public List<FiltroCampoValorComparador> getFiltrosCondicao() {
        // Read-only view of the live list, so later changes made by parametrizar show through it.
        return Collections.unmodifiableList( filtrosCondicao );
    }

    protected IIteradorRegistroScrollable getScrollRegistros()
            throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido {
        // Opens the listing on first use with the saved column, 0 by default, which sorts by code.
        if ( scroll == null ) {
            ordenarItens( colunaOrdenar );
        }
        return scroll;
    }

    public MetadadosRegistro getMetadadosRegistro() {
        return metadadosRegistro;
    }

    public String getCampoCodigo() {
        return campoCodigo;
    }

    public void setCampoCodigo( String campoCodigo ) {
        this.campoCodigo = campoCodigo;
    }

    public String getCampoDescricao() {
        return campoDescricao;
    }

    public void setCampoDescricao( String campoDescricao ) {
        this.campoDescricao = campoDescricao;
    }

    public String getCodMsg() {
        return codMsg;
    }

    public void setCodMsg( String codMsg ) {
        this.codMsg = codMsg;
    }
    
    @Override
    public int getTamanhoMaiorCodigo() {
        ResultSet rs = null;
        try {
            // Queries the table named reg_ plus the metadata id for the longest code length; with
            // no rows MAX yields SQL NULL, which getInt reads as 0.
            rs = persistenciaEscrituracao.executarComandoSql("SELECT MAX(LENGTH("+campoCodigo+"))"
                    + " FROM reg_"+metadadosRegistro.getId()+";");
            rs.next();
            return rs.getInt(1);
        } catch (Exception e) {
            // Every failure, checked or not, is rethrown unchecked as ExcecaoVEPNaoChecada, so the
            // signature declares nothing.
            throw new ExcecaoVEPNaoChecada(e);
        } finally {
            if (rs != null) {
                try {
                    // Closes the connection behind the result set's statement through
                    // ConnectionDelegator; a failure here is only printed, so it never hides the
                    // returned value or the earlier exception.
                    new ConnectionDelegator(rs.getStatement().getConnection()).close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }   
    }

    public boolean isValidar() {
        return validar;
    }

    public void setValidar( boolean validar ) {
        this.validar = validar;
    }

}
