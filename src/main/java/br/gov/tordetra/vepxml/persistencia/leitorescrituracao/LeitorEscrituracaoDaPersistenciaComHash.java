package br.gov.tordetra.vepxml.persistencia.leitorescrituracao;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoLeitorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Leitor de escrituração da persistência que escreve o hash de cada registro lido no writer informado.
 */
public class LeitorEscrituracaoDaPersistenciaComHash  extends LeitorEscrituracaoDaPersistenciaDefault {

    private PrintWriter out = null;

    /**
     * Construtor para decidir e inicializar o leitor de escrita fiscal.
     * 
     * @param persistenciaEscrituracao persistencia de onde a escrituracao sera lida
     * @param descritorEscrituracao informacoes complementares para a classe
     * @param out                   destino dos hashes dos registros lidos.
     *
     * @throws ExcecaoLeitorEscrituracao caso ocorra
     *         alguma excessao enquanto a classe for criada.
     */
    public LeitorEscrituracaoDaPersistenciaComHash(
            IPersistencia persistenciaEscrituracao, DescritorEscrituracao descritorEscrituracao, PrintWriter out)
            throws ExcecaoLeitorEscrituracao {
        super(persistenciaEscrituracao, descritorEscrituracao, true);
        this.out = out;
    }


    /**
     * Construtor para decidir e inicializar o leitor de escrita fiscal.
     * 
     * @param persistenciaEscrituracao
     *            persistencia de onde a escrituracao sera lida
     * @param descritorEscrituracao
     *            informacoes complementares para a classe
     * 
     * @throws ExcecaoLeitorEscrituracao
     *             caso ocorra alguma excessao enquanto a classe for criada.
     */
    public LeitorEscrituracaoDaPersistenciaComHash(
            IPersistencia persistenciaEscrituracao, DescritorEscrituracao descritorEscrituracao)
            throws ExcecaoLeitorEscrituracao {
        super(persistenciaEscrituracao, descritorEscrituracao, true);
    }
    
    /**
     * Constutor para decidir e inicializar o leitor de escrita fiscal
     *
     * @param persistenciaEscrituracao persistencia de onde a escrituracao sera lida
     * @param descritorEscrituracao informacoes complementares para a classe
     * @param verificarAlteracaoRegistro verificar alteracao de um registro.
     *
     * @throws ExcecaoLeitorEscrituracao caso ocorra
     *         alguma excessao enquanto a classe for criada.
     */
    public LeitorEscrituracaoDaPersistenciaComHash(
          IPersistencia persistenciaEscrituracao, DescritorEscrituracao descritorEscrituracao, boolean verificarAlteracaoRegistro) throws ExcecaoLeitorEscrituracao {
        super(persistenciaEscrituracao, descritorEscrituracao, verificarAlteracaoRegistro);
    }

    @Override
    protected void tratarRegistroLido() {
        // Registros com o metadado "hashseguranca" igual a "false" nao entram no hash
        Map<String, String[]> outros = registroAtual.getMetadadosRegistro().getOutros();
        if (outros != null && outros.size() > 0) {
            String[] hashseguranca = outros.get("hashseguranca");
            if (hashseguranca != null && hashseguranca[0].equals("false")) {
                return;
            }
        }
        
        // Registros cujo id comeca com "9" tambem ficam de fora
        if (out != null && !"9".equals(registroAtual.getMetadadosRegistro().getId().substring(0, 1))) {
            out.print(registroAtual.getHash());
        }
    }

}
