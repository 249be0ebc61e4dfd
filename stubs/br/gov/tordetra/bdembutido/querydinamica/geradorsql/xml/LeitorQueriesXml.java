// Stand-in for the embedded-database library (bdembutido): reads the named queries file and writes parameters into a query as SQL literals.
package br.gov.tordetra.bdembutido.querydinamica.geradorsql.xml;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.GeradorSql;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametrosDoXml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Arquivo de consultas nomeadas, no formato
 * 
 * <pre>
 * &lt;queries&gt;
 *   &lt;query id="nome"&gt;SELECT * FROM reg_0000 WHERE ID = :idReg&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 * 
 * Cada :parametro informado é trocado pelo seu valor como literal SQL; os não informados ficam como estão.
 */
public class LeitorQueriesXml {

	private static final Pattern PARAMETRO = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");

	private final Map<String, String> queries = new HashMap<>();

	/**
	 * Lê o arquivo de consultas.
	 */
	public LeitorQueriesXml(String caminho) throws ExcecaoBanco {
		if (caminho == null) {
			throw new ExcecaoBanco("Arquivo de consultas não configurado");
		}
		try {
			NodeList elementos = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(caminho))
					.getElementsByTagName("query");
			for (int i = 0; i < elementos.getLength(); i++) {
				Element elemento = (Element) elementos.item(i);
				queries.put(elemento.getAttribute("id"), elemento.getTextContent().trim());
			}
		} catch (Exception e) {
			throw new ExcecaoBanco("Erro ao ler o arquivo de consultas " + caminho, e);
		}
	}

	/**
	 * SQL da consulta com os parâmetros escritos (sem ; final).
	 */
	public String getQuery(String id, IProvedorDeParametrosDoXml provedor) throws ExcecaoBanco {
		String sql = queries.get(id);
		if (sql == null) {
			throw new ExcecaoBanco("Consulta não encontrada: " + id);
		}
		sql = sql.replaceAll("[;\\s]+$", "");
		if (provedor == null || provedor.getParametros() == null) {
			return sql;
		}
		Matcher matcher = PARAMETRO.matcher(sql);
		StringBuilder resultado = new StringBuilder();
		while (matcher.find()) {
			String nome = matcher.group(1);
			String troca = provedor.getParametros().containsKey(nome) ? GeradorSql.literal(provedor.getParametros().get(nome)) : matcher.group();
			matcher.appendReplacement(resultado, Matcher.quoteReplacement(troca));
		}
		matcher.appendTail(resultado);
		return resultado.toString();
	}

}
