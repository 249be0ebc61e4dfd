/*
 * Builds, opens, extends, indexes and deletes an embedded database whose layout follows a
 * bookkeeping descriptor's block and record metadata. Each public operation first gets a
 * BDEmbutidoFachada from the connection settings through instanciaBDEmbutido, then sends
 * structural commands through it. Creation follows a fixed order: create the database, reopen it
 * by path, create the MetaInf and Inconsistencia tables, then walk the record tree to build one
 * reg_-prefixed table per record and insert a MetaInf row for each. It then opens the result
 * through the object factory and runs the post-creation hook. Opening puts
 * ParametrosPersistenciaBD into the shared factory configuration for one factory build, then takes
 * it out again.
 */
package br.gov.tordetra.vepxml.persistenciabd.gerente;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao.EnumConfiguracaoConexao;
import br.gov.tordetra.bdembutido.fachada.BDEmbutidoFachada;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosCrud;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosEstruturais;
import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosChavePrimaria;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosColuna;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosIndice;
import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosPersistencia;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia;
import br.gov.tordetra.vepxml.persistenciabd.ParametrosPersistenciaBD;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ConversorEnum;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ProvedorDeParametros;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ProvedorDeParametrosEstruturais;

import com.google.inject.Inject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;

/**
 * Implementação do gerente de persistência. Responsável por permitir a criação e abertura de uma persistência 
 * em banco de dados a partir um arquivo descritor de escrituração.
 *
 */
public class GerentePersistencia implements IGerentePersistencia {

	/**
	 * Tamanho da coluna do valor esperado do campo na tabela de inconsistências.
	 */
	public static final int TAMANHO_VALOR_CAMPO = 256;
	/**
	 * Tamanho da coluna do conteúdo da linha na tabela de inconsistências.
	 */
	public static final int TAMANHO_CONTEUDO_LINHA = 2048;
	
	/**
	 * prefixo dos nomes das tabelas que representam cada registro.
	 */
	private static String PREFIXO = "reg_";
	
	/**
	 * injeção do objeto de configuração do fabricado de objetos do sistema. 
	 */
	@Inject
	protected ConfiguracaoFabricaObjetos configuracaoFabricaObjetosPersistencia;
	
	/**
	 * injeção da fábrica de objetos do sistema. 
	 */
	@Inject
	protected FabricaObjetosVep fabricaObjetos;
	
	/**
	 * ID do registro MetaInf.
	 */
	long idMetaInf;
	
	/**
	 * inicializa o BDEmbutido para o banco nomeBD, a partir das configurações de conexão da persistência.
	 * @param nomeBD
	 * @param configuracaoPersistencia configurações de conexão da persistência.
	 * @return fachada do BDEmbutido.
	 */
	private BDEmbutidoFachada instanciaBDEmbutido(String nomeBD, ConfiguracaoConexaoPersistencia configuracaoPersistencia){
		// Passes a null queries path, so the query file already in the connection settings is
		// kept.
		return instanciaBDEmbutido(nomeBD, null, configuracaoPersistencia);
	}
 
	/** 
	 * inicializa o BDEmbutido para o banco nomeBD, a partir das configurações de conexão da persistência.
	 * o parâmetro caminhoQueriesXml é usado para especificar qual arquivo de queries será utilizados nas
	 * consultas da persistência.
	 * @param nomeBD
	 * @param caminhoQueriesXml
	 * @param configuracaoPersistencia configurações de conexão da persistência.
	 * @return fachada do BDEmbutido.
	 */
	private BDEmbutidoFachada instanciaBDEmbutido(String nomeBD, String caminhoQueriesXml, ConfiguracaoConexaoPersistencia configuracaoPersistencia){
			
		// The name and queries path below are written onto the settings object returned here,
		// under the database persistence key.
		ConfiguracoesConexao configuracoesConexao = (ConfiguracoesConexao) configuracaoPersistencia.getConfiguracao(
				ConfiguracaoConexaoPersistencia.CHAVE_CONFIGURACAO_PERSISTENCIA_BD);
		
		// Null leaves the configured queries path as it is.
		if(caminhoQueriesXml != null) {
			configuracoesConexao.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_CAMINHO_XML_QUERIES, caminhoQueriesXml);
		}
		
