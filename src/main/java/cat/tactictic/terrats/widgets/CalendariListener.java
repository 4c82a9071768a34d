package cat.tactictic.terrats.widgets;

import java.util.GregorianCalendar;

/**
 * Tasca que Calendari publica al fil principal quan es toca un dia: rep el dia amb setCalendar i
 * l'entrega a execute.
 */
public abstract class CalendariListener implements Runnable {

    protected GregorianCalendar calendar;

    public void setCalendar(GregorianCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void run() {
        execute(calendar);
    }

    public abstract void execute(GregorianCalendar calendar);
}
