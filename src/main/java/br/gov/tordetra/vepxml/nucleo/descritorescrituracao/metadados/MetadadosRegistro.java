package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Descreve um registro da escrituração: seus campos, na ordem do arquivo, seus registros filhos e o que a persistência e os
 * geradores precisam saber dele.
 */
public class MetadadosRegistro {

	private final String id;

	private final List<MetadadosCampo> metadadosCampos = new ArrayList<>();

	private final List<MetadadosRegistro> metadadosRegistros = new ArrayList<>();

	private MetadadosRegistro metadadosRegistroPai;

	private String[] chave;

	private MetadadosPersistencia metadadosPersistencia;

	private final List<MetadadosGeradorRegistro> metadadosGeradorRegistros = new ArrayList<>();

	private final Map<String, String[]> outros = new LinkedHashMap<>();

	/**
	 * @param id id do registro (ex.: "C100"); a tabela do registro se chama reg_&lt;id&gt;.
	 */
	public MetadadosRegistro(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return 1 para um registro que está direto no seu bloco; o nível do pai mais 1 para um registro filho.
	 */
	public int getNivel() {
		return metadadosRegistroPai == null ? 1 : metadadosRegistroPai.getNivel() + 1;
	}

	/**
	 * Acrescenta um campo ao fim do registro.
	 * 
	 * @param metadadosCampo campo a acrescentar.
	 */
	public void adicionarMetadadosCampo(MetadadosCampo metadadosCampo) {
		metadadosCampos.add(metadadosCampo);
	}

	/**
	 * @return os campos do registro, na ordem do arquivo.
	 */
	public List<MetadadosCampo> getMetadadosCampos() {
		return metadadosCampos;
	}

	/**
	 * @param id id do campo.
	 * @return o campo, ou null se o registro não o tem.
	 */
	public MetadadosCampo getMetadadosCampo(String id) {
		for (MetadadosCampo metadadosCampo : metadadosCampos) {
			if (metadadosCampo.getId().equalsIgnoreCase(id)) {
				return metadadosCampo;
			}
		}
		return null;
	}

	/**
	 * Acrescenta um registro filho ao fim dos filhos deste registro e faz deste o seu pai.
	 * 
	 * @param metadadosRegistroFilho registro filho.
	 */
	public void adicionarMetadadosRegistro(MetadadosRegistro metadadosRegistroFilho) {
		metadadosRegistroFilho.metadadosRegistroPai = this;
		metadadosRegistros.add(metadadosRegistroFilho);
	}

	/**
	 * @return os registros filhos, na ordem do arquivo.
	 */
	public List<MetadadosRegistro> getMetadadosRegistros() {
		return metadadosRegistros;
	}

	/**
	 * @return o registro pai, ou null para um registro de nível 1.
	 */
	public MetadadosRegistro getMetadadosRegistroPai() {
		return metadadosRegistroPai;
	}

	/**
	 * @return os ids dos campos que formam a chave do registro, ou null.
	 */
	public String[] getChave() {
		return chave;
	}

	public void setChave(String... chave) {
		this.chave = chave;
	}

	/**
	 * @return os índices e atributos extras da tabela do registro, ou null.
	 */
	public MetadadosPersistencia getMetadadosPersistencia() {
		return metadadosPersistencia;
	}

	public void setMetadadosPersistencia(MetadadosPersistencia metadadosPersistencia) {
		this.metadadosPersistencia = metadadosPersistencia;
	}

	/**
	 * @param metadadosGeradorRegistro gerador a disparar para este registro.
	 */
	public void adicionarMetadadosGeradorRegistro(MetadadosGeradorRegistro metadadosGeradorRegistro) {
		metadadosGeradorRegistros.add(metadadosGeradorRegistro);
	}

	/**
	 * @return os geradores do registro (nunca null).
	 */
	public List<MetadadosGeradorRegistro> getMetadadosGeradorRegistros() {
		return metadadosGeradorRegistros;
	}

	/**
	 * @return outros atributos do registro, por nome (ex.: "hashseguranca" → {"false"}); o mapa pode ser alterado.
	 */
	public Map<String, String[]> getOutros() {
		return outros;
	}

}
