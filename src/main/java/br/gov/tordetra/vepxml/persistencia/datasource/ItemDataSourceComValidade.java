/*
 * Concrete item with validity dates, inheriting its code, description and extra fields from
 * ItemDataSource and keeping the two dates as its own fields.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import java.util.Date;

public class ItemDataSourceComValidade
        extends ItemDataSource
        implements Cloneable, IItemDataSourceComValidade {

    private Date dtIni;
    private Date dtFin;

    @Override
    public Date getDtFin() {
        return dtFin;
    }

    @Override
    public void setDtFin( Date dtFin ) {
        this.dtFin = dtFin;
    }

    @Override
    public Date getDtIni() {
        return dtIni;
    }

    @Override
    public void setDtIni( Date dtIni ) {
        this.dtIni = dtIni;
    }

    @Override
    public ItemDataSourceComValidade clone() {
        try {
            return (ItemDataSourceComValidade) super.clone();
        } catch ( CloneNotSupportedException e ) {
            e.printStackTrace();
            return null;
        }
    }

}
