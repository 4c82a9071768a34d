/*
 * Month-view calendar widget with a year label, a month row with clickable arrows, a Monday-first
 * weekday header and a seven-column grid whose cells come from CalendariBaseAdapter. The grid's
 * current adapter is the only record of the month on screen, and changing month builds a new
 * adapter for the 1st of the target month and swaps it in. Coloured date ranges live in a sorted
 * map shared by all months, and coloreja paints them onto the shown month after each month change
 * or new range. Day clicks come back from the adapter through OnClickDia and OnLongClickDia, which
 * queue the registered listener on a Handler.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.tactictic.terrats.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Un Widget en forma de calendari.
 * TODO deixar de depèndre de gravity centre i esquerre
 */
public class Calendari extends LinearLayout {

    protected Context context;
    protected TextView any;
    protected TextView mes;
    protected GridView dies;
    protected TextView fletxaPosteriorMes;
    protected TextView fletxaAnteriorMes;
    protected TextView fletxaAnteriorAny;
    protected LinearLayout contenidorAny;
    protected LinearLayout contenidorMes;
    //Date that indicates what month is being navigated in a moment
    protected Date dataReferencia;
    //Elements de la capçalera
    protected GridView litDies;
    protected ArrayAdapter<TextView> adaptador;
    /**
     * Keys are exact instants that keep the time of day of each range start. Values are
     * {background, text} colour pairs, where 0 leaves that colour alone. Entries survive month
     * changes until esborrarRegles.
     */
    protected TreeMap<Date,int[]> arbreDatesColorejades = new TreeMap<Date,int[]>();

    /**
     * These stay null until set, and a click with no listener does nothing.
     */
    protected CalendariListener tascaOnClick = null;
    protected CalendariListener tascaOnLongClick = null;

    public Calendari(Context context){
        super(context);
        this.context = context;
        constructor();
    }
    public Calendari (Context context , AttributeSet atributs){
        super(context,atributs);
        this.context = context;
        constructor();
    }
    public Calendari(Context context, AttributeSet atributs, int defStyle){
        super(context,atributs,defStyle);
        this.context = context;
        constructor();
    }


