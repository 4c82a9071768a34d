/*
 * Command named "Contingut inapropiat" that carries one ContingutInapropiat. clonar copies the
 * inherited exception, name, result and role onto a new instance and duplicates the payload
 * through ContingutInapropiat.clonar rather than sharing it.
 */
package protocol.comandes;

import persistencia.entitats.ContingutInapropiat;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class AvisContingutInapropiat extends Comanda {

    private ContingutInapropiat contingutInapropiat;

    public AvisContingutInapropiat() {
        this.nomComanda = "Contingut inapropiat";
        // Starting with an empty ContingutInapropiat means the getter returns an object even
        // before setContingutInapropiat is called.
        this.contingutInapropiat = new ContingutInapropiat();
    }

    @Override
    public Comanda clonar() {
        AvisContingutInapropiat comanda = new AvisContingutInapropiat();
        comanda.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        comanda.nomComanda = this.nomComanda;
        comanda.resultat = this.resultat;
        comanda.rolComunicacio = new String(this.rolComunicacio);
        comanda.contingutInapropiat = contingutInapropiat.clonar();
        return comanda;
    }

    public ContingutInapropiat getContingutInapropiat() {
        return contingutInapropiat;
    }

    public void setContingutInapropiat(ContingutInapropiat contingutInapropiat) {
        this.contingutInapropiat = contingutInapropiat;
    }
    
}
