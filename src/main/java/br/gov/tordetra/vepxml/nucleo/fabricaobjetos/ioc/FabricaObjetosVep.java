package br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosGeradorRegistro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoVEPNaoChecada;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Providers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fábrica de objetos do VEP, sobre o Guice. Na criação monta o injetor com os mapeamentos que a configuração tem naquele
 * momento (uma classe liga a interface à implementação; qualquer outro valor liga a interface a esse objeto, entregue como
 * está), mais o descritor da escrituração e a própria fábrica. Mudanças posteriores na configuração não a afetam.
 */
public class FabricaObjetosVep {

	private final Injector injetor;

	/**
	 * @param descritor descritor da escrituração, injetado onde for pedido.
	 * @param configuracao mapeamentos interface → implementação (classe ou objeto).
	 */
	public FabricaObjetosVep(DescritorEscrituracao descritor, ConfiguracaoFabricaObjetos configuracao) {
		final Map<Class<?>, Object> mapeamentos = new LinkedHashMap<>(configuracao.getMapeamentosInterfaceImplementacao());
		injetor = Guice.createInjector(new AbstractModule() {

			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			protected void configure() {
				for (Map.Entry<Class<?>, Object> mapeamento : mapeamentos.entrySet()) {
					Class interfaceMapeada = mapeamento.getKey();
					Object implementacao = mapeamento.getValue();
					if (interfaceMapeada == DescritorEscrituracao.class || interfaceMapeada == FabricaObjetosVep.class) {
						continue;
					}
					if (implementacao == interfaceMapeada) {
						bind(interfaceMapeada);
					} else if (implementacao instanceof Class) {
						bind(interfaceMapeada).to((Class) implementacao);
					} else {
						// Providers.of entrega o objeto sem reinjetar os seus campos (toInstance os reinjetaria)
						bind(interfaceMapeada).toProvider(Providers.of(implementacao));
					}
				}
				bind(DescritorEscrituracao.class).toProvider(Providers.of(descritor));
				bind(FabricaObjetosVep.class).toProvider(Providers.of(FabricaObjetosVep.this));
			}
		});
	}

	/**
	 * @param classe interface mapeada ou classe concreta.
	 * @return uma instância com as dependências injetadas.
	 */
	public <T> T getInstancia(Class<T> classe) {
		return injetor.getInstance(classe);
	}

	/**
	 * @param metadadosGeradorRegistro gerador do descritor.
	 * @return uma instância da classe do gerador, com as dependências injetadas.
	 */
	public Object getInstancia(MetadadosGeradorRegistro metadadosGeradorRegistro) {
		try {
			return injetor.getInstance(Class.forName(metadadosGeradorRegistro.getClasse()));
		} catch (ClassNotFoundException e) {
			throw new ExcecaoVEPNaoChecada(e);
		}
	}

}
