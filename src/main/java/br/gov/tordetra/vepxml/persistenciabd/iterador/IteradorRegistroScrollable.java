/*
 * Adds random access and in-place editing to the row-by-row iterator, over a scrollable, updatable
 * ResultSet. indice tracks the cursor as a 1-based JDBC row number, 0 before the first row, and
 * each navigation method moves the cursor with previous, first, last or absolute and converts the
 * row. Inserts, updates and deletes are written through the ResultSet itself, and RegistroDAO only
 * supplies the next id and the column and value pairs. quantidade starts at the count the caller
 * passes in and goes up or down with each insert or delete.
 */
package br.gov.tordetra.vepxml.persistenciabd.iterador;

import br.gov.tordetra.bdembutido.querydinamica.campo.ParametroColunaValorTipo;
import br.gov.tordetra.bdembutido.querydinamica.geradorsql.IProvedorDeParametros;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistroScrollable;
import br.gov.tordetra.vepxml.persistenciabd.dao.registro.RegistroDAO;
import br.gov.tordetra.vepxml.persistenciabd.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IteradorRegistroScrollable extends IteradorRegistro implements IIteradorRegistroScrollable
{
    /**
     * 1-based row number of the cursor, matching ResultSet.getRow, and 0 before any row is read.
     */
    private long indice = 0;

    protected long quantidade;

    private RegistroDAO registroDAO;

    public IteradorRegistroScrollable(ResultSet resultSet, MetadadosRegistro metadadosRegistro,
        long quantidade, RegistroDAO registroDAO, String nomeBanco)
    {
        super(resultSet, metadadosRegistro, nomeBanco);
        this.quantidade = quantidade;
        this.registroDAO = registroDAO;
    }

    @Override
    public Registro proximo()
    {
        // The parent handles the hasNext lookahead, so the index only counts rows that were
        // actually returned.
        Registro registro = super.proximo();

        if (registro != null)
            indice++;

        return registro;
    }

    @Override
    public Registro anterior()
    {
        try
        {
            // If previous fails, null is returned and indice keeps its old value.
            if (!this.resultSet.previous())
                return null;

            indice--;

            return Util.converterResultSetEmRegistro(this.metadadosRegistro, this.resultSet, this.nomeBanco);
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro primeiro()
    {
        try
        {
            if (!this.resultSet.first())
                return null;

            // getRow counts from 1, so after first the index is 1.
            indice = this.resultSet.getRow();

            return Util.converterResultSetEmRegistro(this.metadadosRegistro, this.resultSet, this.nomeBanco);
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro ultimo()
    {
        try
        {
            if (!this.resultSet.last())
                return null;

            // After last the index equals the row count, for example 50 for a 50-row result.
            indice = this.resultSet.getRow();

            return Util.converterResultSetEmRegistro(this.metadadosRegistro, this.resultSet, this.nomeBanco);
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro indice(long indice)
    {
        try
        {
            // absolute counts from 1, so indice(1) is the first row. The long is cast to int and
            // must fit in int range.
            if (!this.resultSet.absolute((int) indice))
                return null;

            this.indice = indice;

            return Util.converterResultSetEmRegistro(this.metadadosRegistro, this.resultSet, this.nomeBanco);
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public long getIndiceAtual()
    {
        return indice;
    }

    @Override
    public long getQuantidade()
    {
        return this.quantidade;
    }

    @Override
    public void adicionarRegistro(Registro registro)
    {
        // The new id is one above the largest existing id for this record type, for example 42
        // when the largest is 41.
        long id = this.registroDAO.selecionarMaiorIdDeUmRegistro(registro.getMetadadosRegistro());
        registro.setId(id + 1);
        // The hash is computed after the id is set, just before the row is written.
        registro.setHash(registro.obterHashCalculado(this.nomeBanco));

        try
        {
            // Moves to the JDBC insert row, where each column is filled by its id before insertRow
            // writes the row.
            this.resultSet.moveToInsertRow();

            IProvedorDeParametros parametros = this.registroDAO.converterRegistroEmParametros(registro);

            for (ParametroColunaValorTipo campo : parametros.getCampos())
                this.resultSet.updateObject(campo.getId(), campo.getValor());

            this.resultSet.insertRow();
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia("Ocorreu um erro na persistência ao adicionar o registro", e);
        }

        // Reached only when insertRow succeeded, so a failed insert leaves the count unchanged.
        this.quantidade++;
    }

    @Override
    public void atualizarRegistro(Registro registro)
    {
        registro.setHash(registro.obterHashCalculado(this.nomeBanco));

        try
        {
            // Leaves the insert row if the cursor is on it. The update then goes to the row the
            // cursor is on, which is found by position and not by the record's id.
            this.resultSet.moveToCurrentRow();

            IProvedorDeParametros parametros = this.registroDAO.converterRegistroEmParametros(registro);

            for (ParametroColunaValorTipo campo : parametros.getCampos())
                this.resultSet.updateObject(campo.getId(), campo.getValor());

            this.resultSet.updateRow();
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia("Ocorreu um erro na persistência ao atualizar o registro", e);
        }
    }

    @Override
    public void removerRegistro(Registro registro)
    {
        try
        {
            this.resultSet.moveToCurrentRow();
            // Deletes the row under the cursor. The count drops only if the delete succeeds.
            this.resultSet.deleteRow();
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia("Ocorreu um erro na persistência ao remover o registro", e);
        }

        this.quantidade--;
    }

}
