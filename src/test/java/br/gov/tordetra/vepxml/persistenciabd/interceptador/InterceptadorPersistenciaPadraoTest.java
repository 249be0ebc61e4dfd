/*
 * Checks that the configured interceptor keeps C001's indicator, the C990, 9990 and 9999 totals
 * and the 9900 rows in step with inserts and removals. The test builds a complete bookkeeping with
 * an empty block C and captures its state. It then inserts a C100 and checks the changed counters.
 * Removing that C100 must bring back the first state.
 */
package br.gov.tordetra.vepxml.persistenciabd.interceptador;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.metadados.ConfiguracoesPersistenciaInterceptador;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;

import org.junit.jupiter.api.Test;

public class InterceptadorPersistenciaPadraoTest extends TesteBase {

	@Override
	protected DescritorEscrituracao criarDescritor() {
		DescritorEscrituracao descritorEscrituracao = super.criarDescritor();
		// The interceptor is named by class name in the descriptor's persistence settings, and
		// every assertion below depends on it.
		descritorEscrituracao.getConfigurador().getConfiguracoesPersistencia().setConfiguracoesInterceptador(
				new ConfiguracoesPersistenciaInterceptador(InterceptadorPersistenciaPadrao.class.getName()));
		return descritorEscrituracao;
	}

	/** Inserir e remover um registro do bloco C acerta o indicador do C001 e os totalizadores (a linha 9900 criada leva o REG). */
	@Test
	public void atualizarAberturaETotalizadores() throws Exception {
		// escrituração completa, sem dados no bloco C
		inserir("0000", 0, "EMPRESA", "01012024");
		inserir("0001", 0, "1");
		inserir("0990", 0, "3");
		inserir("C001", 0, "1");
		inserir("C990", 0, "2");
		inserir("9001", 0, "0");
		for (String reg : new String[] { "0000", "0001", "0990", "C001", "C990", "9001", "9900", "9990", "9999" }) {
			// Each 9900 row counts one record type. All rows have count 1 except 9900 itself,
			// which counts its own nine rows.
			inserir("9900", 0, reg, reg.equals("9900") ? "9" : "1");
		}
		inserir("9990", 0, "12");
		inserir("9999", 0, "17");
		String vazio = "C001=1 C990=2 9990=12 9999=17 0000=1 0001=1 0990=1 C001=1 C990=1 9001=1 9900=9 9990=1 9999=1";
		assertEquals(vazio, estado());

		Registro c100 = inserir("C100", 0, "A", "1,00", "01012024");
		// After adding C100, C001 goes from 1 to 0 and C990 from 2 to 3. 9990 goes from 12 to 13
		// and 9999 from 17 to 19, because both the C100 and its new 9900 row count. The 9900 total
		// goes from 9 to 10.
		assertEquals("C001=0 C990=3 9990=13 9999=19 0000=1 0001=1 0990=1 C001=1 C990=1 9001=1 9900=10 9990=1 9999=1 C100=1",
				estado());
		assertEquals("9900", persistencia.getRegistroDAO().selecionarUltimoRegistro(descritor.getMetadadosRegistro("9900"), null)
				.getCampo("REG").getValor());

		// Removal goes straight through the DAO, and it must undo every counter and drop the C100
		// row of 9900.
		persistencia.getRegistroDAO().remover(c100);
		assertEquals(vazio, estado());
	}

	/**
	 * @return os valores de IND_DAD do C001, dos totais de C990, 9990 e 9999 e as linhas do 9900.
	 */
	private String estado() throws Exception {
		StringBuilder estado = new StringBuilder();
		for (String[] reg : new String[][] { { "C001", "IND_DAD" }, { "C990", "QTD_LIN_C" }, { "9990", "QTD_LIN_9" },
				{ "9999", "QTD_LIN" }, { "9900", "QTD_REG_BLC" } }) {
			for (Registro registro : persistencia.getRegistroDAO().selecionarTodos(descritor.getMetadadosRegistro(reg[0]))) {
				// 9900 rows are keyed by the type they count, and the other records appear once
				// here.
				String id = reg[0].equals("9900") ? registro.getCampo("REG_BLC").getValor() : reg[0];
				estado.append(' ').append(id).append('=').append(registro.getCampo(reg[1]).getValor());
			}
		}
		return estado.toString().trim();
	}
}
