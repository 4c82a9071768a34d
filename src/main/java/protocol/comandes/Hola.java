/*
 * Command named "Hola" with no payload; clonar builds a new Hola and copies only the inherited
 * exception, name, result and role.
 */
package protocol.comandes;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class Hola extends Comanda {

    public Hola() {
        this.nomComanda = "Hola";
    }

    @Override
    public Comanda clonar() {
        Hola hola = new Hola();
        hola.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        hola.nomComanda = this.nomComanda;
        hola.resultat = this.resultat;
        hola.rolComunicacio = new String(this.rolComunicacio);
        return hola;
    }

}
