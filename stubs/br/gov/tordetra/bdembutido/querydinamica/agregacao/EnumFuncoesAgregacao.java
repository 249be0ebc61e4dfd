// Stand-in for the embedded-database library (bdembutido): the aggregate functions a SELECT can project.
package br.gov.tordetra.bdembutido.querydinamica.agregacao;

/**
 * Funções de agregação (o nome é o da função SQL).
 */
public enum EnumFuncoesAgregacao {
	SUM,
	COUNT
}
