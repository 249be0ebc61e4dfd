/*
 * Lists the structural fields ID, ID_PAI, LINHA and HASH, and gives each one its column-name
 * string.
 */
package br.gov.tordetra.vepxml.persistencia;

public enum EnumVepCamposEstruturais {
	ID("ID"), 
	ID_PAI("ID_PAI"),
	LINHA("LINHA"), 
	HASH("HASH");
	private String nomeCampo;
	
	private EnumVepCamposEstruturais(String nomeCampo) {
		this.nomeCampo = nomeCampo;
	}

	public String getNomeCampo() {
		return nomeCampo;
	}
	
}
