/*
 * Tests the inconsistency DAO that the persistence builds for a caller-defined entity, whose table
 * and columns come from the @Tabela and @Campo annotations. Before each test, obterDao fetches a
 * new DAO. Rows are stored through inserir with type "E" or "A", a message id and a line number.
 * The rows are read back from the first page of each iterator by linhas or resumo, and both close
 * the iterator. The expected strings list each type's rows by line number, and the summaries count
 * occurrences per message.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;
import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Inconsistências da tabela Inconsistencia criada com a persistência, por {@code IPersistencia.getInconsistenciaDAO}.
 */
public class InconsistenciaDAOTest extends TesteBase {

	/** Entidade do chamador; a chave da tabela é ID (não ID_ESCT) e OCORRENCIA recebe a contagem dos resumos. */
	@Tabela(nome = "Inconsistencia")
	public static class Inconsistencia {
		@Campo(nome = "ID", tipo = EnumTiposDeCampo.BIGINT)
		private Long id;
		@Campo(nome = "TIPO", tipo = EnumTiposDeCampo.CHAR)
		private String tipo;
		@Campo(nome = "ID_MENSAGEM", tipo = EnumTiposDeCampo.VARCHAR)
		private String idMensagem;
		@Campo(nome = "NUMERO_LINHA", tipo = EnumTiposDeCampo.BIGINT)
		private Long numeroLinha;
		@Campo(nome = "OCORRENCIA", tipo = EnumTiposDeCampo.BIGINT)
		private Long ocorrencia;
	}

	/**
	 * Replaced before every test, so no test depends on a DAO from an earlier one.
	 */
	private IInconsistenciaDAO<Inconsistencia> dao;

	@BeforeEach
	public void obterDao() {
		dao = persistencia.getInconsistenciaDAO(Inconsistencia.class);
	}

	/**
	 * Only type, message and line are set, so id and ocorrencia stay null on the inserted entity.
	 */
	private void inserir(String tipo, String idMensagem, long numeroLinha) throws Exception {
		Inconsistencia inconsistencia = new Inconsistencia();
		inconsistencia.tipo = tipo;
		inconsistencia.idMensagem = idMensagem;
		inconsistencia.numeroLinha = numeroLinha;
		dao.inserir(inconsistencia);
	}

	/** Mensagens e linhas da primeira página, "msg@linha". */
	private static String linhas(IIteradorPaginas<Inconsistencia> paginas) throws Exception {
		// Try-with-resources on an existing variable closes the iterator even if page conversion
		// throws.
		try (paginas) {
			// Only page 0 is read, so callers must ask for a page size that fits every row, such
			// as 10 for three rows.
			return paginas.irParaPaginaConvertendoObjetos(0).stream().map(i -> i.idMensagem + "@" + i.numeroLinha)
					.collect(Collectors.joining(" "));
		}
	}

	/** Ocorrências por mensagem. */
	private static Map<String, Long> resumo(IIteradorPaginas<Inconsistencia> paginas) throws Exception {
		try (paginas) {
			// Collectors.toMap throws IllegalStateException on a repeated idMensagem, so each
			// summary must return one row per message.
			return paginas.irParaPaginaConvertendoObjetos(0).stream()
					.collect(Collectors.toMap(i -> i.idMensagem, i -> i.ocorrencia));
		}
	}

	@Test
	public void leErrosAdvertenciasEResumos() throws Exception {
		inserir("E", "M1", 30);
		inserir("A", "A1", 15);
		inserir("E", "M2", 10);
		inserir("A", "A2", 25);
		inserir("E", "M1", 20);
		inserir("A", "A1", 5);
		assertEquals("M2@10 M1@20 M1@30", linhas(dao.getErros(10)));
		assertEquals("A1@5 A1@15 A2@25", linhas(dao.getAdvertencias(10)));
		try (IIteradorPaginas<Inconsistencia> todas = dao.getErroseAdvertencias(4)) {
			// Six rows with pages of 4 give ceil(6/4) = 2 pages.
			assertEquals(2, todas.getQuantidadeDePaginas());
		}
		// M1 was inserted twice as an error and M2 once, so the counts are 2 and 1.
		assertEquals(Map.of("M1", 2L, "M2", 1L), resumo(dao.getResumoDosErros(10)));
		assertEquals(Map.of("A1", 2L, "A2", 1L), resumo(dao.getResumoDasAdvertencias(10)));
	}

	/** 1 = erros e advertências, 2 = só erros, 3 = só advertências, 4 = nenhuma. */
	@Test
	public void resultadoDaValidacaoNosQuatroCasos() throws Exception {
		// An empty table yields 4.
		assertEquals(4, dao.getResultadoValidacao());
		inserir("E", "M1", 1);
		assertEquals(2, dao.getResultadoValidacao());
		inserir("A", "A1", 2);
		assertEquals(1, dao.getResultadoValidacao());
		// Clearing both types leaves only the warning inserted next, which gives 3.
		dao.removerTodos();
		inserir("A", "A1", 3);
		assertEquals(3, dao.getResultadoValidacao());
	}
}
