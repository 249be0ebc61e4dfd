/*
 * Tests the write side of the record DAO and checks that the row count kept in MetaInf follows
 * every change. criarDescritor installs InterceptadorContador, so every persistence opened from
 * that descriptor counts preInserir calls in a static field. tamanhoMetaInf reads TAMANHO_TABELA
 * for one table so tests can compare it with real counts. The checks run after insert, remove,
 * removerTodos, rollback and commit, bulk load and import. The import test also builds and deletes
 * a second database.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.metadados.ConfiguracoesPersistenciaInterceptador;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;
import br.gov.tordetra.vepxml.persistenciabd.interceptador.InterceptadorPersistenciaVazio;
import br.gov.tordetra.vepxml.persistenciabd.util.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Escrita de registros pelo IRegistroDAO, inserção em lote e importação.
 */
public class RegistroDAOTest extends TesteBase {

	/** Interceptador que conta as inserções que lhe chegam. */
	public static class InterceptadorContador extends InterceptadorPersistenciaVazio {
		/**
		 * Static, so the count is shared by all instances and across tests;
		 * cadastroContribuintesDispensaInterceptador resets it before counting.
		 */
		static int insercoes;

		@Override
		public void preInserir(Registro registro) {
			insercoes++;
		}
	}

	@Override
	protected DescritorEscrituracao criarDescritor() {
		// Starts from the base descriptor and adds only the interceptor, named by its class name.
		DescritorEscrituracao descritorContador = super.criarDescritor();
		descritorContador.getConfigurador().getConfiguracoesPersistencia().setConfiguracoesInterceptador(
				new ConfiguracoesPersistenciaInterceptador(InterceptadorContador.class.getName()));
		return descritorContador;
	}

	private IRegistroDAO dao() {
		return persistencia.getRegistroDAO();
	}

	/** @return o tamanho que a MetaInf guarda para a tabela do registro. */
	private long tamanhoMetaInf(String id) throws Exception {
		// Builds the table name as "reg_" plus the record id and reads the first column of the
		// first row.
		ResultSet rs = persistencia.executarComandoSql("SELECT TAMANHO_TABELA FROM MetaInf WHERE NOME_TABELA='reg_" + id + "'");
		rs.next();
		long tamanho = rs.getLong(1);
		// Closes the result set together with its connection, so repeated calls do not hold
		// connections.
		Util.fecharResultSetEConexao(rs);
		return tamanho;
	}

	private static List<FiltroCampoValorComparador> filtro(String campo, String valor, EnumComparadores comparador) {
		return List.of(new FiltroCampoValorComparador(campo, valor, comparador));
	}

