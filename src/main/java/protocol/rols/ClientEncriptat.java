package protocol.rols;

import java.util.ArrayList;

import protocol.Comanda;
import protocol.Comportament;
import protocol.Rol;
import protocol.comandes.Adeu;
import protocol.comandes.AvisContingutInapropiat;
import protocol.comandes.Hola;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.Login;
import protocol.comandes.NouTerrat;
import protocol.comandes.NovaReserva;
import protocol.comandes.ObteTerrat;

/** Rol de Client Encriptat.
 * <br><br>
 * Classe que té lògica pròpia respecte este rol.
 * 
 */
public class ClientEncriptat extends Rol {
	public ClientEncriptat() {
		super();
		nomRol = "ClientEncriptat";
		encriptat = true;
		
		Comportament comportament = new Comportament();
		
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		
		// Comandes
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		
		// Every command sent here is also in ServidorEncriptat's potRebre, so the two lists must
		// change together.
		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		potEnviar.add(new LlistaTerrats());
		potEnviar.add(new Login());
		potEnviar.add(new NouTerrat());
		potEnviar.add(new ObteTerrat());
		potEnviar.add(new NovaReserva());
		potEnviar.add(new AvisContingutInapropiat());
		
		comportament.setPotEnviar(potEnviar);
		comportament.setPotRebre(potRebre);

		// One behaviour for this role, added to the list inherited from Rol.
		comportaments.add(comportament);
	}

	/** Clonar client encriptat.
	 * <br><br>
	 * Clona este objecte amb la mateixa clau simètrica.
	 * @return	Un client encriptat nou amb la mateixa clau simètrica.
	 */
	@Override
	public Rol clonar() {
		// The constructor rebuilds the command lists, and only the symmetric key is copied across,
		// so the clone shares this role's key.
		Rol rol = new ClientEncriptat();
		rol.setClauSimetrica(clauSimetrica);
		return rol;
	}
}
