/*
 * Command named "Llista terrats" carrying an ArrayList of Terrat. The constructor starts it empty,
 * and clonar copies the inherited fields plus a new list holding the same Terrat objects.
 */
package protocol.comandes;

import java.util.ArrayList;

import persistencia.entitats.Terrat;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class LlistaTerrats extends Comanda {
    private ArrayList<Terrat> terrats;
    
    public LlistaTerrats() {
        this.nomComanda = "Llista terrats";
        this.terrats = new ArrayList<>();
    }

    @Override
    public Comanda clonar() {
        LlistaTerrats comanda = new LlistaTerrats();
        comanda.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()), new Throwable(excepcio.getCause()));
        comanda.nomComanda = this.nomComanda;
        comanda.resultat = this.resultat;
        comanda.rolComunicacio = new String(this.rolComunicacio);
        // ArrayList.clone copies only the list, so adding or removing items is independent, but
        // each Terrat object is shared by both commands.
        comanda.terrats = (ArrayList<Terrat>) this.terrats.clone();
        return comanda;
    }

    /**
     * Returns the live list, so callers can change this command's contents through it.
     */
    public ArrayList<Terrat> getTerrats() {
        return terrats;
    }

    public void setTerrats(ArrayList<Terrat> terrats) {
        this.terrats = terrats;
    }
}
