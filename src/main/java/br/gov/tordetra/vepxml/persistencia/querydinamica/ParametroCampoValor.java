package br.gov.tordetra.vepxml.persistencia.querydinamica;

/**
 * Par campo/valor: parâmetro de uma consulta nomeada ou base de um filtro.
 */
public class ParametroCampoValor {
	private String id;
	private String valor;

	public ParametroCampoValor() {
	}

	public ParametroCampoValor(String id, String valor) {
		this.id = id;
		this.valor = valor;
	}

	public String getId() {
		return id;
	}

	public String getValor() {
		return valor;
	}

}
