package cat.tactictic.terrats.ajudes;

import java.sql.Time;

/**
 * Una fracció d'una franja horària, de la durada màxima d'una reserva, amb les places lliures.
 */
public class Fraccio {

    private Time horaInici;
    private Time horaFi;
    private int disponibilitat;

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

    public int getDisponibilitat() {
        return disponibilitat;
    }

    public void setDisponibilitat(int disponibilitat) {
        this.disponibilitat = disponibilitat;
    }

    @Override
    public String toString() {
        // A new Fraccio, with no hours, stands for a day with no slot.
        if (horaInici == null) {
            return "Sense franges horàries";
        }
        return String.format("De %tR a %tR: %d places", horaInici, horaFi, disponibilitat);
    }
}
