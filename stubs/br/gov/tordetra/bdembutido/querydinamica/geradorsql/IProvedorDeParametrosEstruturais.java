// Stand-in for the embedded-database library (bdembutido): what a caller supplies to generate CREATE TABLE / CREATE INDEX / ALTER TABLE.
package br.gov.tordetra.bdembutido.querydinamica.geradorsql;

import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosChavePrimaria;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosColuna;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosIndice;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosUnicidade;
import br.gov.tordetra.bdembutido.querydinamica.preparedstatement.ParametroPreparedStatement;

import java.util.List;
import java.util.Map;

/**
 * Parâmetros de um comando de estrutura. Listas nulas são tratadas como vazias.
 */
public interface IProvedorDeParametrosEstruturais {

	/** Banco que qualifica a tabela (pode faltar). */
	String getNomeSchema();

	String getNomeTabela();

	List<ParametrosColuna> getParametrosColunas();

	ParametrosChavePrimaria getParametrosChavePrimaria();

	List<ParametrosIndice> getParametrosIndices();

	List<ParametrosUnicidade> getParametrosUnicidade();

	List<ParametroPreparedStatement> getValoresParaUsarNoPreparedStatement();

	void setValoresParaUsarNoPreparedStatement(List<ParametroPreparedStatement> valoresParaUsarNoPreparedStatement);

	/** Atributos da tabela, escritos após o fecha-parênteses do CREATE TABLE como id=valor (String[] unido por vírgula). */
	Map<String, Object> getOutrosAtributos();

	void adicionarAtributo(String identificador, Object obj);

}
