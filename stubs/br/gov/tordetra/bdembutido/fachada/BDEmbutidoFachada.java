// Stand-in for the embedded-database library (bdembutido): the facade over one database of a MySQL-compatible server, reached over JDBC.
package br.gov.tordetra.bdembutido.fachada;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao.EnumConfiguracaoConexao;
import br.gov.tordetra.bdembutido.dao.generico.DAOGenerico;
import br.gov.tordetra.bdembutido.dao.generico.IDAOGenerico;
import br.gov.tordetra.bdembutido.executor.ExecutorSql;
import br.gov.tordetra.bdembutido.gerente.banco.GerenteBancoEmbutido;
import br.gov.tordetra.bdembutido.gerente.datasource.GerenteDataSource;
import br.gov.tordetra.bdembutido.gerente.sessao.GerenteSessao;
import br.gov.tordetra.bdembutido.gerente.sessao.Sessao;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosCrud;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosEstruturais;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.ComandoSql;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.GeradorSql;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametros;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametrosDoXml;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametrosEstruturais;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.xml.LeitorQueriesXml;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IteradorPaginasConsulta;

import java.sql.ResultSet;
import java.util.Collections;

/**
 * Fachada de acesso a um banco do servidor (CONFIGURACAO_NOME_BANCO; vazio para operar só com o servidor).
 */
public class BDEmbutidoFachada {

	private static final String NULL_INSERCAO_EM_LOTE = "\\N";

	private final ConfiguracoesConexao configuracoes;
	private final Sessao sessao;
	private final GerenteSessao gerenteSessao;
	private final ExecutorSql executorSql;
	private final GerenteBancoEmbutido gerenteBancoEmbutido;
	private LeitorQueriesXml leitorQueries;

	private BDEmbutidoFachada(ConfiguracoesConexao configuracoes) {
		this.configuracoes = configuracoes;
		GerenteDataSource gerenteDataSource = new GerenteDataSource(configuracoes);
		this.sessao = new Sessao(gerenteDataSource);
		this.gerenteSessao = new GerenteSessao(sessao);
		this.executorSql = new ExecutorSql(sessao);
		this.gerenteBancoEmbutido = new GerenteBancoEmbutido(gerenteDataSource, configuracoes);
	}

	/**
	 * Cria uma fachada com uma cópia das configurações (mudanças posteriores no objeto do chamador não a afetam).
	 */
	public static BDEmbutidoFachada getNovaInstanciaPadrao(ConfiguracoesConexao configuracoes) {
		ConfiguracoesConexao copia = new ConfiguracoesConexao();
		for (EnumConfiguracaoConexao chave : EnumConfiguracaoConexao.values()) {
			copia.setConfiguracao(chave, configuracoes.getConfiguracao(chave));
		}
		return new BDEmbutidoFachada(copia);
	}

	public ConfiguracoesConexao getConfiguracoesConexao() {
		return configuracoes;
	}

	public GerenteSessao getGerenteSessao() {
		return gerenteSessao;
	}

	public Sessao getSessao() {
		return sessao;
	}

	public ExecutorSql getExecutorSql() {
		return executorSql;
	}

	public GerenteBancoEmbutido getGerenteBancoEmbutido() {
		return gerenteBancoEmbutido;
	}

	/**
	 * Executa um SQL qualquer; devolve o ResultSet ou null quando o comando não traz linhas.
	 */
	public ResultSet executarQuery(String sql, boolean rolavel, boolean atualizavel) throws ExcecaoBanco {
		return executorSql.executarQuery(sql, rolavel, atualizavel);
	}

	/**
	 * Gera e executa um comando: SELECT devolve seu ResultSet; INSERT, UPDATE e DELETE devolvem null.
	 */
	public ResultSet executarComando(EnumTiposDeComandosCrud tipo, IProvedorDeParametros provedor, boolean rolavel,
			boolean atualizavel) throws ExcecaoBanco {
		return executorSql.executar(GeradorSql.gerar(tipo, provedor), rolavel, atualizavel);
	}

	public void executarComandoEstrutural(EnumTiposDeComandosEstruturais tipo, IProvedorDeParametrosEstruturais provedor)
			throws ExcecaoBanco {
		executorSql.executarComandoEstrutural(tipo, provedor);
	}

	/**
	 * Gera o SELECT do provedor e o pagina.
	 */
	public <T> IIteradorPaginas<T> executarComandoPaginado(IProvedorDeParametros provedor, long quantidadePorPagina)
			throws ExcecaoBanco {
		return new IteradorPaginasConsulta<>(sessao, GeradorSql.gerar(EnumTiposDeComandosCrud.SELECT, provedor), quantidadePorPagina);
	}

	/**
	 * SQL da consulta nomeada com os parâmetros escritos como literais (provedor pode ser nulo).
	 * 
	 * @throws IllegalArgumentException se a consulta ou o arquivo de consultas não podem ser lidos.
	 */
	public String getQueryDoXml(String id, IProvedorDeParametrosDoXml provedor) {
		try {
			return montarQueryDoXml(id, provedor);
		} catch (ExcecaoBanco e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public ResultSet executarQueryDoXml(String id, IProvedorDeParametrosDoXml provedor, boolean rolavel, boolean atualizavel)
			throws ExcecaoBanco {
		return executorSql.executarQuery(montarQueryDoXml(id, provedor), rolavel, atualizavel);
	}

	public <T> IIteradorPaginas<T> executarQueryDoXmlPaginado(String id, IProvedorDeParametrosDoXml provedor,
			Long quantidadePorPagina) throws ExcecaoBanco {
		ComandoSql comando = new ComandoSql(montarQueryDoXml(id, provedor), Collections.emptyList());
		return new IteradorPaginasConsulta<>(sessao, comando, quantidadePorPagina);
	}

	private String montarQueryDoXml(String id, IProvedorDeParametrosDoXml provedor) throws ExcecaoBanco {
		if (leitorQueries == null) {
			leitorQueries = new LeitorQueriesXml(configuracoes.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_CAMINHO_XML_QUERIES));
		}
		return leitorQueries.getQuery(id, provedor);
	}

	/**
	 * Carrega um arquivo na tabela com LOAD DATA LOCAL INFILE: colunas separadas por tabulação, linhas por \n, nulo
	 * escrito como {@link #getNullInsercaoEmLote()}.
	 */
	public void executarInsercaoEmLote(String tabela, String arquivo) throws ExcecaoBanco {
		executorSql.executarQuery("LOAD DATA LOCAL INFILE " + GeradorSql.literal(arquivo) + " INTO TABLE " + GeradorSql.nome(tabela)
				+ " CHARACTER SET utf8mb4 FIELDS TERMINATED BY '\\t' LINES TERMINATED BY '\\n'", false, false);
	}

	/**
	 * Marca de valor nulo na inserção em lote.
	 */
	public String getNullInsercaoEmLote() {
		return NULL_INSERCAO_EM_LOTE;
	}

	/**
	 * DAO genérico de uma classe anotada com @Tabela e @Campo.
	 */
	public <T> IDAOGenerico<T> getDaoGenerico(Class<T> classe) {
		return new DAOGenerico<>(classe, executorSql, sessao);
	}

}
