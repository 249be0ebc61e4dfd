package br.gov.tordetra.vepxml;

import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao.EnumConfiguracaoConexao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosPersistencia;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;
import br.gov.tordetra.vepxml.persistencia.fachada.FachadaVepModuloPersistencia;
import br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base dos testes: cria, pela fachada, uma persistência de um descritor pequeno no formato SPED antes de cada teste,
 * abre-a, e a fecha e apaga depois. A conexão vem das propriedades vep.bd.url, vep.bd.usuario e vep.bd.senha.
 */
public abstract class TesteBase {

	protected DescritorEscrituracao descritor;
	protected IGerentePersistencia gerente;
	protected String nomeBanco;
	protected IPersistencia persistencia;

	@BeforeEach
	public void criarPersistencia() throws Exception {
		descritor = criarDescritor();
		gerente = FachadaVepModuloPersistencia.getGerentePersistencia(descritor);
		// Each test gets its own database, named from the lowercased class name plus
		// System.nanoTime(), for example "vep_controlegerarregistrotest_" followed by the nanos.
		// Later calls use the name returned here.
		nomeBanco = gerente.criarPersistencia("vep_" + getClass().getSimpleName().toLowerCase() + "_" + System.nanoTime(),
				descritor, configuracaoConexao(), null);
		persistencia = abrirPersistencia();
	}

	@AfterEach
	public void apagarPersistencia() throws Exception {
		// persistencia stays null when abrirPersistencia failed. Closing is then skipped, but the
		// database is still dropped.
		if (persistencia != null) {
			// The persistence is closed before apagarPersistencia drops its database.
			persistencia.fecharPersistencia();
		}
		gerente.apagarPersistencia(nomeBanco, configuracaoConexao());
	}

	/**
	 * @return a persistência de teste aberta; sobrescrito pelo teste que precisa de um arquivo de queries.
	 */
	protected IPersistencia abrirPersistencia() throws Exception {
		return gerente.abrirPersistencia(nomeBanco, descritor, configuracaoConexao());
	}

