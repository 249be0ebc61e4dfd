/*
 * Extends the plain item with a start date and an end date, each read and set separately.
 */
package br.gov.tordetra.vepxml.persistencia.datasource;

import java.util.Date;

public interface IItemDataSourceComValidade extends IItemDataSource {

    public abstract Date getDtFin();

    public abstract void setDtFin( Date dtFin );

    public abstract Date getDtIni();

    public abstract void setDtIni( Date dtIni );

}
