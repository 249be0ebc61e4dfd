/*
 * Unchecked exception for persistence access failures; because it extends RuntimeException,
 * callers need not declare or catch it.
 */
package br.gov.tordetra.vepxml.persistencia.excecao;

public class ExcecaoAcessoPersistencia extends java.lang.RuntimeException {

    /**
     * Construtor vazio.
     */
    public ExcecaoAcessoPersistencia() {
        // Leaves both message and cause null.
        super();
    }

    /**
     * Construtor.
     */
    public ExcecaoAcessoPersistencia(String mensagem) {
        super(mensagem);
    }

    /**
     * Construtor.
     */
    public ExcecaoAcessoPersistencia(String mensagem, Throwable excecaoOriginal) {
        // Keeps the underlying failure as the cause, so its stack trace stays reachable through
        // getCause.
        super(mensagem, excecaoOriginal);
    }

    /**
     * Construtor.
     */
    public ExcecaoAcessoPersistencia(Throwable excecaoOriginal) {
        super(excecaoOriginal);
    }
}
