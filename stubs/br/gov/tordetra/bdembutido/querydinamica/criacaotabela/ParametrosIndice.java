// Stand-in for the embedded-database library (bdembutido): one index (optional name, columns) of a table.
package br.gov.tordetra.bdembutido.querydinamica.criacaotabela;

import java.util.List;

/**
 * Índice de uma tabela. Sem nome, o índice recebe um nome feito das suas colunas.
 */
public class ParametrosIndice {

	private String nomeDoIndice;
	private List<String> colunasDoIndice;

	public String getNomeDoIndice() {
		return nomeDoIndice;
	}

	public void setNomeDoIndice(String nomeDoIndice) {
		this.nomeDoIndice = nomeDoIndice;
	}

	public List<String> getColunasDoIndice() {
		return colunasDoIndice;
	}

	public void setColunasDoIndice(List<String> colunasDoIndice) {
		this.colunasDoIndice = colunasDoIndice;
	}

}
