package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Momentos em que um gerador de registros é disparado.
 */
public enum EnumTipoGerador {
	GERADOR_REGISTROS_FALTANTES, GERADOR_APOS_LEITURA_REGISTRO, GERADOR_APOS_LEITURA_DE_TODOS_REGISTROS
}
