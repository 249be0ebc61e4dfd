/*
 * Exercises the data source that reads code/description pairs from a register's table, here a 0200
 * register added to block 0 of the base descriptor. Each source is built by the object factory
 * with the test persistence and session mapped in. It is then parametrized with the register, code
 * field and description field, plus extra key/value pairs. The first test covers lookup, listing,
 * ordering, filtering and the reset on close. The second shows that fixed and session-based
 * conditions restrict every answer, and that validar "false" blanks the message code.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Fonte de dados sobre a tabela do registro 0200 (código, descrição, unidade exibida e tipo oculto).
 */
public class DataSourcePersistenciaVepTest extends TesteBase {

	private final SessaoVep sessao = new SessaoVep();

	@Override
	protected DescritorEscrituracao criarDescritor() {
		DescritorEscrituracao descritorEscrituracao = super.criarDescritor();
		MetadadosCampo tipo = campo("TIPO", EnumTipoCampo.CARACTER, 2, 0);
		// Hidden from editing. The test relies on this: getOutrosCampos returns REG and UNID but
		// not TIPO.
		tipo.getMetadadosEdicao().setExibir(false);
		// Index 0 is block 0, so 0200 is added after 0990 in that block.
		descritorEscrituracao.getListaMetadadosBloco().get(0).adicionarMetadadosRegistro(registro("0200",
				campo("COD_ITEM", EnumTipoCampo.CARACTER, 60, 0), campo("DESCR_ITEM", EnumTipoCampo.CARACTER, 100, 0),
				campo("UNID", EnumTipoCampo.CARACTER, 6, 0), tipo));
		return descritorEscrituracao;
	}

	/** Fonte criada pela fábrica e parametrizada com os pares chave, valor dados (além de registro e campos). */
	private DataSourcePersistenciaVep criar(String... chavesValores) {
		ConfiguracaoFabricaObjetos configuracao = new ConfiguracaoFabricaObjetos();
		configuracao.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
		configuracao.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
		DataSourcePersistenciaVep dataSource = new FabricaObjetosVep(descritor, configuracao)
				.getInstancia(DataSourcePersistenciaVep.class);
		// Copied into a HashMap because Map.of is immutable and the loop below adds the caller's
		// pairs. A caller key equal to one of the defaults replaces it.
		Map<String, Object> parametros = new HashMap<>(
				Map.of("registro", "0200", "campoCodigo", "COD_ITEM", "campoDescricao", "DESCR_ITEM"));
		// Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < chavesValores.length; i += 2) {
			parametros.put(chavesValores[i], chavesValores[i + 1]);
		}
		dataSource.parametrizar(parametros);
		return dataSource;
	}

	@Test
	public void consultarTabelaDoRegistro() throws Exception {
		inserir("0200", 0, "B2", "PARAFUSO", "UN", "01");
		inserir("0200", 0, "A10", "PREGO", "KG", "02");
		inserir("0200", 0, "C300", "ARRUELA", "UN", "01");
		DataSourcePersistenciaVep dataSource = criar("codMsg", "MSG01");

		assertEquals("MSG01", dataSource.getCodigoMensagem());
		assertTrue(dataSource.existe("C300"));
		assertFalse(dataSource.existe("D4"));
		IItemDataSourceComValidade item = dataSource.getItem("B2");
		assertEquals("PARAFUSO", item.getDescricao());
		assertEquals(Map.of("REG", "0200", "UNID", "UN"), item.getOutrosCampos());
		assertEquals(3, dataSource.getQtdeItens());
		// Before any ordering, index 0 is A10, the lowest of the codes A10, B2 and C300.
		assertEquals("A10", dataSource.getItem(0).getCodigo());
		// Column 1 orders by description, so ARRUELA (C300) comes before PARAFUSO and PREGO.
		dataSource.ordenarItens(1);
		assertEquals("C300", dataSource.getItem(0).getCodigo());
		// Filtering "PA" on column 1 (description) leaves only PARAFUSO.
		dataSource.filtrarDataSource("PA", 1);
		assertEquals(1, dataSource.getQtdeItens());
		assertEquals("B2", dataSource.getItem(0).getCodigo());
		dataSource.filtrarDataSource("C", 0);
		assertEquals("C300", dataSource.getItem(0).getCodigo());
		// C300 has four characters, the longest of the three codes.
		assertEquals(4, dataSource.getTamanhoMaiorCodigo());
		dataSource.fechar();
		// fechada, a fonte volta a consultar sem o filtro
		assertEquals(3, dataSource.getQtdeItens());
		dataSource.fechar();
	}

	/** As condições (fixas e tiradas de registros da sessão) restringem todas as respostas; validar "false" zera a mensagem. */
	@Test
	public void restringirPorCondicoes() throws Exception {
		// The session object is the inserted Registro itself, so conditions can read its ID and
		// TIPO fields.
		sessao.adicionarObjetoNaSessao("item", inserir("0200", 0, "A10", "ARRUELA", "UN", "01"));
		inserir("0200", 0, "B2", "PARAFUSO", "KG", "01");
		inserir("0200", 0, "C300", "PORCA", "UN", "01");
		inserir("0200", 0, "D4", "PREGO", "UN", "02");
		// Conditions are separated by ':'. UNID equal to UN excludes B2, ID different from the
		// session item excludes A10, and TIPO equal to the item's "01" excludes D4. The condition
		// naming the absent session key "ausente" does not empty the result, so C300 is what
		// remains.
		DataSourcePersistenciaVep dataSource = criar("condicao", "UNID|IGUAL|UN", "condicaoComRegistroNaSessao",
				"ID|DIFERENTE|item|ID:TIPO|IGUAL|item|TIPO:UNID|IGUAL|ausente|UNID", "validar", "false", "codMsg", "MSG01");

		assertEquals("", dataSource.getCodigoMensagem());
		assertTrue(dataSource.existe("C300"));
		assertFalse(dataSource.existe("A10"));
		assertNull(dataSource.getItem("D4"));
		assertEquals(1, dataSource.getQtdeItens());
		assertEquals("C300", dataSource.getItem(0).getCodigo());
		// An empty filter on column 0 still leaves one item, because the conditions stay applied.
		dataSource.filtrarDataSource("", 0);
		assertEquals(1, dataSource.getQtdeItens());
		dataSource.fechar();
	}
}
