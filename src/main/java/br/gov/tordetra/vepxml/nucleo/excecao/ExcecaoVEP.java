/*
 * Common checked base of the reader, record-generation and external-table exceptions; each
 * constructor passes its arguments straight to Exception.
 */
package br.gov.tordetra.vepxml.nucleo.excecao;

/**
 * Exceção checada do VEP.
 */
public class ExcecaoVEP extends Exception {

	private static final long serialVersionUID = 1L;

	public ExcecaoVEP(String mensagem) {
		super(mensagem);
	}

	public ExcecaoVEP(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

	public ExcecaoVEP(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

}
