/*
 * Holds one data-source entry: a code, a description and extra fields by name, reached through the
 * IItemDataSource methods; setOutroCampo writes into whichever map is current, including one
 * handed to setOutrosCampos.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Item de uma fonte de dados: código, descrição e outros campos por nome.
 */
public class ItemDataSource implements IItemDataSource {

	private String codigo;
	private String descricao;
	/**
	 * LinkedHashMap keeps extra fields in insertion order, and the getter hands back this same
	 * map, so callers' edits change the item.
	 */
	private Map<String, Object> outrosCampos = new LinkedHashMap<>();

	@Override
	public String getCodigo() {
		return codigo;
	}

	@Override
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public Map<String, Object> getOutrosCampos() {
		return outrosCampos;
	}

	@Override
	public void setOutrosCampos(Map<String, Object> outrosCampos) {
		this.outrosCampos = outrosCampos;
	}

	@Override
	public void setOutroCampo(String campo, Object valor) {
		outrosCampos.put(campo, valor);
	}

}
