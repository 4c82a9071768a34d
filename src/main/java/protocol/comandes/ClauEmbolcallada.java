/*
 * Command named "ClauEmbolcallada" whose payload is a raw byte array. The array is set and read as
 * is, and clonar gives the copy its own array.
 */
package protocol.comandes;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ClauEmbolcallada extends Comanda {
    
    /**
     * Clau embolcallada.
     */
    protected byte[] clau;

    public ClauEmbolcallada() {
        this.nomComanda = "ClauEmbolcallada";
        // A one-element array, so the field is non-null from construction.
        this.clau = new byte[1];
    }

    @Override
    public Comanda clonar() {
        ClauEmbolcallada comanda = new ClauEmbolcallada();
        comanda.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        comanda.nomComanda = this.nomComanda;
        comanda.resultat = this.resultat;
        comanda.rolComunicacio = new String(this.rolComunicacio);
        // clone() gives the copy a separate array, so later writes to one command's bytes don't
        // show in the other.
        comanda.clau = this.clau.clone();
        return comanda;
    }

    /**
     * Stores the caller's array itself, so the caller's later changes show through this command.
     */
    public void setClau(byte[] clau) {
        this.clau = clau;
    }

    public byte[] getClau() {
        return clau;
    }

}
