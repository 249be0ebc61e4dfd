package br.gov.tordetra.vepxml.nucleo.descritorescrituracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.Configurador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;

import java.util.ArrayList;
import java.util.List;

/**
 * Descreve a estrutura de uma escrituração: seus blocos, na ordem do arquivo, com os registros e campos de cada um, e as
 * configurações da escrituração.
 */
public class DescritorEscrituracao {

	private final List<MetadadosBloco> listaMetadadosBloco = new ArrayList<>();

	private final Configurador configurador = new Configurador();

	/**
	 * Acrescenta um bloco ao fim da escrituração.
	 * 
	 * @param metadadosBloco bloco a acrescentar.
	 */
	public void adicionarMetadadosBloco(MetadadosBloco metadadosBloco) {
		listaMetadadosBloco.add(metadadosBloco);
	}

	/**
	 * @return os blocos na ordem do arquivo.
	 */
	public List<MetadadosBloco> getListaMetadadosBloco() {
		return listaMetadadosBloco;
	}

	/**
	 * @return o id de todos os registros da escrituração, bloco a bloco, cada registro antes dos seus filhos.
	 */
	public List<String> getListaIdRegistros() {
		List<String> ids = new ArrayList<>();
		for (MetadadosBloco metadadosBloco : listaMetadadosBloco) {
			adicionarIds(metadadosBloco.getMetadadosRegistros(), ids);
		}
		return ids;
	}

	private void adicionarIds(List<MetadadosRegistro> metadadosRegistros, List<String> ids) {
		for (MetadadosRegistro metadadosRegistro : metadadosRegistros) {
			ids.add(metadadosRegistro.getId());
			adicionarIds(metadadosRegistro.getMetadadosRegistros(), ids);
		}
	}

	/**
	 * Procura um registro em qualquer nível da escrituração.
	 * 
	 * @param id id do registro.
	 * @return os metadados do registro, ou null se a escrituração não o tem.
	 */
	public MetadadosRegistro getMetadadosRegistro(String id) {
		for (MetadadosBloco metadadosBloco : listaMetadadosBloco) {
			MetadadosRegistro encontrado = procurar(metadadosBloco.getMetadadosRegistros(), id);
			if (encontrado != null) {
				return encontrado;
			}
		}
		return null;
	}

	private MetadadosRegistro procurar(List<MetadadosRegistro> metadadosRegistros, String id) {
		for (MetadadosRegistro metadadosRegistro : metadadosRegistros) {
			if (metadadosRegistro.getId().equals(id)) {
				return metadadosRegistro;
			}
			MetadadosRegistro encontrado = procurar(metadadosRegistro.getMetadadosRegistros(), id);
			if (encontrado != null) {
				return encontrado;
			}
		}
		return null;
	}

	/**
	 * @return as configurações da escrituração (nunca null).
	 */
	public Configurador getConfigurador() {
		return configurador;
	}

}
