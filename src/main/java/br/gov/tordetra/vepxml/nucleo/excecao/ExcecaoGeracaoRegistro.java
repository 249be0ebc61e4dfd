/*
 * Checked exception for errors while generating records; it only wraps the throwable that caused
 * them.
 */
package br.gov.tordetra.vepxml.nucleo.excecao;

/**
 * Erro na geração de registros.
 */
public class ExcecaoGeracaoRegistro extends ExcecaoVEP {

	private static final long serialVersionUID = 1L;

	public ExcecaoGeracaoRegistro(Throwable excecaoOriginal) {
		super(excecaoOriginal);
	}

}
