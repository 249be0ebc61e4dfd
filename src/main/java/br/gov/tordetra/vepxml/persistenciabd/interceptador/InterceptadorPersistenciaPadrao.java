/*
 * Keeps derived summary records consistent when ordinary records are inserted or deleted.
 * preInserir and posExcluir skip derived ids and reload per-record counts from MetaInf into
 * ocorrenciasRegistros. They then adjust the block's 001 record indicator and the counters in the
 * 9900, 9999, 9990 and block 990 records. The count map must be reloaded before the other two
 * steps, because both of them read it. The remaining hooks do nothing.
 */
package br.gov.tordetra.vepxml.persistenciabd.interceptador;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.dao.generico.IDAOGenerico;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.querydinamica.EnumComparadores;
import br.gov.tordetra.vepxml.persistencia.querydinamica.FiltroCampoValorComparador;
import br.gov.tordetra.vepxml.persistenciabd.entidade.MetaInf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterceptadorPersistenciaPadrao extends InterceptadorPersistenciaAbstrato {

    /**
     * In incrementaTotalizadores this picks +1 or -1. In atualizaAberturaBloco it picks which
     * indicator branch runs.
     */
    protected enum TipoIncremento {
        INCREMENTO, DECREMENTO
    };

    protected String CAMPO_INDICADOR_DE_DADOS = "IND_DAD";

    /**
     * Maps a record id to its table size as read from MetaInf. Reloading overwrites entries with
     * put but never clears the map, so ids that are no longer listed keep their last value.
     */
    protected Map<String, Long> ocorrenciasRegistros = new HashMap<String, Long>();

    @Override
    public void preExcluir(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void preInserir(Registro registro) throws ExcecaoAcessoPersistencia {
        if (isRegistroDerivado(registro)) {
            return;
        }
        atribuiIdPai(registro);
        calculaOcorrenciasRegistros();
        atualizaAberturaBloco(registro, TipoIncremento.INCREMENTO);
        incrementaTotalizadores(registro, TipoIncremento.INCREMENTO);
    }

    protected void atribuiIdPai(Registro registro) {
        int nivel = registro.getMetadadosRegistro().getNivel();
        // Only level-2 records are given parent id 1; records at any other level keep whatever
        // parent id they already had.
        if (nivel == 2) {
            registro.setIdPai(1L);
        }

    }

    protected boolean isRegistroDerivado(Registro registro) {
        MetadadosRegistro metadadosRegistro = registro.getMetadadosRegistro();
        // Matches 0000, any id starting with 9, and ids ending in 001 or 990. Every id this class
        // creates or updates itself (9900, 9990, 9999, x001, x990) matches, so those records pass
        // through both hooks without touching the counters.
        return metadadosRegistro.getId().equals("0000") || metadadosRegistro.getId().startsWith("9") || metadadosRegistro
                .getId().endsWith("001") || metadadosRegistro.getId().endsWith("990");
    }

    protected void calculaOcorrenciasRegistros() throws ExcecaoAcessoPersistencia {
        IDAOGenerico<MetaInf> metaInfDao;
        try {
            metaInfDao = parametrosPersistenciaBD.getBdEmbutido().getDaoGenerico(MetaInf.class);
            List<MetaInf> listaMetaInf = metaInfDao.selecionarTodosOsObjetos();
            for (MetaInf metaInf : listaMetaInf) {
                // For example, the table name "reg_C100" becomes the key "C100".
                this.ocorrenciasRegistros.put(metaInf.getNomeTabela().replace("reg_", ""), metaInf.getTamanhoTabela());
            }
        } catch (ExcecaoBanco e) {
            // Database failures while listing are rethrown as the persistence exception, keeping
            // the cause.
            throw new ExcecaoAcessoPersistencia("Erro na listagem dos metainfs.", e);
        }
    }

    protected void incrementaTotalizadores(Registro registro, TipoIncremento tipoIncremento) throws ExcecaoAcessoPersistencia {
        try {

            // inc9900 tracks how many 9900 rows this call adds (+1) or removes (-1). That net
            // change also feeds the 9900 row's own count, 9999 and 9990.
            long incremento = tipoIncremento == TipoIncremento.INCREMENTO ? 1 : -1;
            long inc9900 = 0;

            FiltroCampoValorComparador parametro = new FiltroCampoValorComparador("REG_BLC", registro.getMetadadosRegistro().getId(),
                    EnumComparadores.IGUAL);
            List<FiltroCampoValorComparador> filtro = new ArrayList<FiltroCampoValorComparador>();
            filtro.add(parametro);
            // Finds the 9900 row whose REG_BLC equals the record id. If there is none, one is
            // created and inserted, and that counts toward inc9900.
            Registro registro9900 = this.dao.selecionarPrimeiroRegistro(this.descritor.getMetadadosRegistro("9900"), filtro);
            if (registro9900 == null) {
                registro9900 = new Registro(1L, this.descritor.getMetadadosRegistro("9900"), true);
                this.dao.inserir(registro9900);
                inc9900 += 1L;
            }
            registro9900.getCampo("REG_BLC").setValor(registro.getMetadadosRegistro().getId());
            // The record id must have a map entry, or unboxing fails. For example, a stored count
            // of 4 on insertion gives 5; a count of 1 on deletion gives 0, and the row is removed.
            long qtd = this.ocorrenciasRegistros.get(registro.getMetadadosRegistro().getId()) + incremento;
            if (qtd > 0) {
                registro9900.getCampo("QTD_REG_BLC").setValor(qtd + "");
                this.dao.atualizar(registro9900);
            } else {
                this.dao.remover(registro9900);
                inc9900 -= 1L;
            }

            parametro = new FiltroCampoValorComparador("REG_BLC", "9900", EnumComparadores.IGUAL);
            filtro = new ArrayList<FiltroCampoValorComparador>();
            filtro.add(parametro);
            registro9900 = this.dao.selecionarPrimeiroRegistro(this.descritor.getMetadadosRegistro("9900"), filtro);
            // The 9900 row for 9900 itself gets the stored 9900 count plus inc9900. For example,
            // 10 plus one newly created row gives 11.
            registro9900.getCampo("QTD_REG_BLC").setValor(this.ocorrenciasRegistros.get("9900") + inc9900 + "");
            this.dao.atualizar(registro9900);

            filtro = new ArrayList<FiltroCampoValorComparador>();
            Registro registro9999 = this.dao.selecionarPrimeiroRegistro(this.descritor.getMetadadosRegistro("9999"), filtro);
            long quantidadeLinhasArquivo = Long.parseLong(registro9999.getCampo("QTD_LIN").getValor());
            // On an insertion that also created a 9900 row, QTD_LIN rises by 2.
            registro9999.getCampo("QTD_LIN").setValor((quantidadeLinhasArquivo + incremento + inc9900) + "");
            this.dao.atualizar(registro9999);

            filtro = new ArrayList<FiltroCampoValorComparador>();
            Registro registro9990 = this.dao.selecionarPrimeiroRegistro(this.descritor.getMetadadosRegistro("9990"), filtro);
            long quantidadeLinhasBloco9 = Long.parseLong(registro9990.getCampo("QTD_LIN_9").getValor());
            // QTD_LIN_9 changes only by the net number of 9900 rows added or removed.
            registro9990.getCampo("QTD_LIN_9").setValor((quantidadeLinhasBloco9 + inc9900) + "");
            this.dao.atualizar(registro9990);

            filtro = new ArrayList<FiltroCampoValorComparador>();
            // The block is the id's first character: "C100" gives "C", so field QTD_LIN_C of the
            // C990 record changes by incremento.
            String bloco = registro.getMetadadosRegistro().getId().charAt(0) + "";
            Registro registroEncerramento = this.dao.selecionarPrimeiroRegistro(this.descritor.getMetadadosRegistro(bloco + "990"),
                    filtro);
            long quantidadeLinhasBloco = Long.parseLong(registroEncerramento.getCampo("QTD_LIN_" + bloco).getValor());
            registroEncerramento.getCampo("QTD_LIN_" + bloco).setValor((quantidadeLinhasBloco + incremento) + "");
            this.dao.atualizar(registroEncerramento);

        } catch (ExcecaoRegistroCorrompido e1) {
            throw new ExcecaoAcessoPersistencia(e1);
        }

    }

    /**
     * Finds the block's 001 record, inserting one if it is absent. It then sets IND_DAD, or leaves
     * it as it is, and saves the record.
     */
    protected void atualizaAberturaBloco(Registro registro, TipoIncremento tipoIncremento) throws ExcecaoAcessoPersistencia {
        try {
            List<FiltroCampoValorComparador> filtro = new ArrayList<FiltroCampoValorComparador>();
            String bloco = registro.getMetadadosRegistro().getId().charAt(0) + "";
            Registro registroAbertura = this.dao.selecionarPrimeiroRegistro(this.descritor.getMetadadosRegistro(bloco + "001"), filtro);
            if (registroAbertura == null) {
                registroAbertura = new Registro(1L, this.descritor.getMetadadosRegistro(bloco + "001"), true);
                this.dao.inserir(registroAbertura);
            }

            if (tipoIncremento == TipoIncremento.INCREMENTO) {
                registroAbertura.getCampo(CAMPO_INDICADOR_DE_DADOS).setValor("0");
            } else {
                // On deletion, this sums the counts of every descriptor id that starts with the
                // block letter. Each such id must have a map entry.
                List<String> idRegistrosXML = this.descritor.getListaIdRegistros();
                long quantidadeRegistrosBloco = 0;
                for (String idRegistroXMLAtual : idRegistrosXML) {
                    if (idRegistroXMLAtual.startsWith(bloco)) {
                        long ocorrenciasDoRegistro = this.ocorrenciasRegistros.get(idRegistroXMLAtual);
                        quantidadeRegistrosBloco += ocorrenciasDoRegistro;
                    }
                }

                // For example, counts of 1, 1 and 1 for three C ids sum to 3 and set "1". Any
                // other total leaves the field as it was read.
                if (quantidadeRegistrosBloco == 3) {
                    registroAbertura.getCampo(CAMPO_INDICADOR_DE_DADOS).setValor("1");
                }
            }

            // The update runs in both branches, including for a record that was just inserted.
            this.dao.atualizar(registroAbertura);

        } catch (ExcecaoRegistroCorrompido e1) {
            throw new ExcecaoAcessoPersistencia(e1);
        }
    }

    @Override
    public void posAlterar(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void posExcluir(Registro registro) throws ExcecaoAcessoPersistencia {
        if (isRegistroDerivado(registro)) {
            return;
        }
        calculaOcorrenciasRegistros();
        atualizaAberturaBloco(registro, TipoIncremento.DECREMENTO);
        incrementaTotalizadores(registro, TipoIncremento.DECREMENTO);
    }

    @Override
    public void posInserir(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void preAlterar(Registro registro) throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void posCriarPersistencia() throws ExcecaoAcessoPersistencia {

    }

    @Override
    public void preCriarPersistencia() throws ExcecaoAcessoPersistencia {

    }
}
