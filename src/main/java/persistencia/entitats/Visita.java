package persistencia.entitats;

import java.io.Serializable;

/**
 * Classe que representa una visita d'un usuari a un terrat d'un altre: la reserva vista pel client.
 */
public class Visita implements Serializable {

    private String nomTerrat;
    private String nomUsuariVisitant;
    private Reserva reserva;

    public String getNomTerrat() {
        return nomTerrat;
    }

    public void setNomTerrat(String nomTerrat) {
        this.nomTerrat = nomTerrat;
    }

    public String getNomUsuariVisitant() {
        return nomUsuariVisitant;
    }

    public void setNomUsuariVisitant(String nomUsuariVisitant) {
        this.nomUsuariVisitant = nomUsuariVisitant;
    }

    public Reserva getReserva() {
        return reserva;
    }

    public void setReserva(Reserva reserva) {
        this.reserva = reserva;
    }

    @Override
    public String toString() {
        // Per exemple "Terrat: Sol De 10:00 a 10:59".
        return "Terrat: " + nomTerrat + String.format(" De %tR a %tR", reserva.getHoraInici(), reserva.getHoraFi());
    }
}
