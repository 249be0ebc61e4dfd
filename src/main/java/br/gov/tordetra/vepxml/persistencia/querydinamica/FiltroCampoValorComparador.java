/*
 * Extends a field/value parameter with the operator used to compare them and an optional type to
 * cast the value to. Both start null unless a constructor sets them.
 */
package br.gov.tordetra.vepxml.persistencia.querydinamica;

public class FiltroCampoValorComparador extends ParametroCampoValor {
	private EnumComparadores comparador;
	private EnumTipoPersistencia tipoParaCast;

	public FiltroCampoValorComparador() {
		super();
	}

	public FiltroCampoValorComparador(String id, String valor, EnumComparadores comparador) {
		super(id, valor);
		this.comparador = comparador;
	}

	/**
	 * Delegates to the three-argument constructor so that id, value and operator are set the same
	 * way, then adds the cast type.
	 */
	public FiltroCampoValorComparador(final String id, final String valor, final EnumComparadores comparador,
			EnumTipoPersistencia tipoCast) {
		this(id, valor, comparador);
		this.tipoParaCast = tipoCast;
	}

	public EnumComparadores getComparador() {
		return comparador;
	}

	public void setComparador(EnumComparadores comparador) {
		this.comparador = comparador;
	}

	public EnumTipoPersistencia getTipoParaCast() {
		return tipoParaCast;
	}

	public void setTipoParaCast(EnumTipoPersistencia tipoParaCast) {
		this.tipoParaCast = tipoParaCast;
	}

}
