package br.gov.tordetra.vepxml.persistencia.iterador;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * A especialidade do iterador é além de iterar com todos os registros, tambem navega entre os registros da tabela.
 * 
 * Possua métodos navegáveis, ou seja permita consultar todos os elementos, exibir último, primeiro por exemplo.
 * 
 * Mais do que um iterador, um contrato para uma navegação personalizada.
 */
public interface IIteradorRegistroScrollable extends IIteradorRegistro {

    /**
     * Retorna registro pelo indice atual, ou seja se este for 0, todas as vezes retornaria o mesmo registro.
     */
    public Registro indice(long indice) throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /**
     * Retorna registro anterior ao índice atual.
     */
    public Registro anterior() throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /**
     * Retorna primeiro registro da tabela.
     */
    public Registro primeiro() throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /**
     * Retorna último registro da tabela.
     */
    public Registro ultimo() throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /**
     * Retorna quantidade de registros na tabela, inclusive para o iterador.
     */
    public long getQuantidade() throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /*
     * Índice atual da navegação do iterador (o do registro corrente entre todos, a partir de 1), não a posição do cursor na página.
     */
    public abstract long getIndiceAtual() throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /**
     * Adiciona na posição final um novo registro válido (possuir o mesmo descritor da tabela do iterador).
     */
    public void adicionarRegistro(Registro registroNovo) throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido;

    /**
     * Remove o registro dada a posição atual do iterador.
     */
    public void removerRegistro(Registro registroAtual) throws ExcecaoAcessoPersistencia;

    /**
     * Grava registro na posição atual do iterador, deve existir o atual.
     */
    public void atualizarRegistro(Registro registroNovo) throws ExcecaoAcessoPersistencia;
}
