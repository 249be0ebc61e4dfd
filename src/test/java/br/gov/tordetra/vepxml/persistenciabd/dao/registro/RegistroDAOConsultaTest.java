/*
 * Tests the read side of the record DAO against a fixed hierarchy rebuilt before each test.
 * abrirPersistencia opens the database with the queries.xml resource, so the named queries used in
 * consultasNomeadasESql exist. The popular method inserts four C100 rows, three C170 rows under A
 * and one C175 row under item 2. The filtros, decrescente and valores helpers build filters, a
 * descending order and the list of one field's values. Many assertions use ids 1 to 4 for A, B, C
 * and DD, and 1 to 3 for the items, which follow insertion order.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.gov.tordetra.bdembutido.querydinamica.ordenacao.EnumOrdenacaoConsulta;
import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistroScrollable;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumOrdenacao;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumTipoPersistencia;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistencia.querydinamica.ParametroCampoValor;
import br.gov.tordetra.vepxml.persistencia.querydinamica.ParametrosOrdenacao;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorRegistroScrollable;
import br.gov.tordetra.vepxml.persistenciabd.util.Util;

import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Consultas, rolagem paginada e consultas nomeadas e SQL do IRegistroDAO.
 */
public class RegistroDAOConsultaTest extends TesteBase {

	/**
	 * The DAO and metadata are fetched anew in popular for each test.
	 */
	private IRegistroDAO dao;
	private MetadadosRegistro c100;
	private MetadadosRegistro c170;
	/**
	 * Parent of the three C170 rows, kept for child and ancestor queries.
	 */
	private Registro a;
	/**
	 * Second C170 row and the parent of the only C175 row.
	 */
	private Registro item2;

	@Override
	protected IPersistencia abrirPersistencia() throws Exception {
		// The resource is converted through a URI to a file path, so it must sit on the file
		// system and not inside a jar.
		String queries = new File(getClass().getResource("/registrodao/queries.xml").toURI()).getPath();
		return gerente.abrirPersistencia(nomeBanco, descritor, queries, configuracaoConexao());
	}

	/** C100 A, B, C e DD; sob A, os C170 1, 2 e 3, e um C175 sob o item 2. */
	@BeforeEach
	public void popular() throws Exception {
		dao = persistencia.getRegistroDAO();
		c100 = descritor.getMetadadosRegistro("C100");
		c170 = descritor.getMetadadosRegistro("C170");
		a = inserir("C100", 0, "A", "10,50", "01022024");
		// B gets an empty date, which the NAONULO filter below excludes.
		inserir("C100", 0, "B", "20,00", "");
		inserir("C100", 0, "C", "5,25", "15032024");
		// DD is the only two-character code, so LIKE "_" rejects it.
		inserir("C100", 0, "DD", "8,00", "01012024");
		inserir("C170", a.getId(), "1", "UM");
		item2 = inserir("C170", a.getId(), "2", "DOIS");
		inserir("C170", a.getId(), "3", "TRES");
		inserir("C175", item2.getId(), "3,00");
	}

	private static List<FiltroCampoValorComparador> filtros(String... campoValor) {
		List<FiltroCampoValorComparador> filtros = new ArrayList<>();
		// The arguments are read as triples in the order field, comparator name, value. A length
		// that is not a multiple of 3 throws ArrayIndexOutOfBoundsException, and an unknown
		// comparator name makes valueOf throw IllegalArgumentException.
		for (int i = 0; i < campoValor.length; i += 3) {
			filtros.add(new FiltroCampoValorComparador(campoValor[i], campoValor[i + 2], EnumComparadores.valueOf(campoValor[i + 1])));
		}
		return filtros;
	}

	/**
	 * Fully qualified because the imported querydinamica.ParametrosOrdenacao has the same simple
	 * name. That imported type is the one used in rolarEntrePaginas.
	 */
	private static List<br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao> decrescente(String campo) {
		br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao ordem = new br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao();
		ordem.setOrdenacao(EnumOrdenacaoConsulta.DESCENDENTE);
		ordem.setParametroFuncaoOrdenacao(campo);
		return List.of(ordem);
	}

