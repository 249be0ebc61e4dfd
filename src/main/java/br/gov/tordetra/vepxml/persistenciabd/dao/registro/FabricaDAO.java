/*
 * Supplies the DAOs used for persistence in the embedded database. The registry DAO is kept in a
 * shared field and reused, while generic and inconsistency DAOs are built anew on every call
 * around the embedded database's generic DAO for the requested class.
 */
package br.gov.tordetra.vepxml.persistenciabd.dao.registro;

import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.dao.fabrica.IFabricaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistenciabd.ParametrosPersistenciaBD;

import com.google.inject.Inject;

/**
 * Fabrica de DAOs.
 */
public class FabricaDAO implements IFabricaDAO {

	/**
	 * Parametros de configuracao da persistencia.
	 */
	@Inject
	protected ParametrosPersistenciaBD parametrosPersistencia;

	/**
	 * Fabrica de objetos do VEP.
	 */
	@Inject
	protected FabricaObjetosVep fabricaObjetos;

	/**
	 * DAO do registro principal do VEP.
	 */
	@Inject
	protected IRegistroDAO registroDAO;

	@Override
	public IRegistroDAO getRegistroDAO() {
		// If injection left the field null, the instance is fetched from the object factory once
		// and cached, so later calls return the same DAO.
		if (registroDAO == null) {
			registroDAO = fabricaObjetos.getInstancia(IRegistroDAO.class);
		}
		return registroDAO;
	}

	@Override
	public <T> InterfaceDAO<T> getDao(Class<T> classe) {
		// Nothing is cached, so each call returns a distinct wrapper.
		return new DaoGenericoBDVep<>(parametrosPersistencia.getBdEmbutido().getDaoGenerico(classe));
	}

	@Override
	public <T> IInconsistenciaDAO<T> getInconsistenciaDAO(Class<T> classe) {
		// Like getDao, this wraps the same embedded generic DAO for the class, but in an
		// inconsistency-specific wrapper.
		return new InconsistenciaDAO<>(parametrosPersistencia.getBdEmbutido().getDaoGenerico(classe));
	}

}
