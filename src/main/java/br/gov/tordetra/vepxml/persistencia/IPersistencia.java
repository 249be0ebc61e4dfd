package br.gov.tordetra.vepxml.persistencia;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;

import java.sql.ResultSet;

public interface IPersistencia {
    public static final long ID_PAI_VAZIO = 0;

    /**
     * Da um close na conexao.
     * 
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na persistencia.
     */
    void fecharPersistencia() throws ExcecaoAcessoPersistencia;

    /**
     * Devolve uma classe para fazer operacoes no registro de forma generica (sem uma classe POJO dedicada).
     * @return DAO generica de registros.
     */
    IRegistroDAO getRegistroDAO();

    /**
     * Permite manipular uma entidade Java atravez de uma DAO dedicada.
     * @param classe Classe do tipo da entidade
     * @return Interface DAO para manipular a entidade.
     */
    <T> InterfaceDAO<T> getDao(Class<T> classe);

    /**
     * @return Inferface para manipular as inconsistencias geradas na escrituração.
     */
    <T> IInconsistenciaDAO<T> getInconsistenciaDAO(Class<T> classe);

    /**
     * Adiciona um campo "na alam" para ser gerenciado automaticamente pela persistencia
     * 
     * @param dados Metadados do campo adicionado
     * @param valor Valor do campo
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na persistencia.
     */
    void adicionarCampoEmRegistro(MetadadosCampo dados, String valor) throws ExcecaoAcessoPersistencia;

    /**
     * Aterna um campo "na alam" para ser gerenciado automaticamente pela persistencia
     * 
     * @param dados Metadados do campo adicionado
     * @param valor Valor do campo
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na persistencia.
     */
    void alterarCampoEmRegistro(MetadadosCampo dados, String valor) throws ExcecaoAcessoPersistencia;

    /**
     * Remove um campo "na alam" para ser gerenciado automaticamente pela persistencia
     * 
     * @param dados Metadados do campo adicionado
     * @param valor Valor do campo
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na persistencia.
     */
    void removerCampoEmRegistro(MetadadosCampo dados, String valor) throws ExcecaoAcessoPersistencia;

    /**
     * Sincronizar campo para ser gerenciado automaticamente pela persistencia
     * 
     * @param dados Metadados do registro que o campo está inserido
     * @param nomeCampo Código do campo que está sendo sincronizado
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema na persistencia.
     */
    void sincronizarCamposEmRegistro(MetadadosRegistro dados, String nomeCampo) throws ExcecaoAcessoPersistencia;

    /**
     * @param sql query para ser executada no banco.
     * @return resultado da execucao.
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema de conexao ou SQL invalida.
     */
    ResultSet executarComandoSql(String sql) throws ExcecaoAcessoPersistencia;

    /**
     * @param metadadosReg Metadados do registro pesquisado.
     * @param sql query para ser executada no banco.
     * @return resultado da execucao.
     * @throws ExcecaoAcessoPersistencia caso ocorra algum problema de conexao ou SQL invalida.
     */
    IIteradorRegistro executarPesquisaSql(MetadadosRegistro metadadosReg, String sql) throws ExcecaoAcessoPersistencia;
}
