/*
 * Command named "ModeEncriptat" with no payload; clonar builds a new instance and copies only the
 * inherited exception, name, result and role.
 */
package protocol.comandes;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ModeEncriptat extends Comanda {

    public ModeEncriptat() {
        this.nomComanda = "ModeEncriptat";
    }

    @Override
    public Comanda clonar() {
        ModeEncriptat me = new ModeEncriptat();
        me.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        me.nomComanda = this.nomComanda;
        me.resultat = this.resultat;
        me.rolComunicacio = new String(this.rolComunicacio);
        return me;
    }
    
}
