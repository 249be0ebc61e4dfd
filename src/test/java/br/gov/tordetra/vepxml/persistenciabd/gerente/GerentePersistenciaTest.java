/*
 * Tests the persistence manager that the facade returns, covering creating, opening, closing,
 * deleting and altering a database on the MySQL server. criarDescritor adds InterceptadorTeste and
 * a COMMENT table option for C170. Every persistence opened from that descriptor therefore uses
 * the test interceptor, and its C170 table carries that comment. consultar reads
 * information_schema through executarComandoSql so tests can compare the real tables, indexes and
 * column types with the descriptor. Tests that create or change databases delete or check them in
 * the same test.
 */
package br.gov.tordetra.vepxml.persistenciabd.gerente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.metadados.ConfiguracoesPersistenciaInterceptador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosPersistencia;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoInstanciaInterceptador;
import br.gov.tordetra.vepxml.persistencia.fachada.FachadaVepModuloPersistencia;
import br.gov.tordetra.vepxml.persistencia.querydinamica.ParametroCampoValor;
import br.gov.tordetra.vepxml.persistenciabd.PersistenciaBD;
import br.gov.tordetra.vepxml.persistenciabd.dao.registro.RegistroDAO;
import br.gov.tordetra.vepxml.persistenciabd.gerente.mysql.GerentePersistenciaMysql;
import br.gov.tordetra.vepxml.persistenciabd.interceptador.InterceptadorPersistenciaVazio;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gerente de persistência obtido pela fachada: criar, abrir e fechar, apagar e evoluir uma persistência.
 */
public class GerentePersistenciaTest extends TesteBase {

	/**
	 * Interceptador nomeado no descritor: conta as chamadas de posCriarPersistencia.
	 */
	public static class InterceptadorTeste extends InterceptadorPersistenciaVazio {
		/**
		 * Static counter, reset just before the creation it counts.
		 */
		static int criacoes;

		@Override
		public void posCriarPersistencia() {
			criacoes++;
		}
	}

	/**
	 * Descritor da base com o interceptador de teste e um atributo extra (comentário) na tabela de C170.
	 */
	@Override
	protected DescritorEscrituracao criarDescritor() {
		DescritorEscrituracao descritorEscrituracao = super.criarDescritor();
		descritorEscrituracao.getConfigurador().getConfiguracoesPersistencia()
				.setConfiguracoesInterceptador(new ConfiguracoesPersistenciaInterceptador(InterceptadorTeste.class.getName()));
		MetadadosPersistencia persistenciaC170 = new MetadadosPersistencia();
		// The value is quoted, and the comment read back is itens without quotes, so the value is
		// used as an SQL literal.
		persistenciaC170.getOutros().put("COMMENT", new String[] { "'itens'" });
		descritorEscrituracao.getMetadadosRegistro("C170").setMetadadosPersistencia(persistenciaC170);
		return descritorEscrituracao;
	}

	/** A fachada dá o gerente MySQL, e as persistências que ele abre usam o interceptador do descritor. */
	@Test
	public void gerenteDaFachadaUsaInterceptadorDoDescritor() throws Exception {
		assertInstanceOf(GerentePersistenciaMysql.class, gerente);
		assertInstanceOf(InterceptadorTeste.class, persistencia.getRegistroDAO().getInterceptadorPersistencia());
	}

	/** Sem interceptador no descritor vale o vazio; uma classe que não existe é recusada. */
	@Test
	public void interceptadorAusenteOuInexistente() throws Exception {
		// super.criarDescritor skips this class's override, so no interceptor is named. The same
		// database is opened a second time and closed before the next step.
		IPersistencia semInterceptador = FachadaVepModuloPersistencia.getGerentePersistencia(super.criarDescritor())
				.abrirPersistencia(nomeBanco, descritor, configuracaoConexao());
		assertEquals(InterceptadorPersistenciaVazio.class, semInterceptador.getRegistroDAO().getInterceptadorPersistencia().getClass());
		semInterceptador.fecharPersistencia();

		DescritorEscrituracao inexistente = super.criarDescritor();
		inexistente.getConfigurador().getConfiguracoesPersistencia()
				.setConfiguracoesInterceptador(new ConfiguracoesPersistenciaInterceptador("br.gov.tordetra.Inexistente"));
		// A class name that cannot be loaded fails when the manager is obtained, before any
		// persistence is opened.
		assertThrows(ExcecaoInstanciaInterceptador.class, () -> FachadaVepModuloPersistencia.getGerentePersistencia(inexistente));
	}

