package br.gov.tordetra.vepxml.persistencia.iterador;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;

import java.io.Closeable;
import java.sql.ResultSet;
import java.util.List;

/**
 * Interface para a paginação de listas de objetos pesquisadas em uma persistencia.
 */
public interface IIteradorPaginas<T> extends Closeable {

    /**
     * Indica o total de objetos a serem paginados, normalmente não deve ser alterado, exceto em casos especiais.<br />
     * Já se vem populado com o total de itens a ser paginado.
     * 
     * @param totalPaginacao quantidade de itens a paginar
     */
    public abstract void setQuantidadeObjetos(long totalPaginacao);

    /**
     * Indica a quantidade de itens a retornar.
     * 
     * @return quantidade
     * @throws ExcecaoBanco
     */
    public abstract long getQuantidadeObjetos() throws ExcecaoBanco;

    /**
     * Indica a quantidade de objetos por página.
     * 
     * @return quantidade
     */
    public abstract long getQuantidadePorPagina();

    /**
     * Indica a quantidade de páginas total, para atingir todos os itens desejados.
     * 
     * @return quantidade
     * @throws ExcecaoBanco
     */
    public abstract long getQuantidadeDePaginas() throws ExcecaoBanco;

    /**
     * Indica o número da página posicionada.
     * 
     * @return número da página atual
     */
    public abstract long getNumeroDaPaginaAtual();

    /**
     * Avança para a próxima página.
     */
    public abstract ResultSet irParaProximaPagina() throws ExcecaoBanco;

    /**
     * Volta para a página anterior.
     * 
     * @return o resultset correspondente
     */
    public abstract ResultSet irParaPaginaAnterior() throws ExcecaoBanco;

    /**
     * Vai para a página indicada.
     */
    public abstract ResultSet irParaPagina(long pagina) throws ExcecaoBanco;

    /**
     * Método de utilidade para facilitar a interação com o JDBC. Ao finalização a iteração, um dos metodos getPagina deve ser invocado com a
     * terminacaoIteracao como true. Assim, opera da seguinte forma: melhor invocar este metodo do que o close do {@link ResultSet}, sendo que este
     * último tem um controle por conta do driver utilizado. Excepcionalmente, para os que desejarem tratar a iteração de forma manual via JDBC, não
     * devem invocar este método. Apenar caso desejem alterar uma pagina para realizar uma pesquisa distinta da forma da instanciação do iterador, ou
     * invocada. Assim, acionar este método fará com QUE SEJA NECESSÁRIO ainda assim faze o acionamento da chamada getPagina com a terminacaoIteracao
     * com o valor de true.
     */
    public abstract void fecharIterador() throws ExcecaoBanco;

    /**
     * Método de utilidade para saber se a iteração ainda não foi terminada. Caso já foi, é necessário criar um novo iterador.
     */
    public abstract boolean isIteradorAberto() throws ExcecaoBanco;

    /**
     * Método que indica uma classe anotada com as colunas do resultset para facilitar o processo de conversão da lista de objetos.
     */
    public abstract void setClasseAnotadaParaConversaoObjetos(Class classeAnotada);

    /**
     * Avança para a próxima página, retornando os objetos convertidos.
     */
    public abstract List<T> irParaProximaPaginaConvertendoObjetos() throws ExcecaoBanco;

    /**
     * Volta para a página anterior, retornando os objetos convertidos.
     */
    public abstract List<T> irParaPaginaAnteriorConvertendoObjetos() throws ExcecaoBanco;

    /**
     * Vai para a página indicada, retornando os objetos convertidos.
     */
    public abstract List<T> irParaPaginaConvertendoObjetos(long pagina) throws ExcecaoBanco;

}
