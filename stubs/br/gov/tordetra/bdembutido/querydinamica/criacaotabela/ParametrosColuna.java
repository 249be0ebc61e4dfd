// Stand-in for the embedded-database library (bdembutido): one column of a table to create or alter, or read back from information_schema.
package br.gov.tordetra.bdembutido.querydinamica.criacaotabela;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;

/**
 * Definição de uma coluna.
 */
public class ParametrosColuna {

	private String nomeColuna;
	private EnumTiposDeCampo tipoDoCampo;
	private long tamanho;
	private int escala;
	private boolean notNull;
	private boolean autoIncrement;

	public String getNomeColuna() {
		return nomeColuna;
	}

	public void setNomeColuna(String nomeColuna) {
		this.nomeColuna = nomeColuna;
	}

	public EnumTiposDeCampo getTipoDoCampo() {
		return tipoDoCampo;
	}

	public void setTipoDoCampo(EnumTiposDeCampo tipoDoCampo) {
		this.tipoDoCampo = tipoDoCampo;
	}

	/** Tamanho (CHAR, VARCHAR) ou precisão (DECIMAL); 0 quando não se aplica. */
	public long getTamanho() {
		return tamanho;
	}

	public void setTamanho(long tamanho) {
		this.tamanho = tamanho;
	}

	/** Casas decimais (DECIMAL). */
	public int getEscala() {
		return escala;
	}

	public void setEscala(int escala) {
		this.escala = escala;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

}
