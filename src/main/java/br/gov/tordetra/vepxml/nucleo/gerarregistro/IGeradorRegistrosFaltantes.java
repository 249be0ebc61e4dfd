package br.gov.tordetra.vepxml.nucleo.gerarregistro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Todo registro que o VeP componha e seu layout nao for estabelecido nos manuais e que nao tenha a necessidade de ser carregado atraves
 * das outras interfaces de publicacao, como por exemplo, registros que o VeP ira compor ou registros de controle ( registros auxiliares para
 * o controle da aplicacao do VeP apenas), devem ser publicados por classes que implementem esta interface.
 * 
 */
public interface IGeradorRegistrosFaltantes {

    /**
     * @param metadadosRegistro <code>MetadadosRegistro</code> do registro a ser publicado.
     * @throws ExcecaoAcessoPersistencia Gerada caso ocorra algum problema no acesso a persistencia.
     */
    void gerarRegistro(MetadadosRegistro metadadosRegistro) throws ExcecaoAcessoPersistencia;

}
