package cat.tactictic.terrats.widgets;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cat.tactictic.terrats.R;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import persistencia.entitats.DiaSetmana;
import persistencia.entitats.FranjaHoraria;

/**
 * Test screen: a long click on a calendar day shows the rules editor, filled with two fixed sample
 * rules and that day as the reference date.
 */
public class ProvaCalendari extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prova_calendari);

        Calendari c = findViewById(R.id.nouwidget);

        final ReglesHoraries r = findViewById(R.id.nouwidgetregles);

        c.setOnLongClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar dia) {
                r.setVisibility(View.VISIBLE);

                persistencia.entitats.ReglesHoraries rh = new persistencia.entitats.ReglesHoraries();

                GregorianCalendar gc;

                //definim la data d'inici i la data de fi
                gc = (GregorianCalendar) GregorianCalendar.getInstance();
                gc.set(Calendar.DAY_OF_MONTH,1);
                // Calendar months start at 0, so 9 is the tenth month. The end date reuses this
                // calendar and changes only the day, so it keeps the same month, year and time of
                // day.
                gc.set(Calendar.MONTH,9);
                gc.set(Calendar.YEAR,2017);
                rh.setDataInici(gc.getTime());
                gc.set(Calendar.DAY_OF_MONTH,29);
                rh.setDataFi(gc.getTime());

                //creem el primer dia de la setmana
                DiaSetmana ds = new DiaSetmana();
                ds.getId().setDia(new StringBuilder("Dimecres"));
                // Raw ArrayList. The slots added to it below get no key.
                ds.setFrangesHoraries(new ArrayList());
                //definim el periode de temps de la regla
                gc = (GregorianCalendar) GregorianCalendar.getInstance();
                //definim la primera franja horaria
                FranjaHoraria fh = new FranjaHoraria();
                // The calendar holds today's date, and hour and minute are changed before each
                // Time is taken. This gives 11:15 to 12:50 and 15:30 to 18:45.
                gc.set(Calendar.HOUR_OF_DAY,11);
                gc.set(Calendar.MINUTE,15);
                fh.setHoraInici(new Time(gc.getTime().getTime()));
                gc.set(Calendar.HOUR_OF_DAY,12);
                gc.set(Calendar.MINUTE,50);
                fh.setHoraFi(new Time(gc.getTime().getTime()));
                ds.getFrangesHoraries().add(fh);
                //definim la segona franja
                fh = new FranjaHoraria();
                gc.set(Calendar.HOUR_OF_DAY,15);
                gc.set(Calendar.MINUTE,30);
                fh.setHoraInici(new Time(gc.getTime().getTime()));
                gc.set(Calendar.HOUR_OF_DAY,18);
                gc.set(Calendar.MINUTE,45);
                fh.setHoraFi(new Time(gc.getTime().getTime()));
                ds.getFrangesHoraries().add(fh);
                //posam el dia de la setmana en la llista de dies de la setmana de la regla
                rh.setDiesSetmana(new ArrayList());
                rh.getDiesSetmana().add(ds);

                r.setReglesHoraries(rh);

                //creem una segona regla
                rh = new persistencia.entitats.ReglesHoraries();

                //definim la data d'inici i la data de fi
                gc = (GregorianCalendar) GregorianCalendar.getInstance();
                gc.set(Calendar.DAY_OF_MONTH,30);
                gc.set(Calendar.MONTH,9);
                gc.set(Calendar.YEAR,2017);
                rh.setDataInici(gc.getTime());
                gc.set(Calendar.DAY_OF_MONTH,15);
                // Month 10 is the eleventh month. The day is set before the month, so the end is
                // day 15 of the eleventh month, after a start on day 30 of the tenth.
                gc.set(Calendar.MONTH,10);
                rh.setDataFi(gc.getTime());

                //creem el primer dia de la setmana
                ds = new DiaSetmana();
                ds.getId().setDia(new StringBuilder("Diumenge"));
                ds.setFrangesHoraries(new ArrayList());
                //definim el periode de temps de la regla
                gc = (GregorianCalendar) GregorianCalendar.getInstance();
                //definim la primera franja horaria
                fh = new FranjaHoraria();
                // A fresh calendar at today's date gives 8:10 to 9:45 and 11:30 to 12:20.
                gc.set(Calendar.HOUR_OF_DAY,8);
                gc.set(Calendar.MINUTE,10);
                fh.setHoraInici(new Time(gc.getTime().getTime()));
                gc.set(Calendar.HOUR_OF_DAY,9);
                gc.set(Calendar.MINUTE,45);
                fh.setHoraFi(new Time(gc.getTime().getTime()));
                ds.getFrangesHoraries().add(fh);
                //definim la segona franja
                fh = new FranjaHoraria();
                gc.set(Calendar.HOUR_OF_DAY,11);
                gc.set(Calendar.MINUTE,30);
                fh.setHoraInici(new Time(gc.getTime().getTime()));
                gc.set(Calendar.HOUR_OF_DAY,12);
                gc.set(Calendar.MINUTE,20);
                fh.setHoraFi(new Time(gc.getTime().getTime()));
                ds.getFrangesHoraries().add(fh);
                //posam el dia de la setmana en la llista de dies de la setmana de la regla
                rh.setDiesSetmana(new ArrayList());
                rh.getDiesSetmana().add(ds);

                r.setReglesHoraries(rh);

                // The long-clicked day becomes the reference date, passed as a java.util.Date.
                r.setDataReferencia(dia.getTime());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_prova,menu);

        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId()==R.id.menu_sortir){
            // This ends the whole process, not just this activity.
            System.exit(0);
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }
}
