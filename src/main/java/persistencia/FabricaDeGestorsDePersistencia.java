package persistencia;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class FabricaDeGestorsDePersistencia {
	private final String TERRATSPU = "TerratsPU";
	EntityManagerFactory emf;
	
	public FabricaDeGestorsDePersistencia() {
		try {
			// If the factory cannot be created, the process exits with status 6. A constructed
			// instance therefore never holds a null emf.
			emf = Persistence.createEntityManagerFactory(TERRATSPU);
		} catch (Exception ex) {
			System.out.println("Error!!!!!!! Entity manager factory!!!");
			System.out.println(ex);
			System.out.println("El servidor ha caigut!!!!");		
			ex.printStackTrace();			
			System.exit(6);			
		}			
		
	}
	/**
	 * Abans d'aquest metode executa el constructor de la clase per tant fa un 'new' d'emf
	 * Retorna un objecte 'new' GestorDePersistencia(emf)
	 */
	public GestorDePersistencia obteGestorDePersistencia() {
		// Each call returns a new manager, and all of them share the one factory.
		return new GestorDePersistencia(emf);
	}
	
}
