// Stand-in for the embedded-database library (bdembutido): one ORDER BY term (column and direction).
package br.gov.tordetra.bdembutido.querydinamica.ordenacao;

/**
 * Termo de ordenação de uma consulta.
 */
public class ParametrosOrdenacao {

	private EnumOrdenacaoConsulta ordenacao;
	private String parametroFuncaoOrdenacao;

	public EnumOrdenacaoConsulta getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(EnumOrdenacaoConsulta ordenacao) {
		this.ordenacao = ordenacao;
	}

	/** Coluna ordenada. */
	public String getParametroFuncaoOrdenacao() {
		return parametroFuncaoOrdenacao;
	}

	public void setParametroFuncaoOrdenacao(String parametroFuncaoOrdenacao) {
		this.parametroFuncaoOrdenacao = parametroFuncaoOrdenacao;
	}

}
