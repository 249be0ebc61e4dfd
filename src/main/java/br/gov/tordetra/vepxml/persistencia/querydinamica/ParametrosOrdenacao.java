/*
 * Pairs a sort direction with the field or expression it applies to, for ordering dynamic query
 * results.
 */
package br.gov.tordetra.vepxml.persistencia.querydinamica;

public class ParametrosOrdenacao {

	private EnumOrdenacao ordenacao;
	private String parametroFuncaoOrdenacao;

	/**
	 * There is no no-argument constructor, so both values are supplied here and stored as given,
	 * including null.
	 */
	public ParametrosOrdenacao(final EnumOrdenacao ordenacao, final String parametroFuncaoOrdenacao) {
		this.ordenacao = ordenacao;
		this.parametroFuncaoOrdenacao = parametroFuncaoOrdenacao;
	}

	public EnumOrdenacao getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(EnumOrdenacao ordenacao) {
		this.ordenacao = ordenacao;
	}

	public String getParametroFuncaoOrdenacao() {
		return parametroFuncaoOrdenacao;
	}

	public void setParametroFuncaoOrdenacao(String parametroFuncaoOrdenacao) {
		this.parametroFuncaoOrdenacao = parametroFuncaoOrdenacao;
	}

}
