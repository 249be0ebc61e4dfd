package br.gov.tordetra.vepxml.persistencia.interceptador;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Interface para os interceptador da persistencia.
 * Serve para injetar implementações diversas a cada tipo de operacao em determinado ponto
 * do uso da persistencia.
 * Não deve ser utilizada para logs, pois para isto existe o recurso de log da própria
 * estrutura. Os usos sugeridos são: leitura de tabelas de dominio, obtencao de dados de partes
 * de registros, uso como campo de outra tabela, etc.
 * Qualquer erro levantado neste metodo automaticamente PARA TODO PROCESSO de
 * escrituracao.
 * Por padrao, as interfaces implementam uma classe Adapter, que pode ser alterada no
 * descritor do vep, para poder fazer uso dessa funcionalidade.
 */
public interface IInterceptadorPersistencia {

    /**
     * Método de callback para iterceptar as chamadas a persistir um registro no repositório.
     * 
     * @param registro que ira ser persistido.
     * @throws ExcecaoAcessoPersistencia pode ser lançada em caso de erro. Este erro PARARÁ TODA a persistência de acordo
     *         com quem a invocou.
     */
    public abstract void preInserir(Registro registro) throws ExcecaoAcessoPersistencia;

    public abstract void preAlterar(Registro registro) throws ExcecaoAcessoPersistencia;

    public abstract void preCriarPersistencia() throws ExcecaoAcessoPersistencia;

    public abstract void posCriarPersistencia() throws ExcecaoAcessoPersistencia;

    public abstract void preExcluir(Registro registro) throws ExcecaoAcessoPersistencia;
    
    public abstract void posInserir(Registro registro) throws ExcecaoAcessoPersistencia;

    public abstract void posAlterar(Registro registro) throws ExcecaoAcessoPersistencia;

    public abstract void posExcluir(Registro registro) throws ExcecaoAcessoPersistencia;
    

}
