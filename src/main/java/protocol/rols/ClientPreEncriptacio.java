/*
 * Defines the client role before encryption. The constructor names the role, marks it unencrypted
 * and registers one Comportament listing the commands this side may receive and send. ClauPublica,
 * ClauEmbolcallada and ModeEncriptat appear only in the receive list, while Adeu, Hola and
 * Informacio appear in both lists.
 */
package protocol.rols;

import java.util.ArrayList;

import protocol.Comanda;
import protocol.Comportament;
import protocol.Rol;
import protocol.comandes.Adeu;
import protocol.comandes.ClauEmbolcallada;
import protocol.comandes.ClauPublica;
import protocol.comandes.Hola;
import protocol.comandes.Informacio;
import protocol.comandes.ModeEncriptat;

/** Rol de Client abans de l'encriptació.
 * <br><br>
 * Classe que té lògica pròpia respecte este rol.
 * 
 */
public class ClientPreEncriptacio extends Rol {
	public ClientPreEncriptacio() {
		super();
		nomRol = "ClientPreEncriptacio";
		encriptat = false;
		
		Comportament comportament = new Comportament();
		
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();

		// Comandes
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		potRebre.add(new ClauPublica());
		potRebre.add(new ClauEmbolcallada());
		potRebre.add(new ModeEncriptat());
		potRebre.add(new Informacio());

		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		potEnviar.add(new Informacio());

		comportament.setPotEnviar(potEnviar);
		comportament.setPotRebre(potRebre);

		comportaments.add(comportament);
	}

	@Override
	public Rol clonar() {
		// Returns a fresh instance; unlike the encrypted roles, no symmetric key is copied over.
		return new ClientPreEncriptacio();
	}
}
