/*
 * Command named "Actualitza terrat" that carries one Usuari in its terrat field. clonar builds a
 * new instance, rebuilds the inherited exception from its message and cause, copies the name,
 * result and role, and copies terrat through Usuari.clonar.
 */
package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ActualitzaTerrat extends Comanda {
    /**
     * The constructor doesn't set this, so it stays null until setTerrat is called.
     */
    private Usuari terrat;

    public ActualitzaTerrat() {
        this.nomComanda = "Actualitza terrat";
    }

    @Override
    public Comanda clonar() {
        ActualitzaTerrat comanda = new ActualitzaTerrat();
        comanda.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()), new Throwable(excepcio.getCause()));
        comanda.nomComanda = this.nomComanda;
        comanda.resultat = this.resultat;
        comanda.rolComunicacio = new String(this.rolComunicacio);
        comanda.terrat = this.terrat.clonar();
        return comanda;
    }

    public Usuari getTerrat() {
        return terrat;
    }

    public void setTerrat(Usuari terrat) {
        this.terrat = terrat;
    }
}
