/*
 * Translates query-building types from the persistence layer's vocabulary into the enums of the
 * embedded database. Persistence types are matched by name. Field metadata is mapped by its type
 * and number of decimal places. Comparators are mapped one constant at a time. Every method is
 * static and keeps no state, and each returns null when it finds no counterpart, so callers must
 * check for null.
 */
package br.gov.tordetra.vepxml.persistenciabd.querydinamica;

import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.filtro.EnumComparadores;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumTipoPersistencia;

public class ConversorEnum {
	
	
	/**
	 * 
	 * Transforma um EnumTipoPersistencia do VepPersistencia para um EnumTiposDeCampo do BDEmbutido.
	 * 
	 * Caso o tipo de campo não seja suportado retorna null
	 * 
	 * @param enumTipoPersistencia
	 * 
	 */
	public static EnumTiposDeCampo getTipoCampoBDEmbutido(EnumTipoPersistencia enumTipoPersistencia){
		
		// Matching goes by toString() text rather than by constant identity. For example, a
		// persistence value whose toString() is VARCHAR yields EnumTiposDeCampo.VARCHAR, and the
		// first equal name wins. A null argument throws a NullPointerException at the toString()
		// call.
		for(EnumTiposDeCampo enumTiposDeCampo  : EnumTiposDeCampo.values()){
			if (enumTiposDeCampo.toString().equals(enumTipoPersistencia.toString())){
				return enumTiposDeCampo;
			}
		}
		
		// This is reached when no embedded constant has the same text, which is the "unsupported"
		// case named in the javadoc.
		return null;
	}
	
	
	/**
	 * Fields with an external definition return VARCHAR before their declared type is even read,
	 * so that flag overrides every branch below.
	 */
	public static EnumTiposDeCampo getTipoCampoBDEmbutido(MetadadosCampo metadadosCampo) {
		if (metadadosCampo.isTipoDefinicaoExterna())
			return EnumTiposDeCampo.VARCHAR;
		// A type matched by none of the branches, including null, falls through to the final null.
		EnumTipoCampo tipoCampo = metadadosCampo.getTipo();
		int casasDecimais = metadadosCampo.getCasasDecimais();
		
		if (tipoCampo == EnumTipoCampo.CARACTER || tipoCampo == EnumTipoCampo.CARACTER_COM_QUEBRA_DE_LINHA)
			return EnumTiposDeCampo.VARCHAR;
		else if(tipoCampo == EnumTipoCampo.BASE_64)
			return EnumTiposDeCampo.MEDIUMTEXT;
		else if(tipoCampo == EnumTipoCampo.BASE_64_BIG_INTEGER)
			return EnumTiposDeCampo.LONGTEXT;
		else if((tipoCampo == EnumTipoCampo.NUMERICO || tipoCampo == EnumTipoCampo.NUMERICO_COM_SINAL) && casasDecimais == 0)
			return EnumTiposDeCampo.VARCHAR;
		else if((tipoCampo == EnumTipoCampo.NUMERICO || tipoCampo == EnumTipoCampo.NUMERICO_COM_SINAL) && casasDecimais != 0)
			return EnumTiposDeCampo.DECIMAL;
		else if(tipoCampo == EnumTipoCampo.DATA)
			return EnumTiposDeCampo.DATE;
		else
			return null;
	}
	

	/**
	 * The parameter type is fully qualified because the simple name EnumComparadores is already
	 * imported from the embedded package for the return type. Each branch compares by identity and
	 * returns the embedded constant of the same name.
	 */
	public static EnumComparadores getComparadorBDEmbutido(br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores enumComparadores){
		
		if(enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.DIFERENTE){
			return EnumComparadores.DIFERENTE;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.ENTRE){
			return EnumComparadores.ENTRE;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.IGUAL){
			return EnumComparadores.IGUAL;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.LIKE){
			return EnumComparadores.LIKE;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.MAIOR){
			return EnumComparadores.MAIOR;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.MAIORIGUAL){
			return EnumComparadores.MAIORIGUAL;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.MENOR){
			return EnumComparadores.MENOR;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.MENORIGUAL){
			return EnumComparadores.MENORIGUAL;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.NAONULO){
			return EnumComparadores.NAONULO;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.NOTLIKE){
			return EnumComparadores.NOTLIKE;
		} else if (enumComparadores == br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores.NULO){
			return EnumComparadores.NULO;
		} 
		
		// Returned for a null argument and for any persistence comparator not listed above.
		return null;
		
	}

}
