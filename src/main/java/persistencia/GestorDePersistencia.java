/*
 * Wraps one JPA EntityManager, created from the factory passed in, behind find, save, delete and
 * named-query methods that turn provider exceptions into the project's ExcepcioTerrat subtypes.
 * The manager and the current transaction live in fields shared by every method, so one instance
 * is one persistence context. Callers open work with iniciarTransaccio, then commit with
 * finalitzarTransaccio or undo with cancelaTransaccio. Cancelling closes the manager, and the next
 * iniciarTransaccio opens a new one through checkEntityManager.
 */
package persistencia;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import persistencia.entitats.Fotografia;
import persistencia.entitats.ReglaHorariaClauPrimaria;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Terrat;
import persistencia.entitats.Usuari;

import protocol.ExcepcioTerrat;
import protocol.excepcions.ErrorALaTransaccio;
import protocol.excepcions.ErrorAutenticacio;
import protocol.excepcions.ErrorDeConsulta;
import protocol.excepcions.ErrorPersistintObjecte;
import protocol.excepcions.ObjecteInexistent;

public class GestorDePersistencia {

	EntityManager entityManager = null;
	EntityManagerFactory entityManagerFactory = null;
	EntityTransaction entityTransaction = null;

	/**
	 * Constructor amb un parametre: 'EntityManagerFactory' ja obert garantint que
	 * es disposa d'un
	 * 
	 * @param entityManagerFactory
	 */

	public GestorDePersistencia(EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
		// Opens the manager at once, so methods that never call iniciarTransaccio, such as
		// buscarObjecte, still have one to use.
		checkEntityManager();
	}

	/*
	 * La primera vegada l'entityManager es null per tant:
	 * this.entityManager=null!!!!
	 */
	private void checkEntityManager() {
		// Replaces the manager when there is none yet or when cancelaTransaccio has closed it; an
		// open manager is kept along with its persistence context.
		if (entityManager == null || (entityManager != null && !entityManager.isOpen())) {
			entityManager = entityManagerFactory.createEntityManager();
		}
	}

	/**
	 * Bases de dades: sincronitza l'estat de la base de dades amb l'estat del
	 * 'context de persistencia'
	 */
	public void flush() {
		entityManager.flush();
	}

	/**
	 * Bases de dades: buida (elimina) tota la informacio del 'context de
	 * persistencia'
	 */
	public void clear() {
		entityManager.clear();
	}

	/**
	 * Dona un 'classe' amb el seu 'id' se cerca un objecte a la base de dades i el
	 * retorna
	 * 
	 * @param classe
	 * @param id
	 * @return
	 */
	public <Classe> Classe buscarObjecte(Class<Classe> classe, Object id) {
		return entityManager.find(classe, id);
	}

	public void persistirObjecte(@SuppressWarnings("rawtypes") Class classe, Object objecte, Object id)
			throws ExcepcioTerrat {
		try {
			// The lookup by id decides the operation: an absent row is inserted with persist, and
			// an existing one gets the object's state copied onto it with merge.
			if (entityManager.find(classe, id) == null)
				entityManager.persist(objecte);
			else
				entityManager.merge(objecte);
		} catch (Exception persistidorObjEx) {
			throw new ErrorPersistintObjecte("Error persistint objecte", persistidorObjEx);
		}
	}

	public void modificarObjecte(Object objecte) throws ExcepcioTerrat {
		try {
			// contains is true only for instances managed by this context, so an object loaded
			// before a clear or a reopened manager fails here. The ObjecteInexistent is caught by
			// this method's own catch and reaches the caller wrapped in ErrorPersistintObjecte.
			if (!entityManager.contains(objecte))
				throw new ObjecteInexistent("Objecte inexistent", null);
			entityManager.merge(objecte);
		} catch (Exception mi) {
			throw new ErrorPersistintObjecte("Error modificant objecte", mi);
		}
	}

	public void refrescarObjecte(Object objecte) throws ExcepcioTerrat {
		try {
			if (!entityManager.contains(objecte))
				throw new ObjecteInexistent("Objecte inexistent, al moment de refrescar", null);
			// Overwrites the object's in-memory fields with the current database row, discarding
			// any unsaved changes.
			entityManager.refresh(objecte);
		} catch (Exception e) {
			throw new ExcepcioTerrat("Error refrescant l'objecte", e);
		}
	}

	public void deleteObject(Object objecte) throws ExcepcioTerrat {
		try {
			if (!entityManager.contains(objecte))
				throw new ObjecteInexistent("Objecte inexistent", null);
			entityManager.remove(objecte);
			// Flushing sends the delete now, so constraint errors surface inside this try and are
			// wrapped, not at commit.
			entityManager.flush();
		} catch (Exception e) {
			throw new ErrorPersistintObjecte("Error eliminant objecte", e);
		}
	}

	/**
	 * Obre una transaccio o si ja esta oberta no fa res
	 * 
	 * @throws ExcepcioTerrat
	 */
	public void iniciarTransaccio() throws ExcepcioTerrat {
		checkEntityManager();
		try {
			entityTransaction = entityManager.getTransaction();

			// Beginning only when inactive lets nested callers share the outer transaction instead
			// of failing on a second begin.
			if (!entityTransaction.isActive())
				entityTransaction.begin();

		} catch (IllegalStateException exIS) {
			throw new ErrorALaTransaccio("El gestor de persistència no està apunt o bé la transacció ja és oberta",
					exIS);
		} catch (PersistenceException exP) {
			throw new ErrorALaTransaccio("No està en bon estat la transacció", exP);
		} catch (Exception exE) {
			throw new ErrorALaTransaccio("Error iniciant la transacció.", exE);
		}
	}

