// Stand-in for the embedded-database library (bdembutido): the kinds of structural (DDL) command the facade generates.
package br.gov.tordetra.bdembutido.querydinamica;

/**
 * Comandos de estrutura do banco.
 */
public enum EnumTiposDeComandosEstruturais {
	/** CREATE TABLE com colunas, chave primária, índices e atributos da tabela. */
	CRIAR_TABELA,
	/** CREATE INDEX de cada índice; um índice que já existe é ignorado. */
	CRIAR_INDICE,
	/** ALTER TABLE ... ADD COLUMN. */
	INCLUIR_COLUNAS,
	/** ALTER TABLE ... MODIFY COLUMN. */
	ALTERAR_COLUNAS
}
