// Stand-in for the common library (comum): reads an object factory's interface → implementation mappings from an XML file.
package br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.leitor;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.comum.mensagem.ExcecaoNaoChecada;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Lê a configuração de uma fábrica de objetos de um XML no formato
 * <code>&lt;configuracao&gt;&lt;mapeamento interface="..." implementacao="..."/&gt;...&lt;/configuracao&gt;</code>, com nomes
 * completos de classes.
 */
public class LeitorConfiguracaoXml {

	private final ConfiguracaoFabricaObjetos configuracaoFabricaObjetos = new ConfiguracaoFabricaObjetos();

	/**
	 * Lê e fecha o XML.
	 * 
	 * @param xml conteúdo do arquivo de configuração.
	 */
	public LeitorConfiguracaoXml(InputStream xml) {
		if (xml == null) {
			throw new ExcecaoNaoChecada("Arquivo de configuração da fábrica de objetos não encontrado.");
		}
		try (InputStream entrada = xml) {
			NodeList mapeamentos = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada)
					.getElementsByTagName("mapeamento");
			for (int i = 0; i < mapeamentos.getLength(); i++) {
				Element mapeamento = (Element) mapeamentos.item(i);
				configuracaoFabricaObjetos.adicionarMapeamentoInterfaceImplementacao(Class.forName(mapeamento.getAttribute("interface")),
						Class.forName(mapeamento.getAttribute("implementacao")));
			}
		} catch (IOException | ReflectiveOperationException | ParserConfigurationException | SAXException e) {
			throw new ExcecaoNaoChecada("Erro ao ler a configuração da fábrica de objetos.", e);
		}
	}

	/**
	 * @return a configuração lida.
	 */
	public ConfiguracaoFabricaObjetos getConfiguracaoFabricaObjetos() {
		return configuracaoFabricaObjetos;
	}

}
