package br.gov.tordetra.vepxml.nucleo.gerarregistro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Registros que tem layout definido nos manuais mas sao totalizadores e dependem que todos os outros registros tenham sido lidos devem ser
 * publicados por classes que implementa esta interface. O <code>gerarRegistro</code> sera invocado apos a leitura de todos os registros.
 * 
 */
public interface IGeradorAoTerminarLeituraDeTodosRegistros {

    /**
     * @param metadadosRegistro <code>MetadadosRegistro</code> do registro a ser publicado.
     * @throws ExcecaoAcessoPersistencia Gerada caso ocorra algum problema no acesso a persistencia.
     */
    void gerarRegistro(MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia;

}
