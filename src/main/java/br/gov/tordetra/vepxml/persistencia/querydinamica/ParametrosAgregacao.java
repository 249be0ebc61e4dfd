/*
 * Holds one aggregate call for a dynamic query: the function, the string arguments passed to it,
 * and the name under which its result is returned.
 */
package br.gov.tordetra.vepxml.persistencia.querydinamica;

import java.util.ArrayList;
import java.util.List;

public class ParametrosAgregacao {

	private EnumFuncoesAgregacao funcaoAgregacao;
	private List<String> parametrosFuncaoAgregacao;
	private String mnemonicoDoRetornoDaFuncao;

	/**
	 * Starts with an empty mutable list so callers can add arguments through the getter without a
	 * null check. The function and the result name stay null until set.
	 */
	public ParametrosAgregacao() {
		this.parametrosFuncaoAgregacao = new ArrayList<String>();
	}

	public EnumFuncoesAgregacao getFuncaoAgregacao() {
		return funcaoAgregacao;
	}

	public void setFuncaoAgregacao(EnumFuncoesAgregacao funcaoAgregacao) {
		this.funcaoAgregacao = funcaoAgregacao;
	}

	/**
	 * Returns the list held by this object, so changes made through it alter this object.
	 */
	public List<String> getParametrosFuncaoAgregacao() {
		return parametrosFuncaoAgregacao;
	}

	/**
	 * Replaces the whole list, so passing null makes the getter return null.
	 */
	public void setParametrosFuncaoAgregacao(List<String> parametrosFuncaoAgregacao) {
		this.parametrosFuncaoAgregacao = parametrosFuncaoAgregacao;
	}

	public String getMnemonicoDoRetornoDaFuncao() {
		return mnemonicoDoRetornoDaFuncao;
	}

	public void setMnemonicoDoRetornoDaFuncao(String mnemonicoDoRetornoDaFuncao) {
		this.mnemonicoDoRetornoDaFuncao = mnemonicoDoRetornoDaFuncao;
	}

}
