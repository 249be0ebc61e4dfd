/*
 * Runs every configured record generator in three passes: first generators of missing records,
 * then per-record generators, then generators that run after all records have been read. Each pass
 * walks all record ids from the descriptor and keeps only the generators whose metadata type
 * matches the pass. For each match it gets an instance from the object factory and calls it
 * according to the interface it implements. Persistence access failures from any generator are
 * rethrown as ExcecaoGeracaoRegistro.
 */
package br.gov.tordetra.vepxml.nucleo.gerarregistro;

import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.DescritorEscrituracao;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.EnumTipoGerador;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosGeradorRegistro;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoGeracaoRegistro;
import br.gov.tordetra.vepxml.nucleo.fabricaobjetos.ioc.FabricaObjetosVep;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;

import com.google.inject.Inject;

import java.util.List;

public class ControleGerarRegistro implements IControleGerarRegistro {
    @Inject
    protected DescritorEscrituracao descritor;
    @Inject
    protected IPersistencia persistencia;

    @Override
    public void gerarRegistros(FabricaObjetosVep fabricaObjetos) throws ExcecaoGeracaoRegistro {
        // The passes run in this fixed order, and each pass covers every record type before the
        // next one starts.
        dispararGeradorPorTipo(fabricaObjetos, EnumTipoGerador.GERADOR_REGISTROS_FALTANTES);
        dispararGeradorPorTipo(fabricaObjetos, EnumTipoGerador.GERADOR_APOS_LEITURA_REGISTRO);
        dispararGeradorPorTipo(fabricaObjetos, EnumTipoGerador.GERADOR_APOS_LEITURA_DE_TODOS_REGISTROS);
    }

    private void dispararGeradorPorTipo(FabricaObjetosVep fabricaObjetos, EnumTipoGerador tipo) throws ExcecaoGeracaoRegistro {
        List<String> listaIdRegistros = descritor.getListaIdRegistros();
        for (String idReg : listaIdRegistros) {
            MetadadosRegistro metadadosRegistro = descritor.getMetadadosRegistro(idReg);
            // Record ids with no metadata in the descriptor are skipped without error.
            if (metadadosRegistro != null) {
                List<MetadadosGeradorRegistro> geradores = metadadosRegistro.getMetadadosGeradorRegistros();
                for (MetadadosGeradorRegistro metadadosGeradorRegistro : geradores) {
                    // Generators of another type are left for the pass with their own type.
                    if (metadadosGeradorRegistro.getTipo() == tipo) {
                        Object instanciaGerador = fabricaObjetos.getInstancia(metadadosGeradorRegistro);
                        try {
                            // The call is chosen by the interfaces the instance implements,
                            // checked in this order. An instance that implements several
                            // interfaces gets only the first matching call. One that implements
                            // none is skipped silently.
                            if (instanciaGerador instanceof IGeradorAoTerminarLeituraDeTodosRegistros) {
                                IGeradorAoTerminarLeituraDeTodosRegistros gerador = (IGeradorAoTerminarLeituraDeTodosRegistros) instanciaGerador;
                                gerador.gerarRegistro(metadadosRegistro);
                            } else if (instanciaGerador instanceof IGeradorAoLerRegistro) {
                                IGeradorAoLerRegistro gerador = (IGeradorAoLerRegistro) instanciaGerador;
                                // A per-record generator gets one call for each stored record of
                                // this type, read through the DAO iterator.
                                IIteradorRegistro registros = persistencia.getRegistroDAO().selecionarTodos(metadadosRegistro);
                                for (Registro registro : registros) {
                                    gerador.gerarRegistro(registro);
                                }
                            } else if (instanciaGerador instanceof IGeradorRegistrosFaltantes) {
                                IGeradorRegistrosFaltantes gerador = (IGeradorRegistrosFaltantes) instanciaGerador;
                                gerador.gerarRegistro(metadadosRegistro);
                            }
                        } catch (ExcecaoAcessoPersistencia e) {
                            throw new ExcecaoGeracaoRegistro(e);
                        }
                    }
                }
            }
        }
    }

}