	/** A persistência com nome (da base) e a sem nome (BD + data e hora) têm todas as tabelas, índices e MetaInf. */
	@Test
	public void criarPersistenciaComESemNome() throws Exception {
		Set<String> tabelasRegistros = new TreeSet<>();
		// Expected tables: "reg_" plus each record id, plus MetaInf and Inconsistencia.
		for (String id : descritor.getListaIdRegistros()) {
			tabelasRegistros.add("reg_" + id);
		}
		Set<String> tabelas = new TreeSet<>(tabelasRegistros);
		tabelas.add("MetaInf");
		tabelas.add("Inconsistencia");
		String tabelasDoBanco = "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()";

		assertEquals(tabelas, consultar(persistencia, tabelasDoBanco));
		// HAVING COUNT(*) = 1 requires exactly one MetaInf row per record table and no row for any
		// other table.
		assertEquals(tabelasRegistros, consultar(persistencia, "SELECT NOME_TABELA FROM MetaInf GROUP BY NOME_TABELA HAVING COUNT(*) = 1"));
		// GROUP_CONCAT ordered by SEQ_IN_INDEX keeps column order, so ID_PAI(ID_PAI,COD) checks a
		// composite index in that order.
		assertEquals(Set.of("reg_C100 PRIMARY(ID)", "reg_C100 ID_PAI(ID_PAI,COD)", "reg_C100 IDX_VL_DOC(VL_DOC)",
				"reg_C100 CHAVE_DUPLICIDADE(COD)", "reg_C175 PRIMARY(ID)", "reg_C175 ID_PAI(ID_PAI)"),
				consultar(persistencia, "SELECT CONCAT(TABLE_NAME, ' ', INDEX_NAME, '(', GROUP_CONCAT(COLUMN_NAME ORDER BY SEQ_IN_INDEX), ')') "
						+ "FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME IN ('reg_C100', 'reg_C175') "
						+ "GROUP BY TABLE_NAME, INDEX_NAME"));
		assertEquals(Set.of("itens"), consultar(persistencia,
				"SELECT TABLE_COMMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'reg_C170'"));

		InterceptadorTeste.criacoes = 0;
		String semNome = null;
		try {
			semNome = gerente.criarPersistencia(descritor, configuracaoConexao(), null);
			// The generated name is "BD" followed by 14 digits.
			assertTrue(semNome.matches("BD\\d{14}"), semNome);
			// Creating one database calls posCriarPersistencia exactly once.
			assertEquals(1, InterceptadorTeste.criacoes);
			IPersistencia outra = gerente.abrirPersistencia(semNome, descritor, configuracaoConexao());
			assertEquals(tabelas, consultar(outra, tabelasDoBanco));
			outra.fecharPersistencia();
		} finally {
			if (semNome != null) {
				gerente.apagarPersistencia(semNome, configuracaoConexao());
			}
		}
	}

	/** Abre com arquivo de queries: PersistenciaBD → RegistroDAO com as queries; fechar encerra a sessão. */
	@Test
	public void abrirComQueriesEFechar(@TempDir Path pasta) throws Exception {
		// One named query with a :cod placeholder, written to a temporary folder.
		Path queries = Files.writeString(pasta.resolve("queries.xml"),
				"<queries><query id=\"porCod\">SELECT * FROM reg_C100 WHERE COD = :cod</query></queries>");
		IPersistencia aberta = gerente.abrirPersistencia(nomeBanco, descritor, queries.toString(), configuracaoConexao());
		IRegistroDAO dao = aberta.getRegistroDAO();
		assertInstanceOf(PersistenciaBD.class, aberta);
		assertInstanceOf(RegistroDAO.class, dao);
		assertEquals("SELECT * FROM reg_C100 WHERE COD = 'A1'", dao.getSql("porCod", List.of(new ParametroCampoValor("cod", "A1"))));

		dao.abrirTransacao();
		// Closing the persistence with a transaction still open must leave the DAO without an open
		// transaction.
		aberta.fecharPersistencia();
		assertFalse(dao.isTransacaoAberta());
	}

	/** Apagar a persistência remove o banco do servidor. */
	@Test
	public void apagarPersistenciaRemoveOBanco() throws Exception {
		gerente.apagarPersistencia(nomeBanco, configuracaoConexao());
		// Connects to the server without choosing a database, using the same system properties
		// with these defaults, and scans every catalog name.
		try (Connection conexao = DriverManager.getConnection(System.getProperty("vep.bd.url", "jdbc:mysql://localhost:3306/"),
				System.getProperty("vep.bd.usuario", "root"), System.getProperty("vep.bd.senha", ""));
				ResultSet banco = conexao.getMetaData().getCatalogs()) {
			while (banco.next()) {
				assertFalse(nomeBanco.equals(banco.getString(1)));
			}
		}
	}