	/**
	 * @return configurações de conexão com o servidor de teste.
	 */
	public static ConfiguracaoConexaoPersistencia configuracaoConexao() {
		// Every call builds new objects, so a caller can change the result without touching other
		// tests. TabelaArquivoComValidadeEmBancoTest sets the database name on its copy.
		ConfiguracoesConexao configuracoes = new ConfiguracoesConexao();
		configuracoes.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_URL_SERVIDOR,
				System.getProperty("vep.bd.url", "jdbc:mysql://localhost:3306/"));
		configuracoes.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_USUARIO, System.getProperty("vep.bd.usuario", "root"));
		configuracoes.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_SENHA, System.getProperty("vep.bd.senha", ""));
		ConfiguracaoConexaoPersistencia configuracao = new ConfiguracaoConexaoPersistencia();
		configuracao.adicionarConfiguracao(ConfiguracaoConexaoPersistencia.CHAVE_CONFIGURACAO_PERSISTENCIA_BD, configuracoes);
		return configuracao;
	}

	/**
	 * Descritor com os blocos 0 (0000, 0001, 0990), C (C001, C100 > C170 > C175, C990) e 9 (9001, 9900, 9990, 9999).
	 * C100 tem chave COD e um índice em VL_DOC.
	 * 
	 * @return o descritor.
	 */
	protected DescritorEscrituracao criarDescritor() {
		DescritorEscrituracao descritorEscrituracao = new DescritorEscrituracao();

		MetadadosBloco bloco0 = new MetadadosBloco();
		bloco0.adicionarMetadadosRegistro(registro("0000", campo("NOME", EnumTipoCampo.CARACTER, 100, 0),
				campo("DT_INI", EnumTipoCampo.DATA, 8, 0)));
		bloco0.adicionarMetadadosRegistro(registro("0001", campo("IND_DAD", EnumTipoCampo.NUMERICO, 1, 0)));
		bloco0.adicionarMetadadosRegistro(registro("0990", campo("QTD_LIN_0", EnumTipoCampo.NUMERICO, 10, 0)));
		descritorEscrituracao.adicionarMetadadosBloco(bloco0);

		MetadadosBloco blocoC = new MetadadosBloco();
		blocoC.adicionarMetadadosRegistro(registro("C001", campo("IND_DAD", EnumTipoCampo.NUMERICO, 1, 0)));
		MetadadosRegistro c100 = registro("C100", campo("COD", EnumTipoCampo.CARACTER, 60, 0),
				campo("VL_DOC", EnumTipoCampo.NUMERICO, 15, 2), campo("DT_DOC", EnumTipoCampo.DATA, 8, 0));
		// C100 is the only record with a key, COD, which tests use to find C100 rows.
		c100.setChave("COD");
		MetadadosPersistencia persistenciaC100 = new MetadadosPersistencia();
		persistenciaC100.setIndices(new String[][] { { "VL_DOC" } });
		c100.setMetadadosPersistencia(persistenciaC100);
		MetadadosRegistro c170 = registro("C170", campo("NUM_ITEM", EnumTipoCampo.NUMERICO, 3, 0),
				campo("DESCR", EnumTipoCampo.CARACTER, 100, 0));
		// C175 hangs under C170, and C170 under C100, so there are three levels of children under
		// block C.
		c170.adicionarMetadadosRegistro(registro("C175", campo("VL_ITEM", EnumTipoCampo.NUMERICO, 15, 2)));
		c100.adicionarMetadadosRegistro(c170);
		blocoC.adicionarMetadadosRegistro(c100);
		blocoC.adicionarMetadadosRegistro(registro("C990", campo("QTD_LIN_C", EnumTipoCampo.NUMERICO, 10, 0)));
		descritorEscrituracao.adicionarMetadadosBloco(blocoC);

		MetadadosBloco bloco9 = new MetadadosBloco();
		bloco9.adicionarMetadadosRegistro(registro("9001", campo("IND_DAD", EnumTipoCampo.NUMERICO, 1, 0)));
		bloco9.adicionarMetadadosRegistro(registro("9900", campo("REG_BLC", EnumTipoCampo.CARACTER, 4, 0),
				campo("QTD_REG_BLC", EnumTipoCampo.NUMERICO, 10, 0)));
		bloco9.adicionarMetadadosRegistro(registro("9990", campo("QTD_LIN_9", EnumTipoCampo.NUMERICO, 10, 0)));
		bloco9.adicionarMetadadosRegistro(registro("9999", campo("QTD_LIN", EnumTipoCampo.NUMERICO, 10, 0)));
		descritorEscrituracao.adicionarMetadadosBloco(bloco9);

		return descritorEscrituracao;
	}

	/**
	 * @return metadados de um registro com o campo REG seguido dos campos dados.
	 */
	protected static MetadadosRegistro registro(String id, MetadadosCampo... campos) {
		MetadadosRegistro metadadosRegistro = new MetadadosRegistro(id);
		// REG is always field 0, so novoRegistro writes the record id there and the given values
		// start at field 1.
		metadadosRegistro.adicionarMetadadosCampo(campo("REG", EnumTipoCampo.CARACTER, 4, 0));
		for (MetadadosCampo campo : campos) {
			metadadosRegistro.adicionarMetadadosCampo(campo);
		}
		return metadadosRegistro;
	}

	protected static MetadadosCampo campo(String id, EnumTipoCampo tipo, int tamanho, int casasDecimais) {
		return new MetadadosCampo(id, tipo, tamanho, casasDecimais);
	}

	/**
	 * @param id id do registro no descritor.
	 * @param idPai id do registro pai na persistência.
	 * @param valores valores dos campos depois de REG, na ordem dos metadados.
	 * @return o registro montado em memória.
	 */
	protected Registro novoRegistro(String id, long idPai, String... valores) {
		// idPai 0 is used for records with no parent, as in every top-level inserir call.
		Registro registro = new Registro(idPai, descritor.getMetadadosRegistro(id));
		registro.getCampos().get(0).setValor(id);
		// Values fill fields 1..n in order. Fewer values leave the trailing fields unset, and more
		// values than fields fail on get.
		for (int i = 0; i < valores.length; i++) {
			registro.getCampos().get(i + 1).setValor(valores[i]);
		}
		return registro;
	}

	/**
	 * Insere um registro montado por {@link #novoRegistro(String, long, String...)}.
	 * 
	 * @return o registro inserido, com id e hash.
	 */
	protected Registro inserir(String id, long idPai, String... valores) throws Exception {
		Registro registro = novoRegistro(id, idPai, valores);
		// The DAO fills in the id and hash on this same object, which is why it is returned rather
		// than copied.
		persistencia.getRegistroDAO().inserir(registro);
		return registro;
	}
}
