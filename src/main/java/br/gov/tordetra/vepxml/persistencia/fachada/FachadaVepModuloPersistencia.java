package br.gov.tordetra.vepxml.persistencia.fachada;

import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.ConfiguracaoFabricaObjetos;
import br.gov.tordetra.comum.ioc.fabricaobjetos.configuracao.leitor.LeitorConfiguracaoXml;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.configurador.metadados.ConfiguracoesPersistenciaInterceptador;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoInstanciaInterceptador;
import br.gov.tordetra.vepxml.persistencia.gerente.IGerentePersistencia;
import br.gov.tordetra.vepxml.persistencia.interceptador.IInterceptadorPersistencia;
import br.gov.tordetra.vepxml.persistenciabd.interceptador.InterceptadorPersistenciaVazio;

/**
 * A missão dessa classe é abstrair aos clientes do vep o uso da classe de implementação concreta para operar o VEP.
 * 
 */
public class FachadaVepModuloPersistencia {

    /**
     * Fornece acesso ao módulo persistência.
     * 
     * @param descritor descritor de escrituração fiscal que indica a estrutura de arquivos a ser persistida.
     * @return um gerente para a persistência desta estrutua de dados.
     */
    public static IGerentePersistencia getGerentePersistencia(DescritorEscrituracao descritor) {
        // The configuration file is read from the classpath again on every call.
        // getResourceAsStream returns null when the file is missing.
        LeitorConfiguracaoXml leitorConfiguracao = new LeitorConfiguracaoXml(FachadaVepModuloPersistencia.class
                .getResourceAsStream("/configuracoes/serpro.vepxml.persistencia.configuracao.xml"));

        ConfiguracaoFabricaObjetos configuracaoFabricaObjetos = leitorConfiguracao.getConfiguracaoFabricaObjetos();
        return getGerentePersistencia(descritor, configuracaoFabricaObjetos);
    }

    /**
     * Fornece acesso ao módulo persistência.
     * 
     * @param descritor descritor de escrituração fiscal que indica a estrutura de arquivos a ser persistida.
     * @param configuracaoFabricaObjetos instancia existente de configuracao da fabrica de objetos.
     * @return um gerente para a persistência desta estrutura de dados.
     */
    public static IGerentePersistencia getGerentePersistencia(DescritorEscrituracao descritor, ConfiguracaoFabricaObjetos configuracaoFabricaObjetos) {
        // Order matters: the extra mappings are added before the factory is built from this
        // configuration.
        carregarConfiguracoesAdicionaisNaFabricaDeObjetos(descritor, configuracaoFabricaObjetos);

        FabricaObjetosVep fabricaObjetos = new FabricaObjetosVep(descritor, configuracaoFabricaObjetos);
        return fabricaObjetos.getInstancia(IGerentePersistencia.class);
    }

    /**
     * Método que cria um mapeamento para utilizar interceptador customizado na fabrica de objetos.
     */
    protected static void carregarConfiguracoesAdicionaisNaFabricaDeObjetos(DescritorEscrituracao descritor,
            ConfiguracaoFabricaObjetos configuracaoFabricaObjetos) {

        ConfiguracoesPersistenciaInterceptador configuracoesInterceptador = descritor.getConfigurador().getConfiguracoesPersistencia()
                .getConfiguracoesInterceptador();

        String classeInterceptadorPersistencia = null;
        // With no interceptor configured, it falls back to InterceptadorPersistenciaVazio.
        if (configuracoesInterceptador == null) {
            classeInterceptadorPersistencia = InterceptadorPersistenciaVazio.class.getCanonicalName();
        } else {
            classeInterceptadorPersistencia = configuracoesInterceptador.getClasse();
        }

        try {
            // A null name or a class that is not on the classpath fails here and is rethrown as
            // ExcecaoInstanciaInterceptador. Errors raised while the class is loaded are not
            // Exceptions, so they escape unwrapped.
            Class interceptadorPersistencia = Class.forName(classeInterceptadorPersistencia);
            configuracaoFabricaObjetos.adicionarMapeamentoInterfaceImplementacao(IInterceptadorPersistencia.class, interceptadorPersistencia);
        } catch (Exception e) {
            throw new ExcecaoInstanciaInterceptador(e);
        }

        // The configuration is mapped onto itself, so a request for ConfiguracaoFabricaObjetos
        // resolves to this same instance.
        configuracaoFabricaObjetos.adicionarMapeamentoInterfaceImplementacao(ConfiguracaoFabricaObjetos.class, configuracaoFabricaObjetos);
    }

}
