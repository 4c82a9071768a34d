package persistencia.entitats;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

/**
 * Classe que representa una reserva feta a un terrat: el dia, la fracció horària i les persones.
 */
public class Reserva implements Serializable {

    private Date data;
    private Time horaInici;
    private Time horaFi;
    private Pax pax = new Pax();

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Time getHoraInici() {
        return horaInici;
    }

    public void setHoraInici(Time horaInici) {
        this.horaInici = horaInici;
    }

    public Time getHoraFi() {
        return horaFi;
    }

    public void setHoraFi(Time horaFi) {
        this.horaFi = horaFi;
    }

    /**
     * @return les persones de la reserva, mai null
     */
    public Pax getPax() {
        if (pax == null) {
            pax = new Pax();
        }
        return pax;
    }

    @Override
    public String toString() {
        // Com FranjaHoraria: hores en format 24 h, per exemple "De 10:00 a 10:59 Nom: Anna Places: 2".
        return String.format("De %tR a %tR", horaInici, horaFi)
                + " Nom: " + getPax().getNom() + " Places: " + getPax().getPlaces();
    }
}
