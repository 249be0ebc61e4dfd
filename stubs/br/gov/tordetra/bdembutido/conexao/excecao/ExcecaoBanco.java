// Stand-in for the embedded-database library (bdembutido): the checked exception its database operations throw.
package br.gov.tordetra.bdembutido.conexao.excecao;

/**
 * Erro ao acessar o banco de dados.
 */
public class ExcecaoBanco extends Exception {

	private static final long serialVersionUID = 1L;

	public ExcecaoBanco(String mensagem) {
		super(mensagem);
	}

	public ExcecaoBanco(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public ExcecaoBanco(Throwable causa) {
		super(causa);
	}

}
