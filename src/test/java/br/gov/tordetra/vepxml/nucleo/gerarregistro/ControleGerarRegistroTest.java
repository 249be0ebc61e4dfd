/*
 * Checks that the register generation control runs the generators declared in the descriptor
 * grouped by kind, not in the order of the register types that carry them. Each generator appends
 * a line to the shared static CHAMADAS list, and the test reads the call order from that list. The
 * missing-register generator inserts a C100 through the injected persistence, so the read
 * generator then sees two stored records.
 */
package br.gov.tordetra.vepxml.nucleo.gerarregistro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoGerador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosGeradorRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ControleGerarRegistroTest extends TesteBase {

	/**
	 * Static so that generator instances, which the object factory creates apart from the test
	 * instance, write to the same list the test asserts on.
	 */
	static final List<String> CHAMADAS = new ArrayList<>();

	/** Gera um C100 "B" que falta na persistência. */
	public static class GeradorFaltantes implements IGeradorRegistrosFaltantes {
		/**
		 * Filled by the factory. The test maps IPersistencia to its own open persistence, so this
		 * insert lands in the database under test.
		 */
		@Inject
		IPersistencia persistencia;

		@Inject
		DescritorEscrituracao descritor;

		@Override
		public void gerarRegistro(MetadadosRegistro metadadosRegistro) {
			CHAMADAS.add("faltantes " + metadadosRegistro.getId());
			// Parent id 0, as the base class helpers use for top-level registers. COD "B" tells
			// this record apart from the "A" the test inserts.
			Registro registro = new Registro(0, descritor.getMetadadosRegistro("C100"));
			registro.getCampo("COD").setValor("B");
			persistencia.getRegistroDAO().inserir(registro);
		}
	}

	public static class GeradorAoLer implements IGeradorAoLerRegistro {
		@Override
		public void gerarRegistro(Registro registro) {
			CHAMADAS.add("lido " + registro.getCampo("COD").getValor());
		}
	}

	public static class GeradorAoTerminar implements IGeradorAoTerminarLeituraDeTodosRegistros {
		@Override
		public void gerarRegistro(MetadadosRegistro metadadosRegistro) {
			CHAMADAS.add("todos " + metadadosRegistro.getId());
		}
	}

	/** Geradores em ordem inversa à dos tipos no descritor. */
	@Override
	protected DescritorEscrituracao criarDescritor() {
		DescritorEscrituracao descritorEscrituracao = super.criarDescritor();
		descritorEscrituracao.getMetadadosRegistro("0000").adicionarMetadadosGeradorRegistro(new MetadadosGeradorRegistro(
				EnumTipoGerador.GERADOR_APOS_LEITURA_DE_TODOS_REGISTROS, GeradorAoTerminar.class.getName()));
		descritorEscrituracao.getMetadadosRegistro("C100").adicionarMetadadosGeradorRegistro(
				new MetadadosGeradorRegistro(EnumTipoGerador.GERADOR_APOS_LEITURA_REGISTRO, GeradorAoLer.class.getName()));
		descritorEscrituracao.getMetadadosRegistro("9999").adicionarMetadadosGeradorRegistro(
				new MetadadosGeradorRegistro(EnumTipoGerador.GERADOR_REGISTROS_FALTANTES, GeradorFaltantes.class.getName()));
		return descritorEscrituracao;
	}

	/** Roda os geradores por tipo: faltantes, um a um sobre cada registro gravado, e depois de todos. */
	@Test
	public void gerarRegistrosPorTipo() throws Exception {
		// Cleared first because a static list would keep entries from any earlier run in the same
		// JVM.
		CHAMADAS.clear();
		// One C100 "A" is stored before generation, so the read generator sees A and then the
		// generated B.
		inserir("C100", 0, "A", "1,00", "01012024");
		ConfiguracaoFabricaObjetos configuracao = new ConfiguracaoFabricaObjetos();
		configuracao.adicionarMapeamentoInterfaceImplementacao(IPersistencia.class, persistencia);
		FabricaObjetosVep fabrica = new FabricaObjetosVep(descritor, configuracao);

		fabrica.getInstancia(ControleGerarRegistro.class).gerarRegistros(fabrica);
		// Missing-register generators run first (registered on 9999, the last type). Then comes
		// one read call per stored C100. The end-of-reading generator comes last (registered on
		// 0000, the first type).
		assertEquals(List.of("faltantes 9999", "lido A", "lido B", "todos 0000"), CHAMADAS);
	}
}
