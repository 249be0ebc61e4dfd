/*
 * Walks a JDBC ResultSet row by row and turns each row into a Registro through
 * Util.converterResultSetEmRegistro, using the record metadata and database name given at
 * construction. hasNext moves the cursor ahead and sets jaChamouNext, and proximo or next then
 * returns that row and clears the flag. When no row is left, the connection behind the result
 * set's statement is closed. The object acts as its own Iterable, and fechar or close end it.
 */
package br.gov.tordetra.vepxml.persistenciabd.iterador;

import br.gov.tordetra.bdembutido.gerente.sessao.ConnectionDelegator;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistenciabd.util.Util;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

public class IteradorRegistro implements IIteradorRegistro
{

    protected ResultSet resultSet;
    protected MetadadosRegistro metadadosRegistro;
    /**
     * True while hasNext has moved the cursor onto a row that has not yet been returned.
     */
    private boolean jaChamouNext;
    protected String nomeBanco;
    protected boolean fechado = false;

    public IteradorRegistro(ResultSet resultSet, MetadadosRegistro metadadosRegistro, String nomeBanco)
    {
        this.resultSet = resultSet;
        this.metadadosRegistro = metadadosRegistro;
        this.nomeBanco = nomeBanco;
    }

    public Registro proximo()
    {
        if (hasNext())
        {
            // Cleared so the next hasNext call advances the cursor again.
            jaChamouNext = false;

            return Util.converterResultSetEmRegistro(this.metadadosRegistro, this.resultSet, this.nomeBanco);
        }
        else
            return null;
    }

    public boolean hasNext()
    {
        try
        {
            // If a row is pending, next() is skipped, so calling hasNext twice before proximo
            // moves the cursor only once and no row is lost.
            if (jaChamouNext || this.resultSet.next())
            {
                jaChamouNext = true;
                return true;
            }
            else
            {
                // At the end of the rows the connection is closed at once, so the caller need not
                // call fechar.
                closeResultset();
            }
        }
        catch (SQLException e)
        {
            // A SQLException is printed and reported as having no more rows.
            e.printStackTrace();
        }
        return false;
    }

    private void closeResultset()
    {
        try
        {
            new ConnectionDelegator(this.resultSet.getStatement().getConnection()).close();
        }
        catch (SQLException e )
        {
            // Ignora o erro
        }
    }

    @Override
    public Registro next()
    {
        try
        {
            // Past the last row this returns null, as proximo does.
            return proximo();
        }
        catch (ExcecaoAcessoPersistencia e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void remove()
    {
        try
        {
            // Deletes the row the cursor is on, which is the row the last next call returned.
            this.resultSet.deleteRow();
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia("Ocorreu um erro na persistência ao remover o registro", e);
        }
    }

    @Override
    public Iterator<Registro> iterator()
    {
        // Returns this same object, so any for-each loop uses the shared cursor and continues from
        // where it stands.
        return this;
    }

    @Override
    public void fechar() throws ExcecaoAcessoPersistencia {
    	try
        {
    		// Set before any closing step, so isFechado reports true even if closing throws and
    		// the error is swallowed.
    		fechado = true;
            if (resultSet!=null&&resultSet.getStatement()!=null)
            {
            	// The connection is closed first, then the result set.
            	closeResultset();
            	resultSet.close();
            }
        }
        catch (Exception e) {}
    }

    @Override
	public boolean isFechado() {
		return fechado;
	}

    /*
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        try {
            this.fechar();
        } catch (ExcecaoAcessoPersistencia e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
