/*
 * Reads the stored escrituração back one Registro at a time, walking it depth-first: blocks in
 * descriptor order, each block's record metadata in list order, and for each metadata the rows
 * whose parent id is idPai. When a returned record's metadata has child metadata, the reader saves
 * its current level on a stack and descends, so the next calls return that record's children
 * before its siblings. The stack, current metadata list, the two indices, the open iterator and
 * idPai form one traversal state shared by every read method. The total record count is computed
 * at construction, and the end is detected by comparing it with the number of records read.
 */
package br.gov.tordetra.vepxml.persistencia.leitorescrituracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.ILeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador.IObservadorLeitorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Objeto cuja função é ler uma Escrituração a partir do banco de dados
 * 
 */
public class LeitorEscrituracaoDaPersistenciaDefault implements ILeitorEscrituracao {

	/**
	 * Observers called by invocaObservadores; adicionarObservador activates each one as it is
	 * added.
	 */
	private List<IObservadorLeitorEscrituracao> listaObservadores;

	protected Registro registroAtual = null;

	/**
	 * Holds the record returned just before registroAtual; it is updated right before each new
	 * read.
	 */
	private Registro registroAnterior = null;

	protected IPersistencia persistenciaEscrituracao;

	protected List<MetadadosBloco> metadadosBlocos;

	/**
	 * One frame per level above the current one, holding that level's metadata list, its
	 * next-metadata index, its still-open iterator and its parent id.
	 */
	protected Stack<ElementoPilha> pilhaMetadadosRegistros;

	/**
	 * Metadata list of the level being read; indiceMetadadosRegistroCorrente points at the next
	 * entry to query, not at the one feeding iteradorRegistro.
	 */
	protected List<MetadadosRegistro> metadadosRegistrosCorrente;

	/**
	 * Index of the next block to load; the constructor loads block 0 and leaves this at 1.
	 */
	protected int indiceMetadadosBlocoCorrente = 0;

	protected int indiceMetadadosRegistroCorrente = 0;

	protected IIteradorRegistro iteradorRegistro;

	/**
	 * Parent id used to select child rows; 0 at the top level.
	 */
	protected long idPai = 0L;

	protected long qtdRegistrosEscrituracao = 0L;

	protected long qtdRegistrosLidos = 0L;

	/**
	 * When false, a record that raises ExcecaoRegistroCorrompido is returned instead of the
	 * exception being thrown.
	 */
	protected boolean verificarAlteracaoRegistro = true;

	public LeitorEscrituracaoDaPersistenciaDefault(IPersistencia persistenciaEscrituracao, DescritorEscrituracao descritorEscrituracao)
			throws ExcecaoLeitorEscrituracao {
		// Defaults verificarAlteracaoRegistro to true.
		this(persistenciaEscrituracao, descritorEscrituracao, true);
	}

	/**
	 * 
	 * @param persistenciaEscrituracao
	 *            Persistencia da Escrituracao
	 * @param descritorEscrituracao
	 *            Descritor da Escrituracao
	 * @throws ExcecaoLeitorEscrituracao
	 */
	public LeitorEscrituracaoDaPersistenciaDefault(IPersistencia persistenciaEscrituracao, DescritorEscrituracao descritorEscrituracao,
			boolean verificarAlteracaoRegistro) throws ExcecaoLeitorEscrituracao {
		this.verificarAlteracaoRegistro = verificarAlteracaoRegistro;
		this.persistenciaEscrituracao = persistenciaEscrituracao;
		this.listaObservadores = new ArrayList<IObservadorLeitorEscrituracao>();

		metadadosBlocos = descritorEscrituracao.getListaMetadadosBloco();

		// Needs at least one block, since get(0) on an empty list throws IndexOutOfBoundsException
		// before the count is computed.
		metadadosRegistrosCorrente = metadadosBlocos.get(indiceMetadadosBlocoCorrente).getMetadadosRegistros();

		pilhaMetadadosRegistros = new Stack<ElementoPilha>();

		// O bloco de indice 0 ja foi carregado acima
		indiceMetadadosBlocoCorrente++;

		// Pega a quantidade de Registros da escrituracao
		try {
			// Any failure while counting is wrapped in ExcecaoLeitorEscrituracao.
			qtdRegistrosEscrituracao = calcularQuantidadeRegistrosEscrituracao(descritorEscrituracao, persistenciaEscrituracao);
		} catch (Exception e) {
			throw new ExcecaoLeitorEscrituracao(e);
		}
	}

