// Stand-in for the common library (comum): holds the interface → implementation (class or object) mappings of an object factory.
package br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mapeamentos de uma fábrica de objetos: cada interface para a classe que a implementa ou para o objeto a entregar.
 */
public class ConfiguracaoFabricaObjetos {

	private final Map<Class<?>, Object> mapeamentosInterfaceImplementacao = new LinkedHashMap<>();

	/**
	 * @param interfaceMapeada interface (ou classe) pedida à fábrica.
	 * @param implementacao a classe que a implementa, ou o próprio objeto a entregar.
	 */
	public void adicionarMapeamentoInterfaceImplementacao(Class<?> interfaceMapeada, Object implementacao) {
		mapeamentosInterfaceImplementacao.put(interfaceMapeada, implementacao);
	}

	/**
	 * @return os mapeamentos; o mapa é o da configuração e pode ser alterado.
	 */
	public Map<Class<?>, Object> getMapeamentosInterfaceImplementacao() {
		return mapeamentosInterfaceImplementacao;
	}

}
