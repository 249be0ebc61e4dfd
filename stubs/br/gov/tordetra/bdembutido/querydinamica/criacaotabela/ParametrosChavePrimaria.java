// Stand-in for the embedded-database library (bdembutido): the primary key of a table to create.
package br.gov.tordetra.bdembutido.querydinamica.criacaotabela;

import java.util.List;

/**
 * Chave primária de uma tabela.
 */
public class ParametrosChavePrimaria {

	private List<String> colunasDaChavePrimaria;

	public List<String> getColunasDaChavePrimaria() {
		return colunasDaChavePrimaria;
	}

	public void setColunasDaChavePrimaria(List<String> colunasDaChavePrimaria) {
		this.colunasDaChavePrimaria = colunasDaChavePrimaria;
	}

}
