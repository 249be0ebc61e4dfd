/*
 * Sort directions that ParametrosOrdenacao pairs with a field.
 */
package br.gov.tordetra.vepxml.persistencia.querydinamica;

public enum EnumOrdenacao {
	ASCENDENTE,
	DESCENDENTE
}
