// Stand-in for the embedded-database library (bdembutido): writes MySQL SELECT/INSERT/UPDATE/DELETE (with ? marks) and DDL from the providers' parameters.
package br.gov.tordetra.bdembutido.querydinamica.geradorsql;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosCrud;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosEstruturais;
import br.gov.tordetra.bdembutido.querydinamica.agregacao.ParametrosAgregacao;
import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosColuna;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosIndice;
import br.gov.tordetra.bdembutido.querydinamica.filtro.ParametroFiltro;
import br.gov.tordetra.bdembutido.querydinamica.ordenacao.ParametrosOrdenacao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Gerador dos comandos SQL (dialeto MySQL).
 */
public final class GeradorSql {

	private GeradorSql() {
	}

	/**
	 * Gera um comando de manipulação de dados a partir dos parâmetros do provedor.
	 */
	public static ComandoSql gerar(EnumTiposDeComandosCrud tipo, IProvedorDeParametros provedor) throws ExcecaoBanco {
		String tabela = nomeTabela(provedor.getNomeSchema(), provedor.getTabela());
		switch (tipo) {
		case SELECT:
			return gerarSelect(tabela, null, provedor.getFuncaoAgregacao(), provedor.getFiltros(),
					provedor.getParametrosFuncaoAgrupamento(), provedor.getParametrosHaving(), provedor.getParametrosOrdenacaoConsulta());
		case INSERT:
			return gerarInsert(tabela, provedor.getCampos());
		case UPDATE:
			return gerarUpdate(tabela, provedor.getCampos(), provedor.getFiltros());
		default:
			return gerarDelete(tabela, provedor.getFiltros());
		}
	}

	/**
	 * SELECT [projeção | agregações AS apelido] FROM tabela [WHERE] [GROUP BY] [HAVING] [ORDER BY]; sem projeção nem
	 * agregação, SELECT *.
	 */
	public static ComandoSql gerarSelect(String tabela, List<String> projecao, List<ParametrosAgregacao> agregacoes,
			List<ParametroFiltro> filtros, List<String> agrupamento, List<ParametroFiltro> having,
			List<ParametrosOrdenacao> ordenacao) throws ExcecaoBanco {
		List<String> colunas = new ArrayList<>();
		for (String coluna : vazia(projecao)) {
			colunas.add(nome(coluna));
		}
		for (ParametrosAgregacao agregacao : vazia(agregacoes)) {
			String funcao = agregacao.getFuncaoAgregacao().name() + "(" + nomes(vazia(agregacao.getParametrosFuncaoAgregacao())) + ")";
			if (agregacao.getMnemonicoDoRetornoDaFuncao() != null) {
				funcao += " AS " + nome(agregacao.getMnemonicoDoRetornoDaFuncao());
			}
			colunas.add(funcao);
		}
		List<ParametroColunaValorTipo> valores = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(colunas.isEmpty() ? "*" : String.join(", ", colunas)).append(" FROM ").append(tabela);
		escreverFiltros(sql, "WHERE", filtros, valores);
		if (!vazia(agrupamento).isEmpty()) {
			sql.append(" GROUP BY ").append(nomes(agrupamento));
		}
		escreverFiltros(sql, "HAVING", having, valores);
		if (!vazia(ordenacao).isEmpty()) {
			List<String> termos = new ArrayList<>();
			for (ParametrosOrdenacao termo : ordenacao) {
				termos.add(nome(termo.getParametroFuncaoOrdenacao()) + " " + termo.getOrdenacao().getSql());
			}
			sql.append(" ORDER BY ").append(String.join(", ", termos));
		}
		return new ComandoSql(sql.toString(), valores);
	}

	/**
	 * INSERT INTO tabela (colunas) VALUES (?, ...).
	 */
	public static ComandoSql gerarInsert(String tabela, List<ParametroColunaValorTipo> campos) {
		List<String> colunas = new ArrayList<>();
		List<String> marcas = new ArrayList<>();
		for (ParametroColunaValorTipo campo : vazia(campos)) {
			colunas.add(nome(campo.getId()));
			marcas.add("?");
		}
		String sql = "INSERT INTO " + tabela + " (" + String.join(", ", colunas) + ") VALUES (" + String.join(", ", marcas) + ")";
		return new ComandoSql(sql, new ArrayList<>(vazia(campos)));
	}

