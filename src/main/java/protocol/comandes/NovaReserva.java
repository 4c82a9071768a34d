/*
 * Command named "NovaReserva" carrying two user names, the client's password, a Reserva and a
 * Visita. Each field has a plain getter and setter. clonar copies the inherited fields and the
 * three strings, while the copy points to the same Reserva and Visita objects.
 */
package protocol.comandes;

import persistencia.entitats.Reserva;
import persistencia.entitats.Visita;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class NovaReserva extends Comanda {
    
    protected String nomUsuariTerrat;
    
    protected String nomUsuariClient;
    
    protected String contrassenyaClient;
    
    protected Reserva reserva;
    
    protected Visita visita;

    /**
     * Only the name is set here, so all five payload fields start null until their setters run.
     */
    public NovaReserva() {
        this.nomComanda = "NovaReserva";
    }
    
    @Override
    public Comanda clonar() {
        NovaReserva nr = new NovaReserva();
        nr.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        nr.nomComanda = this.nomComanda;
        nr.resultat = this.resultat;
        nr.rolComunicacio = new String(this.rolComunicacio);
        // Each of the three strings is copied with new String, which yields an equal but separate
        // String object.
        nr.nomUsuariTerrat = new String(this.nomUsuariTerrat);
        nr.nomUsuariClient = new String(this.nomUsuariClient);
        nr.contrassenyaClient = new String(this.contrassenyaClient);
        // reserva and visita are shared by reference, so changes to either object are seen through
        // both commands.
        nr.reserva = this.reserva;
        nr.visita = this.visita;
        return nr;
    }

    public String getNomUsuariTerrat() {
        return nomUsuariTerrat;
    }

    public void setNomUsuariTerrat(String nomUsuariTerrat) {
        this.nomUsuariTerrat = nomUsuariTerrat;
    }

    public String getNomUsuariClient() {
        return nomUsuariClient;
    }

    public void setNomUsuariClient(String nomUsuariClient) {
        this.nomUsuariClient = nomUsuariClient;
    }

    public String getContrassenyaClient() {
        return contrassenyaClient;
    }

    public void setContrassenyaClient(String contrassenyaClient) {
        this.contrassenyaClient = contrassenyaClient;
    }

    public Reserva getReserva() {
        return reserva;
    }

    public void setReserva(Reserva reserva) {
        this.reserva = reserva;
    }

    public Visita getVisita() {
        return visita;
    }

    public void setVisita(Visita visita) {
        this.visita = visita;
    }
    
}
