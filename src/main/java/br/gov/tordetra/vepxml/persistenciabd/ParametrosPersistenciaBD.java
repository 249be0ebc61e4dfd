/*
 * Holds the embedded database facade used for persistence and the database name, which is derived
 * from the facade's connection configuration when the facade is set.
 */
package br.gov.tordetra.vepxml.persistenciabd;

import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.fachada.BDEmbutidoFachada;

public class ParametrosPersistenciaBD {
	protected BDEmbutidoFachada bdEmbutidoFachada;
	protected String nomeBanco;

	public BDEmbutidoFachada getBdEmbutido() {
		return bdEmbutidoFachada;
	}

	/**
	 * Reads the name from the facade's connection settings, so the facade must not be null. A
	 * later setNomeBanco overrides that name until the facade is set again.
	 */
	public void setBdEmbutido(BDEmbutidoFachada bdEmbutidoFachada) {
		this.bdEmbutidoFachada = bdEmbutidoFachada;
		nomeBanco = bdEmbutidoFachada.getConfiguracoesConexao()
				.getConfiguracao(ConfiguracoesConexao.EnumConfiguracaoConexao.CONFIGURACAO_NOME_BANCO);
	}

	public String getNomeBanco() {
		return nomeBanco;
	}

	public void setNomeBanco(String nomeBanco) {
		this.nomeBanco = nomeBanco;
	}
}
