package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

/**
 * Tipos de campo de um registro.
 */
public enum EnumTipoCampo {
	CARACTER, CARACTER_COM_QUEBRA_DE_LINHA, NUMERICO, NUMERICO_COM_SINAL, DATA, BASE_64, BASE_64_BIG_INTEGER
}