		// Only null skips this step; an empty string, as criarPersistencia passes, is still
		// written as the database name.
		if(nomeBD != null) {
			configuracoesConexao.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_NOME_BANCO, nomeBD);
		}
		
		// Each call builds a new facade. The caller must end its session and close its data
		// source, as fecharBDEmbutido does.
		return BDEmbutidoFachada.getNovaInstanciaPadrao(configuracoesConexao);
	}

	/**
	 * encerra a sessão do BDEmbutido e fecha o seu data source.
	 * @param bdEmbutido
	 * @throws ExcecaoAcessoPersistencia
	 */
	private void fecharBDEmbutido(BDEmbutidoFachada bdEmbutido) throws ExcecaoAcessoPersistencia {
		try {
			// The session is ended before the data source is closed, so the session is not left
			// holding a closed source.
			bdEmbutido.getGerenteSessao().encerrarSessao();
			bdEmbutido.getSessao().getGerenteDataSource().fechar();
		} catch (ExcecaoBanco e) {
			// Wraps the database exception in the persistence layer's exception type, so callers
			// see only that type.
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * @see br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia#abrirPersistencia(java.lang.String, 
	 *	br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao, java.lang.String, 
	 *	br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia)
	 */
	@Override
	public IPersistencia abrirPersistencia(String nomePersistencia, DescritorEscrituracao descritor, String caminhoQueriesXml, ConfiguracaoConexaoPersistencia configuracaoPersistencia) throws ExcecaoAcessoPersistencia {
		
		// This facade is not closed here. It reaches the persistence only through the factory
		// mapping registered below.
		BDEmbutidoFachada bdEmbutido = instanciaBDEmbutido(nomePersistencia, caminhoQueriesXml, configuracaoPersistencia);

		ParametrosPersistenciaBD parametrosPersistenciaBD = new ParametrosPersistenciaBD();
		parametrosPersistenciaBD.setBdEmbutido(bdEmbutido);

		// Registers this particular instance, so the factory can supply the open facade wherever
		// ParametrosPersistenciaBD is needed while it builds the persistence.
		this.configuracaoFabricaObjetosPersistencia.adicionarMapeamentoInterfaceImplementacao(ParametrosPersistenciaBD.class, parametrosPersistenciaBD);
		
		// A new factory is built for each call from the descriptor and the shared configuration;
		// the injected fabricaObjetos field is not used here.
		FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritor, configuracaoFabricaObjetosPersistencia);
		
		IPersistencia persistencia = fabricaObjetos.getInstancia(IPersistencia.class);
		
		// Takes the mapping out of the shared configuration once the persistence is built, so a
		// later factory does not get this call's facade.
		this.configuracaoFabricaObjetosPersistencia.getMapeamentosInterfaceImplementacao().remove(ParametrosPersistenciaBD.class);
		
		return persistencia;
	}

	@Override
	public IPersistencia abrirPersistencia(String nomePersistencia, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoPersistencia) throws ExcecaoAcessoPersistencia {
		// A null queries path keeps the query file set in the connection settings.
		return abrirPersistencia(nomePersistencia, descritor, null, configuracaoPersistencia);
	}
	
	/**
	 * @see br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia#apagarPersistencia(java.lang.String, 
	 *	br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia)
	 */
	@Override
	public void apagarPersistencia(String nomePersistencia, ConfiguracaoConexaoPersistencia configuracaoPersistencia) throws ExcecaoAcessoPersistencia {
		// The same name is used to point the facade at the database and to tell the embedded
		// manager which database to delete.
		BDEmbutidoFachada bdEmbutido = instanciaBDEmbutido(nomePersistencia, configuracaoPersistencia);
		
		try {
			bdEmbutido.getGerenteBancoEmbutido().apagarBanco(nomePersistencia);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	/**
	 * @see br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia#criarIndices(java.lang.String, br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao, 
	 *	br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia)
	 */
	@Override
	public void criarIndices(String nomePersistencia, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoPersistencia) throws ExcecaoAcessoPersistencia {
		BDEmbutidoFachada bdEmbutido = instanciaBDEmbutido(nomePersistencia, configuracaoPersistencia);
		
		try {
			List<MetadadosBloco> metadadosBlocos = descritor.getListaMetadadosBloco();
	
			for (MetadadosBloco metadadosBloco : metadadosBlocos) {
				List<MetadadosRegistro> metadadosRegistros = metadadosBloco.getMetadadosRegistros();
	
				for (MetadadosRegistro metadadosRegistro : metadadosRegistros) {
					// Each top-level record of each block is indexed, along with all of its
					// descendants.
					criarIndicesRegistroEFilhos(metadadosRegistro, bdEmbutido);
				}
			}
	
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			// Runs on success and on failure. If closing throws, that exception replaces any one
			// already in flight.
			fecharBDEmbutido(bdEmbutido);
		}
	}
	
	/**
	 * @see br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia#criarPersistencia(java.lang.String, 
	 * 		br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao, 
	 * 		br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia, java.lang.String)
	 */
	@Override
	public String criarPersistencia(String nomeBD, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoPersistencia, String caminhoQueriesXml) throws ExcecaoAcessoPersistencia {

		ConfiguracoesConexao configuracoesConexao = (ConfiguracoesConexao) configuracaoPersistencia.getConfiguracao(
				ConfiguracaoConexaoPersistencia.CHAVE_CONFIGURACAO_PERSISTENCIA_BD);
		
		
		BDEmbutidoFachada bdEmbutido = null;
		IPersistencia persistencia = null;
		
		try {
			// A null base path becomes "" so the concatenation below does not read "null...". The
			// path is joined to the name with no separator: "dados/" plus "teste" gives
			// "dados/teste", and a null path gives just "teste".
			String caminhoBD = configuracoesConexao.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_CAMINHO_BANCO) == null ? "" : 
					configuracoesConexao.getConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_CAMINHO_BANCO);
			
			// This first facade gets an empty database name and serves only to create the database
			// file. Its session and data source are closed right after that.
			bdEmbutido = instanciaBDEmbutido("", caminhoQueriesXml, configuracaoPersistencia);
			bdEmbutido.getGerenteBancoEmbutido().criarBanco(caminhoBD + nomeBD);
			bdEmbutido.getGerenteSessao().encerrarSessao();
			
			bdEmbutido.getSessao().getGerenteDataSource().fechar();
			
			// The second facade points at the new database by its full path, and all tables are
			// created through it.
			bdEmbutido = instanciaBDEmbutido(caminhoBD + nomeBD, configuracaoPersistencia);
			
			
			// MetaInf must exist before any record table, because criarTabelaRegistro inserts one
			// MetaInf row for each table it creates.
			criarTabelaMetaInf(bdEmbutido);
			// Resets the instance field for this new database. The field belongs to the manager
			// object, so it is shared by every call made on the same instance.
			idMetaInf = 0L;
			
			criarTabelaInconsitencias(bdEmbutido);

			List<MetadadosBloco> metadadosBlocos = descritor.getListaMetadadosBloco();
			
			for (MetadadosBloco metadadosBloco : metadadosBlocos) {
				List<MetadadosRegistro> metadadosRegistros = metadadosBloco.getMetadadosRegistros();
				
				for (MetadadosRegistro metadadosRegistro : metadadosRegistros) {
					// Tables are created depth-first: each record table comes before the tables of
					// its child records.
					criarTabelaRegistroEFilhos(metadadosRegistro, bdEmbutido, descritor);
				}
			}
			
			
			// Opens the new database through the factory with the same path, which yields a third
			// facade owned by the persistence. The hook below runs while the tables are open.
			persistencia = abrirPersistencia(caminhoBD + nomeBD, descritor, configuracaoPersistencia);
			
			IRegistroDAO registroDAO = persistencia.getRegistroDAO();
			registroDAO.getInterceptadorPersistencia().posCriarPersistencia();

		} catch (ExcecaoBanco e) {
			// Prints the trace and then wraps the exception, so the cause is still reported if the
			// closing code in finally throws and replaces it.
			e.printStackTrace();
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			// Closes the persistence before the schema facade. Any failure here, of any type, is
			// wrapped and replaces an exception already in flight.
			try {
				if (persistencia != null) {
					persistencia.fecharPersistencia();
				}
				
				if(bdEmbutido != null) {
					bdEmbutido.getGerenteSessao().encerrarSessao();
					bdEmbutido.getSessao().getGerenteDataSource().fechar();
				}

			} catch (Exception e) {
				throw new ExcecaoAcessoPersistencia(e);
			}
		}  
		
		// Returns the bare name, without the base path that was prefixed when the file was
		// created.
		return nomeBD;
	}

	/**
	 * @see br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia#criarPersistencia(
	 * 		br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao, 
	 * 		br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia, java.lang.String)
	 */
	@Override
	public String criarPersistencia(DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoPersistencia, String caminhoQueriesXml) throws ExcecaoAcessoPersistencia {
		// The name is "BD" followed by a 14-digit timestamp that is precise to the second. Two
		// calls within the same second produce the same name.
		DateFormat formatoData = new SimpleDateFormat("yyyyMMddHHmmss");
		String nomeBD = "BD" + formatoData.format(new Date());
		return criarPersistencia(nomeBD, descritor, configuracaoPersistencia, caminhoQueriesXml);
	}

	/**
	 * cria os índices para esse registro e depois chama recursivamente esse mesmo método para os registros
	 * filhos existentes.
	 * @param metadadosRegistro
	 * @param bdEmbutido
	 * @throws ExcecaoBanco
	 */
	private void criarIndicesRegistroEFilhos(MetadadosRegistro metadadosRegistro, BDEmbutidoFachada bdEmbutido) throws ExcecaoBanco {
		// Pre-order recursion: a record's indexes are created before those of its children. The
		// depth follows how deeply records are nested in the descriptor.
		criarIndices(metadadosRegistro, bdEmbutido);
	
		for (MetadadosRegistro metadadosRegistroFilho : metadadosRegistro.getMetadadosRegistros()) {
			criarIndicesRegistroEFilhos(metadadosRegistroFilho, bdEmbutido);
		}
	}
	
	/**
	 * cria a tabela para esse registro e depois chama recursivamente esse mesmo método para os registros
	 * filhos existentes.
	 * @param metadadosRegistro
	 * @param bdEmbutido
	 * @param descritor descritor de escrituração.
	 * @throws ExcecaoBanco
	 */
	private void criarTabelaRegistroEFilhos(MetadadosRegistro metadadosRegistro, BDEmbutidoFachada bdEmbutido, DescritorEscrituracao descritor) throws ExcecaoBanco {
		// Pre-order recursion: a parent table is created, with its indexes and MetaInf row, before
		// any child table.
		criarTabelaRegistro(metadadosRegistro, bdEmbutido, descritor);
	
		for (MetadadosRegistro metadadosRegistroFilho : metadadosRegistro.getMetadadosRegistros()) {
			criarTabelaRegistroEFilhos(metadadosRegistroFilho, bdEmbutido, descritor);
		}
	}
 
	/**
	 * Cria os índices da tabela de um registro.
	 * @param metadadosRegistro
	 * @param bdEmbutido
	 * @throws ExcecaoBanco
	 */
	private void criarIndices(MetadadosRegistro metadadosRegistro, BDEmbutidoFachada bdEmbutido) 
			throws ExcecaoBanco {

		ProvedorDeParametrosEstruturais parametros = new ProvedorDeParametrosEstruturais();
		// The table name must match the one built in criarTabelaRegistro: record id "C100" gives
		// table "reg_C100".
		parametros.setNomeTabela(PREFIXO + metadadosRegistro.getId());

		List<ParametrosIndice> indices = new ArrayList<ParametrosIndice>();
		ParametrosIndice indice = new ParametrosIndice();
		String[] chave = metadadosRegistro.getChave(); 
		List<String> colunas = new ArrayList<String>();
		
		//adiciona por padrao indice para a consulta das filhas
		colunas.add("ID_PAI");
		indice = new ParametrosIndice();
		
		// The index named ID_PAI always starts with ID_PAI, followed by any key fields. With key
		// {"COD","DATA"} it covers [ID_PAI, COD, DATA]; with no key it covers only [ID_PAI].
		if (chave != null) {
			// cria index também para a coluna de chave para poder localizar o valor de chave na consulta 
			// da regra de duplicidades
			for (String campoChave : chave) {
				colunas.add(campoChave);
			}
		}
		
		indice.setNomeDoIndice("ID_PAI");
		indice.setColunasDoIndice(colunas);
		indices.add(indice);
		
		MetadadosPersistencia metadadosPersistencia = metadadosRegistro.getMetadadosPersistencia();

		// Each row of the persistence metadata's String[][] becomes one extra index without a
		// name. For example {{"A"},{"B","C"}} gives two indexes, on [A] and on [B, C].
		if (metadadosPersistencia != null) {
			String[][] metadadosIndices = metadadosPersistencia.getIndices();
			
			if (metadadosIndices != null) {
				for (String[] metadadosIndice : metadadosIndices) {
					indice = new ParametrosIndice();
					indice.setColunasDoIndice(Arrays.asList(metadadosIndice));
					indices.add(indice);
				}
			}
		}
		
		// A second index, on the key fields alone, named CHAVE_DUPLICIDADE. With key
		// {"COD","DATA"} it covers [COD, DATA].
		if (chave != null) {
			// cria index também para as colunas de chave para poder otimizar a consulta da regra de duplicidades
			indice = new ParametrosIndice();
			indice.setNomeDoIndice("CHAVE_DUPLICIDADE");
			indice.setColunasDoIndice(Arrays.asList(chave));
			indices.add(indice);
		}

		parametros.setParametrosIndices(indices);
		// All indexes for the table, between one and the number of extra rows plus two, are sent
		// in a single structural command.
		bdEmbutido.executarComandoEstrutural(EnumTiposDeComandosEstruturais.CRIAR_INDICE, parametros);
	}

	
	/**
	 * Cria a tabela para um determinado registro a partir de seus metadados.
	 * @param metadadosRegistro
	 * @param bdEmbutido
	 * @param descritor descritor da escrituração.
	 * @throws ExcecaoBanco
	 */
	private void criarTabelaRegistro(MetadadosRegistro metadadosRegistro, BDEmbutidoFachada bdEmbutido, DescritorEscrituracao descritor) 
			throws ExcecaoBanco {
		
		try {
			List<MetadadosCampo> metadadosCampos = metadadosRegistro.getMetadadosCampos();
			
			ProvedorDeParametrosEstruturais parametros = new ProvedorDeParametrosEstruturais();
			
			parametros.setNomeTabela(PREFIXO + metadadosRegistro.getId());
			
			List<ParametrosColuna> colunas = new ArrayList<ParametrosColuna>();
			
			// The four meta columns come first, so every record table begins with ID, ID_PAI,
			// LINHA and HASH, followed by the field columns in descriptor order.
			criarMetacolunas(colunas);
			
			for (MetadadosCampo metadadosCampo : metadadosCampos) {
				colunas.add(criarColuna(metadadosCampo));
			}
			
			parametros.setParametrosColunas(colunas);
			
			ParametrosChavePrimaria chave = new ParametrosChavePrimaria();
			// The primary key is ID alone. The ID meta column is not marked auto-increment, so
			// whoever inserts rows must supply its value.
			chave.setColunasDaChavePrimaria(Arrays.asList("ID"));
			parametros.setParametrosChavePrimaria(chave);
			
			MetadadosPersistencia metadadosPersistencia = metadadosRegistro.getMetadadosPersistencia();

			// Each entry of the descriptor's "outros" map is passed unchanged to the table command
			// as a named attribute.
			if(metadadosPersistencia != null && metadadosPersistencia.getOutros() != null) {
				Map<String, String[]> outrosAtributos = metadadosPersistencia.getOutros();
				
				for(String identificadorAtributo : outrosAtributos.keySet()) {
					parametros.adicionarAtributo(identificadorAtributo, outrosAtributos.get(identificadorAtributo));
				}
			}
			
			bdEmbutido.executarComandoEstrutural(EnumTiposDeComandosEstruturais.CRIAR_TABELA, parametros);
			
			// Indexes are created right after the table, so any table made by this method, whether
			// during creation or alteration, gets the same indexes.
			criarIndices(metadadosRegistro, bdEmbutido);
			
			// Each new table starts with size 0. The hash is computed only after the name and size
			// are filled in, and the same three values are written to the row.
			MetaInf metaInf = new MetaInf();
			metaInf.setNomeTabela(parametros.getNomeTabela());
			metaInf.setTamanhoTabela(0L);
			metaInf.setHash(metaInf.obterHashCalculado());
	
			ProvedorDeParametros parametrosMetaInf = new ProvedorDeParametros();
			List<ParametroColunaValorTipo> colunasMetaInf = new ArrayList<ParametroColunaValorTipo>();
			// ID_ESCT is left out of the insert because it is the auto-increment key of MetaInf.
			parametrosMetaInf.setTabela("MetaInf");
			ParametroColunaValorTipo colunaMetaInf = new ParametroColunaValorTipo("NOME_TABELA", 
					metaInf.getNomeTabela(), EnumTiposDeCampo.VARCHAR);
			colunasMetaInf.add(colunaMetaInf);
			colunaMetaInf = new ParametroColunaValorTipo("TAMANHO_TABELA", 
					metaInf.getTamanhoTabela(), EnumTiposDeCampo.BIGINT);
			colunasMetaInf.add(colunaMetaInf);
			colunaMetaInf = new ParametroColunaValorTipo("HASH", metaInf.getHash(), EnumTiposDeCampo.BIGINT);
			colunasMetaInf.add(colunaMetaInf);
			parametrosMetaInf.setCampos(colunasMetaInf);
			
			bdEmbutido.executarComando(EnumTiposDeComandosCrud.INSERT, parametrosMetaInf, false, false);
	
		} catch (ExcecaoBanco e) {
			// Logs the failure on the root logger together with the record id, then rethrows the
			// same exception so the caller's handler still sees it.
			LogManager.getLogManager().getLogger("").log(Level.SEVERE, "Não foi possível criar a tabela do registro " + 
						metadadosRegistro.getId(), e);
			throw e;
		}
	}
	
	
	/**
	 * cria a tabela de metainf.
	 * @param bdEmbutido
	 * @throws ExcecaoBanco
	 */
	private void criarTabelaMetaInf(BDEmbutidoFachada bdEmbutido) throws ExcecaoBanco{
		ProvedorDeParametrosEstruturais parametros = getParametrosCriarTabelaMetaInf();
		bdEmbutido.executarComandoEstrutural(EnumTiposDeComandosEstruturais.CRIAR_TABELA, parametros);
	}

	/**
	 * retorna os parâmetros para a criação da tabela de metainf.
	 * @return parâmetros estruturais da tabela de metainf.
	 */
	protected ProvedorDeParametrosEstruturais getParametrosCriarTabelaMetaInf(){

		// Protected, so a subclass can change the MetaInf layout. The insert in
		// criarTabelaRegistro still writes NOME_TABELA, TAMANHO_TABELA and HASH, so those columns
		// must remain.
		ProvedorDeParametrosEstruturais parametros = new ProvedorDeParametrosEstruturais();
		parametros.setNomeTabela("MetaInf");
		
		List<ParametrosColuna> colunas = new ArrayList<ParametrosColuna>();
		
		List<String> colunasIndice = new ArrayList<String>();
		List<String> chaves = new ArrayList<String>();
		
		ParametrosColuna coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID_ESCT");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setNotNull(true);
		// ID_ESCT is an auto-increment primary key, which is why the MetaInf insert never supplies
		// it.
		coluna.setAutoIncrement(true);
		colunas.add(coluna);
		chaves.add(coluna.getNomeColuna());
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("HASH");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setNotNull(true);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("NOME_TABELA");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		coluna.setTamanho(255L);
		coluna.setNotNull(true);
		colunas.add(coluna);
		// NOME_TABELA is the only column of the single index on this table, which has no name of
		// its own.
		colunasIndice.add(coluna.getNomeColuna());
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("TAMANHO_TABELA");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setTamanho(15L);
		coluna.setNotNull(true);
		colunas.add(coluna);
		
		parametros.setParametrosChavePrimaria(new ParametrosChavePrimaria());
		parametros.getParametrosChavePrimaria().setColunasDaChavePrimaria(chaves);
		
		parametros.setParametrosIndices(new ArrayList<ParametrosIndice>());
		ParametrosIndice indice = new ParametrosIndice();
		indice.setColunasDoIndice(colunasIndice);
		
		parametros.getParametrosIndices().add(indice);
		
		parametros.setParametrosColunas(colunas);
		
		return parametros;
	}
	
	
	/**
	 * Cria a tabela de inconsistência.
	 * @param bdEmbutido
	 * @throws ExcecaoBanco
	 */
	private void criarTabelaInconsitencias(BDEmbutidoFachada bdEmbutido) throws ExcecaoBanco {

		// The inconsistency table has an auto-increment ID key and no further indexes. Only ID,
		// TIPO and ID_MESSAGEM are marked not null; every other column may be empty.
		ProvedorDeParametrosEstruturais parametros = new ProvedorDeParametrosEstruturais();
		parametros.setNomeTabela("Inconsistencia");

		List<String> chaves = new ArrayList<String>();
		
		List<ParametrosColuna> colunas = new ArrayList<ParametrosColuna>();
		ParametrosColuna coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID");
		coluna.setAutoIncrement(true);
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setNotNull(true);
		colunas.add(coluna);
		chaves.add(coluna.getNomeColuna());

		coluna = new ParametrosColuna();
		coluna.setNomeColuna("TIPO");
		coluna.setTipoDoCampo(EnumTiposDeCampo.CHAR);
		coluna.setTamanho(1L);
		coluna.setNotNull(true);
		colunas.add(coluna);

		coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID_MENSAGEM");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		coluna.setTamanho(1024L);
		coluna.setNotNull(true);
		colunas.add(coluna);

		coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID_CAMPO");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		coluna.setTamanho(50L);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("VALOR_CAMPO");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		coluna.setTamanho(1024L);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("VALOR_ESPERADO_CAMPO");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		// The width comes from the public constant, so code that fills this column can truncate
		// values to the same limit.
		coluna.setTamanho(TAMANHO_VALOR_CAMPO);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("NOME_REGISTRO");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		coluna.setTamanho(10L);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("CONTEUDO_LINHA");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		// The width comes from the public constant, so code that fills this column can truncate
		// values to the same limit.
		coluna.setTamanho(TAMANHO_CONTEUDO_LINHA);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("NUMERO_LINHA");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID_REGISTRO_BD");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID_REGISTRO_PAI_BD");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("PARAMETROS_MENSAGEM");
		coluna.setTipoDoCampo(EnumTiposDeCampo.VARCHAR);
		coluna.setTamanho(500L);
		colunas.add(coluna);
		
		parametros.setParametrosChavePrimaria(new ParametrosChavePrimaria());
		parametros.getParametrosChavePrimaria().setColunasDaChavePrimaria(chaves);
		
		parametros.setParametrosColunas(colunas);

		
		bdEmbutido.executarComandoEstrutural(EnumTiposDeComandosEstruturais.CRIAR_TABELA, parametros);
	}

	/**
	 * Cria as metacolunas de cada registro.
	 * @param colunas
	 */
	private void criarMetacolunas(List<ParametrosColuna> colunas) {
		// Appends four BIGINT not-null columns in a fixed order. ID is the primary key and ID_PAI
		// is the first column of the default index that criarIndices builds.
		ParametrosColuna coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setNotNull(true);
		colunas.add(coluna);

		coluna = new ParametrosColuna();
		coluna.setNomeColuna("ID_PAI");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setNotNull(true);
		colunas.add(coluna);	

		coluna = new ParametrosColuna();
		coluna.setNomeColuna("LINHA");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setNotNull(true);
		colunas.add(coluna);
		
		coluna = new ParametrosColuna();
		coluna.setNomeColuna("HASH");
		coluna.setTipoDoCampo(EnumTiposDeCampo.BIGINT);
		coluna.setNotNull(true);
		colunas.add(coluna);
	}
	
	/**
	 * cria uma coluna do BDEmbutido a partir dos metadados de um campo.
	 * @param metadadosCampo
	 * @return coluna
	 */
	private ParametrosColuna criarColuna(MetadadosCampo metadadosCampo) {
		ParametrosColuna coluna = new ParametrosColuna();
		coluna.setNomeColuna(metadadosCampo.getId());
		// The column type is taken from ConversorEnum for the field, the same conversion
		// alterarPersistencia uses when it compares existing columns.
		coluna.setTipoDoCampo(ConversorEnum.getTipoCampoBDEmbutido(metadadosCampo));
		
		int tamanho = metadadosCampo.getTamanho();
		
		// For signed or unsigned numeric fields, the decimal places are added to the width. A
		// field of size 10 with 2 decimals becomes a column of width 12 and scale 2.
		if((metadadosCampo.getTipo() == EnumTipoCampo.NUMERICO || metadadosCampo.getTipo() == EnumTipoCampo.NUMERICO_COM_SINAL)
				&& metadadosCampo.getCasasDecimais() > 0) {
			
			tamanho += metadadosCampo.getCasasDecimais(); 
		}
		
		// Fields with an external definition get width 50 whatever their declared size, overriding
		// the decimal adjustment above.
		if(metadadosCampo.isTipoDefinicaoExterna()) {
			tamanho = 50;
		}
		
		coluna.setTamanho(tamanho);
		
		
		
		// The scale is set for every field type, not only numeric ones. alterarPersistencia
		// compares this value with the column's stored scale.
		coluna.setEscala(metadadosCampo.getCasasDecimais());
		
		return coluna;
	}

	@Override
	public void alterarPersistencia(String nomePersistencia, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoPersistencia) throws ExcecaoAcessoPersistencia {

		// Only adds to the schema: tables with no matching record, and columns with no matching
		// field, are left as they are.
		BDEmbutidoFachada bdEmbutido = instanciaBDEmbutido(nomePersistencia, configuracaoPersistencia);
		try {
			List<String> tabelas = bdEmbutido.getGerenteBancoEmbutido().getTabelas();
			List<String> registros = descritor.getListaIdRegistros();
			
			for (String registro : registros) {
				boolean existe = false;
				
				for(String tabela : tabelas) {
					// Table names are compared without regard to case against "reg_" plus the
					// record id, because the database may report names in a different case.
					if(tabela.equalsIgnoreCase(PREFIXO + registro)) {
						existe = true;
						
						List<ParametrosColuna> parametrosColunas = bdEmbutido.getGerenteBancoEmbutido().getColunas(tabela);
						MetadadosRegistro metadadosRegistro = descritor.getMetadadosRegistro(registro);
						List<MetadadosCampo> metadadosCampos = metadadosRegistro.getMetadadosCampos();
						
						for(MetadadosCampo metadadosCampo : metadadosCampos) {
							boolean existeAColuna = false;
							for(ParametrosColuna coluna : parametrosColunas) {
								// Field ids are matched to the database's column names without
								// regard to case.
								if(metadadosCampo.getId().equalsIgnoreCase(coluna.getNomeColuna())) {
									
									// A DATA field already stored as DATE is left unchanged,
									// whatever width, scale or type the comparison below would
									// report.
									if(!(metadadosCampo.getTipo() == EnumTipoCampo.DATA 
											&& coluna.getTipoDoCampo() == EnumTiposDeCampo.DATE)) {
										
										// The expected width is computed by criarColuna, as at
										// creation. A field of size 10 with 2 decimals expects 12,
										// so a stored column of width 10 is altered.
										if(criarColuna(metadadosCampo).getTamanho() != coluna.getTamanho() || 
												metadadosCampo.getCasasDecimais() != coluna.getEscala() ||
												coluna.getTipoDoCampo() != ConversorEnum.getTipoCampoBDEmbutido(metadadosCampo)) {
	
											ProvedorDeParametrosEstruturais provedorParametros = new ProvedorDeParametrosEstruturais();
											ParametrosColuna colunaAlterar = new ParametrosColuna();
											colunaAlterar.setTamanho(criarColuna(metadadosCampo).getTamanho());
											colunaAlterar.setEscala(metadadosCampo.getCasasDecimais());
											colunaAlterar.setTipoDoCampo(ConversorEnum.getTipoCampoBDEmbutido(metadadosCampo));
											// Keeps the column name as the database reports it, so
											// the ALTER targets the existing column even when its
											// case differs from the field id.
											colunaAlterar.setNomeColuna(coluna.getNomeColuna());
											
											provedorParametros.setParametrosColunas(Collections.singletonList(colunaAlterar));
											provedorParametros.setNomeTabela(tabela);
											
											// Sent through the SQL executor rather than through
											// the facade's own executarComandoEstrutural used
											// elsewhere in this class.
											bdEmbutido.getExecutorSql().executarComandoEstrutural(
													EnumTiposDeComandosEstruturais.ALTERAR_COLUNAS, provedorParametros);
										}
									}
									
									existeAColuna = true;
									break;
								}
							}
							
							// A field with no matching column is added with the same definition
							// criarColuna gives at creation.
							if(!existeAColuna) {
								ProvedorDeParametrosEstruturais provedorParametros = new ProvedorDeParametrosEstruturais();
								provedorParametros.setParametrosColunas(Collections.singletonList(criarColuna(metadadosCampo)));
								
								provedorParametros.setNomeTabela(tabela);
								
								bdEmbutido.getExecutorSql().executarComandoEstrutural(
										EnumTiposDeComandosEstruturais.INCLUIR_COLUNAS, provedorParametros);
							}
						}
							
						// Stops scanning the tables once the record's table is found; each record
						// is expected to match at most one table.
						break;
					}
				}	
				
				// A record with no table gets one through criarTabelaRegistro, along with its
				// indexes and a MetaInf row, just as during creation.
				if(!existe) { // se não existir a tabela no BD, criar!
					MetadadosRegistro metadadosRegistro = descritor.getMetadadosRegistro(registro);
					criarTabelaRegistro(metadadosRegistro, bdEmbutido, descritor);
				}
			}
			
		} catch(ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		} finally {
			// The facade is closed whether or not the alteration succeeded. A failure while
			// closing replaces any exception already thrown.
			fecharBDEmbutido(bdEmbutido);
		}
	}
}
