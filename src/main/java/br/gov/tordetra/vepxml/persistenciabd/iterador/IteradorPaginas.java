/*
 * Adapts a database-layer paging iterator to the persistence-layer paging interface by holding it
 * and forwarding each paging call unchanged. Callers can get each page either as a raw ResultSet
 * or as a list converted to T. The class also implements close, so it can be closed in
 * try-with-resources, turning the database exception raised on close into an IOException.
 */
package br.gov.tordetra.vepxml.persistenciabd.iterador;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorPaginas;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.List;

public class IteradorPaginas<T> implements IIteradorPaginas<T> {

    /**
     * Set once in the constructor and used by every method, so a null argument only fails at the
     * first call made on this wrapper.
     */
    private br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas<T> iterador;

    public IteradorPaginas(br.gov.tordetra.bdembutido.querydinamica.iterador.paginacao.IIteradorPaginas<T> iteradorPaginasBD) {
        iterador = iteradorPaginasBD;
    }

    public void fecharIterador() throws ExcecaoBanco {
        iterador.fecharIterador();
    }

    public long getNumeroDaPaginaAtual() {
        return iterador.getNumeroDaPaginaAtual();
    }

    public long getQuantidadeDePaginas() throws ExcecaoBanco {
        return iterador.getQuantidadeDePaginas();
    }

    public long getQuantidadeObjetos() throws ExcecaoBanco {
        return iterador.getQuantidadeObjetos();
    }

    public long getQuantidadePorPagina() {
        return iterador.getQuantidadePorPagina();
    }

    /**
     * The ResultSet comes straight from the wrapped iterator; no conversion or copying happens
     * here.
     */
    public ResultSet irParaPagina(long numeroPagina) throws ExcecaoBanco {
        return iterador.irParaPagina(numeroPagina);
    }

    public ResultSet irParaPaginaAnterior() throws ExcecaoBanco {
        return iterador.irParaPaginaAnterior();
    }

    public List<T> irParaPaginaAnteriorConvertendoObjetos() throws ExcecaoBanco {
        return iterador.irParaPaginaAnteriorConvertendoObjetos();
    }

    public List<T> irParaPaginaConvertendoObjetos(long numeroPagina) throws ExcecaoBanco {
        return iterador.irParaPaginaConvertendoObjetos(numeroPagina);
    }

    public ResultSet irParaProximaPagina() throws ExcecaoBanco {
        return iterador.irParaProximaPagina();
    }

    public List<T> irParaProximaPaginaConvertendoObjetos() throws ExcecaoBanco {
        return iterador.irParaProximaPaginaConvertendoObjetos();
    }

    public boolean isIteradorAberto() throws ExcecaoBanco {
        return iterador.isIteradorAberto();
    }

    public void setClasseAnotadaParaConversaoObjetos(Class classeAnotada) {
        iterador.setClasseAnotadaParaConversaoObjetos(classeAnotada);
    }

    public void setQuantidadeObjetos(long qtdeObjetos) {
        iterador.setQuantidadeObjetos(qtdeObjetos);
    }

    /*
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        try {
            // Closing goes through fecharIterador, so both ways of closing behave the same.
            this.fecharIterador();
        } catch (ExcecaoBanco e) {
            // Closeable.close may only throw IOException, so ExcecaoBanco is wrapped, keeping its
            // message and the original exception as the cause.
            throw new IOException(e.getMessage(), e);
        }
    }

}