    /**
     * Called by each constructor; it adds the year row, month row, weekday header and day grid in
     * that order, all started from the current time.
     */
    public void constructor() {
        setOrientation(LinearLayout.VERTICAL);
        setScrollContainer(true);


        //Inicialitzam la data a partir d'avui
        Date dataAvui = new Date(System.currentTimeMillis());
        GregorianCalendar gCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        gCalendar.setTime(dataAvui);

        // dataReferencia keeps this instant and nothing else in this class changes it, so
        // isMateixMes compares against today.
        dataReferencia = dataAvui;
        contenidorAny = new LinearLayout(getContext());
        contenidorMes = new LinearLayout(getContext());
        //Inicialitzacions bàsiques
        any = new TextView(getContext());
        any.setText(Integer.toString(gCalendar.get(Calendar.YEAR)));

        mes = new TextView(getContext());

        SimpleDateFormat format = new SimpleDateFormat("MMMM");
        String nmes = format.format(dataAvui);
        mes.setText(nmes);

        contenidorAny.setGravity(Gravity.CENTER);
        contenidorAny.addView(any);

        fletxaAnteriorMes = new TextView(getContext());
        fletxaAnteriorMes.setText("<<<<<<<<  ");
        fletxaPosteriorMes = new TextView(getContext());
        fletxaPosteriorMes.setText("  >>>>>>>>");


        //Els controladors dels mesos
        contenidorMes.setOrientation(LinearLayout.HORIZONTAL);
        contenidorMes.addView(fletxaAnteriorMes);
        contenidorMes.addView(mes);
        contenidorMes.addView(fletxaPosteriorMes);
        contenidorMes.setHorizontalGravity(Gravity.CENTER);

        //Inicialitzar el litDies amb els dies de la setmana
        ArrayAdapter<String> adaptadorTextViews = new ArrayAdapter<String>(getContext(),R.layout.casella_text_verd);
        litDies = new GridView(getContext());
        // The seven labels below line up with the Monday-to-Sunday index from
        // CalendariBaseAdapter.getDiaSetmana.
        litDies.setNumColumns(7);
        adaptadorTextViews.add("Dl");
        adaptadorTextViews.add("Dt");
        adaptadorTextViews.add("Dc");
        adaptadorTextViews.add("Dj");
        adaptadorTextViews.add("Dv");
        adaptadorTextViews.add("Ds");
        adaptadorTextViews.add("Dg");
        litDies.setAdapter(adaptadorTextViews);
        litDies.setGravity(Gravity.CENTER);

        dies  = new GridView(getContext());
        dies.setNumColumns(7);
        CalendariBaseAdapter diesAdaptador = new CalendariBaseAdapter(getContext(), dataAvui,this);
        dies.setAdapter(diesAdaptador);
        // getDia takes a 1-based day of the month and skips the blank leading cells, so this
        // paints today's cell.
        diesAdaptador.getDia(gCalendar.get(Calendar.DAY_OF_MONTH)).setBackgroundColor(Color.GREEN);

        this.addView(contenidorAny);
        this.addView(contenidorMes);
        this.addView(litDies);
        this.addView(dies);


        fletxaPosteriorMes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canviaMes(1);
            }
        });

        fletxaAnteriorMes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canviaMes(-1);
            }
        });

    }


    protected void canviaMes (int sumarMes){
        //El punter del mes actual
        Date dataActual = ((CalendariBaseAdapter) dies.getAdapter()).getData();
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.setTime(dataActual);

        // Starting from the 1st, adding months lands on the 1st of the target month whatever the
        // length of the current one. For example, 31 March with -1 gives 1 February, and December
        // with +1 gives January of the next year, which is why the year label is reset from gc
        // below.
        gc.set(Calendar.DAY_OF_MONTH,1);
        gc.add(Calendar.MONTH,sumarMes);
        gc.set(Calendar.DAY_OF_MONTH,1);

        System.out.println("dia "+ gc.getTime());

        CalendariBaseAdapter adaptadorNou = new CalendariBaseAdapter(getContext(),gc.getTime(),this);
        // A new adapter brings new cells, so colours painted on the old month's cells do not carry
        // over and are painted again afterwards.
        dies.setAdapter(adaptadorNou);


        any.setText(Integer.toString(gc.get(Calendar.YEAR)));
        SimpleDateFormat format = new SimpleDateFormat("MMMM");
        String nMes = format.format(gc.getTime());
        mes.setText(nMes);

        int x;
        // isMateixMes returns 0 outside today's month and days start at 1, so today is marked
        // green only when its month is on screen.
        if ((x = isMateixMes(gc.getTime()))>0)
            adaptadorNou.getDia(x).setBackgroundColor(Color.GREEN);

        //Els colors
        coloreja();
    }

    /**
     * Returns today's day of the month when dataAComprovar falls in the same year and month as
     * dataReferencia, otherwise 0. For example, showing May 2019 with dataReferencia 29 May 2019
     * gives 29.
     */
    protected int isMateixMes (final Date dataAComprovar){
        GregorianCalendar gc1 = (GregorianCalendar) Calendar.getInstance();
        GregorianCalendar gc2 = (GregorianCalendar) Calendar.getInstance();
        gc1.setTime(dataAComprovar);
        gc2.setTime(dataReferencia);
        if (gc1.get(Calendar.YEAR)==gc2.get(Calendar.YEAR) && gc1.get(Calendar.MONTH)==gc2.get(Calendar.MONTH))
            return gc2.get(Calendar.DAY_OF_MONTH);
        return 0;
    }

    public void OnClickDia (GregorianCalendar gc){
        if (tascaOnClick!=null){
            // The clicked day is passed to the listener before it is queued, so it is there when
            // the listener runs.
            tascaOnClick.setCalendar(gc);
            Handler appMainLooperHandler = new Handler(); // 1 - Handler està associat a l'main-loop (despatxador de l'UI)
            appMainLooperHandler.post(tascaOnClick); // 2 - Fica a la cua per despatxar.
        }
    }
    public void OnLongClickDia (GregorianCalendar gc){
        if (tascaOnLongClick!=null){
            tascaOnLongClick.setCalendar(gc);
            Handler appMainLooperHandler = new Handler(); // 1 - Handler està associat a l'main-loop (despatxador de l'UI)
            appMainLooperHandler.post(tascaOnLongClick); // 2 - Fica a la cua per despatxar.
        }
    }

    public void setOnClickDia(CalendariListener tasca){
        tascaOnClick =tasca;
    }
    public void setOnLongClickDia (CalendariListener tasca){
        tascaOnLongClick = tasca;
    }

    /**
     * Fixa els colors pels dies del calendari a partir de la data d'inici i fi
     */
    public void posarColorsDates(Date dataInici, Date dataFi,
                                 int colorFons, int colorText) {
        // Days are stepped from dataInici's time of day. From 3 March 10:00 to 5 March 09:00 the
        // loop stores 3 and 4 March, then stops because 5 March 10:00 is after the end.
        GregorianCalendar gc1 = (GregorianCalendar) GregorianCalendar.getInstance();
        gc1.setTime(dataInici);
        GregorianCalendar gc2 = (GregorianCalendar) GregorianCalendar.getInstance();
        gc2.setTime(dataFi);


        // This one array is shared by every day of the range.
        int[] colors = {colorFons, colorText};
        // do-while colours the first day even when dataFi is earlier than dataInici.
        do {
            // A day already present keeps its first colours, but only the same exact instant
            // counts as present, so the same day at another time gets a second key.
            if (!arbreDatesColorejades.containsKey(gc1.getTime())) {
                arbreDatesColorejades.put(gc1.getTime(), colors);
            }
            // Adding days keeps the time of day of dataInici in every key.
            gc1.add(Calendar.DAY_OF_MONTH, 1);
        } while (!gc1.after(gc2));
        coloreja();
    }

    /**
     * Only sets colours on the cells of the month on screen and never resets any, so cells keep
     * earlier colours unless a fresh adapter replaced them.
     */
    protected void coloreja(){
        CalendariBaseAdapter adaptador =
                (CalendariBaseAdapter) dies.getAdapter();
        Date dataActual = adaptador.getData();
        GregorianCalendar gc1 = (GregorianCalendar) GregorianCalendar.getInstance();
        gc1.setTime(dataActual);
        gc1.set(Calendar.DAY_OF_MONTH, 1);
        gc1.set(Calendar.HOUR_OF_DAY, 0);
        gc1.set(Calendar.MINUTE, 0);
        gc1.set(Calendar.SECOND, 0);
        gc1.set(Calendar.MILLISECOND, 0);

        GregorianCalendar gc2 = (GregorianCalendar) gc1.clone();
        gc2.add(Calendar.MONTH, 1);

        // subMap includes the first bound and excludes the second: from midnight on the 1st to
        // midnight on the 1st of the next month, so every day of the month is taken whatever the
        // time of day its key keeps.
        SortedMap<Date,int[]> sMapColors = arbreDatesColorejades.subMap(gc1.getTime(),
                gc2.getTime());
        for (Date d :sMapColors.keySet()){
            GregorianCalendar gcData = (GregorianCalendar) GregorianCalendar.getInstance();
            gcData.setTime(d);
            // Several keys on one day all reach the same cell and are applied in ascending time
            // order, so the latest key's non-zero colours stay.
            TextView tb = adaptador.getDia(gcData.get(Calendar.DAY_OF_MONTH));
            int[] colors = sMapColors.get(d);
            if (colors[0] != 0)
                tb.setBackgroundColor(colors[0]);
            if (colors[1] != 0)
                tb.setTextColor(colors[1]);
        }
    }

    /**
     * S'esborren totes les regles d'aquest calendari
     */
    public void esborrarRegles(){
        arbreDatesColorejades.clear();
        Date data = ((CalendariBaseAdapter) dies.getAdapter()).getData();
        // A fresh adapter for the same date is what removes colours already painted, since the old
        // cells still carry them.
        CalendariBaseAdapter adaptadorNou = new CalendariBaseAdapter(getContext(),data, this);
        GregorianCalendar gCalendarAvui = new GregorianCalendar();
        gCalendarAvui.setTime(new Date(System.currentTimeMillis()));

        GregorianCalendar gCalendarData = new GregorianCalendar();
        gCalendarData.setTime(data);


        // Today's green mark comes back only when the month on screen is the current month,
        // checked against the clock rather than dataReferencia.
        if (gCalendarAvui.get(Calendar.MONTH) == gCalendarData.get(Calendar.MONTH) &&
                gCalendarAvui.get(Calendar.YEAR) == gCalendarData.get(Calendar.YEAR))
            adaptadorNou.getDia(gCalendarAvui.get(Calendar.DAY_OF_MONTH)).setBackgroundColor(Color.GREEN);


        dies.setAdapter(adaptadorNou);
    }
}
