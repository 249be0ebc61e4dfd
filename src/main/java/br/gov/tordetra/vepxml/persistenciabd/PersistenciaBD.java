/*
 * Implements the persistence interface on an embedded database reached through the injected
 * parametrosPersistenciaBD, while DAO lookups are passed straight to the injected DAO factory.
 * Adding a field turns its metadata into one column description and asks the database's SQL
 * executor to add that column to the record's table. SQL searches go through executarComandoSql,
 * and the resulting ResultSet is wrapped in a record iterator tied to the record metadata and
 * database name. Both injected fields must be set before any method runs. ExcecaoBanco from the
 * database is rethrown wrapped in ExcecaoAcessoPersistencia.
 */
package br.gov.tordetra.vepxml.persistenciabd;

import br.gov.tordetra.bdembutido.conexao.excecao.ExcecaoBanco;
import br.gov.tordetra.bdembutido.querydinamica.EnumTiposDeComandosEstruturais;
import br.gov.tordetra.bdembutido.querydinamica.criacaotabela.ParametrosColuna;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosCampo;
import br.gov.tordetra.vepxml.nucleo.descritorescrituracao.metadados.MetadadosRegistro;
import br.gov.tordetra.vepxml.persistencia.IPersistencia;
import br.gov.tordetra.vepxml.persistencia.dao.IInconsistenciaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.InterfaceDAO;
import br.gov.tordetra.vepxml.persistencia.dao.fabrica.IFabricaDAO;
import br.gov.tordetra.vepxml.persistencia.dao.registro.IRegistroDAO;
import br.gov.tordetra.vepxml.persistencia.excecao.ExcecaoAcessoPersistencia;
import br.gov.tordetra.vepxml.persistencia.iterador.IIteradorRegistro;
import br.gov.tordetra.vepxml.persistenciabd.iterador.IteradorRegistro;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ConversorEnum;
import br.gov.tordetra.vepxml.persistenciabd.querydinamica.ProvedorDeParametrosEstruturais;

import com.google.inject.Inject;

import java.sql.ResultSet;
import java.util.Collections;

public class PersistenciaBD implements IPersistencia {
	/**
	 * Source of every DAO handed out by the getters below; no DAO is built here.
	 */
	@Inject
	protected IFabricaDAO fabricaDao;

	/**
	 * Holds the embedded database used for shutdown, schema changes and queries, plus the database
	 * name passed to iterators.
	 */
	@Inject
	protected ParametrosPersistenciaBD parametrosPersistenciaBD;

	@Override
	public void fecharPersistencia() throws ExcecaoAcessoPersistencia {
		try {
			// The data source is reached through the session, so the session is ended first; if
			// this call throws, the data source close below is skipped.
			parametrosPersistenciaBD.getBdEmbutido().getGerenteSessao().encerrarSessao();
			parametrosPersistenciaBD.getBdEmbutido().getSessao().getGerenteDataSource().fechar();
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IRegistroDAO getRegistroDAO() {
		return fabricaDao.getRegistroDAO();
	}

	@Override
	public <T> InterfaceDAO<T> getDao(Class<T> classe) {
		return fabricaDao.getDao(classe);
	}

	@Override
	public <T> IInconsistenciaDAO<T> getInconsistenciaDAO(Class<T> classe) {
		return fabricaDao.getInconsistenciaDAO(classe);
	}

	@Override
	public void adicionarCampoEmRegistro(MetadadosCampo metadadosCampo, String registro)
			throws ExcecaoAcessoPersistencia {
		// Size and scale come from the field's length and decimal places, and the column is named
		// after the field id.
		ParametrosColuna coluna = new ParametrosColuna();
		coluna.setTamanho(metadadosCampo.getTamanho());
		coluna.setEscala(metadadosCampo.getCasasDecimais());
		coluna.setTipoDoCampo(ConversorEnum.getTipoCampoBDEmbutido(metadadosCampo));
		coluna.setNomeColuna(metadadosCampo.getId());
		ProvedorDeParametrosEstruturais provedorParametros = new ProvedorDeParametrosEstruturais();
		provedorParametros.setParametrosColunas(Collections.singletonList(coluna));
		// Record tables carry a "reg_" prefix, so record "0000" maps to table "reg_0000".
		provedorParametros.setNomeTabela("reg_" + registro);
		try {
			parametrosPersistenciaBD.getBdEmbutido().getExecutorSql()
					.executarComandoEstrutural(EnumTiposDeComandosEstruturais.INCLUIR_COLUNAS, provedorParametros);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public void alterarCampoEmRegistro(MetadadosCampo metadadosCampo, String registro)
			throws ExcecaoAcessoPersistencia {
		throw new ExcecaoAcessoPersistencia();
	}

	@Override
	public void removerCampoEmRegistro(MetadadosCampo metadadosCampo, String registro)
			throws ExcecaoAcessoPersistencia {
		throw new ExcecaoAcessoPersistencia();
	}

	@Override
	public void sincronizarCamposEmRegistro(MetadadosRegistro metadadosRegistro, String registro)
			throws ExcecaoAcessoPersistencia {
		throw new ExcecaoAcessoPersistencia();
	}

	@Override
	public ResultSet executarComandoSql(String sql) throws ExcecaoAcessoPersistencia {
		try {
			return parametrosPersistenciaBD.getBdEmbutido().executarQuery(sql, false, false);
		} catch (ExcecaoBanco e) {
			throw new ExcecaoAcessoPersistencia(e);
		}
	}

	@Override
	public IIteradorRegistro executarPesquisaSql(MetadadosRegistro metadadosRegistro, String sql)
			throws ExcecaoAcessoPersistencia {
		// Reuses executarComandoSql so a failing query is wrapped the same way here, and the
		// iterator gets the ResultSet that query returns.
		ResultSet resultSet = executarComandoSql(sql);
		return new IteradorRegistro(resultSet, metadadosRegistro, parametrosPersistenciaBD.getNomeBanco());
	}
}
