/*
 * Gives random access to records that IIteradorPaginas serves one page at a time, with one
 * ResultSet per page. posicaoAtual is a 1-based position across all records, 0 before the first.
 * Each move splits a position into a 0-based page number (position divided by page size) and a row
 * within that page. It reuses the current page's ResultSet when the page number matches and
 * otherwise asks iteradorPaginas to load another page. Writes go through RegistroDAO, then the
 * object count is adjusted, the current page is reloaded and the cursor is put back. Most
 * ExcecaoBanco errors are rethrown as ExcecaoAcessoPersistencia.
 */
package br.gov.tordetra.vepxml.persistenciabd.iterador;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistroScrollable;
import br.gov.tordetra.vepxml.persistenciabd.dao.registro.RegistroDAO;
import br.gov.tordetra.vepxml.persistenciabd.util.Util;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

public class IteradorRegistroScrollablePaginado implements IIteradorRegistroScrollable
{
    private RegistroDAO registroDAO;
    private MetadadosRegistro metadadosRegistro;
    private IIteradorPaginas<Registro> iteradorPaginas;

    private String nomeBanco;

    protected Registro registroAtual;
    /**
     * 1-based position of registroAtual among all records. 0 means no record has been read yet.
     */
    protected long posicaoAtual;

    protected boolean fechado = false;

    public IteradorRegistroScrollablePaginado(IIteradorPaginas<Registro> iteradorPaginas,
        MetadadosRegistro metadadosRegistro, RegistroDAO registroDAO, String nomeBanco)
    {
        this.iteradorPaginas = iteradorPaginas;
        this.metadadosRegistro = metadadosRegistro;
        this.registroDAO = registroDAO;
        this.nomeBanco = nomeBanco;

        this.posicaoAtual = 0;
    }

