package br.gov.tordetra.vepxml.nucleo.entidade;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;

/**
 * Valor de um campo de um registro.
 */
public class Campo {

	private final String nome;

	private String valor;

	/**
	 * @param metadadosCampo metadados do campo, que dão o seu nome.
	 * @param valor valor do campo.
	 */
	public Campo(MetadadosCampo metadadosCampo, String valor) {
		this(metadadosCampo.getId(), valor);
	}

	/**
	 * @param nome nome do campo (de uma coluna sem metadados).
	 * @param valor valor do campo.
	 */
	public Campo(String nome, String valor) {
		this.nome = nome;
		this.valor = valor;
	}

	public String getNome() {
		return nome;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

}
