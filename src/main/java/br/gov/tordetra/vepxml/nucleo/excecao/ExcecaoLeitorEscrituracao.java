/*
 * Checked exception for errors while reading a bookkeeping file, built from a message, a cause, or
 * both.
 */
package br.gov.tordetra.vepxml.nucleo.excecao;

/**
 * Erro na leitura de uma escrituração.
 */
public class ExcecaoLeitorEscrituracao extends ExcecaoVEP {

	private static final long serialVersionUID = 1L;

	public ExcecaoLeitorEscrituracao(String mensagem) {
		super(mensagem);
	}

	/**
	 * As in Throwable, the message becomes the cause's toString.
	 */
	public ExcecaoLeitorEscrituracao(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

	public ExcecaoLeitorEscrituracao(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

}
