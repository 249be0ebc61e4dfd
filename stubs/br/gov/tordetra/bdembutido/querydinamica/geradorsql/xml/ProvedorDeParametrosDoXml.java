// Stand-in for the embedded-database library (bdembutido): the named-query parameters, collected by name.
package br.gov.tordetra.bdembutido.querydinamica.geradorsql.xml;

import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametrosDoXml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parâmetros de uma consulta nomeada. Textos entram na consulta entre aspas; números e nulos, como são.
 */
public class ProvedorDeParametrosDoXml implements IProvedorDeParametrosDoXml {

	private final Map<String, Object> parametros = new LinkedHashMap<>();

	public void adicionarParametro(String id, Object valor) {
		parametros.put(id, valor);
	}

	@Override
	public Map<String, Object> getParametros() {
		return parametros;
	}

}
