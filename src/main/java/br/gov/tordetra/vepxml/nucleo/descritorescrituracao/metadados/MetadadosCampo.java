package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Descreve um campo de um registro.
 */
public class MetadadosCampo {

	private final String id;

	private final EnumTipoCampo tipo;

	private final int tamanho;

	private final int casasDecimais;

	private boolean tipoDefinicaoExterna;

	private final MetadadosEdicao metadadosEdicao = new MetadadosEdicao();

	/**
	 * @param id id do campo, que é também o nome da sua coluna.
	 * @param tipo tipo do campo.
	 * @param tamanho tamanho do campo (sem as casas decimais).
	 * @param casasDecimais casas decimais de um campo numérico (0 nos demais).
	 */
	public MetadadosCampo(String id, EnumTipoCampo tipo, int tamanho, int casasDecimais) {
		this.id = id;
		this.tipo = tipo;
		this.tamanho = tamanho;
		this.casasDecimais = casasDecimais;
	}

	public String getId() {
		return id;
	}

	public EnumTipoCampo getTipo() {
		return tipo;
	}

	public int getTamanho() {
		return tamanho;
	}

	public int getCasasDecimais() {
		return casasDecimais;
	}

	/**
	 * @return true quando o valor do campo vem de uma tabela externa (é guardado como texto).
	 */
	public boolean isTipoDefinicaoExterna() {
		return tipoDefinicaoExterna;
	}

	public void setTipoDefinicaoExterna(boolean tipoDefinicaoExterna) {
		this.tipoDefinicaoExterna = tipoDefinicaoExterna;
	}

	/**
	 * @return como o campo é apresentado (nunca null).
	 */
	public MetadadosEdicao getMetadadosEdicao() {
		return metadadosEdicao;
	}

}