	/**
	 * UPDATE tabela SET coluna = ?, ... [WHERE].
	 */
	public static ComandoSql gerarUpdate(String tabela, List<ParametroColunaValorTipo> campos, List<ParametroFiltro> filtros)
			throws ExcecaoBanco {
		List<String> atribuicoes = new ArrayList<>();
		for (ParametroColunaValorTipo campo : vazia(campos)) {
			atribuicoes.add(nome(campo.getId()) + " = ?");
		}
		List<ParametroColunaValorTipo> valores = new ArrayList<>(vazia(campos));
		StringBuilder sql = new StringBuilder("UPDATE ").append(tabela).append(" SET ").append(String.join(", ", atribuicoes));
		escreverFiltros(sql, "WHERE", filtros, valores);
		return new ComandoSql(sql.toString(), valores);
	}

	/**
	 * DELETE FROM tabela [WHERE].
	 */
	public static ComandoSql gerarDelete(String tabela, List<ParametroFiltro> filtros) throws ExcecaoBanco {
		List<ParametroColunaValorTipo> valores = new ArrayList<>();
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(tabela);
		escreverFiltros(sql, "WHERE", filtros, valores);
		return new ComandoSql(sql.toString(), valores);
	}

	/**
	 * Escreve as condições unidas por AND e guarda os valores a ligar.
	 */
	private static void escreverFiltros(StringBuilder sql, String clausula, List<ParametroFiltro> filtros,
			List<ParametroColunaValorTipo> valores) throws ExcecaoBanco {
		if (vazia(filtros).isEmpty()) {
			return;
		}
		List<String> condicoes = new ArrayList<>();
		for (ParametroFiltro filtro : filtros) {
			String coluna = nome(filtro.getId());
			if (filtro.getTipoCast() != null) {
				coluna = "CAST(" + coluna + " AS " + filtro.getTipoCast().getTipoCast() + ")";
			}
			EnumTiposDeCampo tipo = filtro.getTipoDoCampo();
			switch (filtro.getComparador()) {
			case NULO:
			case NAONULO:
				condicoes.add(coluna + " " + filtro.getComparador().getOperador());
				break;
			case ENTRE:
				Object[] limites = limites(filtro);
				condicoes.add(coluna + " BETWEEN ? AND ?");
				valores.add(new ParametroColunaValorTipo(filtro.getId(), limites[0], tipo));
				valores.add(new ParametroColunaValorTipo(filtro.getId(), limites[1], tipo));
				break;
			default:
				condicoes.add(coluna + " " + filtro.getComparador().getOperador() + " ?");
				valores.add(new ParametroColunaValorTipo(filtro.getId(), filtro.getValor(), tipo));
			}
		}
		sql.append(' ').append(clausula).append(' ').append(String.join(" AND ", condicoes));
	}

	/**
	 * Os dois limites do ENTRE: um Object[] de dois valores ou um texto "de;ate".
	 */
	private static Object[] limites(ParametroFiltro filtro) throws ExcecaoBanco {
		Object valor = filtro.getValor();
		Object[] limites = valor instanceof Object[] ? (Object[]) valor
				: valor == null ? new Object[0] : valor.toString().split(";", -1);
		if (limites.length != 2) {
			throw new ExcecaoBanco("O filtro ENTRE da coluna " + filtro.getId() + " precisa de dois valores (Object[] ou \"de;ate\")");
		}
		return limites;
	}

