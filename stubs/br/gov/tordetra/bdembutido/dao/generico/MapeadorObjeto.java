// Stand-in for the embedded-database library (bdembutido): reads a class's @Tabela/@Campo mapping, gives its column values and builds objects from result rows.
package br.gov.tordetra.bdembutido.dao.generico;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;
import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapeamento de uma classe anotada: a tabela de @Tabela e as colunas dos atributos com @Campo (os das
 * superclasses também).
 */
public class MapeadorObjeto<T> {

	/** Coluna chave usada para atualizar e remover objetos. */
	public static final String COLUNA_CHAVE = "ID_ESCT";

	private final Class<T> classe;
	private final String tabela;
	private final List<Field> campos = new ArrayList<>();

	public MapeadorObjeto(Class<T> classe) {
		this.classe = classe;
		String nomeTabela = null;
		List<Class<?>> hierarquia = new ArrayList<>();
		for (Class<?> atual = classe; atual != null && atual != Object.class; atual = atual.getSuperclass()) {
			hierarquia.add(0, atual);
			Tabela anotacao = atual.getAnnotation(Tabela.class);
			if (nomeTabela == null && anotacao != null) {
				nomeTabela = anotacao.nome();
			}
		}
		this.tabela = nomeTabela;
		for (Class<?> atual : hierarquia) {
			for (Field campo : atual.getDeclaredFields()) {
				if (campo.isAnnotationPresent(Campo.class)) {
					campo.setAccessible(true);
					campos.add(campo);
				}
			}
		}
	}

	/** Nome da tabela (nulo se a classe não tem @Tabela). */
	public String getTabela() {
		return tabela;
	}

	/** Atributo da coluna chave (ID_ESCT), ou nulo. */
	public Field getCampoChave() {
		for (Field campo : campos) {
			if (campo.getAnnotation(Campo.class).nome().equalsIgnoreCase(COLUNA_CHAVE)) {
				return campo;
			}
		}
		return null;
	}

	/**
	 * Colunas e valores do objeto.
	 * 
	 * @param incluirNulos inclui os atributos nulos.
	 * @param incluirChave inclui a coluna chave.
	 */
	public List<ParametroColunaValorTipo> getValores(T objeto, boolean incluirNulos, boolean incluirChave) throws ExcecaoBanco {
		List<ParametroColunaValorTipo> valores = new ArrayList<>();
		for (Field campo : campos) {
			Campo anotacao = campo.getAnnotation(Campo.class);
			Object valor = ler(campo, objeto);
			if ((valor != null || incluirNulos) && (incluirChave || !anotacao.nome().equalsIgnoreCase(COLUNA_CHAVE))) {
				valores.add(new ParametroColunaValorTipo(anotacao.nome(), valor, anotacao.tipo()));
			}
		}
		return valores;
	}

	/**
	 * Lê um atributo do objeto.
	 */
	public Object ler(Field campo, T objeto) throws ExcecaoBanco {
		try {
			return campo.get(objeto);
		} catch (IllegalAccessException e) {
			throw new ExcecaoBanco(e);
		}
	}

	/**
	 * Atribui um valor a um atributo do objeto.
	 */
	public void escrever(Field campo, T objeto, Object valor) throws ExcecaoBanco {
		try {
			campo.set(objeto, valor);
		} catch (IllegalAccessException e) {
			throw new ExcecaoBanco(e);
		}
	}

	/**
	 * Converte as linhas restantes do ResultSet em objetos: cada atributo recebe a coluna de mesmo nome, quando o
	 * resultado a tem, convertida ao tipo do atributo.
	 */
	public List<T> converter(ResultSet resultSet) throws ExcecaoBanco {
		List<T> objetos = new ArrayList<>();
		try {
			ResultSetMetaData metaDados = resultSet.getMetaData();
			Map<String, Integer> colunas = new HashMap<>();
			for (int i = 1; i <= metaDados.getColumnCount(); i++) {
				colunas.put(metaDados.getColumnLabel(i).toUpperCase(), i);
			}
			while (resultSet.next()) {
				T objeto = classe.getDeclaredConstructor().newInstance();
				for (Field campo : campos) {
					Integer coluna = colunas.get(campo.getAnnotation(Campo.class).nome().toUpperCase());
					if (coluna != null) {
						Object valor = ler(resultSet, coluna, campo.getType());
						if (valor != null || !campo.getType().isPrimitive()) {
							escrever(campo, objeto, valor);
						}
					}
				}
				objetos.add(objeto);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new ExcecaoBanco("Erro ao converter o resultado em " + classe.getName(), e);
		}
		return objetos;
	}

	private static Object ler(ResultSet resultSet, int coluna, Class<?> tipo) throws SQLException {
		if (tipo == Date.class) {
			Timestamp instante = resultSet.getTimestamp(coluna);
			return instante == null ? null : new Date(instante.getTime());
		}
		Class<?> tipoObjeto = tipo.isPrimitive() ? MethodType.methodType(tipo).wrap().returnType() : tipo;
		return resultSet.getObject(coluna, tipoObjeto);
	}

}
