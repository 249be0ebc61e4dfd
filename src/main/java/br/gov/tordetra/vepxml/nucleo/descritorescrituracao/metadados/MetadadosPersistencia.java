package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * O que a tabela de um registro tem a mais: índices e atributos.
 */
public class MetadadosPersistencia {

	private String[][] indices;

	private final Map<String, String[]> outros = new LinkedHashMap<>();

	/**
	 * @return um vetor de colunas por índice extra, ou null.
	 */
	public String[][] getIndices() {
		return indices;
	}

	public void setIndices(String[][] indices) {
		this.indices = indices;
	}

	/**
	 * @return atributos extras da tabela, por nome; o mapa pode ser alterado.
	 */
	public Map<String, String[]> getOutros() {
		return outros;
	}

}
