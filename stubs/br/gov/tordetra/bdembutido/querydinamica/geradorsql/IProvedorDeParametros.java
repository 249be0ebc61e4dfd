// Stand-in for the embedded-database library (bdembutido): what a caller supplies to generate a SELECT/INSERT/UPDATE/DELETE.
package br.gov.tordetra.bdembutido.querydinamica.geradorsql;

import br.gov.tordetra.bdembutido.querydinamica.agregacao.ParametrosAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;
import br.gov.tordetra.bdembutido.querydinamica.preparedstatement.ParametroPreparedStatement;

import java.util.List;

/**
 * Parâmetros de um comando de manipulação de dados. Listas nulas são tratadas como vazias.
 */
public interface IProvedorDeParametros {

	/** Colunas e valores do INSERT ou do SET do UPDATE. */
	List<ParametroColunaValorTipo> getCampos();

	/** Condições do WHERE, unidas por AND. */
	List<ParametroFiltro> getFiltros();

	/** Agregações projetadas no SELECT. */
	List<ParametrosAgregacao> getFuncaoAgregacao();

	/** Banco que qualifica a tabela (pode faltar). */
	String getNomeSchema();

	/** Colunas do GROUP BY. */
	List<String> getParametrosFuncaoAgrupamento();

	/** Condições do HAVING. */
	List<ParametroFiltro> getParametrosHaving();

	/** Termos do ORDER BY. */
	List<ParametrosOrdenacao> getParametrosOrdenacaoConsulta();

	String getTabela();

	/** Valores já montados pelo chamador; os comandos ligam os valores a partir dos campos e filtros. */
	List<ParametroPreparedStatement> getValoresParaUsarNoPreparedStatement();

}
