package protocol.rols;

import java.util.ArrayList;

import protocol.Comanda;
import protocol.Comportament;
import protocol.Rol;
import protocol.comandes.ActualitzaTerrat;
import protocol.comandes.Adeu;
import protocol.comandes.AvisContingutInapropiat;
import protocol.comandes.Hola;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.Login;
import protocol.comandes.NouTerrat;
import protocol.comandes.NovaReserva;
import protocol.comandes.ObteTerrat;

/** Rol de Servidor encriptat.
 * <br><br>
 * Classe que té lògica pròpia respecte este rol.
 * 
 */
public class ServidorEncriptat extends Rol {
	public ServidorEncriptat() {
		super();
		nomRol = "ServidorEncriptat";
		encriptat = true;
		
		// Each instance builds new lists, so a clone never shares command lists with the original.
		Comportament comportament = new Comportament();
		
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		
		// Comandes
		potRebre.add(new ActualitzaTerrat());
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		potRebre.add(new LlistaTerrats());
		potRebre.add(new Login());
		potRebre.add(new NouTerrat());
		potRebre.add(new ObteTerrat());
		potRebre.add(new NovaReserva());
		potRebre.add(new AvisContingutInapropiat());

		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		potEnviar.add(new LlistaTerrats());

		comportament.setPotEnviar(potEnviar);
		comportament.setPotRebre(potRebre);

		comportaments.add(comportament);
	}

	/** Clonar servidor encriptat.
	 * <br><br>
	 * Clona este objecte amb la mateixa clau simètrica.
	 * @return	Un servidor encriptat nou amb la mateixa clau simètrica.
	 */
	@Override
	public Rol clonar() {
		// The constructor rebuilds the command lists, and only the symmetric key carries over, so
		// both instances share it.
		Rol rol = new ServidorEncriptat();
		rol.setClauSimetrica(clauSimetrica);
		return rol;
	}
}