	/** @return o valor do campo de cada registro que resta no iterador. */
	private static List<String> valores(Iterator<Registro> registros, String campo) {
		// Consumes the iterator without closing it; scrollable callers close it afterwards with
		// fechar.
		List<String> valores = new ArrayList<>();
		while (registros.hasNext()) {
			valores.add(registros.next().getCampo(campo).getValor());
		}
		return valores;
	}

	/** Filtros com vários comparadores (o cast vale só para o seu filtro), ordenação, quantidade e soma (zero quando nada atende). */
	@Test
	public void selecionarComFiltrosOrdenacaoEAgregados() throws Exception {
		// VL_DOC >= 5,25 keeps all four rows, LIKE "_" drops DD, and NAONULO on DT_DOC drops B,
		// which leaves A and C.
		assertEquals(List.of("A", "C"), valores(dao.selecionar(c100, filtros("COD", "LIKE", "_", "VL_DOC", "MAIORIGUAL", "5,25",
				"DT_DOC", "NAONULO", null)), "COD"));
		List<FiltroCampoValorComparador> comCast = filtros("DESCR", "IGUAL", "TRES");
		// The BIGINT cast filter is placed first. NUM_ITEM > 1 keeps items 2 and 3, and DESCR =
		// TRES keeps only 3.
		comCast.add(0, new FiltroCampoValorComparador("NUM_ITEM", "1", EnumComparadores.MAIOR, EnumTipoPersistencia.BIGINT));
		assertEquals(List.of("TRES"), valores(dao.selecionar(c170, comCast), "DESCR"));
		// Values 20,00 > 10,50 > 8,00 > 5,25 give B, A, DD, C, so the sort is numeric. A
		// descending text sort would put "8,00" first.
		assertEquals(List.of("B", "A", "DD", "C"), valores(dao.selecionar(c100, null, decrescente("VL_DOC")), "COD"));
		assertEquals(2, dao.selecionarQuantidade(c100, filtros("VL_DOC", "MENOR", "10,00")));
		// 10.50 + 20.00 + 5.25 + 8.00 = 43.75. BigDecimal.equals also compares scale, so the sum
		// must come back with two decimals.
		assertEquals(new BigDecimal("43.75"), dao.selecionarSoma(c100, "VL_DOC", null));
		// No row has COD Z, and the result must equal BigDecimal.ZERO with scale 0, not null.
		assertEquals(BigDecimal.ZERO, dao.selecionarSoma(c100, "VL_DOC", filtros("COD", "IGUAL", "Z")));
	}

	/** Primeiro, último (sem reter conexões), por id e por filtros; filhos, posição entre irmãos, ascendentes e maior id. */
	@Test
	public void selecionarRegistrosNaHierarquia() throws Exception {
		assertEquals("A", dao.selecionarPrimeiroRegistro(c100, filtros()).getCampo("COD").getValor());
		for (int i = 0; i < 200; i++) { // mais vezes que as 151 conexões que o servidor aceita
			assertEquals("DD", dao.selecionarUltimoRegistro(c100, filtros()).getCampo("COD").getValor());
		}
		// Id 2 is B, the second C100 row inserted.
		assertEquals("20,00", dao.selecionarRegistro(c100, 2L).getCampo("VL_DOC").getValor());
		// Only C carries that DT_DOC, and it is the third row, id 3.
		assertEquals(3L, dao.selecionarRegistro(c100, filtros("DT_DOC", "IGUAL", "15032024")).getId());
		assertEquals(List.of("1", "2", "3"), valores(dao.selecionarRegistrosFilhos(c170, a.getId(), filtros()), "NUM_ITEM"));
		assertEquals(List.of("3", "2", "1"), valores(dao.selecionarTodosFilhos(c170, a.getId(), decrescente("NUM_ITEM")), "NUM_ITEM"));
		// Item 2 is the second sibling under A and its position is 1, so positions count from
		// zero.
		assertEquals(1, dao.selecionarPosicaoRegistro(c170, item2.getId(), a.getId(), filtros()));
		Registro c175 = dao.selecionarPrimeiroRegistro(descritor.getMetadadosRegistro("C175"), null);
		// The list runs from the root down to the direct parent: C100 first, then C170.
		List<Registro> ascendentes = dao.selecionarRegistrosAscendentes(c175);
		assertEquals(List.of("C100", "C170"), List.of(ascendentes.get(0).getMetadadosRegistro().getId(),
				ascendentes.get(1).getMetadadosRegistro().getId()));
		assertEquals(List.of(a.getId(), item2.getId()), List.of(ascendentes.get(0).getId(), ascendentes.get(1).getId()));
		// Four C100 rows and three C170 rows, checked through both method names.
		assertEquals(4, dao.selecionarMaiorIdDeUmRegistro(c100));
		assertEquals(3, dao.getMaiorIdDeUmRegistro(c170));
	}

