package br.gov.tordetra.vepxml.nucleo.gerarregistro;

import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoGeracaoRegistro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;

/**
 * Disponibiliza a opcao para a aplicacao publicar os registros.
 * 
 */
public interface IControleGerarRegistro {

    /**
     * Gera os registros do ViP.
     * 
     * @param fabricaObjetos <code>FabricaObjetosVep</code> a ser utilzada para instanciar as classes que implementam as
     *            interfaces de publicacao dos registros.
     * @throws ExcecaoGeracaoRegistro Gerada caso ocorra algum problema.
     */
    void gerarRegistros(FabricaObjetosVep fabricaObjetos) throws ExcecaoGeracaoRegistro;
}