	/**
	 * Sums the stored row counts for every record id in the descriptor, skipping counts of zero or
	 * below; for counts 3, 0, -1 and 5 the result is 8.
	 */
	public static long calcularQuantidadeRegistrosEscrituracao(DescritorEscrituracao descritorEscrituracao, IPersistencia persistencia)
			throws ExcecaoAcessoPersistencia {
	    List<String> listaRegs = descritorEscrituracao.getListaIdRegistros();
		long qtdRegistrosEscrituracao = 0L;
		
		for(int id = 0; id < listaRegs.size(); id++){
		    MetadadosRegistro metadadosRegistro =  descritorEscrituracao.getMetadadosRegistro(listaRegs.get(id));
			long qtdReg = persistencia.getRegistroDAO().selecionarQuantidade(metadadosRegistro);
			
			if(qtdReg > 0) {
				qtdRegistrosEscrituracao += qtdReg;
			}
		}
		return qtdRegistrosEscrituracao;
	}

	public void adicionarObservador(IObservadorLeitorEscrituracao observador) {
		observador.ativarObservador(true);
		this.listaObservadores.add(observador);
	}

	@Override
	public void fechar() throws ExcecaoLeitorEscrituracao {
		try {

			// Closes the iterators of every saved level first, then the current one, then the
			// persistence; the first failure stops the sequence and is wrapped.
			while (!pilhaMetadadosRegistros.empty()) {
				pilhaMetadadosRegistros.pop().getIteradorRegistro().fechar();
			}

			if (iteradorRegistro != null)
				iteradorRegistro.fechar();

			this.persistenciaEscrituracao.fecharPersistencia();
		} catch (Exception e) {
			throw new ExcecaoLeitorEscrituracao("Erro ao fechar a persistencia", e);
		}
	}

	@Override
	public String getCaminhoArquivoDeEscrituracao() {
		return null;
	}

	@Override
	public Registro getProximoRegistroSemDispararObservadores() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido {
		try {
			// Each pass either returns to a parent level, moves to the next block, or opens an
			// iterator for the next metadata, until some iterator has a row.
			while (iteradorRegistro == null || !iteradorRegistro.hasNext()) {

				if (metadadosRegistrosCorrente.size() <= indiceMetadadosRegistroCorrente) {
					if (!pilhaMetadadosRegistros.empty()) {
						// Restores the parent's iterator and index; continuing re-checks that
						// iterator, so the parent's remaining rows are read before its next
						// metadata.
						retornarParaLeituraDoPai();
						continue;
					}
					// With no levels, metadata or blocks left, a marker Registro with a null line
					// and isRegistro false signals the end; later calls return such a marker
					// again.
					if (metadadosBlocos.size() <= indiceMetadadosBlocoCorrente) {
						Registro registro = new Registro();
						registro.setLinhaLida(null);
						registro.setIsRegistro(false);
						return registro;
					}
					metadadosRegistrosCorrente = metadadosBlocos.get(indiceMetadadosBlocoCorrente).getMetadadosRegistros();
					indiceMetadadosBlocoCorrente++;
					indiceMetadadosRegistroCorrente = 0;
				}

				iteradorRegistro = persistenciaEscrituracao.getRegistroDAO().selecionarRegistrosFilhos(
						metadadosRegistrosCorrente.get(indiceMetadadosRegistroCorrente), idPai, new ArrayList<>());
				// Advanced after the query so the index always names the next metadata to open.
				indiceMetadadosRegistroCorrente++;
			}
			registroAnterior = registroAtual;
			try {
                registroAtual = iteradorRegistro.proximo();
            } catch (ExcecaoRegistroCorrompido e) {
                if (this.verificarAlteracaoRegistro) {
                    throw e;
                }
                // The corrupted record is carried on the exception and used as the read result.
                registroAtual = e.getRegistroCorrompido();
            }
			// Descends before returning, so the parent is returned now and its children on later
			// calls; for parent A with child metadata B and C, the order is A, A's Bs, A's Cs,
			// then A's next sibling row.
			if (!registroAtual.getMetadadosRegistro().getMetadadosRegistros().isEmpty()) {
				prepararLeituraDosRegistrosFilhos();
			}

			registroAtual.setIsRegistro(true);

			// Counted before tratarRegistroLido runs; the end marker is never counted.
			qtdRegistrosLidos++;

			tratarRegistroLido();

			return registroAtual;

		} catch (ExcecaoRegistroCorrompido e) {
			// Corruption is rethrown unchanged so callers can tell it apart from other errors,
			// which are wrapped.
			throw e;
		} catch (Exception e) {
			throw new ExcecaoLeitorEscrituracao("Erro durante a leitura da escrituração do banco", e);
		}
	}

