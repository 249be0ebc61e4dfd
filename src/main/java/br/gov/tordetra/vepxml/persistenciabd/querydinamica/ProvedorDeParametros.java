/*
 * Holds the parameters of a dynamic query and hands them to the embedded database's SQL generator
 * through the IProvedorDeParametros getters. The parameters cover table and schema, columns with
 * values and types, filters, aggregation functions, grouping, having filters, ordering, projection
 * and prepared-statement values. Callers fill the holder through its setters before passing it on.
 * Each setter keeps the reference it receives, so later changes to a passed list are seen by the
 * generator. Fields start as null, and the flag starts as false.
 */
package br.gov.tordetra.vepxml.persistenciabd.querydinamica;

import br.gov.tordetra.bdembutido.querydinamica.agregacao.ParametrosAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametros;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;
import br.gov.tordetra.bdembutido.querydinamica.preparedstatement.ParametroPreparedStatement;

import java.util.List;

public class ProvedorDeParametros implements IProvedorDeParametros {

	/**
	 * Each column is a ParametroColunaValorTipo, which pairs a column with a value and a type.
	 */
	private List<ParametroColunaValorTipo> campos;
	private List<ParametroFiltro> filtros;
	private List<ParametrosAgregacao> funcaoAgregacao;
	private String nomeSchema;
	/**
	 * Grouping is given as plain strings, unlike the typed objects used for filters and ordering.
	 */
	private List<String> parametrosFuncaoAgrupamento;
	/**
	 * Having conditions reuse ParametroFiltro, the same type as the filters above.
	 */
	private List<ParametroFiltro> parametrosHaving;
	private List<ParametrosOrdenacao> parametrosOrdenacaoConsulta;
	private String tabela;
	private List<ParametroPreparedStatement> valoresParaUsarNoPreparedStatement;
	private boolean isGerarSqlPreparado;
	private List<String> parametrosProjecao;
 	
 	public ProvedorDeParametros() {
		super();
	}

	public void setCampos(List<ParametroColunaValorTipo> campos) {
		this.campos = campos;
	}

	public void setFiltros(List<ParametroFiltro> filtros) {
		this.filtros = filtros;
	}

	public void setFuncaoAgregacao(List<ParametrosAgregacao> funcaoAgregacao) {
		this.funcaoAgregacao = funcaoAgregacao;
	}

	public void setNomeSchema(String nomeSchema) {
		this.nomeSchema = nomeSchema;
	}

	public void setParametrosFuncaoAgrupamento(List<String> parametrosFuncaoAgrupamento) {
		this.parametrosFuncaoAgrupamento = parametrosFuncaoAgrupamento;
	}

	public void setParametrosHaving(List<ParametroFiltro> parametrosHaving) {
		this.parametrosHaving = parametrosHaving;
	}

	public void setParametrosOrdenacaoConsulta(List<ParametrosOrdenacao> parametrosOrdenacaoConsulta) {
		this.parametrosOrdenacaoConsulta = parametrosOrdenacaoConsulta;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
	}

	@Override
	public List<ParametroColunaValorTipo> getCampos() {
		return campos;
	}

	@Override
	public List<ParametroFiltro> getFiltros() {
		return filtros;
	}

	@Override
	public List<ParametrosAgregacao> getFuncaoAgregacao() {
		return funcaoAgregacao;
	}

	@Override
	public String getNomeSchema() {
		return nomeSchema;
	}

	@Override
	public List<String> getParametrosFuncaoAgrupamento() {
		return parametrosFuncaoAgrupamento;
	}

	@Override
	public List<ParametroFiltro> getParametrosHaving() {
		return parametrosHaving;
	}

	@Override
	public List<ParametrosOrdenacao> getParametrosOrdenacaoConsulta() {
		return parametrosOrdenacaoConsulta;
	}

	@Override
	public String getTabela() {
		return tabela;
	}

	/**
	 * Returns whatever list the setter stored, or null if the setter was never called.
	 */
	@Override
	public List<ParametroPreparedStatement> getValoresParaUsarNoPreparedStatement() {
		return valoresParaUsarNoPreparedStatement;
	}

	public boolean isGerarSqlPreparado() {
		return isGerarSqlPreparado;
	}

	public void setGerarSqlPreparado(boolean isGerarSqlPreparado) {
		this.isGerarSqlPreparado = isGerarSqlPreparado;
	}
	
	public void setValoresParaUsarNoPreparedStatement(List<ParametroPreparedStatement> valoresParaUsarNoPreparedStatement) {
		this.valoresParaUsarNoPreparedStatement = valoresParaUsarNoPreparedStatement;
	}

	public List<String> getParametrosProjecao() {
		return parametrosProjecao;
	}

	public void setParametrosProjecao(List<String> parametrosProjecao) {
		this.parametrosProjecao = parametrosProjecao;
	}

}
