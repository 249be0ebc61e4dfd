package br.gov.tordetra.vepxml.persistencia.dao.fabrica;

import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;

/**
 * <pre>Fabrica de interfaces DAO. Disponibiliza uma funcao por DAO a ser criada.</pre>
 */
public interface IFabricaDAO {

    /**
     * Devolve uma classe para fazer operacoes no registro de forma generica (sem uma classe POJO dedicada).
     * @return DAO generica de registros.
     */
	IRegistroDAO getRegistroDAO();

    /**
     * @return Inferface para manipular as inconsistencias geradas na escrituração.
     */
	<T> IInconsistenciaDAO<T> getInconsistenciaDAO(Class<T> classe);
	/**
	 * Devolve uma classe para fazer operacoes DAO generica.
	 * 
	 * @param classe
	 *            Tipo are ser criada
	 * @return Classe concreta da interface <code>InterfaceDAO<T></code>.
	 */
	<T> InterfaceDAO<T> getDao(Class<T> classe);
}