	/**
	 * Método disparado sempre depois que um registro é lido
	 */
	protected void tratarRegistroLido() {
		;
	}

	@Override
	public Registro getProximoRegistro() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido {
		try {
			Registro registroLido = this.getProximoRegistroSemDispararObservadores();
			// Observers also receive the end marker, filtered by executarComNaoRegistro.
			this.invocaObservadores(registroLido);
			return registroLido;
		} catch (ExcecaoVEP e) {
			throw new ExcecaoLeitorEscrituracao(e);
		}
	}

	/**
	 * The saved index already points past the parent's own metadata, so after the children are
	 * read the parent level resumes with its next metadata.
	 */
	protected void prepararLeituraDosRegistrosFilhos() {

		// Empilha os metadadosRegistros do pai
		ElementoPilha elementoPilha = new ElementoPilha(metadadosRegistrosCorrente, indiceMetadadosRegistroCorrente, iteradorRegistro, idPai);
		pilhaMetadadosRegistros.push(elementoPilha);

		iteradorRegistro = null;
		// The children are selected by this id, and the parent's iterator stays open in the frame.
		idPai = registroAtual.getId();

		// Faz com que o registro atual vire o pai, mudando os
		// metadadosRegistrosCorrente e o indice dos metadadosRegistroscCorrente
		metadadosRegistrosCorrente = registroAtual.getMetadadosRegistro().getMetadadosRegistros();
		indiceMetadadosRegistroCorrente = 0;
	}

	protected void retornarParaLeituraDoPai() {
		// Does nothing when already at the top level.
		if (pilhaMetadadosRegistros.empty())
			return;
		ElementoPilha elementoPilha = pilhaMetadadosRegistros.pop();
		indiceMetadadosRegistroCorrente = elementoPilha.getIndiceMetadadoRegistroNaOcasiaoDoEmpilhamento();
		metadadosRegistrosCorrente = elementoPilha.getMetaDadosRegistrosEmpilhados();
		idPai = elementoPilha.getIdPai();
		iteradorRegistro = elementoPilha.getIteradorRegistro();
	}

	@Override
	public Registro getProximoRegistroSemIncrementarCursor() throws ExcecaoLeitorEscrituracao {
		return null;
	}

	@Override
	public Registro getRegistroAnterior() {
		return registroAnterior;
	}

	public void removerObservador(IObservadorLeitorEscrituracao observador) {
		this.listaObservadores.remove(observador);
	}

	public void setObservadoresAtivos(boolean ativos) {
	}

	public void setQtdRegistrosEscrituracao(long qtdRegistrosEscrituracao) {
		this.qtdRegistrosEscrituracao = qtdRegistrosEscrituracao;
	}

