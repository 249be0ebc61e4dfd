package br.gov.tordetra.vepxml.nucleo.sessao;

import java.util.HashMap;
import java.util.Map;

/**
 * Objetos que a aplicação guarda por nome durante o seu uso (ex.: registros, datas), lidos pelas fontes de dados.
 */
public class SessaoVep {

	private final Map<String, Object> objetos = new HashMap<>();

	public void adicionarObjetoNaSessao(String nome, Object objeto) {
		objetos.put(nome, objeto);
	}

	/**
	 * @return o objeto guardado com esse nome, ou null.
	 */
	public Object getObjetoNaSessao(String nome) {
		return objetos.get(nome);
	}

}
