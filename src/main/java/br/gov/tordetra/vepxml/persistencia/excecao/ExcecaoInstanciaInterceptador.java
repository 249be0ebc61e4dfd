package br.gov.tordetra.vepxml.persistencia.excecao;

import br.gov.tordetra.comum.mensagem.ExcecaoNaoChecada;

/**
 * Excecao que indica que o interceptador configurado não existe ou não foi encontrado no classpath.
 * 
 */
@SuppressWarnings("serial")
public class ExcecaoInstanciaInterceptador extends ExcecaoNaoChecada {

    /**
     * Construtor.
     */
    public ExcecaoInstanciaInterceptador() {
    }

    /**
     * Construtor.
     */
    public ExcecaoInstanciaInterceptador(String mensagem) {
        super(mensagem);
    }

    /**
     * Construtor.
     */
    public ExcecaoInstanciaInterceptador(String mensagem, Throwable excecaoOriginal) {
        super(mensagem, excecaoOriginal);
    }

    /**
     * Construtor.
     */
    public ExcecaoInstanciaInterceptador(Throwable excecaoOriginal) {
        super(excecaoOriginal);
    }

}