	/** Inserir dá ids, pai e hash e conta na MetaInf; atualizar, atualizarCampo e remover (com os filhos) valem. */
	@Test
	public void inserirAtualizarERemover() throws Exception {
		// Ids count from 1 in each table. The C170 row gets 1 in its own table, and the C175 row
		// gets 1 with parent 1.
		Registro a = inserir("C100", 0, "A", "10,50", "01022024");
		Registro b = inserir("C100", 0, "B", "20,00", "");
		Registro item = inserir("C170", 0, "1", "ITEM");
		inserir("C175", item.getId(), "3,00");
		assertEquals(List.of(1L, 2L, 1L, 1L), List.of(a.getId(), b.getId(), item.getId(), item.getIdPai()));
		assertEquals(2, tamanhoMetaInf("C100"));
		Registro lido = dao().selecionarRegistro(a.getMetadadosRegistro(), a.getId());
		// The hash read back equals the one set on insert, so reading checks a stored hash and
		// does not replace it.
		assertEquals(a.getHash(), lido.getHash());
		assertEquals("10,50", lido.getCampo("VL_DOC").getValor());

		b.getCampo("VL_DOC").setValor("7,25");
		dao().atualizar(b);
		// Both changes must persist: atualizarCampo on COD does not undo the earlier VL_DOC
		// update.
		dao().atualizarCampo(b, "COD", "B2");
		lido = dao().selecionarRegistro(b.getMetadadosRegistro(), b.getId());
		assertEquals(List.of("B2", "7,25"), List.of(lido.getCampo("COD").getValor(), lido.getCampo("VL_DOC").getValor()));

		dao().remover(a);
		assertNull(dao().selecionarRegistro(a.getMetadadosRegistro(), a.getId()));
		assertEquals(0, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C170")));
		assertEquals(0, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C175")));
		// MetaInf must match the counts after removal: one C100 left and no C170 or C175.
		assertEquals(List.of(1L, 0L, 0L), List.of(tamanhoMetaInf("C100"), tamanhoMetaInf("C170"), tamanhoMetaInf("C175")));
		assertNotNull(new MetaInf().obterHashCalculado()); // sem tamanho, o hash ainda se calcula
	}

	/** removerTodos, com filtro e sem ele, acerta o tamanho na MetaInf. */
	@Test
	public void removerTodosAcertaMetaInf() throws Exception {
		inserir("C100", 0, "A", "10,00", "");
		inserir("C100", 0, "B", "20,00", "");
		inserir("C100", 0, "C", "30,00", "");
		// MAIORIGUAL 20,00 removes B and C and keeps A, so both the count and MetaInf drop to 1.
		dao().removerTodos(descritor.getMetadadosRegistro("C100"), filtro("VL_DOC", "20,00", EnumComparadores.MAIORIGUAL));
		assertEquals(1, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C100")));
		assertEquals(1, tamanhoMetaInf("C100"));
		dao().removerTodos(descritor.getMetadadosRegistro("C100"));
		assertEquals(0, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C100")));
		assertEquals(0, tamanhoMetaInf("C100"));
	}

	/** Numa transação explícita, o rollback desfaz a inserção e a MetaInf; o commit as mantém. */
	@Test
	public void transacaoExplicitaConfirmaEDesfaz() throws Exception {
		dao().abrirTransacao();
		inserir("C100", 0, "A", "1,00", "");
		// The rollback also resets MetaInf to 0, so its update runs in the same transaction as the
		// insert.
		dao().rollBackTransacao();
		assertEquals(0, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C100")));
		assertEquals(0, tamanhoMetaInf("C100"));
		dao().abrirTransacao();
		inserir("C100", 0, "A", "1,00", "");
		dao().commitTransacao();
		assertEquals(1, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C100")));
		assertEquals(1, tamanhoMetaInf("C100"));
	}

	/** No cadastro de contribuintes o interceptador fica de fora. */
	@Test
	public void cadastroContribuintesDispensaInterceptador() throws Exception {
		// Reset first because the counter is static and other tests may have counted inserts.
		InterceptadorContador.insercoes = 0;
		inserir("C100", 0, "A", "1,00", "");
		try {
			// The flag is static on RegistroDAO; the finally block clears it so later tests still
			// call the interceptor.
			RegistroDAO.setEhCadastroContribuintes(true);
			inserir("C100", 0, "B", "2,00", "");
		} finally {
			RegistroDAO.setEhCadastroContribuintes(false);
		}
		// Only the insert made before the flag was set reaches preInserir.
		assertEquals(1, InterceptadorContador.insercoes);
	}

	/** Carga em lote de um arquivo com nulos marcados (datas no formato do banco), acertando a MetaInf. */
	@Test
	public void inserirEmLote(@TempDir Path pasta) throws Exception {
		// The DAO supplies the marker that the bulk file must use for a null value.
		String nulo = dao().getNullInsercaoEmLote();
		// VL_DOC is empty here so the hash matches the null value loaded from the file.
		Registro registro = novoRegistro("C100", 0, "A", "", "01022024");
		Path arquivo = pasta.resolve("c100.txt");
		// One tab-separated line ending in a newline. The hash is computed from the Registro, and
		// the date is written in the database's format while the Registro holds it in the
		// descriptor's format.
		Files.writeString(arquivo, String.join("\t", "1", "0", "5", registro.obterHashCalculado(nomeBanco).toString(),
				"C100", "A", nulo, "2024-02-01") + "\n");
		dao().inserirEmLote(registro.getMetadadosRegistro(), arquivo.toString(), 1);
		Registro lido = dao().selecionarRegistro(registro.getMetadadosRegistro(), 1L);
		// The null marker in the VL_DOC column is stored as SQL NULL.
		assertNull(lido.getCampo("VL_DOC").getValor());
		assertEquals(List.of("A", "01022024"), List.of(lido.getCampo("COD").getValor(), lido.getCampo("DT_DOC").getValor()));
		assertEquals(1, tamanhoMetaInf("C100"));
	}

	/** importarRegistro copia o registro de outra persistência com todos os descendentes, sem reter conexões. */
	@Test
	public void importarRegistroComDescendentes() throws Exception {
		// A separate database is created as the import source. The finally block closes it and
		// deletes it even if an assertion fails.
		String nomeOrigem = gerente.criarPersistencia(nomeBanco + "_origem", descritor, configuracaoConexao(), null);
		IPersistencia origem = null;
		try {
			origem = gerente.abrirPersistencia(nomeOrigem, descritor, configuracaoConexao());
			IRegistroDAO daoOrigem = origem.getRegistroDAO();
			Registro c100 = novoRegistro("C100", 0, "X", "9,90", "");
			daoOrigem.inserir(c100);
			// One transaction around the 200 children and their C175 rows.
			daoOrigem.abrirTransacao();
			for (int num = 1; num <= 200; num++) { // mais filhos que as 151 conexões que o servidor aceita
				Registro c170 = novoRegistro("C170", c100.getId(), String.valueOf(num), "ITEM " + num);
				daoOrigem.inserir(c170);
				// Only the first two items get a C175 child.
				if (num <= 2) {
					daoOrigem.inserir(novoRegistro("C175", c170.getId(), num + ",00"));
				}
			}
			daoOrigem.commitTransacao();
			// The destination already holds C100 id 1 with one C170, so the imported rows get
			// fresh ids after these.
			inserir("C170", inserir("C100", 0, "JA", "1,00", "").getId(), "9", "JA");

			Registro importado = dao().importarRegistro(0, c100, daoOrigem);
			// The imported C100 becomes id 2 because id 1 is already taken in the destination.
			assertEquals(2L, importado.getId());
			assertEquals("9,90", dao().selecionarRegistro(importado.getMetadadosRegistro(), 2L).getCampo("VL_DOC").getValor());
			// All 200 imported items point to the new parent id 2, not to the source id.
			assertEquals(200, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C170"),
					filtro("ID_PAI", "2", EnumComparadores.IGUAL)));
			// The destination had no C175 rows, and its only earlier C170 has id 1. So the two
			// imported C175 rows must point to new item ids above 1.
			assertEquals(2, dao().selecionarQuantidade(descritor.getMetadadosRegistro("C175"),
					filtro("ID_PAI", "1", EnumComparadores.MAIOR)));
		} finally {
			if (origem != null) {
				origem.fecharPersistencia();
			}
			gerente.apagarPersistencia(nomeOrigem, configuracaoConexao());
		}
	}
}
