package br.gov.tordetra.vepxml.persistencia.gerente;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.configuracao.ConfiguracaoConexaoPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;

/**
 * Interface geral para uso dos repositórios, abertura, criação, remoção.
 * 
 */
public interface IGerentePersistencia {

    /**
     * Cria um repositório com base num descritor e num tipo.
     * 
     * @param descritor - descritor da escrituração contabil.
     * @param configuracaoConexao - configuração da conexão, dependendo do tipo do repositório é um tipo diferente, como por ex. (url, usuário e
     *        senha) ou caminho para um diretório, etc. deve ser implementado pela sua implementação concreta.
     * @return id do repositório criado, exemplo em um csv um id pode ser um numero aleatório (uuid) para o nome do banco.
     * @throws ExcecaoAcessoPersistencia - se der algum problema de acesso ao banco ou persistência esta
     *         exceção será lançada.
     */
    public String criarPersistencia(DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoConexao, String tipoPersistencia)
            throws ExcecaoAcessoPersistencia;

    /**
     * Cria um repositório com base num descritor e num tipo.
     * 
     * @param localizacao - caminho ou url que indique o local do repositório a ser criado.
     * @param descritor - descritor da escrituração contabil.
     * @param configuracaoConexao - configuração da conexão, dependendo do tipo do repositório é um tipo diferente, como por ex. (url, usuário e
     *        senha) ou caminho para um diretório, etc.
     * @return id do repositório criado, exemplo em um csv um id pode ser um numero aleatório (uuid) para o nome do banco.
     * @throws ExcecaoAcessoPersistencia - se der algum problema de acesso ao banco ou persistência esta
     *         exceção será lançada.
     */
    public String criarPersistencia(String localizacao, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoConexao,
            String tipoPersistencia) throws ExcecaoAcessoPersistencia;

    /**
     * Abre um repositório existente.
     * 
     * @param localizacao - local onde se encontra o repositório csv, banco a ser aberto.
     * @param descritor - descritor da escrituração contabil.
     * @param configuracaoConexao - configuração da conexão, dependendo do tipo do repositório é um tipo diferente, como por ex. (url, usuário e
     *        senha) ou caminho para um diretório, etc.
     * @return classe para acesso a este repositório.
     * @throws ExcecaoAcessoPersistencia - se der algum problema de acesso ao banco ou persistência esta
     *         exceção será lançada.
     */
    public IPersistencia abrirPersistencia(String localizacao, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoConexao)
            throws ExcecaoAcessoPersistencia;

    /**
     * Abre um repositório existente.
     * 
     * @param localizacao - local onde se encontra o repositório csv, banco a ser aberto.
     * @param tipo - tipo que indique a forma de abertura do repositório pode ser existentes outros tipos de persistência, além do padrão csv.
     * @param descritor - descritor da escrituração contabil.
     * @param configuracaoConexao - configuração da conexão, dependendo do tipo do repositório é um tipo diferente, como por ex. (url, usuário e
     *        senha) ou caminho para um diretório, etc.
     * @return classe para acesso a este repositório.
     * @throws ExcecaoAcessoPersistencia - se der algum problema de acesso ao banco ou persistência esta
     *         exceção será lançada.
     */
    public IPersistencia abrirPersistencia(String localizacao, DescritorEscrituracao descritor, String tipo,
            ConfiguracaoConexaoPersistencia configuracaoConexao) throws ExcecaoAcessoPersistencia;

    /**
     * Remove um repositório.
     * 
     * @param localizacao de onde vai ser excluída o repositório csv, banco a ser excluído.
     * @param configuracaoConexao - configuração da conexão, dependendo do tipo do repositório é um tipo diferente, como por ex. (url, usuário e
     *        senha) ou caminho para um diretório, etc.
     * @throws ExcecaoAcessoPersistencia - se der algum problema de acesso ao banco ou persistência esta
     *         exceção será lançada.
     */
    public void apagarPersistencia(String localizacao, ConfiguracaoConexaoPersistencia configuracaoConexao) throws ExcecaoAcessoPersistencia;

    /**
     * Cria indices em um repositório.
     * 
     * @param localizacao de onde vai ser criado os indices no repositório csv, banco.
     * @param descritor - descritor da escrituração contabil.
     * @param configuracaoConexao - configuração da conexão, dependendo do tipo do repositório é um tipo diferente, como por ex. (url, usuário e
     *        senha) ou caminho para um diretório, etc.
     * @throws ExcecaoAcessoPersistencia - se der algum problema de acesso ao banco ou persistência esta
     *         exceção será lançada.
     */
    public void criarIndices(String localizacao, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoConexao)
            throws ExcecaoAcessoPersistencia;

    /**
     * Altera um repositório existente.
     * 
     * @param localizacao de onde vai ser alterado no repositório csv, banco.
     * @param descritor - descritor da escrituração contabil.
     * @param configuracaoConexao - configuração da conexão, dependendo do tipo do repositório é um tipo diferente, como por ex. (url, usuário e
     *        senha) ou caminho para um diretório, etc.
     * @throws ExcecaoAcessoPersistencia - se der algum problema de acesso ao banco ou persistência esta
     *         exceção será lançada.
     */
    public void alterarPersistencia(String localizacao, DescritorEscrituracao descritor, ConfiguracaoConexaoPersistencia configuracaoConexao)
            throws ExcecaoAcessoPersistencia;
}
