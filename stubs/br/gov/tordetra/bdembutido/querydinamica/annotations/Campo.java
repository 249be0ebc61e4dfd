// Stand-in for the embedded-database library (bdembutido): maps a field to a column with its type (read by the generic DAO).
package br.gov.tordetra.bdembutido.querydinamica.annotations;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Coluna de um atributo persistido.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Campo {

	String nome();

	EnumTiposDeCampo tipo();

}
