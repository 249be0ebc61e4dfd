// Stand-in for the embedded-database library (bdembutido): names the table a class is stored in (read by the generic DAO).
package br.gov.tordetra.bdembutido.querydinamica.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tabela de uma classe persistida.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Tabela {

	String nome();

}
