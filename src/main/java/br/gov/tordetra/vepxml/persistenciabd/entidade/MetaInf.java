/*
 * Maps one row of the MetaInf table, which stores a table name with its size, onto the embedded
 * database's persistence layer. The annotations bind each field to a typed column.
 * buscarAtributosDoObjeto hands the field values, as strings, to the inherited attribute setup.
 */
package br.gov.tordetra.vepxml.persistenciabd.entidade;

import br.gov.tordetra.bdembutido.entidade.ObjetoPersistente;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeCampo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Campo;
import br.gov.tordetra.bdembutido.querydinamica.annotations.Tabela;

@Tabela(nome = "MetaInf")
public class MetaInf extends ObjetoPersistente {

    private static final long serialVersionUID = -1496094358256314126L;

    /**
     * The interceptor removes "reg_" from this value to get the record id it uses as a map key.
     */
    @Campo(nome = "NOME_TABELA", tipo = EnumTiposDeCampo.VARCHAR)
    private String nomeTabela;

    @Campo(nome = "TAMANHO_TABELA", tipo = EnumTiposDeCampo.BIGINT)
    private Long tamanhoTabela;

    public String getNomeTabela() {
        return this.nomeTabela;
    }

    public void setNomeTabela(String nomeTabela) {
        this.nomeTabela = nomeTabela;
    }

    public Long getTamanhoTabela() {
        return this.tamanhoTabela;
    }

    public void setTamanhoTabela(Long tamanhoTabela) {
        this.tamanhoTabela = tamanhoTabela;
    }

    protected String[] buscarAtributosDoObjeto() {
        // The order is name then size; the size goes in as its decimal string, and a null size
        // stays null rather than becoming "null".
        return configurarAtributosDoObjeto(new String[] { this.nomeTabela, this.tamanhoTabela == null ? null : Long.toString(this.tamanhoTabela) });
    }
}
