/*
 * Loads the code table file into a TAB_ITEM table of the test database and queries it with and
 * without a validity date. The table is created by SQL inside the test. A separate
 * BDEmbutidoFachada instance is opened on the same database name to supply the generic DAO. The
 * table object is built by the factory with a session that holds the reference date. inicializar
 * runs before any query. parametrizar switches between date-filtered lookups and plain paginated
 * listing, and fechar ends the current query so the next call runs a new one.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao.EnumConfiguracaoConexao;
import br.gov.tordetra.bdembutido.dao.generico.IDAOGenerico;
import br.gov.tordetra.bdembutido.entidade.ObjetoPersistente;
import br.gov.tordetra.bdembutido.fachada.BDEmbutidoFachada;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;
import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.nucleo.sessao.SessaoVep;
import br.gov.tordetra.vepxml.nucleo.util.UtilData;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tabela de códigos do arquivo datasource/tabela.txt carregada na tabela TAB_ITEM da persistência.
 */
public class TabelaArquivoComValidadeEmBancoTest extends TesteBase {

	/** Item do chamador, gravado pelo DAO genérico. */
	@Tabela(nome = "TAB_ITEM")
	public static class ItemBanco extends ObjetoPersistente implements IItemDataSourceComValidade {
		@Campo(nome = "codigo", tipo = EnumTiposDeCampo.VARCHAR)
		private String codigo;
		@Campo(nome = "descricao", tipo = EnumTiposDeCampo.VARCHAR)
		private String descricao;
		@Campo(nome = "dtIni", tipo = EnumTiposDeCampo.DATE)
		private Date dtIni;
		@Campo(nome = "dtFin", tipo = EnumTiposDeCampo.DATE)
		private Date dtFin;

		public String getCodigo() { return codigo; }
		public void setCodigo(String codigo) { this.codigo = codigo; }
		public String getDescricao() { return descricao; }
		public void setDescricao(String descricao) { this.descricao = descricao; }
		public Date getDtIni() { return dtIni; }
		public void setDtIni(Date dtIni) { this.dtIni = dtIni; }
		public Date getDtFin() { return dtFin; }
		public void setDtFin(Date dtFin) { this.dtFin = dtFin; }
		public Map<String, Object> getOutrosCampos() { return Map.of(); }
		public void setOutrosCampos(Map<String, Object> outrosCampos) {}
		public void setOutroCampo(String campo, Object valor) {}

		@Override
		protected String[] buscarAtributosDoObjeto() {
			// Only codigo and descricao are passed. The dates do not enter this attribute array.
			return configurarAtributosDoObjeto(new String[] { codigo, descricao });
		}
	}

	/** Tabela do chamador: nomeia o arquivo e lê cada linha codigo|descricao|dtIni|dtFin. */
	public static class TabelaBanco extends TabelaArquivoComValidadeEmBanco {

		@Override
		public String getNomeRecursoDataSource() {
			return caminho("tabela.txt");
		}

		@Override
		public String getCodigoMensagem() {
			return "MSG01";
		}

		@Override
		protected IItemDataSourceComValidade extraiItemArquivo(String linhaArquivo) {
			// Limit -1 keeps trailing empty fields, so a line with an empty end date still yields
			// four values and valores[3] exists.
			String[] valores = linhaArquivo.split("\\|", -1);
			ItemBanco item = new ItemBanco();
			item.setCodigo(valores[0]);
			item.setDescricao(valores[1]);
			// Dates use the ddMMyyyy form that converterDataSped2Date reads, as in "01062020".
			item.setDtIni(UtilData.converterDataSped2Date(valores[2]));
			item.setDtFin(UtilData.converterDataSped2Date(valores[3]));
			return item;
		}
	}

	private static String caminho(String arquivo) {
		// Resolves a classpath resource under /datasource to a file path. A missing resource makes
		// getResource return null, and this line then throws NullPointerException.
		return TabelaBanco.class.getResource("/datasource/" + arquivo).getPath();
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void consultarTabelaEmBanco() throws Exception {
		// Created by hand with ID_ESCT and HASH, plus one column for each @Campo of ItemBanco.
		persistencia.executarComandoSql("CREATE TABLE TAB_ITEM (ID_ESCT BIGINT AUTO_INCREMENT PRIMARY KEY, HASH BIGINT,"
				+ " codigo VARCHAR(20), descricao VARCHAR(100), dtIni DATE, dtFin DATE)");
		// The connection settings are pointed at this test's database name, so the embedded DB
		// facade opens the same database the persistence created.
		ConfiguracoesConexao configuracoes = (ConfiguracoesConexao) configuracaoConexao()
				.getConfiguracao(ConfiguracaoConexaoPersistencia.CHAVE_CONFIGURACAO_PERSISTENCIA_BD);
		configuracoes.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_NOME_BANCO, nomeBanco);
		BDEmbutidoFachada bd = BDEmbutidoFachada.getNovaInstanciaPadrao(configuracoes);
		SessaoVep sessao = new SessaoVep();
		sessao.adicionarObjetoNaSessao("dataRef", UtilData.converterDataSped2Date("01062020"));
		ConfiguracaoFabricaObjetos configuracao = new ConfiguracaoFabricaObjetos();
		configuracao.adicionarMapeamentoInterfaceImplementacao(SessaoVep.class, sessao);
		TabelaBanco tabela = new FabricaObjetosVep(descritor, configuracao).getInstancia(TabelaBanco.class);
		try {
			tabela.inicializar((IDAOGenerico) bd.getDaoGenerico(ItemBanco.class));
			// Seven is the length of 0301001, the longest code in the file.
			assertEquals(7, tabela.getTamanhoMaiorCodigo());
			tabela.parametrizar(Map.of(TabelaArquivoComValidadeEmBanco.CONFIG_DATA_VALIDA_CODIGOS, "dataRef"));
			// With reference date 01/06/2020, the newer 02 line is the valid one.
			assertEquals("SEGUNDO NOVO", tabela.getItem("02").getDescricao());
			assertFalse(tabela.existe("99"));
			// datas vazias são abertas também na consulta paginada: só o "02" antigo fica de fora
			assertEquals(4, tabela.getQtdeItens());
			tabela.fechar();

			// sem data: consulta paginada de todas as linhas, ordenada e filtrada
			tabela.parametrizar(null);
			// Without a date every file line is listed, including both 02 lines: five rows against
			// three distinct codes.
			assertEquals(5, tabela.getQtdeItens());
			assertEquals("01", tabela.getItem(0).getCodigo());
			tabela.ordenarItens(1);
			// Ordered by description and then filtered on "SEG", only the two 02 lines remain,
			// ANTIGO before NOVO.
			tabela.filtrarDataSource("SEG", 1);
			assertEquals(2, tabela.getQtdeItens());
			assertEquals("SEGUNDO NOVO", tabela.getItem(1).getDescricao());

			// Reloads from tabela2.txt. fechar then drops the previous query, so the counts below
			// come from the new file: one line, code 99.
			tabela.recarregarTabela(caminho("tabela2.txt"));
			tabela.fechar();
			assertEquals(1, tabela.getQtdeItens());
			assertTrue(tabela.existe("99"));
		} finally {
			// Closing again here, along with the embedded DB's data source manager, releases the
			// resources even when an assertion fails.
			tabela.fechar();
			bd.getSessao().getGerenteDataSource().fechar();
		}
	}
}
