package br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados;

import java.util.ArrayList;
import java.util.List;

/**
 * Bloco de uma escrituração: seus registros de nível 1, na ordem do arquivo.
 */
public class MetadadosBloco {

	private final List<MetadadosRegistro> metadadosRegistros = new ArrayList<>();

	/**
	 * Acrescenta um registro de nível 1 ao fim do bloco.
	 * 
	 * @param metadadosRegistro registro a acrescentar.
	 */
	public void adicionarMetadadosRegistro(MetadadosRegistro metadadosRegistro) {
		metadadosRegistros.add(metadadosRegistro);
	}

	/**
	 * @return os registros de nível 1 do bloco, na ordem do arquivo.
	 */
	public List<MetadadosRegistro> getMetadadosRegistros() {
		return metadadosRegistros;
	}

}
