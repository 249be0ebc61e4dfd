package br.gov.tordetra.vepxml.nucleo.entidade;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.util.UtilData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Registro de uma escrituração: seus campos, na ordem dos metadados, e sua posição na persistência.
 */
public class Registro {

	private Long id;

	private long idPai;

	private long numeroLinhaArquivo;

	private Long hash;

	private boolean persistido;

	private MetadadosRegistro metadadosRegistro;

	private List<Campo> campos = new ArrayList<>();

	private String linhaLida;

	private boolean isRegistro = true;

	public Registro() {
	}

	/**
	 * Cria um registro com um campo vazio por campo dos metadados.
	 * 
	 * @param idPai id do registro pai na persistência (0 para nenhum).
	 * @param metadadosRegistro metadados do registro.
	 */
	public Registro(long idPai, MetadadosRegistro metadadosRegistro) {
		this(idPai, metadadosRegistro, true);
	}

	/**
	 * Cria um registro com um campo vazio por campo dos metadados; sendo um registro, o campo REG leva o id do registro.
	 * 
	 * @param idPai id do registro pai na persistência (0 para nenhum).
	 * @param metadadosRegistro metadados do registro.
	 * @param isRegistro false quando o objeto não representa um registro (ex.: fim da escrituração).
	 */
	public Registro(long idPai, MetadadosRegistro metadadosRegistro, boolean isRegistro) {
		this.idPai = idPai;
		this.metadadosRegistro = metadadosRegistro;
		this.isRegistro = isRegistro;
		for (MetadadosCampo metadadosCampo : metadadosRegistro.getMetadadosCampos()) {
			campos.add(new Campo(metadadosCampo, isRegistro && metadadosCampo.getId().equals("REG") ? metadadosRegistro.getId() : ""));
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getIdPai() {
		return idPai;
	}

	public void setIdPai(long idPai) {
		this.idPai = idPai;
	}

	public long getNumeroLinhaArquivo() {
		return numeroLinhaArquivo;
	}

	public void setNumeroLinhaArquivo(long numeroLinhaArquivo) {
		this.numeroLinhaArquivo = numeroLinhaArquivo;
	}

	/**
	 * @return o hash guardado com o registro.
	 */
	public Long getHash() {
		return hash;
	}

	public void setHash(Long hash) {
		this.hash = hash;
	}

	/**
	 * Calcula o hash (CRC32) do nome do banco e dos campos preenchidos (id e valor), tomados na ordem dos metadados. Cada valor
	 * entra como a persistência o devolve (data em ddMMyyyy, número decimal arredondado às suas casas decimais, sem os zeros à
	 * direita), de modo que um registro montado em memória e o mesmo registro lido da persistência têm o mesmo hash, também
	 * depois que a persistência é alterada para um descritor que só acrescenta campos ou muda tamanhos e casas decimais.
	 * 
	 * @param nomeBanco nome do banco onde o registro está.
	 * @return o hash calculado.
	 */
	public Long obterHashCalculado(String nomeBanco) {
		CRC32 crc = new CRC32();
		crc.update(String.valueOf(nomeBanco).getBytes(StandardCharsets.UTF_8));
		for (MetadadosCampo metadadosCampo : metadadosRegistro.getMetadadosCampos()) {
			Campo campo = getCampo(metadadosCampo.getId());
			String valor = normalizarValor(metadadosCampo, campo == null ? null : campo.getValor());
			if (!valor.isEmpty()) {
				crc.update(('|' + metadadosCampo.getId() + '=' + valor).getBytes(StandardCharsets.UTF_8));
			}
		}
		return crc.getValue();
	}

	/**
	 * @return o valor como a persistência o guarda e devolve.
	 */
	private static String normalizarValor(MetadadosCampo metadadosCampo, String valor) {
		if (valor == null || valor.isEmpty() || metadadosCampo.isTipoDefinicaoExterna()) {
			return valor == null ? "" : valor;
		}
		EnumTipoCampo tipo = metadadosCampo.getTipo();
		if (tipo == EnumTipoCampo.DATA) {
			String data = UtilData.converterDate2DataSped(UtilData.converterDataSped2Date(valor));
			return data == null ? "" : data;
		}
		if ((tipo == EnumTipoCampo.NUMERICO || tipo == EnumTipoCampo.NUMERICO_COM_SINAL) && metadadosCampo.getCasasDecimais() > 0) {
			try {
				return new BigDecimal(valor.replace(",", ".")).setScale(metadadosCampo.getCasasDecimais(), RoundingMode.HALF_UP)
						.stripTrailingZeros().toPlainString();
			} catch (NumberFormatException e) {
				return valor;
			}
		}
		return valor;
	}

	public void setPersistido(boolean persistido) {
		this.persistido = persistido;
	}

	public MetadadosRegistro getMetadadosRegistro() {
		return metadadosRegistro;
	}

	public void setMetadadosRegistro(MetadadosRegistro metadadosRegistro) {
		this.metadadosRegistro = metadadosRegistro;
	}

	/**
	 * @return os campos do registro, na ordem dos metadados.
	 */
	public List<Campo> getCampos() {
		return campos;
	}

	public void setCampos(List<Campo> campos) {
		this.campos = campos;
	}

	/**
	 * @param id id do campo.
	 * @return o campo, ou null se o registro não o tem.
	 */
	public Campo getCampo(String id) {
		for (Campo campo : campos) {
			if (campo.getNome().equalsIgnoreCase(id)) {
				return campo;
			}
		}
		return null;
	}

	/**
	 * @param linhaLida o registro no formato de linha do arquivo ("|valor|valor|").
	 */
	public void setLinhaLida(String linhaLida) {
		this.linhaLida = linhaLida;
	}

	/**
	 * @return false quando o objeto não representa um registro (ex.: fim da escrituração).
	 */
	public boolean isRegistro() {
		return isRegistro;
	}

	public void setIsRegistro(boolean isRegistro) {
		this.isRegistro = isRegistro;
	}

	/**
	 * @return true: a validação dos registros não é feita aqui.
	 */
	public boolean isRegistroValido() {
		return true;
	}

	/**
	 * @return true: um registro lido da persistência é o esperado (um registro alterado fora dela é recusado como corrompido).
	 */
	public boolean isRegistroIgualEsperado() {
		return true;
	}

}
