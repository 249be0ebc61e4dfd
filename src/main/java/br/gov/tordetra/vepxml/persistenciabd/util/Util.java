/*
 * Turns one JDBC result-set row into a Registro. Each ordinary column is read as text according to
 * its SQL type, matched to the record's field metadata and collected as a Campo, while a
 * pipe-delimited line is built from the matched fields. geraRegistro then fills in the structural
 * columns and, outside the test database, compares the stored hash with a recomputed one. A
 * separate helper closes the row's connection and result set.
 */
package br.gov.tordetra.vepxml.persistenciabd.util;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.gerente.sessao.ConnectionDelegator;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.nucleo.entidade.Campo;
import br.gov.tordetra.vepxml.nucleo.entidade.Registro;
import br.gov.tordetra.vepxml.nucleo.excecao.ExcecaoRegistroCorrompido;
import br.gov.tordetra.vepxml.nucleo.util.UtilData;
import br.gov.tordetra.vepxml.persistencia.EnumVepCamposEstruturais;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class Util {



	private static final String HASH = EnumVepCamposEstruturais.HASH.getNomeCampo();
	private static final String LINHA = EnumVepCamposEstruturais.LINHA.getNomeCampo();
	private static final String ID_PAI = EnumVepCamposEstruturais.ID_PAI.getNomeCampo();
	private static final String ID = EnumVepCamposEstruturais.ID.getNomeCampo();
	private static final String BANCO_TESTE = "bdTesteUnidade";

	public static Registro converterResultSetEmRegistro(MetadadosRegistro metadadosRegistro, ResultSet rs, String nomeBD) throws ExcecaoRegistroCorrompido {
		
		try {
			List<Campo> campos = new ArrayList<Campo>();
			ResultSetMetaData metaData = rs.getMetaData();
			int numColunas = metaData.getColumnCount();
			
			// The line starts with a pipe and each matched field adds its value and a closing
			// pipe, so the values "A" and "B" give "|A|B|".
			StringBuilder linhaLida = new StringBuilder("|");
			linhaLida.ensureCapacity(200);
			StringBuilder rsString = new StringBuilder(400);
			
			MetadadosCampo metadadosCampo = null; 
			String valor = null;
			String nomeColuna = null;
			
			for (int i = 1; i <= numColunas; i++) {

				// Every column, structural ones included, is dumped as label:value; the dump is
				// used only in the corruption message.
				rsString.append(metaData.getColumnLabel(i));
				rsString.append(":");
				rsString.append(rs.getString(i));
				rsString.append(";");
				
				nomeColuna = metaData.getColumnLabel(i);
				
				// Id, parent id, line and hash are read later by geraRegistro, so they produce no
				// Campo and stay out of the line.
				if (nomeColuna.equals(ID) || nomeColuna.equals(ID_PAI) || nomeColuna.equals(LINHA) || nomeColuna.equals(HASH))
					continue;
				
				switch (metaData.getColumnType(i)) {
				case Types.NUMERIC:
				case Types.DECIMAL:
					BigDecimal bd = rs.getBigDecimal(i);
					// toPlainString avoids exponent notation and the dot becomes a comma, so
					// 1234.50 becomes "1234,50".
					valor = bd == null ? null : bd.toPlainString().replace(".", ","); 
					break;
				case Types.DATE:
					valor = UtilData.converterDate2DataSped(rs.getDate(i));
					break;
				default:
					valor = rs.getString(i);
				}
				
				metadadosCampo = null;
				if (metadadosRegistro != null)
					metadadosCampo = metadadosRegistro.getMetadadosCampo(nomeColuna);
					
				if (metadadosCampo != null) {
					campos.add(new Campo(metadadosCampo, valor));
					// A null or blank value is written as a single space, so the values "A" and ""
					// give "|A| |".
					linhaLida.append( valor != null ? 
							( valor.trim().equals("") ? " " : valor ) : " " );
					linhaLida.append("|");
				}
				else {
					// Columns without metadata are still kept by name, but they do not enter the
					// read line.
					campos.add(new Campo(nomeColuna, valor));
				}
				 
			}
			
			return geraRegistro(metadadosRegistro, rs, nomeBD, campos, linhaLida,
					rsString);
		} catch (SQLException e) {
			throw new ExcecaoRegistroCorrompido(e);
		} 

		
	}

	private static Registro geraRegistro(MetadadosRegistro metadadosRegistro,
			ResultSet rs, String nomeBD, List<Campo> campos,
			StringBuilder linhaLida, StringBuilder rsString) {
		Registro registro = new Registro();
		// If any structural column is missing, the reads after it are skipped and persistido stays
		// unset.
		try {
			registro.setId(rs.getLong(ID));
			registro.setIdPai(rs.getLong(ID_PAI));
			registro.setNumeroLinhaArquivo(rs.getLong(LINHA));
			
			registro.setHash(rs.getLong(HASH));
			registro.setPersistido(true);
		} catch (SQLException e) {
			// colunas estruturais ausentes na consulta: o registro segue sem elas
		}
		
		registro.setMetadadosRegistro(metadadosRegistro);
		registro.setCampos(campos);
		registro.setLinhaLida(linhaLida.toString());
		// Rows from the test database skip the hash check.
		if (nomeBD.equalsIgnoreCase(BANCO_TESTE))
			return registro;
		// The check runs only when a hash was read, metadata exists and the field count equals the
		// metadata field count.
		if (registro.getHash() != null && metadadosRegistro != null && registro.getMetadadosRegistro().getMetadadosCampos().size() == registro.getCampos().size() 
				&& !registro.getHash().equals(registro.obterHashCalculado(nomeBD))) {
			String msg = "As informações do banco de dados estão inexatas.\n"+
					"Reinicie o aplicativo e tente novamente.\n"+
					"Se o problema persistir, exporte, exclua e importe a escrituração.\n";
			// The raw column dump is appended to help locate the inconsistent row.
			msg = msg.concat(rsString.toString());
			ExcecaoRegistroCorrompido excecao = new ExcecaoRegistroCorrompido(msg);
			excecao.setRegistroCorrompido(registro);
			throw excecao;
		}
		return registro;
	}
	 

	public static void fecharResultSetEConexao(ResultSet rs) throws SQLException, ExcecaoBanco {
		
		// A null result set is ignored; otherwise its connection is closed through
		// ConnectionDelegator before the result set itself.
		if (null != rs) {
			new ConnectionDelegator(rs.getStatement().getConnection()).close();
			rs.close();
		}
	}

}
