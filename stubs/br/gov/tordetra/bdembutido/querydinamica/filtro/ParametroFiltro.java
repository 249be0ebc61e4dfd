// Stand-in for the embedded-database library (bdembutido): one WHERE condition (column, value, type, comparator, optional cast).
package br.gov.tordetra.bdembutido.querydinamica.filtro;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;

/**
 * Condição de filtro sobre uma coluna. O tipo decide como o valor é ligado ao comando (nulo: pelo próprio valor);
 * o tipo de cast, se houver, compara CAST(coluna AS tipo).
 */
public class ParametroFiltro {

	private final String id;
	private final Object valor;
	private final EnumTiposDeCampo tipoDoCampo;
	private final EnumComparadores comparador;
	private final EnumTiposDeCampo tipoCast;

	public ParametroFiltro(String id, Object valor, EnumComparadores comparador) {
		this(id, valor, null, comparador, null);
	}

	public ParametroFiltro(String id, Object valor, EnumTiposDeCampo tipoDoCampo, EnumComparadores comparador) {
		this(id, valor, tipoDoCampo, comparador, null);
	}

	public ParametroFiltro(String id, Object valor, EnumTiposDeCampo tipoDoCampo, EnumComparadores comparador,
			EnumTiposDeCampo tipoCast) {
		this.id = id;
		this.valor = valor;
		this.tipoDoCampo = tipoDoCampo;
		this.comparador = comparador;
		this.tipoCast = tipoCast;
	}

	/** Nome da coluna. */
	public String getId() {
		return id;
	}

	public Object getValor() {
		return valor;
	}

	public EnumTiposDeCampo getTipoDoCampo() {
		return tipoDoCampo;
	}

	public EnumComparadores getComparador() {
		return comparador;
	}

	public EnumTiposDeCampo getTipoCast() {
		return tipoCast;
	}

}
