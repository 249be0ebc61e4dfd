package br.gov.tordetra.vepxml.nucleo.gerarregistro;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Registros que tem layout definido nos manuais e dependem de outros registros para serem totalmente processados devem ser publicados por
 * classes que implementa esta interface. Os dados necessarios serao recuperados da persistencia e processados por
 * <code>gerarRegistro</code> apos leitura de um registro.
 * 
 */
public interface IGeradorAoLerRegistro {

    /**
     * @param registro <code>Registro</code> a ser publicado
     * @throws ExcecaoAcessoPersistencia Gerada caso ocorra algum problema no acesso a persistencia.
     */
    void gerarRegistro(Registro registro) throws ExcecaoAcessoPersistencia;

}
