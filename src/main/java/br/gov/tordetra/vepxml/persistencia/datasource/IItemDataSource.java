/*
 * Defines a mutable item made of a code, a description and a map of extra named fields, where
 * setOutroCampo targets one field and setOutrosCampos takes a whole map.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import java.util.Map;

public interface IItemDataSource {

    public abstract String getCodigo();

    public abstract void setCodigo( String codigo );

    public abstract String getDescricao();

    public abstract void setDescricao( String descricao );

    public abstract Map<String, Object> getOutrosCampos();

    public abstract void setOutrosCampos( Map<String, Object> outrosCampos );

    public abstract void setOutroCampo( String campo, Object valor );

}
