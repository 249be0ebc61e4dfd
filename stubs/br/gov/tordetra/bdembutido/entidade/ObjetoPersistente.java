// Stand-in for the embedded-database library (bdembutido): base of stored objects, with the ID_ESCT key, the HASH column and a CRC32 of the object's attributes.
package br.gov.tordetra.bdembutido.entidade;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Objeto guardado numa tabela com a chave ID_ESCT (auto incremento, usada pelo DAO genérico para atualizar e
 * remover) e a coluna HASH (verificação de integridade dos atributos).
 */
public abstract class ObjetoPersistente implements Serializable {

	private static final long serialVersionUID = 1L;

	@Campo(nome = "ID_ESCT", tipo = EnumTiposDeCampo.BIGINT)
	private Long id;

	@Campo(nome = "HASH", tipo = EnumTiposDeCampo.BIGINT)
	private Long hash;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getHash() {
		return hash;
	}

	public void setHash(Long hash) {
		this.hash = hash;
	}

	/**
	 * Calcula o CRC32 dos atributos do objeto (o id não entra).
	 * 
	 * @return hash calculado.
	 */
	public Long obterHashCalculado() {
		CRC32 crc = new CRC32();
		for (String atributo : buscarAtributosDoObjeto()) {
			crc.update(atributo.getBytes(StandardCharsets.UTF_8));
			crc.update('|');
		}
		return crc.getValue();
	}

	/**
	 * Atributos do objeto que entram no hash.
	 */
	protected abstract String[] buscarAtributosDoObjeto();

	/**
	 * Prepara os atributos para o hash: nulos viram texto vazio.
	 * 
	 * @param atributos atributos do objeto.
	 * @return atributos prontos para o hash.
	 */
	protected String[] configurarAtributosDoObjeto(String[] atributos) {
		String[] configurados = new String[atributos.length];
		for (int i = 0; i < atributos.length; i++) {
			configurados[i] = atributos[i] == null ? "" : atributos[i];
		}
		return configurados;
	}

}
