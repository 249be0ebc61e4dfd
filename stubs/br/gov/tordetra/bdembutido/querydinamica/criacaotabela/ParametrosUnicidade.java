// Stand-in for the embedded-database library (bdembutido): the element type of a provider's unique constraints; the project never sets any, so it carries nothing.
package br.gov.tordetra.bdembutido.querydinamica.criacaotabela;

/**
 * Restrição de unicidade de uma tabela (sem uso no projeto).
 */
public class ParametrosUnicidade {
}
