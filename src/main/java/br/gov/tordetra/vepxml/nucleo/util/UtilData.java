package br.gov.tordetra.vepxml.nucleo.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversão entre datas e o formato de data do SPED (ddMMyyyy).
 */
public final class UtilData {

	private static final String FORMATO_DATA_SPED = "ddMMyyyy";

	private UtilData() {
	}

	/**
	 * @param dataSped data no formato ddMMyyyy.
	 * @return a data, ou null se o texto é null, vazio ou não é uma data válida.
	 */
	public static Date converterDataSped2Date(String dataSped) {
		if (dataSped == null || dataSped.isEmpty()) {
			return null;
		}
		SimpleDateFormat formato = new SimpleDateFormat(FORMATO_DATA_SPED);
		formato.setLenient(false);
		ParsePosition posicao = new ParsePosition(0);
		Date data = formato.parse(dataSped, posicao);
		return dataSped.length() == FORMATO_DATA_SPED.length() && posicao.getIndex() == dataSped.length() ? data : null;
	}

	/**
	 * @param data data a converter.
	 * @return a data no formato ddMMyyyy, ou null se a data é null.
	 */
	public static String converterDate2DataSped(Date data) {
		return data == null ? null : new SimpleDateFormat(FORMATO_DATA_SPED).format(data);
	}

}