	@Override
	public long getQuantidadeDeRegistros() {
		return this.qtdRegistrosEscrituracao;
	}

	@Override
	public boolean isFimDaEscrituracao() throws ExcecaoLeitorEscrituracao {
		// True once reads equal the total from the constructor or setQtdRegistrosEscrituracao;
		// with a total of 0 it is true before any read.
		return this.qtdRegistrosLidos == this.qtdRegistrosEscrituracao;
	}

	@Override
	public long getTamanhoDaEscrituracao() {
		return 0;
	}

	@Override
	public void invocaObservadores(Registro registro) throws ExcecaoVEP {
		for (IObservadorLeitorEscrituracao observador : listaObservadores) {
			// An active observer is called only if each of the three flags holds for the record or
			// the observer opts in to that case.
			if (observador.isObservadorAtivo() && (registro.isRegistro() || observador.executarComNaoRegistro())
					&& (registro.isRegistroValido() || observador.executarComRegistroInvalido())
					&& (registro.isRegistroIgualEsperado() || observador.executarComRegistroDiferenteEsperado()))

				observador.registroLido(registro);
		}

	}

	@Override
	public Registro getProximoRegistroAPartirDeOffset(long offset, long numeroLinhaArquivo) throws ExcecaoLeitorEscrituracao {
		// Offset-based reading is always rejected by this reader.
		throw new ExcecaoLeitorEscrituracao("Não faz sentido usar este método a partir da classe "
				+ LeitorEscrituracaoDaPersistenciaDefault.class.getCanonicalName());
	}

	public String getHashSha1() {		
		return null;
	}

    public long getTamanhoDaEscrituracaoSemAssinatura() {
        return 0;
    }

    public void setTamanhoDaEscrituracaoSemAssinatura(long tamanhoDaEscrituracaoSemAssinatura) {
    }

	/**
	 * Saved state of one suspended level, restored by retornarParaLeituraDoPai.
	 */
	public class ElementoPilha {
		private List<MetadadosRegistro> metaDadosRegistrosEmpilhados;

		private int indiceMetadadoRegistroNaOcasiaoDoEmpilhamento;

		private long idPai;

		private IIteradorRegistro iteradorRegistro;

		public IIteradorRegistro getIteradorRegistro() {
			return iteradorRegistro;
		}

		public void setIteradorRegistro(IIteradorRegistro iteradorRegistro) {
			this.iteradorRegistro = iteradorRegistro;
		}

		public long getIdPai() {
			return idPai;
		}

		public void setIdPai(long idPai) {
			this.idPai = idPai;
		}

		public List<MetadadosRegistro> getMetaDadosRegistrosEmpilhados() {
			return metaDadosRegistrosEmpilhados;
		}

		public void setMetaDadosRegistrosEmpilhados(List<MetadadosRegistro> metaDadosRegistrosEmpilhados) {
			this.metaDadosRegistrosEmpilhados = metaDadosRegistrosEmpilhados;
		}

		public int getIndiceMetadadoRegistroNaOcasiaoDoEmpilhamento() {
			return indiceMetadadoRegistroNaOcasiaoDoEmpilhamento;
		}

		public void setIndiceMetadadoRegistroNaOcasiaoDoEmpilhamento(int indiceMetadadoRegistroNaOcasiaoDoEmpilhamento) {
			this.indiceMetadadoRegistroNaOcasiaoDoEmpilhamento = indiceMetadadoRegistroNaOcasiaoDoEmpilhamento;
		}

		public ElementoPilha(List<MetadadosRegistro> metadadosRegistrosEmpilhados, int indiceNaOcasiaoDoEmpilhamento,
				IIteradorRegistro iteradorRegistro, long idPai) {
			super();
			metaDadosRegistrosEmpilhados = metadadosRegistrosEmpilhados;
			indiceMetadadoRegistroNaOcasiaoDoEmpilhamento = indiceNaOcasiaoDoEmpilhamento;
			this.iteradorRegistro = iteradorRegistro;
			this.idPai = idPai;
		}

	}
}