    /**
     * Moves the page cursor by a relative offset (+1 forward, -1 back) and returns null when the
     * move leaves the page's rows.
     */
    protected Registro getRegistro(ResultSet resultSet, long qtdCaminhamentoNoResultSet)
    throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido
    {
        try
        {
            if (!resultSet.relative((int) qtdCaminhamentoNoResultSet))
                return null;

            return Util.converterResultSetEmRegistro(this.metadadosRegistro, resultSet, this.nomeBanco);
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    /**
     * Positions on a 1-based row inside one page. Returns null if there is no page ResultSet or
     * the row does not exist.
     */
    protected Registro getRegistroPosicaoRelativaPagina(ResultSet resultSet, long posicaoRelativaNaPagina)
    throws ExcecaoAcessoPersistencia, ExcecaoRegistroCorrompido
    {
        try
        {
            if ((resultSet == null) || !resultSet.absolute((int) posicaoRelativaNaPagina))
                return null;

            return Util.converterResultSetEmRegistro(this.metadadosRegistro, resultSet, this.nomeBanco);
        }
        catch (SQLException e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro proximo()
    {
        try
        {
            // The old position, before the post-increment, is the 0-based index of the record
            // wanted. With page size 10 and position 9, 9/10=0 keeps page 0 and moves to its tenth
            // row. At position 10, 10/10=1 loads the next page and moves one row into it.
            if ((this.posicaoAtual++ / iteradorPaginas.getQuantidadePorPagina())
                == iteradorPaginas.getNumeroDaPaginaAtual())
                registroAtual = getRegistro(iteradorPaginas.getResultSetPaginaAtual(), 1);
            else
                registroAtual = getRegistro(iteradorPaginas.irParaProximaPagina(), 1);

            return registroAtual;
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro anterior()
    {
        try
        {
            // The pre-decrement gives the new 1-based position, and minus 1 gives its 0-based
            // index. From 12 with page size 10, (11-1)/10=1 stays on page 1 and moves back one
            // row. From 11, (10-1)/10=0 loads the previous page and moves by the page size.
            if (((--this.posicaoAtual - 1) / iteradorPaginas.getQuantidadePorPagina())
                == iteradorPaginas.getNumeroDaPaginaAtual())
                registroAtual = getRegistro(iteradorPaginas.getResultSetPaginaAtual(), -1);
            else
                registroAtual = getRegistro(iteradorPaginas.irParaPaginaAnterior(), iteradorPaginas.getQuantidadePorPagina());

            return registroAtual;
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro primeiro()
    {
        try
        {
            // The first record is always row 1 of page 0, so page 0 is loaded only when it is not
            // already current.
            posicaoAtual = 1;

            if (iteradorPaginas.getNumeroDaPaginaAtual() == 0)
                registroAtual = getRegistroPosicaoRelativaPagina(iteradorPaginas.getResultSetPaginaAtual(), 1);
            else
                registroAtual = getRegistroPosicaoRelativaPagina(iteradorPaginas.irParaPagina(0), 1);

            return registroAtual;
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro ultimo()
    {
        try
        {
            posicaoAtual = iteradorPaginas.getQuantidadeObjetos();
            // Row of the last record within the last page. For 25 records with 10 per page,
            // (24%10)+1=5.
            long posicaoRelativaRegistroNaUltimaPagina =
                ((posicaoAtual - 1) % iteradorPaginas.getQuantidadePorPagina()) + 1;

            if (iteradorPaginas.getNumeroDaPaginaAtual() == iteradorPaginas.getQuantidadeDePaginas())
                registroAtual = getRegistroPosicaoRelativaPagina(iteradorPaginas.getResultSetPaginaAtual(),
                    posicaoRelativaRegistroNaUltimaPagina);
            else
                registroAtual = getRegistroPosicaoRelativaPagina(
                    iteradorPaginas.irParaPagina(iteradorPaginas.getQuantidadeDePaginas() - 1),
                    posicaoRelativaRegistroNaUltimaPagina);

            return registroAtual;
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public Registro indice(long indice)
    {
        try
        {
            // The argument is 0-based and posicaoAtual is 1-based. indice(23) with page size 10
            // loads page 2, reads row (23%10)+1=4, and sets the position to 24.
            posicaoAtual = indice + 1;
            long posicaoRelativaRegistroEmSuaPagina =
                (indice % iteradorPaginas.getQuantidadePorPagina()) + 1;

            if ((indice / iteradorPaginas.getQuantidadePorPagina()) == iteradorPaginas.getNumeroDaPaginaAtual())
                registroAtual = getRegistroPosicaoRelativaPagina(iteradorPaginas.getResultSetPaginaAtual(),
                    posicaoRelativaRegistroEmSuaPagina);
            else
                registroAtual = getRegistroPosicaoRelativaPagina(
                    iteradorPaginas.irParaPagina(indice / iteradorPaginas.getQuantidadePorPagina()),
                    posicaoRelativaRegistroEmSuaPagina);

            return registroAtual;
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public long getIndiceAtual()
    {
        return posicaoAtual;
    }

    @Override
    public long getQuantidade()
    {
        try
        {
            return iteradorPaginas.getQuantidadeObjetos();
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public void adicionarRegistro(Registro registro)
    {
        try
        {
            // The new id is one above the largest existing id for this record type.
            long id = registroDAO.getMaiorIdDeUmRegistro(registro.getMetadadosRegistro());
            registro.setId(id + 1);
            registro.setHash(registro.obterHashCalculado(this.nomeBanco));
            registroDAO.inserir(registro);
            // The count goes up before the page reload so that ultimo finds the new last position.
            iteradorPaginas.setQuantidadeObjetos(iteradorPaginas.getQuantidadeObjetos() + 1);
            // Reloads the current page so its ResultSet includes the inserted row. ultimo then
            // moves to the last record.
            iteradorPaginas.irParaPagina(iteradorPaginas.getNumeroDaPaginaAtual());
            ultimo();
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
        catch (ExcecaoRegistroCorrompido e)
        {
            // A corrupted-record error is rethrown wrapped in a new ExcecaoRegistroCorrompido.
            throw new ExcecaoRegistroCorrompido(e);
        }
    }

    @Override
    public void atualizarRegistro(Registro registro)
    {
        try
        {
            registro.setHash(registro.obterHashCalculado(this.nomeBanco));
            registroDAO.atualizar(registro);
            iteradorPaginas.irParaPagina(iteradorPaginas.getNumeroDaPaginaAtual());
            // posicaoAtual is 1-based and indice takes a 0-based index, so this re-reads the same
            // position from the reloaded page.
            indice(posicaoAtual - 1);
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public void removerRegistro(Registro registro)
    {
        try
        {
            registroDAO.remover(registro);
            iteradorPaginas.setQuantidadeObjetos(iteradorPaginas.getQuantidadeObjetos() - 1);
            iteradorPaginas.irParaPagina(iteradorPaginas.getNumeroDaPaginaAtual());
            // Moves to the record before the removed one. From position 5, indice(3) reads the
            // fourth record and sets the position to 4.
            indice(posicaoAtual - 2);
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public void fechar()
    {
        try
        {
            this.iteradorPaginas.fecharIterador();
            // Set only after fecharIterador succeeds, so a failed close leaves isFechado false.
            this.fechado = true;
        }
        catch (ExcecaoBanco e)
        {
            throw new ExcecaoAcessoPersistencia(e);
        }
    }

    @Override
    public boolean hasNext()
    {
		try {
			// Compares the 1-based position with the total count. At position 25 of 25 there is
			// nothing left.
			return this.posicaoAtual < iteradorPaginas.getQuantidadeObjetos();
		} catch (ExcecaoBanco e) {
			throw new RuntimeException(e);
		}
    }

    @Override
    public Registro next()
    {
        return proximo();
    }

    @Override
    public void remove()
    {
        // Removes the record last read by any navigation method and repositions as removerRegistro
        // does.
        removerRegistro(registroAtual);
    }

    @Override
    public Iterator<Registro> iterator()
    {
        return null;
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
            // Rewraps the persistence error as the IOException that Closeable declares.
            throw new IOException(e.getMessage(), e);
        }
    }

}
