/*
 * Base for persistence interceptors. Guice injects three shared dependencies into protected
 * fields, so concrete subclasses can use them without wiring constructors.
 */
package br.gov.tordetra.vepxml.persistenciabd.interceptador;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.interceptador.IInterceptadorPersistencia;
import br.gov.tordetra.vepxml.persistenciabd.ParametrosPersistenciaBD;

import com.google.inject.Inject;

/**
 * It is abstract and defines none of the interface's hook methods itself, so each subclass must
 * supply all of them.
 */
public abstract class InterceptadorPersistenciaAbstrato implements IInterceptadorPersistencia {

    @Inject
    protected DescritorEscrituracao descritor;

    @Inject
    protected IRegistroDAO dao;

    @Inject
    protected ParametrosPersistenciaBD parametrosPersistenciaBD;

}
