/*
 * Command named "Adeu" with no payload of its own; clonar builds a new Adeu and copies only the
 * inherited exception, name, result and role.
 */
package protocol.comandes;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class Adeu extends Comanda {

    public Adeu() {
        this.nomComanda = "Adeu";
    }

    @Override
    public Comanda clonar() {
        Adeu adeu = new Adeu();
        adeu.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        adeu.nomComanda = this.nomComanda;
        adeu.resultat = this.resultat;
        adeu.rolComunicacio = new String(this.rolComunicacio);
        return adeu;
    }

}