	/**
	 * Gera os comandos de estrutura: um só, ou um CREATE INDEX por índice.
	 */
	public static List<String> gerarEstrutural(EnumTiposDeComandosEstruturais tipo, IProvedorDeParametrosEstruturais provedor) {
		String tabela = nomeTabela(provedor.getNomeSchema(), provedor.getNomeTabela());
		List<String> comandos = new ArrayList<>();
		switch (tipo) {
		case CRIAR_TABELA:
			List<String> definicoes = new ArrayList<>();
			for (ParametrosColuna coluna : vazia(provedor.getParametrosColunas())) {
				definicoes.add(definirColuna(coluna));
			}
			if (provedor.getParametrosChavePrimaria() != null
					&& !vazia(provedor.getParametrosChavePrimaria().getColunasDaChavePrimaria()).isEmpty()) {
				definicoes.add("PRIMARY KEY (" + nomes(provedor.getParametrosChavePrimaria().getColunasDaChavePrimaria()) + ")");
			}
			for (ParametrosIndice indice : vazia(provedor.getParametrosIndices())) {
				definicoes.add("INDEX " + nome(nomeIndice(indice)) + " (" + nomes(indice.getColunasDoIndice()) + ")");
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tabela).append(" (").append(String.join(", ", definicoes)).append(")");
			if (provedor.getOutrosAtributos() != null) {
				for (Map.Entry<String, Object> atributo : provedor.getOutrosAtributos().entrySet()) {
					Object valor = atributo.getValue();
					sql.append(' ').append(atributo.getKey()).append('=')
							.append(valor instanceof String[] ? String.join(",", (String[]) valor) : String.valueOf(valor));
				}
			}
			comandos.add(sql.toString());
			break;
		case CRIAR_INDICE:
			for (ParametrosIndice indice : vazia(provedor.getParametrosIndices())) {
				comandos.add("CREATE INDEX " + nome(nomeIndice(indice)) + " ON " + tabela + " (" + nomes(indice.getColunasDoIndice()) + ")");
			}
			break;
		case INCLUIR_COLUNAS:
		case ALTERAR_COLUNAS:
			String acao = tipo == EnumTiposDeComandosEstruturais.INCLUIR_COLUNAS ? "ADD COLUMN " : "MODIFY COLUMN ";
			List<String> alteracoes = new ArrayList<>();
			for (ParametrosColuna coluna : vazia(provedor.getParametrosColunas())) {
				alteracoes.add(acao + definirColuna(coluna));
			}
			comandos.add("ALTER TABLE " + tabela + " " + String.join(", ", alteracoes));
			break;
		}
		return comandos;
	}

	/**
	 * nome TIPO[(tamanho[,escala])] [NOT NULL] [AUTO_INCREMENT].
	 */
	private static String definirColuna(ParametrosColuna coluna) {
		EnumTiposDeCampo tipo = coluna.getTipoDoCampo();
		String definicao = nome(coluna.getNomeColuna()) + " " + tipo.getTipoSql();
		if (tipo == EnumTiposDeCampo.CHAR || tipo == EnumTiposDeCampo.VARCHAR) {
			definicao += "(" + coluna.getTamanho() + ")";
		} else if (tipo == EnumTiposDeCampo.DECIMAL && coluna.getTamanho() > 0) {
			definicao += "(" + coluna.getTamanho() + "," + coluna.getEscala() + ")";
		}
		if (coluna.isNotNull()) {
			definicao += " NOT NULL";
		}
		if (coluna.isAutoIncrement()) {
			definicao += " AUTO_INCREMENT";
		}
		return definicao;
	}

	/**
	 * Nome do índice; sem nome, IDX_ seguido das colunas (até 64 caracteres).
	 */
	private static String nomeIndice(ParametrosIndice indice) {
		if (indice.getNomeDoIndice() != null && !indice.getNomeDoIndice().isEmpty()) {
			return indice.getNomeDoIndice();
		}
		String nome = "IDX_" + String.join("_", indice.getColunasDoIndice());
		return nome.length() > 64 ? nome.substring(0, 64) : nome;
	}

	/**
	 * Tabela, qualificada pelo banco quando informado.
	 */
	public static String nomeTabela(String schema, String tabela) {
		return schema == null || schema.isEmpty() ? nome(tabela) : nome(schema) + "." + nome(tabela);
	}

	/**
	 * Identificador entre crases; "*" e expressões ficam como estão.
	 */
	public static String nome(String identificador) {
		return identificador.matches("[A-Za-z0-9_$]+") ? "`" + identificador + "`" : identificador;
	}

	private static String nomes(List<String> identificadores) {
		List<String> nomes = new ArrayList<>();
		for (String identificador : identificadores) {
			nomes.add(nome(identificador));
		}
		return String.join(", ", nomes);
	}

	/**
	 * Valor escrito como literal SQL: nulo como NULL, número como é, o resto como texto entre aspas.
	 */
	public static String literal(Object valor) {
		if (valor == null) {
			return "NULL";
		}
		if (valor instanceof Number) {
			return valor.toString();
		}
		return "'" + valor.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}

	private static <E> List<E> vazia(List<E> lista) {
		return lista == null ? Collections.<E>emptyList() : lista;
	}

}
