package br.gov.tordetra.vepxml.nucleo.leitorescrituracao;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;

/**
 * Lê uma escrituração registro a registro, na ordem do arquivo.
 */
public interface ILeitorEscrituracao {

	void fechar() throws ExcecaoLeitorEscrituracao;

	String getCaminhoArquivoDeEscrituracao();

	/**
	 * @return o próximo registro, sem avisar os observadores; ao fim, um objeto cujo isRegistro() é false.
	 */
	Registro getProximoRegistroSemDispararObservadores() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido;

	/**
	 * @return o próximo registro, depois de avisar os observadores.
	 */
	Registro getProximoRegistro() throws ExcecaoLeitorEscrituracao, ExcecaoRegistroCorrompido;

	Registro getProximoRegistroSemIncrementarCursor() throws ExcecaoLeitorEscrituracao;

	Registro getRegistroAnterior();

	long getQuantidadeDeRegistros();

	boolean isFimDaEscrituracao() throws ExcecaoLeitorEscrituracao;

	long getTamanhoDaEscrituracao();

	/**
	 * Entrega o registro aos observadores ativos que o aceitam.
	 */
	void invocaObservadores(Registro registro) throws ExcecaoVEP;

	Registro getProximoRegistroAPartirDeOffset(long offset, long numeroLinhaArquivo) throws ExcecaoLeitorEscrituracao;

}
