package br.gov.tordetra.vepxml.nucleo.leitorescrituracao.observador;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEP;

/**
 * Observador dos registros lidos por um leitor de escrituração.
 */
public interface IObservadorLeitorEscrituracao {

	void ativarObservador(boolean ativo);

	boolean isObservadorAtivo();

	/**
	 * @return true para receber também o que não é registro (ex.: o fim da escrituração).
	 */
	boolean executarComNaoRegistro();

	/**
	 * @return true para receber também registros inválidos.
	 */
	boolean executarComRegistroInvalido();

	/**
	 * @return true para receber também registros diferentes do esperado.
	 */
	boolean executarComRegistroDiferenteEsperado();

	/**
	 * Recebe um registro lido.
	 */
	void registroLido(Registro registro) throws ExcecaoVEP;

}
