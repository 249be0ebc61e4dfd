import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao;
import br.gov.tordetra.bdembutido.configuracao.ConfiguracoesConexao.EnumConfiguracaoConexao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosBloco;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;
import br.gov.tordetra.vepxml.persistencia.fachada.FachadaVepModuloPersistencia;
import br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia;
import br.gov.tordetra.vepxml.persistencia.leitorescrituracao.LeitorEscrituracaoDaPersistenciaDefault;

/**
 * Exemplo: cria uma persistência de um descritor pequeno, grava registros, lê a escrituração de volta e apaga tudo.
 */
public class ExemploPersistencia {

	public static void main(String[] args) throws Exception {
		// Descritor: bloco C com o registro C100 (chave COD) e seu filho C170.
		MetadadosRegistro c100 = new MetadadosRegistro("C100");
		c100.adicionarMetadadosCampo(new MetadadosCampo("REG", EnumTipoCampo.CARACTER, 4, 0));
		c100.adicionarMetadadosCampo(new MetadadosCampo("COD", EnumTipoCampo.CARACTER, 60, 0));
		c100.adicionarMetadadosCampo(new MetadadosCampo("VL_DOC", EnumTipoCampo.NUMERICO, 15, 2));
		c100.setChave("COD");
		MetadadosRegistro c170 = new MetadadosRegistro("C170");
		c170.adicionarMetadadosCampo(new MetadadosCampo("REG", EnumTipoCampo.CARACTER, 4, 0));
		c170.adicionarMetadadosCampo(new MetadadosCampo("DESCR", EnumTipoCampo.CARACTER, 100, 0));
		c100.adicionarMetadadosRegistro(c170);
		MetadadosBloco blocoC = new MetadadosBloco();
		blocoC.adicionarMetadadosRegistro(c100);
		DescritorEscrituracao descritor = new DescritorEscrituracao();
		descritor.adicionarMetadadosBloco(blocoC);

		// Conexão com o servidor MySQL/MariaDB, das propriedades do sistema.
		ConfiguracoesConexao configuracoes = new ConfiguracoesConexao();
		configuracoes.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_URL_SERVIDOR,
				System.getProperty("vep.bd.url", "jdbc:mysql://localhost:3306/"));
		configuracoes.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_USUARIO, System.getProperty("vep.bd.usuario", "root"));
		configuracoes.setConfiguracao(EnumConfiguracaoConexao.CONFIGURACAO_SENHA, System.getProperty("vep.bd.senha", ""));
		ConfiguracaoConexaoPersistencia conexao = new ConfiguracaoConexaoPersistencia();
		conexao.adicionarConfiguracao(ConfiguracaoConexaoPersistencia.CHAVE_CONFIGURACAO_PERSISTENCIA_BD, configuracoes);

		// Gerente pela fachada; cria e abre a persistência.
		IGerentePersistencia gerente = FachadaVepModuloPersistencia.getGerentePersistencia(descritor);
		String nomeBanco = gerente.criarPersistencia("exemplo_vep_" + System.currentTimeMillis(), descritor, conexao, null);
		try {
			IPersistencia persistencia = gerente.abrirPersistencia(nomeBanco, descritor, conexao);

			// Dois documentos C100 e um item C170 no primeiro.
			Registro doc1 = registro(0L, c100, "C100", "DOC1", "150,00");
			persistencia.getRegistroDAO().inserir(doc1);
			persistencia.getRegistroDAO().inserir(registro(0L, c100, "C100", "DOC2", "20,50"));
			persistencia.getRegistroDAO().inserir(registro(doc1.getId(), c170, "C170", "Caneta azul"));

			// Lê a escrituração na ordem do arquivo (cada registro seguido dos filhos); fechar o leitor fecha a persistência.
			LeitorEscrituracaoDaPersistenciaDefault leitor = new LeitorEscrituracaoDaPersistenciaDefault(persistencia, descritor);
			while (!leitor.isFimDaEscrituracao()) {
				StringBuilder linha = new StringBuilder("|");
				for (Campo campo : leitor.getProximoRegistro().getCampos()) {
					linha.append(campo.getValor()).append('|');
				}
				System.out.println(linha);
			}
			leitor.fechar();
		} finally {
			gerente.apagarPersistencia(nomeBanco, conexao);
		}
	}

	/**
	 * @return um registro com os valores dados, na ordem dos campos.
	 */
	private static Registro registro(long idPai, MetadadosRegistro metadados, String... valores) {
		Registro registro = new Registro(idPai, metadados);
		for (int i = 0; i < valores.length; i++) {
			registro.getCampos().get(i).setValor(valores[i]);
		}
		return registro;
	}
}
