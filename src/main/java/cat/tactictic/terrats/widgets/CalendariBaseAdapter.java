/*
 * Builds one TextView per grid cell for a month: blank leading cells so the 1st sits under its
 * weekday column, with Monday as column 0, then one numbered cell per day. GridView reads the
 * cells through getCount and getView, which return the stored views, so colours Calendari sets
 * through getDia stay on them. A click on a day reads the number back from the cell text, applies
 * it to dataReferencia and reports the result to the observing Calendari.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Adaptador del BaseAdapter pel calendari.
 *
 */
public class CalendariBaseAdapter extends BaseAdapter {

    protected TextView[] caselles;
    protected Date dataReferencia;
    //El calendari a qui s'avisa dels clics sobre els dies
    protected Calendari calendariObservador;
    //posició del primer dia del mes en l'array
    protected int posicioZero = 0;

    /**
     * Builds a fixed two-cell adapter with no date and no observer, so getData returns null and no
     * clicks are wired.
     */
    public CalendariBaseAdapter (Context context){
        super();
        posicioZero = 0;
        caselles = new TextView[2];
        caselles[0] = new TextView(context);
        caselles[1] = new TextView(context);

        caselles[0].setTextColor(Color.GREEN);
        caselles[0].setText("1");
        caselles[1].setTextColor(Color.RED);
        caselles[1].setText("2");

    }

    /**
     * Construeix les caselles del mes a partir d'una data
     */
    public CalendariBaseAdapter (Context context, final Date  data, final Calendari calendariObservador){
        super();
        posicioZero = 0;
        this.calendariObservador = calendariObservador;
        dataReferencia = data;
        System.out.println("constructor");
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.setTime(data);
        GregorianCalendar gc1 = (GregorianCalendar) GregorianCalendar.getInstance();
        gc1.setTime(data);
        // gc keeps the given date for the month length, while gc1 moves to the 1st to find which
        // column the month starts in.
        gc1.set(Calendar.DAY_OF_MONTH, 1);


        int mNumDies = gc.getActualMaximum(Calendar.DAY_OF_MONTH);
        posicioZero = getDiaSetmana(gc1);

        System.out.println("Primer dia mes "+posicioZero);

        //Guarda lloc pels dies buits
        int mLlargada = mNumDies+ posicioZero;
        // Example: a 31-day month starting on a Wednesday gives posicioZero 2 and 33 cells, with
        // day 1 at index 2 and day 31 at index 32; no blanks follow the last day.
        caselles = new TextView[mLlargada];
        //Els dies buits al inici del mes
        for (int i = 0; i<posicioZero;i++){
            System.out.println(i+"buit");
            caselles[i] = new TextView(context);
        }



        //Construim cada cel·la de dia.
        for (int i = posicioZero; i<mLlargada;i++){
            //És la posició que determina el dia
            System.out.println(i);
            caselles[i] = new TextView(context);
            // The click listeners below parse this text back, so it has to stay a plain day
            // number.
            caselles[i].setText(Integer.toString(i-posicioZero+1));
            caselles[i].setGravity(Gravity.CENTER);

            //Escoltem els clics sobre el dia i n'avisem el calendari

            caselles[i].setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick (View v){
                    TextView tb =  (TextView) v;
                    GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
                    gc.setTime(dataReferencia);
                    // Only the day changes; year, month and time of day come from dataReferencia.
                    gc.set(Calendar.DAY_OF_MONTH, Integer.valueOf(tb.getText().toString()));
                    calendariObservador.OnClickDia(gc);

                }});
            caselles[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    TextView tb =  (TextView) view;
                    GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
                    gc.setTime(dataReferencia);
                    gc.set(Calendar.DAY_OF_MONTH, Integer.valueOf(tb.getText().toString()));
                    calendariObservador.OnLongClickDia(gc);

                    // Returning true consumes the long click, so a plain click is not also
                    // delivered.
                    return true;
                }
            });
        }
    }

    @Override
    public int getCount(){
        return caselles.length;
    }
    @Override
    public Object getItem (int position){
        return caselles[position];
    }
    @Override
    public long getItemId (int position){
        return caselles[position].getId();
    }
    @Override
    public View getView (int position, View convertView, ViewGroup parent){
        // convertView is ignored and the stored cell is returned, so each position always shows
        // the same TextView.
        return caselles[position];
    }

    /**
     * dia runs from 1 to the month's length, and 1 maps to index posicioZero. A value outside that
     * range lands on a blank cell or throws ArrayIndexOutOfBoundsException.
     */
    public TextView getDia (int dia){
        //Aquí s'arregla la línia de cap i el buits dels dies inicials
        return caselles[(dia+posicioZero)-1];
    }

    public Date getData(){
        return this.dataReferencia;
    }

    /**
     * Retorna el dia de la setmana en format 0-6.
     */
    protected int getDiaSetmana(GregorianCalendar gCalendar){
        // Maps Calendar's Sunday-first constants to a Monday-first index from 0 to 6, matching the
        // header order; Sunday gives 6.
        int diaSetmana = 0;
        switch (gCalendar.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY: diaSetmana = 6; break;
            case Calendar.MONDAY: diaSetmana = 0; break;
            case Calendar.TUESDAY: diaSetmana = 1;break;
            case Calendar.WEDNESDAY: diaSetmana = 2; break;
            case Calendar.THURSDAY: diaSetmana = 3;break;
            case Calendar.FRIDAY: diaSetmana = 4;break;
            case Calendar.SATURDAY: diaSetmana =5; break;
        }
        return diaSetmana;
    }
}
