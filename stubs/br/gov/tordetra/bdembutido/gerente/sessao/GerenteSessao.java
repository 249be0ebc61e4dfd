// Stand-in for the embedded-database library (bdembutido): ends the session, undoing an open transaction and closing its connections.
package br.gov.tordetra.bdembutido.gerente.sessao;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;

/**
 * Gerente da sessão com o banco.
 */
public class GerenteSessao {

	private final Sessao sessao;

	public GerenteSessao(Sessao sessao) {
		this.sessao = sessao;
	}

	/**
	 * Encerra a sessão: desfaz a transação aberta e fecha as conexões abertas.
	 */
	public void encerrarSessao() throws ExcecaoBanco {
		sessao.rollBackTransacao();
		sessao.getGerenteDataSource().fechar();
	}

}
