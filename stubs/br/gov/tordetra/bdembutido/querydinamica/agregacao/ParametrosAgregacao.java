// Stand-in for the embedded-database library (bdembutido): one aggregate of a SELECT (function, its arguments, result alias).
package br.gov.tordetra.bdembutido.querydinamica.agregacao;

import java.util.List;

/**
 * Agregação projetada numa consulta: FUNCAO(parametros) AS mnemonico.
 */
public class ParametrosAgregacao {

	private EnumFuncoesAgregacao funcaoAgregacao;
	private List<String> parametrosFuncaoAgregacao;
	private String mnemonicoDoRetornoDaFuncao;

	public EnumFuncoesAgregacao getFuncaoAgregacao() {
		return funcaoAgregacao;
	}

	public void setFuncaoAgregacao(EnumFuncoesAgregacao funcaoAgregacao) {
		this.funcaoAgregacao = funcaoAgregacao;
	}

	/** Colunas (ou "*") passadas à função. */
	public List<String> getParametrosFuncaoAgregacao() {
		return parametrosFuncaoAgregacao;
	}

	public void setParametrosFuncaoAgregacao(List<String> parametrosFuncaoAgregacao) {
		this.parametrosFuncaoAgregacao = parametrosFuncaoAgregacao;
	}

	/** Nome da coluna do resultado (pode faltar). */
	public String getMnemonicoDoRetornoDaFuncao() {
		return mnemonicoDoRetornoDaFuncao;
	}

	public void setMnemonicoDoRetornoDaFuncao(String mnemonicoDoRetornoDaFuncao) {
		this.mnemonicoDoRetornoDaFuncao = mnemonicoDoRetornoDaFuncao;
	}

}
