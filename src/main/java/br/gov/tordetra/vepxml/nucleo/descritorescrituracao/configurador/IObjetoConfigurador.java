package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador;

import java.util.Map;

/**
 * Objeto que o descritor configura por parâmetros nomeados.
 */
public interface IObjetoConfigurador {

	/**
	 * @param configuracoes parâmetros do objeto, por nome.
	 */
	void parametrizar(Map<String, Object> configuracoes);

}
