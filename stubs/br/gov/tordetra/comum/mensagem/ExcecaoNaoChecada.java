// Stand-in for the common library (comum): the unchecked exception the project's own unchecked exceptions extend.
package br.gov.tordetra.comum.mensagem;

/**
 * Exceção não checada da biblioteca comum.
 */
public class ExcecaoNaoChecada extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExcecaoNaoChecada() {
	}

	public ExcecaoNaoChecada(String mensagem) {
		super(mensagem);
	}

	public ExcecaoNaoChecada(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

	public ExcecaoNaoChecada(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

}
