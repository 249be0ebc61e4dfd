package br.gov.tordetra.vepxml.nucleo.excecao;

/**
 * Erro na leitura do arquivo de uma tabela externa.
 */
public class ExcecaoLeituraTabelaExterna extends ExcecaoVEP {

	private static final long serialVersionUID = 1L;

	public ExcecaoLeituraTabelaExterna(String mensagem, Throwable excecaoOriginal) {
		super(mensagem, excecaoOriginal);
	}

}
