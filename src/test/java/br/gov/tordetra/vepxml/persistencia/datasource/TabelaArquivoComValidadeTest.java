/*
 * Checks the in-memory code table read from the same tabela.txt file. It is built by the object
 * factory with an empty descriptor and a session the test can fill. With no date set, looking up
 * 02 returns the older of its two lines. With a date, given directly or named by a session key,
 * only lines whose validity range covers that date count.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeituraTabelaExterna;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.nucleo.util.UtilData;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Tabela de códigos lida do arquivo datasource/tabela.txt e guardada em memória.
 */
public class TabelaArquivoComValidadeTest {

	/** Tabela do chamador: só nomeia o arquivo. */
	public static class TabelaTeste extends TabelaArquivoComValidade {

		/**
		 * Declared because the superclass constructor can throw ExcecaoLeituraTabelaExterna.
		 */
		public TabelaTeste() throws ExcecaoLeituraTabelaExterna {
			super();
		}

		@Override
		public String getNomeRecursoDataSource() {
			return TabelaTeste.class.getResource("/datasource/tabela.txt").getPath();
		}

		@Override
		public String getCodigoMensagem() {
			return "MSG01";
		}

		@Override
		public boolean implementaFiltro() {
			return false;
		}
	}

	private final SessaoVep sessao = new SessaoVep();

	private TabelaTeste criar() {
		ConfiguracaoFabricaObjetos configuracao = new ConfiguracaoFabricaObjetos();
		configuracao.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
		return new FabricaObjetosVep(new DescritorEscrituracao(), configuracao).getInstancia(TabelaTeste.class);
	}

	@Test
	public void consultarTabelaSemData() throws Exception {
		TabelaTeste tabela = criar();

		// With no date set, 02 resolves to SEGUNDO ANTIGO, unlike the date-filtered cases below.
		assertEquals("SEGUNDO ANTIGO", tabela.getItem("02").getDescricao());
		assertTrue(tabela.existe("01"));
		assertFalse(tabela.existe("99"));
		assertEquals("01", tabela.getItem(0).getCodigo());
		// Ordering by column 1 (description) brings 0301001 to the top.
		tabela.ordenarItens(1);
		assertEquals("0301001", tabela.getItem(0).getCodigo());
		assertEquals(7, tabela.getTamanhoMaiorCodigo());
		// Three distinct codes, matching the list size checked below.
		assertEquals(Set.of("01", "02", "0301001"), tabela.obterChaves());
		assertEquals(3, tabela.getListaItens().size());
	}

	/** Vale a linha com início e fim (inclusivos, vazios = abertos) em torno da data, dada ou nomeada na sessão. */
	@Test
	public void filtrarPelaDataDeValidade() throws Exception {
		TabelaTeste tabela = criar();

		tabela.parametrizar(TabelaArquivoComValidade.getConfiguracoesDeDataValida(UtilData.converterDataSped2Date("31122019")));
		assertEquals("SEGUNDO ANTIGO", tabela.getItem("02").getDescricao());
		sessao.adicionarObjetoNaSessao("dataRef", UtilData.converterDataSped2Date("01012020"));
		// The value is a session key, not a date: dataRef is looked up in the session, where
		// 01/01/2020 was stored just above.
		tabela.parametrizar(Map.of(TabelaArquivoComValidade.CONFIG_DATA_VALIDA_CODIGOS, "dataRef"));
		assertEquals("SEGUNDO NOVO", tabela.getItem("02").getDescricao());
		assertTrue(tabela.existe("01"));
		// 01/01/2022 lies past the range of the 01 line but inside the range of 0301001.
		tabela.parametrizar(TabelaArquivoComValidade.getConfiguracoesDeDataValida(UtilData.converterDataSped2Date("01012022")));
		assertFalse(tabela.existe("01"));
		assertTrue(tabela.existe("0301001"));
		assertEquals(3, tabela.getQtdeItens());
		// 31/12/2018 lies before the 01 line starts, yet an older 02 line still covers it.
		tabela.parametrizar(TabelaArquivoComValidade.getConfiguracoesDeDataValida(UtilData.converterDataSped2Date("31122018")));
		assertFalse(tabela.existe("01"));
		assertEquals("SEGUNDO ANTIGO", tabela.getItem("02").getDescricao());
	}
}
