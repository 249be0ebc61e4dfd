/*
 * An interceptor whose hooks before and after insert, update, delete and persistence creation all
 * do nothing, so calling it adds no extra steps around persistence.
 */
package br.gov.tordetra.vepxml.persistenciabd.interceptador;

import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

public class InterceptadorPersistenciaVazio extends InterceptadorPersistenciaAbstrato {

    /**
     * The empty bodies throw nothing and ignore the record, even a null one. The inherited
     * injected fields go unused.
     */
    @Override
    public void posAlterar(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void posExcluir(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void posInserir(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void preAlterar(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void preExcluir(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void preInserir(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    /**
     * The creation hooks take no record, and here they leave the persistence unchanged.
     */
    @Override
    public void posCriarPersistencia() throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void preCriarPersistencia() throws ExcecaoAcessoPersistencia {

    }

}
