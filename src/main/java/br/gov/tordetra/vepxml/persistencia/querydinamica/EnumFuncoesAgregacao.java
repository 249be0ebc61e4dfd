/*
 * Names the aggregate functions that ParametrosAgregacao can request.
 */
package br.gov.tordetra.vepxml.persistencia.querydinamica;

public enum EnumFuncoesAgregacao {
	SUM,
	AVG,
	COUNT,
	MIN,
	MAX
}
