/*
 * Holds the parameters for creating a table and hands them to the embedded database's SQL
 * generator through IProvedorDeParametrosEstruturais. The parameters are the schema, table name,
 * columns, primary key, indexes and unique constraints. It also keeps an open map of extra
 * attributes keyed by identifier. Setters store the given references and getters return them, null
 * until set. The attribute map is the exception, since it exists from construction.
 */
package br.gov.tordetra.vepxml.persistenciabd.querydinamica;

import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosChavePrimaria;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosColuna;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosIndice;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosUnicidade;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametrosEstruturais;
import br.gov.tordetra.bdembutido.querydinamica.preparedstatement.ParametroPreparedStatement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvedorDeParametrosEstruturais implements IProvedorDeParametrosEstruturais {

	private String nomeSchema;
	private String nomeTabela;
	private List<ParametrosColuna> parametrosColunas;	
	/**
	 * Unlike the other structures, the primary key is a single object, not a list.
	 */
	private ParametrosChavePrimaria parametrosChavePrimaria;
	private List<ParametrosIndice> parametrosIndices;
	private List<ParametrosUnicidade> parametrosUnicidade;
	private List<ParametroPreparedStatement> valoresParaUsarNoPreparedStatement;
	private boolean isGerarSqlPreparado;
	/**
	 * Created at declaration, so adicionarAtributo and getOutrosAtributos work on a fresh instance
	 * without any setter being called.
	 */
	private Map<String, Object> outros = new HashMap<String, Object>();

	public ProvedorDeParametrosEstruturais() {
		super();
	}

	public void setNomeSchema(String nomeSchema) {
		this.nomeSchema = nomeSchema;
	}

	public void setNomeTabela(String nomeTabela) {
		this.nomeTabela = nomeTabela;
	}

	public void setParametrosColunas(List<ParametrosColuna> parametrosColunas) {
		this.parametrosColunas = parametrosColunas;
	}

	public void setParametrosChavePrimaria(ParametrosChavePrimaria parametrosChavePrimaria) {
		this.parametrosChavePrimaria = parametrosChavePrimaria;
	}

	public void setParametrosIndices(List<ParametrosIndice> parametrosIndices) {
		this.parametrosIndices = parametrosIndices;
	}

	public void setParametrosUnicidade(List<ParametrosUnicidade> parametrosUnicidade) {
		this.parametrosUnicidade = parametrosUnicidade;
	}

	@Override
	public String getNomeSchema() {
		return nomeSchema;
	}

	@Override
	public String getNomeTabela() {
		return nomeTabela;
	}

	@Override
	public List<ParametrosColuna> getParametrosColunas() {
		return parametrosColunas;
	}

	@Override
	public ParametrosChavePrimaria getParametrosChavePrimaria() {
		return parametrosChavePrimaria;
	}

	@Override
	public List<ParametrosIndice> getParametrosIndices() {
		return parametrosIndices;
	}

	@Override
	public List<ParametrosUnicidade> getParametrosUnicidade() {
		return parametrosUnicidade;
	}

	@Override
	public List<ParametroPreparedStatement> getValoresParaUsarNoPreparedStatement() {
		return valoresParaUsarNoPreparedStatement;  
	}

	/**
	 * Defaults to false until setGerarSqlPreparado is called.
	 */
	public boolean isGerarSqlPreparado() {
		return isGerarSqlPreparado;
	}

	public void setGerarSqlPreparado(boolean isGerarSqlPreparado) {
		this.isGerarSqlPreparado = isGerarSqlPreparado;
	}

	@Override
	public void setValoresParaUsarNoPreparedStatement(List<ParametroPreparedStatement> valoresParaUsarNoPreparedStatement) {
		
	}

	/**
	 * Returns the stored map itself, so additions or removals by the caller change the attributes
	 * this holder keeps.
	 */
	@Override
	public Map<String, Object> getOutrosAtributos() {
		return outros;
	}

	/**
	 * As with any HashMap, adding an identifier that is already present replaces its earlier
	 * value, and a null identifier is accepted as a key.
	 */
	@Override
	public void adicionarAtributo(String identificador, Object obj) {	
		outros.put(identificador, obj);
	}
	
}
