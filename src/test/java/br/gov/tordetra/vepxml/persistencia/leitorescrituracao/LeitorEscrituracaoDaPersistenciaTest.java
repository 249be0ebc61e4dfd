/*
 * Verifies the reader that walks records stored in the test persistence in file order, each record
 * followed by its children, and notifies observers as it goes. The recording observer keeps what
 * it receives, so the tests can compare that with what getProximoRegistro returned. The remaining
 * tests show two things. A tampered hash stops reading only when verification is on. The hashing
 * reader writes each record's hash except where it is turned off.
 */
package br.gov.tordetra.vepxml.persistencia.leitorescrituracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.tordetra.vepxml.TesteBase;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class LeitorEscrituracaoDaPersistenciaTest extends TesteBase {

	/** Observador que anota o que recebe ("fim" para o que não é registro). */
	static class Observador implements IObservadorLeitorEscrituracao {
		final List<String> recebidos = new ArrayList<>();
		final boolean comNaoRegistro;
		boolean ativo;

		Observador(boolean comNaoRegistro) {
			this.comNaoRegistro = comNaoRegistro;
		}

		public void ativarObservador(boolean ativo) {
			this.ativo = ativo;
		}

		public boolean isObservadorAtivo() {
			return ativo;
		}

		public boolean executarComNaoRegistro() {
			return comNaoRegistro;
		}

		public boolean executarComRegistroInvalido() {
			return false;
		}

		public boolean executarComRegistroDiferenteEsperado() {
			return false;
		}

		public void registroLido(Registro registro) {
			// A non-record marks the end of reading and is recorded as "fim". It reaches only
			// observers whose executarComNaoRegistro returns true.
			recebidos.add(registro.isRegistro() ? chave(registro) : "fim");
		}
	}

	static String chave(Registro registro) {
		// Register type plus persistence id. Ids count per register type, as the expected list
		// shows (C100:1, C170:2).
		return registro.getMetadadosRegistro().getId() + ":" + registro.getId();
	}

	/** Lê os registros na ordem do arquivo, cada um seguido dos filhos, e avisa os observadores conforme as suas opções. */
	@Test
	public void lerEscrituracaoEmOrdemDoArquivo() throws Exception {
		inserir("0000", 0, "EMPRESA", "01012024");
		Registro a = inserir("C100", 0, "A", "10,50", "01012024");
		// B's child is inserted before A's children, so the C170 ids do not follow output order:
		// B's child gets 1, and A's children get 2 and 3.
		Registro b = inserir("C100", 0, "B", "5,00", "02012024");
		inserir("C170", b.getId(), "1", "ITEM B");
		Registro a1 = inserir("C170", a.getId(), "1", "ITEM A1");
		inserir("C175", a1.getId(), "1,00");
		inserir("C170", a.getId(), "2", "ITEM A2");

		LeitorEscrituracaoDaPersistenciaDefault leitor = new LeitorEscrituracaoDaPersistenciaDefault(persistencia, descritor);
		Observador todos = new Observador(true), soRegistros = new Observador(false), inativo = new Observador(true);
		leitor.adicionarObservador(todos);
		leitor.adicionarObservador(soRegistros);
		leitor.adicionarObservador(inativo);
		inativo.ativarObservador(false);
		// The count of seven records is available before reading starts.
		assertEquals(7, leitor.getQuantidadeDeRegistros());
		assertFalse(leitor.isFimDaEscrituracao());

		List<String> lidos = new ArrayList<>();
		Registro registro;
		// The reader signals the end by returning a non-record rather than null.
		while ((registro = leitor.getProximoRegistro()).isRegistro()) {
			lidos.add(chave(registro));
		}
		assertTrue(leitor.isFimDaEscrituracao());
		// C100 A comes first with its C170 children in id order, and C175 follows right after its
		// parent C170:2. Then come C100 B and its C170:1.
		assertEquals(List.of("0000:1", "C100:1", "C170:2", "C175:1", "C170:3", "C100:2", "C170:1"), lidos);
		assertEquals(lidos, soRegistros.recebidos);
		lidos.add("fim");
		assertEquals(lidos, todos.recebidos);
		assertTrue(inativo.recebidos.isEmpty());
		leitor.fechar();
	}

	/** Registro com hash alterado fora do DAO: interrompe a leitura se verificada, senão segue adiante. */
	@Test
	public void lerRegistroCorrompido() throws Exception {
		inserir("C100", 0, "A", "1,00", "01012024");
		inserir("C100", 0, "B", "2,00", "01012024");
		// Changes the stored hash of A so it no longer matches the record's contents.
		persistencia.executarComandoSql("UPDATE reg_C100 SET HASH = HASH + 1 WHERE COD = 'A'");

		// true turns hash checking on. A is the first record read, so the call throws.
		LeitorEscrituracaoDaPersistenciaDefault leitor = new LeitorEscrituracaoDaPersistenciaDefault(persistencia, descritor, true);
		assertThrows(ExcecaoRegistroCorrompido.class, leitor::getProximoRegistro);

		// With checking off, the tampered A is returned and reading goes on to B.
		leitor = new LeitorEscrituracaoDaPersistenciaDefault(persistencia, descritor, false);
		assertEquals("A", leitor.getProximoRegistro().getCampo("COD").getValor());
		assertEquals("B", leitor.getProximoRegistro().getCampo("COD").getValor());
		assertFalse(leitor.getProximoRegistro().isRegistro());
	}

	/** Escreve o hash de cada registro, menos os de hashseguranca "false" e os do bloco 9. */
	@Test
	public void escreverHashDosRegistros() throws Exception {
		// hashseguranca "false" on C170 keeps its hash out of the output.
		descritor.getMetadadosRegistro("C170").getOutros().put("hashseguranca", new String[] { "false" });
		Registro abertura = inserir("0000", 0, "EMPRESA", "01012024");
		Registro c100 = inserir("C100", 0, "A", "1,00", "01012024");
		inserir("C170", c100.getId(), "1", "ITEM");
		inserir("9999", 0, "3");

		StringWriter saida = new StringWriter();
		LeitorEscrituracaoDaPersistenciaComHash leitor = new LeitorEscrituracaoDaPersistenciaComHash(persistencia, descritor,
				new PrintWriter(saida));
		// Empty loop: reading to the end is what makes the reader write the hashes.
		while (leitor.getProximoRegistro().isRegistro()) {
		}
		// Hashes are written back to back with no separator. 9999, in block 9, and C170 contribute
		// nothing.
		assertEquals("" + abertura.getHash() + c100.getHash(), saida.toString());
	}
}
