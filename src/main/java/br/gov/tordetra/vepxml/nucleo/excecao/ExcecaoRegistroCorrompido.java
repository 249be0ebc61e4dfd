package br.gov.tordetra.vepxml.nucleo.excecao;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

/**
 * Registro lido da persistência que não confere com o seu hash, ou que não pôde ser lido. Não checada.
 */
public class ExcecaoRegistroCorrompido extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private transient Registro registroCorrompido;

	public ExcecaoRegistroCorrompido(String mensagem) {
		super(mensagem);
	}

	public ExcecaoRegistroCorrompido(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

	/**
	 * @return o registro tal como foi lido, ou null.
	 */
	public Registro getRegistroCorrompido() {
		return registroCorrompido;
	}

	public void setRegistroCorrompido(Registro registroCorrompido) {
		this.registroCorrompido = registroCorrompido;
	}

}
