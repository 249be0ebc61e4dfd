/*
 * Tests the DAO that IPersistencia.getDao returns for an annotated caller class, here Produto on a
 * PRODUTO table created by SQL before each test. Helpers insert P1..Pn and join the selected
 * codes, so each assertion compares a space-separated list. The tests cover insert, update, remove
 * and select, page navigation as objects and as JDBC rows, and the filter for every comparator.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.tordetra.bdembutido.entidade.ObjetoPersistente;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;
import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;

import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Entidades de uma classe anotada do chamador, pelo DAO de {@code IPersistencia.getDao(Class)}.
 */
public class DaoGenericoBDVepTest extends TesteBase {

	/** Entidade do chamador. */
	@Tabela(nome = "PRODUTO")
	public static class Produto extends ObjetoPersistente {
		private static final long serialVersionUID = 1L;
		@Campo(nome = "COD", tipo = EnumTiposDeCampo.VARCHAR)
		private String cod;
		/**
		 * BIGINT column mapped to a Long. A null price would reach the attribute array as the text
		 * "null" through String.valueOf.
		 */
		@Campo(nome = "PRECO", tipo = EnumTiposDeCampo.BIGINT)
		private Long preco;
		@Campo(nome = "OBS", tipo = EnumTiposDeCampo.VARCHAR)
		private String obs;

		@Override
		protected String[] buscarAtributosDoObjeto() {
			return configurarAtributosDoObjeto(new String[] { cod, String.valueOf(preco), obs });
		}
	}

	private InterfaceDAO<Produto> dao;

	@BeforeEach
	public void criarTabela() throws Exception {
		// Runs after the base class opens the persistence, because JUnit runs superclass
		// @BeforeEach methods first.
		persistencia.executarComandoSql("CREATE TABLE PRODUTO (ID_ESCT BIGINT AUTO_INCREMENT PRIMARY KEY, HASH BIGINT,"
				+ " COD VARCHAR(10), PRECO BIGINT, OBS VARCHAR(10))");
		dao = persistencia.getDao(Produto.class);
	}

	/** Insere P1..Pn com preço 10*i e OBS só nos ímpares. */
	private Produto[] inserir(int quantidade) throws Exception {
		Produto[] produtos = new Produto[quantidade];
		for (int i = 1; i <= quantidade; i++) {
			produtos[i - 1] = new Produto();
			produtos[i - 1].cod = "P" + i;
			produtos[i - 1].preco = 10L * i;
			// Odd i get OBS x1, x3 and x5, while even ones keep null. The NULO and NAONULO cases
			// rely on this split.
			produtos[i - 1].obs = i % 2 == 1 ? "x" + i : null;
			dao.inserir(produtos[i - 1]);
		}
		return produtos;
	}

	private static String codigos(List<Produto> produtos) {
		return produtos.stream().map(p -> p.cod).collect(Collectors.joining(" "));
	}

	private static List<FiltroCampoValorComparador> filtro(String id, String valor, EnumComparadores comparador) {
		return List.of(new FiltroCampoValorComparador(id, valor, comparador));
	}

	@Test
	public void insereAtualizaRemoveESelecionaEntidades() throws Exception {
		Produto[] produtos = inserir(3);
		produtos[1].preco = 25L;
		dao.atualizar(produtos[1]);
		dao.remover(produtos[0]);
		// P1 was removed, so P2 and P3 remain, in insertion order.
		assertEquals("P2 P3", codigos(dao.selecionarTodos()));
		// P2 passou de 20 para 25
		assertEquals("P2 P3", codigos(dao.selecionar(filtro("PRECO", "20", EnumComparadores.MAIOR))));
		dao.removerTodos();
		assertEquals("", codigos(dao.selecionarTodos()));
	}

	/** Páginas numeradas de 0: contagem, próxima, anterior e ir para, como objetos e como linhas. */
	@Test
	public void paginaEntidadesComoObjetosELinhas() throws Exception {
		inserir(5);
		// Page size 2 over five rows gives three pages: 0 holds P1 P2, 1 holds P3 P4, and 2 holds
		// P5.
		try (IIteradorPaginas<Produto> paginas = dao.selecionarTodosPaginado(2L)) {
			assertEquals(3, paginas.getQuantidadeDePaginas());
			// The iterator starts on page 0, so the first move forward lands on page 1.
			assertEquals("P3 P4", codigos(paginas.irParaProximaPaginaConvertendoObjetos()));
			assertEquals("P1 P2", codigos(paginas.irParaPaginaAnteriorConvertendoObjetos()));
			assertEquals("P5", codigos(paginas.irParaPaginaConvertendoObjetos(2)));
			// The returned ResultSet is positioned before its first row, so next() must be called
			// before reading COD.
			ResultSet linhas = paginas.irParaPagina(1);
			linhas.next();
			assertEquals("P3", linhas.getString("COD"));
			// From page 1, moving forward goes to page 2, whose only row is P5.
			linhas = paginas.irParaProximaPagina();
			linhas.next();
			assertEquals("P5", linhas.getString("COD"));
			linhas = paginas.irParaPaginaAnterior();
			linhas.next();
			assertEquals("P3", linhas.getString("COD"));
		}
		// PRECO <= 30 leaves P1..P3. With page size 2, page 1 holds only P3.
		try (IIteradorPaginas<Produto> paginas = dao.selecionarPaginado(filtro("PRECO", "30", EnumComparadores.MENORIGUAL), 2L)) {
			assertEquals(3, paginas.getQuantidadeObjetos());
			assertEquals("P3", codigos(paginas.irParaPaginaConvertendoObjetos(1)));
		}
	}

	/** Cada comparador do VEP vira o do BD embutido. */
	@Test
	public void filtraComCadaComparador() throws Exception {
		inserir(5);
		// Each case lists field, value, comparator and expected codes. ENTRE takes both bounds in
		// one value separated by ';' and includes them, so 20;40 gives P2 P3 P4. LIKE and NOTLIKE
		// use the SQL % wildcard. NULO and NAONULO take a null value.
		Object[][] casos = { { "PRECO", "40", EnumComparadores.MAIORIGUAL, "P4 P5" },
				{ "PRECO", "20", EnumComparadores.MENORIGUAL, "P1 P2" }, { "PRECO", "20", EnumComparadores.MENOR, "P1" },
				{ "COD", "P1", EnumComparadores.DIFERENTE, "P2 P3 P4 P5" }, { "OBS", "x%", EnumComparadores.LIKE, "P1 P3 P5" },
				{ "COD", "%3", EnumComparadores.NOTLIKE, "P1 P2 P4 P5" }, { "PRECO", "20;40", EnumComparadores.ENTRE, "P2 P3 P4" },
				{ "OBS", null, EnumComparadores.NULO, "P2 P4" }, { "OBS", null, EnumComparadores.NAONULO, "P1 P3 P5" } };
		for (Object[] caso : casos) {
			// The comparator's name is the failure message, so a failing case names itself.
			assertEquals(caso[3], codigos(dao.selecionar(filtro((String) caso[0], (String) caso[1], (EnumComparadores) caso[2]))),
					caso[2].toString());
		}
	}
}