	/**
	 * Recria um índice apagado; altera para um descritor com registro novo (C180), DESCR maior, campo novo (OBS) e mais
	 * casas decimais em VL_ITEM, sem mudar as demais colunas e sem corromper os registros já gravados; acrescenta uma
	 * coluna pela persistência.
	 */
	@Test
	public void evoluirPersistencia() throws Exception {
		// Rows are inserted before the alteration so the final checks can prove existing data and
		// hashes survive it.
		Registro item = inserir("C170", 0, "1", "ITEM");
		Registro valorItem = inserir("C175", item.getId(), "3,50");
		// criarIndices must recreate an index that was dropped outside the DAO.
		persistencia.executarComandoSql("DROP INDEX IDX_VL_DOC ON reg_C100");
		gerente.criarIndices(nomeBanco, descritor, configuracaoConexao());

		// Built through this class's override, so the altered descriptor keeps the interceptor and
		// the C170 comment.
		DescritorEscrituracao alterado = criarDescritor();
		MetadadosRegistro c170 = alterado.getMetadadosRegistro("C170");
		c170.getMetadadosCampos().set(2, campo("DESCR", EnumTipoCampo.CARACTER, 200, 0));
		c170.adicionarMetadadosRegistro(registro("C180", campo("COD_ITEM", EnumTipoCampo.CARACTER, 60, 0)));
		MetadadosRegistro c175Alterado = alterado.getMetadadosRegistro("C175");
		// VL_ITEM goes to 4 decimals, and the value 3,50 must read back as "3,5000" without a hash
		// failure.
		c175Alterado.getMetadadosCampos().set(1, campo("VL_ITEM", EnumTipoCampo.NUMERICO, 15, 4));
		c175Alterado.adicionarMetadadosCampo(campo("OBS", EnumTipoCampo.CARACTER, 30, 0));
		gerente.alterarPersistencia(nomeBanco, alterado, configuracaoConexao());
		// Adds a column through the open persistence rather than through the manager.
		persistencia.adicionarCampoEmRegistro(campo("COD_PART", EnumTipoCampo.CARACTER, 60, 0), "C100");

		assertEquals(Set.of("reg_C100 IDX_VL_DOC"), consultar(persistencia, "SELECT CONCAT(TABLE_NAME, ' ', INDEX_NAME) "
				+ "FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND INDEX_NAME = 'IDX_VL_DOC'"));
		// VL_DOC keeps decimal(17,2), and each new or widened CARACTER field of size n becomes
		// varchar(n).
		assertEquals(Set.of("reg_C100 VL_DOC decimal(17,2)", "reg_C100 COD_PART varchar(60)", "reg_C170 DESCR varchar(200)",
				"reg_C175 OBS varchar(30)", "reg_C180 COD_ITEM varchar(60)"),
				consultar(persistencia, "SELECT CONCAT(TABLE_NAME, ' ', COLUMN_NAME, ' ', COLUMN_TYPE) FROM information_schema.COLUMNS "
						+ "WHERE TABLE_SCHEMA = DATABASE() AND COLUMN_NAME IN ('VL_DOC', 'COD_PART', 'DESCR', 'OBS', 'COD_ITEM')"));
		// The new C180 table is registered in MetaInf.
		assertEquals(Set.of("reg_C180"), consultar(persistencia, "SELECT NOME_TABELA FROM MetaInf WHERE NOME_TABELA = 'reg_C180'"));

		IRegistroDAO dao = persistencia.getRegistroDAO();
		assertEquals("ITEM", dao.selecionarRegistro(c170, item.getId()).getCampo("DESCR").getValor());
		assertEquals("3,5000", dao.selecionarRegistro(c175Alterado, valorItem.getId()).getCampo("VL_ITEM").getValor());
		// Changes the value without updating HASH, so the next read must be rejected as corrupted.
		persistencia.executarComandoSql("UPDATE reg_C175 SET VL_ITEM = 3.51");
		assertThrows(ExcecaoRegistroCorrompido.class, () -> dao.selecionarRegistro(c175Alterado, valorItem.getId()));
	}

	/**
	 * @return a primeira coluna das linhas da consulta, ordenadas.
	 */
	private static Set<String> consultar(IPersistencia persistencia, String sql) throws Exception {
		// A TreeSet sorts the values and collapses duplicates, so tests compare sets, not row
		// counts.
		Set<String> linhas = new TreeSet<>();
		ResultSet resultado = persistencia.executarComandoSql(sql);
		try {
			while (resultado.next()) {
				linhas.add(resultado.getString(1));
			}
		} finally {
			// Closes the connection behind the result set in finally, so failed reads do not hold
			// connections.
			resultado.getStatement().getConnection().close();
		}
		return linhas;
	}
}
