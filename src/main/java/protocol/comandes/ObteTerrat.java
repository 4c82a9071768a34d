/*
 * Command named "Obte terrat" that carries one Usuari in terrat. clonar copies the inherited
 * exception, name, result and role, and duplicates terrat through Usuari.clonar.
 */
package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ObteTerrat extends Comanda {
    /**
     * No value is set in the constructor, so this stays null until setTerrat is called.
     */
    private Usuari terrat;
    
    public ObteTerrat() {
        this.nomComanda = "Obte terrat";
    }
    
    @Override
    public Comanda clonar() {
        ObteTerrat comanda = new ObteTerrat();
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
