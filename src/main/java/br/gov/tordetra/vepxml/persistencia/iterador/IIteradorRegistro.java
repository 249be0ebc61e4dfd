package br.gov.tordetra.vepxml.persistencia.iterador;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Contrato para acessar o iterador de registros, além de {@link Iterable} e {@link Iterator}.
 * 
 * Terá que ter obrigatoriamente os métodos abaixo.
 */
public interface IIteradorRegistro extends Iterator<Registro>, Iterable<Registro>, Closeable {

    /**
     * Próximo elemento na iteração.
     */
    public Registro proximo() throws ExcecaoRegistroCorrompido, ExcecaoAcessoPersistencia;

    /**
     * Fecha o iterador.
     * 
     * @throws ExcecaoAcessoPersistencia
     */
    public void fechar() throws ExcecaoAcessoPersistencia;

    /**
     * Returns true if closed else false.
     * 
     * @return true if is closed
     */
    public boolean isFechado();

}
