// Stand-in for the embedded-database library (bdembutido): the kinds of data command the facade generates.
package br.gov.tordetra.bdembutido.querydinamica;

/**
 * Comandos de manipulação de dados.
 */
public enum EnumTiposDeComandosCrud {
	SELECT,
	INSERT,
	UPDATE,
	DELETE
}
