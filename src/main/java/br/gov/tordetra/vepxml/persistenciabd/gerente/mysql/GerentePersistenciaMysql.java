/*
 * A MySQL-specific persistence manager whose only override returns the superclass's MetaInf
 * table-creation parameters unchanged.
 */
package br.gov.tordetra.vepxml.persistenciabd.gerente.mysql;

import br.gov.tordetra.vepxml.persistenciabd.gerente.GerentePersistencia;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ProvedorDeParametrosEstruturais;

/**
 * Classe responsável por configurar o mecanismo de persistência
 */
public class GerentePersistenciaMysql extends GerentePersistencia {

    @Override
    protected ProvedorDeParametrosEstruturais getParametrosCriarTabelaMetaInf() {
        return super.getParametrosCriarTabelaMetaInf();
    }

}