	/**
	 * Needs iniciarTransaccio first; while entityTransaction is still null the commit fails and
	 * the error arrives as ErrorALaTransaccio.
	 */
	public void finalitzarTransaccio() throws ExcepcioTerrat {
		try {
			entityTransaction.commit();
		} catch (Exception e) {
			throw new ErrorALaTransaccio("Error finalitzant la transacció.", e);
		}
	}

	/**
	 * Every path that finds an open manager ends by clearing and closing it, whether a transaction
	 * is absent, inactive or rolled back.
	 */
	public synchronized void cancelaTransaccio() throws ExcepcioTerrat {
		if (entityManager == null || !entityManager.isOpen())
			return;
		if (entityTransaction == null) {
			entityManager.clear();
			entityManager.close();
			return;
		}
		if (!entityTransaction.isActive()) {
			entityManager.clear();
			entityManager.close();
			return;
		}
		try {
			entityTransaction.rollback();
		} catch (Exception e) {
			throw new ErrorALaTransaccio("Error cancel·lant la transacció.", e);
		} finally {
			entityManager.clear();
			entityManager.close();
		}
	}

	@Deprecated
	public Usuari seleccionaUsuari(String nomUsuari) throws ExcepcioTerrat {
		try {
			Query consulta = entityManager.createNamedQuery("Usuari.perNomUsuari");
			consulta.setParameter("nomUsuari", nomUsuari);
			return (Usuari) consulta.getSingleResult();
		} catch (NoResultException e) {
			// getSingleResult throws NoResultException when no user has that name, reported as an
			// authentication failure; any other problem, more than one match included, becomes
			// ErrorDeConsulta.
			throw new ErrorAutenticacio("Usuari inexistent", e);
		} catch (Exception e) {
			throw new ErrorDeConsulta("Error consultant l'usuari", e);
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Terrat> seleccionaTerrats() throws ExcepcioTerrat {
		ArrayList<Terrat> terrats = new ArrayList<>();
		try {
			// Runs in its own transaction. An ErrorALaTransaccio at the start or at commit is
			// thrown on after the transaction is cancelled.
			iniciarTransaccio();
			/*
			 * Busca tots els terrats en un ArrayList<Terrat>
			 */
			Query consulta = entityManager.createNamedQuery("Terrat.tots");

			terrats = (ArrayList<Terrat>) consulta.getResultList();
			finalitzarTransaccio();
		} catch (NoResultException e) {
			terrats = new ArrayList<Terrat>();
			cancelaTransaccio();
		} catch (ErrorALaTransaccio t) {
			cancelaTransaccio();
			throw t;
		} catch (Exception e) {
			cancelaTransaccio();
			throw new ErrorDeConsulta("Error consultant terrats", e);
		}
		return terrats;
	}

	public Fotografia seleccionaFotografia(long id) throws ExcepcioTerrat {
		try {
			Query consulta = entityManager.createNamedQuery("Fotografia.perId");
			consulta.setParameter("id", id);
			// There is no separate no-result case here, so a missing photo is reported as
			// ErrorDeConsulta like any other failure.
			return (Fotografia) consulta.getSingleResult();
		} catch (Exception e) {
			throw new ErrorDeConsulta("Error consultant la fotografia", e);
		}

	}

	@SuppressWarnings("unchecked")
	public List<Fotografia> seleccionaFotografies(String nomUsuari) throws ErrorDeConsulta {
		List<Fotografia> fotografies = null;
		try {
			Query consulta = entityManager.createNamedQuery("Fotografia.perNomUsuari");
			consulta.setParameter("nomUsuari", nomUsuari);
			fotografies = (ArrayList<Fotografia>) consulta.getResultList();
		} catch (NoResultException e) {
			fotografies = new ArrayList<Fotografia>();
		} catch (Exception e) {
			throw new ErrorDeConsulta("Error consultant fotografies per nom usuari", e);
		}
		return fotografies;
	}

	public void esborraReglaHoraria(ReglaHorariaClauPrimaria clau) {
		// Bulk deletes run straight against the database, skipping the persistence context, and
		// JPA needs an active transaction for executeUpdate. Exceptions here are not wrapped; they
		// reach the caller unchanged.
		Query consulta = entityManager.createNamedQuery("ReglesHoraries.esborrarPerClau");
		consulta.setParameter("idRegla", clau);
		consulta.executeUpdate();
		entityManager.flush();
	}

	public void esborraDiaSetmana(ReglaHorariaClauPrimaria clau) {
		// Same bulk-delete pattern as esborraReglaHoraria, keyed by the same rule key.
		Query consulta = entityManager.createNamedQuery("DiaSetmana.esborrarPerClau");
		consulta.setParameter("idRegla", clau);
		consulta.executeUpdate();
		entityManager.flush();
	}

	public void esborraFranjaHoraria(ReglaHorariaClauPrimaria clau) {
		// Same bulk-delete pattern again, for the time slots under the rule key.
		Query consulta = entityManager.createNamedQuery("FranjaHoraria.esborrarPerClau");
		consulta.setParameter("idRegla", clau);
		consulta.executeUpdate();
		entityManager.flush();
	}

	public void persistirReglaHoraries(ReglesHoraries reglaPersistir) throws ExcepcioTerrat {
		try {
			// Same persist-or-merge choice as persistirObjecte, keyed by the rule's own id. The
			// flush afterwards makes database errors appear here as ErrorDeConsulta.
			ReglesHoraries objectePersistit = entityManager.find(ReglesHoraries.class, reglaPersistir.getId());
			if (objectePersistit == null)
				entityManager.persist(reglaPersistir);
			else
				entityManager.merge(reglaPersistir);
			entityManager.flush();
		} catch (Exception persistidorObjEx) {
			throw new ErrorDeConsulta("Error persistint Regla Horaria", persistidorObjEx);
		}
	}
}
