/*
 * Command named "Informacio" carrying two int counters, connectatsEncriptacio and connectatsTotal.
 * The constructor starts both at zero, the setters overwrite them, and clonar copies the inherited
 * exception, name, result and role together with both counts.
 */
package protocol.comandes;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class Informacio extends Comanda {

    /**
     * Plain ints with no checks, so the setters accept any value, including negatives.
     */
    protected int connectatsEncriptacio;
    protected int connectatsTotal;

    public Informacio() {
        this.nomComanda = "Informacio";
        this.connectatsEncriptacio = 0;
        this.connectatsTotal = 0;
    }

    @Override
    public Comanda clonar() {
        Informacio informacio = new Informacio();
        informacio.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        informacio.nomComanda = this.nomComanda;
        informacio.resultat = this.resultat;
        informacio.rolComunicacio = new String(this.rolComunicacio);
        // ints are copied by value, so the clone's counters are independent of this command's.
        informacio.connectatsEncriptacio = this.connectatsEncriptacio;
        informacio.connectatsTotal = this.connectatsTotal;
        return informacio;
    }

    public int getConnectatsEncriptacio() {
        return connectatsEncriptacio;
    }

    public void setConnectatsEncriptacio(int connectatsEncriptacio) {
        this.connectatsEncriptacio = connectatsEncriptacio;
    }

    public int getConnectatsTotal() {
        return connectatsTotal;
    }

    public void setConnectatsTotal(int connectatsTotal) {
        this.connectatsTotal = connectatsTotal;
    }

}
