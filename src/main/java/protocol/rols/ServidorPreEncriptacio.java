/*
 * Defines the server role before encryption. The constructor names the role, marks it unencrypted
 * and registers one Comportament with the commands this side may receive and send. It mirrors the
 * pre-encryption client: ClauPublica, ClauEmbolcallada and ModeEncriptat are in this send list and
 * in the client's receive list, while Adeu, Hola and Informacio go both ways.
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

/** Rol de Servidor abans de l'encriptació.
 * <br><br>
 * Classe que té lògica pròpia respecte este rol.
 * 
 */
public class ServidorPreEncriptacio extends Rol {
	public ServidorPreEncriptacio() {
		super();
		nomRol = "ServidorPreEncriptacio";
		encriptat = false;
		
		Comportament comportament = new Comportament();
		
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();

		// Comandes
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		potRebre.add(new Informacio());

		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		potEnviar.add(new ClauPublica());
		potEnviar.add(new ClauEmbolcallada());
		potEnviar.add(new ModeEncriptat());
		potEnviar.add(new Informacio());

		comportament.setPotEnviar(potEnviar);
		comportament.setPotRebre(potRebre);

		comportaments.add(comportament);
	}

	@Override
	public Rol clonar() {
		// A new instance, with no symmetric key copied, as in the client counterpart.
		return new ServidorPreEncriptacio();
	}
}
