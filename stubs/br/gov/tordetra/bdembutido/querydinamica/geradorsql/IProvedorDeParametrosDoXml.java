// Stand-in for the embedded-database library (bdembutido): the parameters written into a named query of the queries file.
package br.gov.tordetra.bdembutido.querydinamica.geradorsql;

import java.util.Map;

/**
 * Parâmetros de uma consulta nomeada: cada :nome da consulta recebe o valor do parâmetro de mesmo nome.
 */
public interface IProvedorDeParametrosDoXml {

	Map<String, Object> getParametros();

}
