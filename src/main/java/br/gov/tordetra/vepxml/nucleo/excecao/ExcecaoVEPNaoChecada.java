/*
 * Unchecked wrapper around a cause, thrown for example when the factory cannot load a generator
 * class.
 */
package br.gov.tordetra.vepxml.nucleo.excecao;

/**
 * Exceção não checada do VEP.
 */
public class ExcecaoVEPNaoChecada extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExcecaoVEPNaoChecada(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

}
