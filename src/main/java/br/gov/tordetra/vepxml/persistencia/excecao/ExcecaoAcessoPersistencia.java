package br.gov.tordetra.vepxml.persistencia.excecao;

public class ExcecaoAcessoPersistencia extends java.lang.RuntimeException {

    /**
     * Construction vazio.
     */
    public ExcecaoAcessoPersistencia() {
        super();
    }

    /**
     * Construction.
     */
    public ExcecaoAcessoPersistencia(String mensagem) {
        super(mensagem);
    }

    /**
     * Construction.
     */
    public ExcecaoAcessoPersistencia(String mensagem, Throwable excecaoOriginal) {
        super(mensagem, excecaoOriginal);
    }

    /**
     * Construction.
     */
    public ExcecaoAcessoPersistencia(Throwable excecaoOriginal) {
        super(excecaoOriginal);
    }
}
