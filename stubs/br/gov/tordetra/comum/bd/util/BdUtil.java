// Stand-in for the common library (comum): checks that a persistent object's stored hash matches the hash of its attributes.
package br.gov.tordetra.comum.bd.util;

import br.gov.tordetra.bdembutido.entidade.ObjetoPersistente;
import br.gov.tordetra.comum.mensagem.ExcecaoNaoChecada;

/**
 * Utilitários de banco de dados.
 */
public final class BdUtil {

	private BdUtil() {
	}

	/**
	 * Confere o hash guardado de um objeto com o hash calculado dos seus atributos.
	 * 
	 * @param objeto objeto lido do banco.
	 * @throws ExcecaoNaoChecada se os dois diferem: o objeto foi alterado fora da aplicação.
	 */
	public static void verificarCRCDeObjetoPersistente(ObjetoPersistente objeto) {
		Long hashGuardado = objeto.getHash();
		Long hashCalculado = objeto.obterHashCalculado();
		if (hashGuardado == null || !hashGuardado.equals(hashCalculado)) {
			throw new ExcecaoNaoChecada("As informações do banco de dados estão inexatas: o hash de "
					+ objeto.getClass().getSimpleName() + " não confere.");
		}
	}

}