	/** Um registro cujo HASH foi mudado por fora é recusado como corrompido. */
	@Test
	public void registroComHashAlteradoECorrompido() throws Exception {
		// Only row 2's HASH is changed, so row 1 still reads normally while row 2 is rejected.
		persistencia.executarComandoSql("UPDATE reg_C100 SET HASH = HASH + 1 WHERE ID = 2");
		assertEquals("A", dao.selecionarRegistro(c100, 1L).getCampo("COD").getValor());
		assertThrows(ExcecaoRegistroCorrompido.class, () -> dao.selecionarRegistro(c100, 2L));
	}

	/** Rolagem com páginas de 2 linhas: primeiro, último, índice (e o atual), próximo e anterior entre páginas, em cada forma. */
	@Test
	public void rolarEntrePaginas() throws Exception {
		// Four rows with pages of 2 give two pages, A B and C DD.
		IIteradorRegistroScrollable rolagem = dao.selecionarTodosScrollable(c100, 2);
		assertEquals(4, rolagem.getQuantidade());
		assertEquals("DD", rolagem.ultimo().getCampo("COD").getValor());
		assertEquals("A", rolagem.primeiro().getCampo("COD").getValor());
		assertEquals("B", rolagem.proximo().getCampo("COD").getValor());
		// Moving from B to C crosses from the first page to the second.
		assertEquals("C", rolagem.proximo().getCampo("COD").getValor());
		assertEquals(3, rolagem.getIndiceAtual()); // posição do registro, não a página
		// indice takes a zero-based position, so 1 is B, while getIndiceAtual above reported 3
		// with C current.
		assertEquals("B", rolagem.indice(1).getCampo("COD").getValor());
		assertEquals("C", rolagem.proximo().getCampo("COD").getValor());
		assertEquals("DD", rolagem.proximo().getCampo("COD").getValor());
		assertFalse(rolagem.hasNext());
		// Going back from DD reaches C and then B, crossing back to the first page.
		assertEquals("C", rolagem.anterior().getCampo("COD").getValor());
		assertEquals("B", rolagem.anterior().getCampo("COD").getValor());
		rolagem.fechar();
		// MAIOR is strict, so C at exactly 5,25 is left out.
		rolagem = dao.selecionarScrollable(c100, filtros("VL_DOC", "MAIOR", "5,25"), 2);
		assertEquals(List.of("A", "B", "DD"), valores(rolagem, "COD"));
		rolagem.fechar();
		// This ordering uses the querydinamica ParametrosOrdenacao constructor, unlike the
		// setter-built one in decrescente.
		rolagem = dao.selecionarScrollable(c100, null, List.of(new ParametrosOrdenacao(EnumOrdenacao.DESCENDENTE, "COD")), 2);
		assertEquals(List.of("DD", "C", "B", "A"), valores(rolagem, "COD"));
		rolagem.fechar();
		rolagem = dao.selecionarRegistrosFilhosScrollable(c170, a.getId(), filtros(), 2);
		assertEquals(List.of("UM", "DOIS", "TRES"), valores(rolagem, "DESCR"));
		rolagem.fechar();
	}

	/**
	 * Adicionar, atualizar e remover pela rolagem paginada gravam na persistência e acertam a quantidade; depois de
	 * atualizar a rolagem fica no registro e, depois de remover, no que o precedia.
	 */
	@Test
	public void editarPelaRolagem() throws Exception {
		IIteradorRegistroScrollable rolagem = dao.selecionarTodosScrollable(c100, 2);
		// The new row E is appended, which raises the count to 5 and makes it the last row.
		rolagem.adicionarRegistro(novoRegistro("C100", 0, "E", "2,00", ""));
		assertEquals(5, rolagem.getQuantidade());
		assertEquals("E", rolagem.ultimo().getCampo("COD").getValor());
		Registro b = rolagem.indice(1);
		b.getCampo("VL_DOC").setValor("21,00");
		rolagem.atualizarRegistro(b);
		// After atualizarRegistro the cursor stays on B, so anterior returns A.
		assertEquals("A", rolagem.anterior().getCampo("COD").getValor());
		// indice(2) is C. After removal the cursor rests on B, so the next two moves give DD and
		// then B.
		rolagem.removerRegistro(rolagem.indice(2));
		assertEquals("DD", rolagem.proximo().getCampo("COD").getValor());
		assertEquals("B", rolagem.anterior().getCampo("COD").getValor());
		assertEquals(4, rolagem.getQuantidade());
		assertEquals(List.of("A", "B", "DD", "E"), valores(dao.selecionarTodos(c100), "COD"));
		rolagem.fechar();
		// The new value is read after fechar, so the update was written to the table and not only
		// kept in the page.
		assertEquals("21,00", dao.selecionarRegistro(c100, 2L).getCampo("VL_DOC").getValor());
	}

	/** IteradorRegistroScrollable sobre o ResultSet atualizável de executarPesquisaScrollable edita a linha. */
	@Test
	public void editarPeloResultSetAtualizavel() throws Exception {
		ResultSet rs = dao.executarPesquisaScrollable("c100", null);
		// Page size 4 holds every row in one page. The cast requires the DAO to be the RegistroDAO
		// implementation.
		IteradorRegistroScrollable iterador = new IteradorRegistroScrollable(rs, c100, 4, (RegistroDAO) dao, nomeBanco);
		assertEquals("DD", iterador.ultimo().getCampo("COD").getValor());
		Registro c = iterador.indice(3);
		c.getCampo("VL_DOC").setValor("6,00");
		iterador.atualizarRegistro(c);
		iterador.fechar();
		// Id 3 is C, the row whose VL_DOC was edited through the result set.
		assertEquals("6,00", dao.selecionarRegistro(c100, 3L).getCampo("VL_DOC").getValor());
	}

	/** Consultas nomeadas do arquivo dado ao abrir, em todas as formas, e SQL direto pela persistência. */
	@Test
	public void consultasNomeadasESql() throws Exception {
		List<ParametroCampoValor> codA = List.of(new ParametroCampoValor("cod", "A"));
		// getSql puts the :cod parameter in as a quoted literal.
		assertEquals("SELECT * FROM reg_C100 WHERE COD = 'A'", dao.getSql("c100PorCod", codA));
		assertEquals(List.of("10,50"), valores(dao.executarPesquisa(c100, "c100PorCod", codA), "VL_DOC"));
		// The limit of 2 cuts the c100 query to A and B.
		assertEquals(List.of("A", "B"), valores(dao.executarPesquisa(c100, "c100", 2, null), "COD"));
		assertEquals(List.of("B", "C", "DD"), valores(dao.executarPesquisa("valorPorCod", codA), "COD"));
		assertEquals(List.of("B"), valores(dao.executarPesquisa("valorPorCod", 1, codA), "COD"));
		// A plain result set shows VL_DOC as a decimal with a point, 10.50, while the Registro
		// field shows "10,50".
		ResultSet rs = dao.executarPesquisaNaoAtualizavel("c100PorCod", codA);
		rs.next();
		assertEquals(new BigDecimal("10.50"), rs.getBigDecimal("VL_DOC"));
		// Closes the result set together with its connection.
		Util.fecharResultSetEConexao(rs);
		IIteradorRegistroScrollable rolagem = dao.selecionarScrollable(c100, "c100", null, 3L);
		assertEquals(4, rolagem.getQuantidade());
		assertEquals("DD", rolagem.ultimo().getCampo("COD").getValor());
		rolagem.fechar();

		// Deletes B, so three C100 rows remain.
		dao.executarAlteracao("apagarPorCod", List.of(new ParametroCampoValor("cod", "B")));
		assertEquals(3, dao.selecionarQuantidade(c100));
		// After B is deleted, only A (10.50) and DD (8.00) exceed 6; C at 5.25 does not.
		IIteradorRegistro iterador = persistencia.executarPesquisaSql(c100, "SELECT * FROM reg_C100 WHERE VL_DOC > 6 ORDER BY ID");
		assertEquals(List.of("A", "DD"), valores(iterador, "COD"));
	}
}
