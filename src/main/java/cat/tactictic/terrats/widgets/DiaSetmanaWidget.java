package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cat.tactictic.terrats.R;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import persistencia.BooleanObservable;
import persistencia.entitats.DiaSetmanaClauPrimaria;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.FranjaHorariaClauPrimaria;

/**
 * Vertical day block: the checkbox, then the time slot container, then the "+" control. Slot
 * widgets and the list given to setObservador must stay in the same order, position for position,
 * because removal matches them by index.
 */
public class DiaSetmanaWidget extends LinearLayout {

    //component visual que apareix al costat de la checkbox d'un dia de la setmana per afegir una franja horaria
    protected TextView afegir;

    //checkbox del dia de la setmana
    protected CheckBox dia;

    //observador de la propietat privada ObservDia
    protected StringBuilder diaObservador;

    //observador de la propietat seleccionat
    protected BooleanObservable seleccionatObservador;

    //observador de DiaSetmanaClauPrimaria
    protected DiaSetmanaClauPrimaria diaSetmanaClauPrimariaObs;

    //observador de la propietat privada ObservFrangesHoraries
    protected ArrayList<FranjaHoraria>frangesHorariesObser;

    //contenidor de tots els components FranjaHorariaWidget
    protected LinearLayout frangesHorariesContenidor;

    //ArrayList amb tots els components FranjaHorariaWidget del contenidor
    protected ArrayList<FranjaHorariaWidget> frangesHorariesWidget = new ArrayList<>();

    public CheckBox getDia() {
        return dia;
    }

    /**
     * Shared by all three constructors. A local BooleanObservable is created first so the checkbox
     * listener has something to write to before setObservador replaces it. Because children are
     * added in this order, the "+" sits below the slots in the vertical layout.
     */
    protected void constructor(){

        //Instanciem l'objecte BooleanObservable que utilitzarem per observar l'estat de la checkbox
        seleccionatObservador = new BooleanObservable();

        //definim l'orientacio del contenidor principal en vertical
        setOrientation(LinearLayout.VERTICAL);

        //cream la checkbox amb que es selecciona el dia
        dia = new CheckBox(getContext());
        //la afegim al contenidor principal
        addView(dia);

        //contenidor que tendra totes les franges horaries del dia
        frangesHorariesContenidor = new LinearLayout(getContext());
        //el posam amb orientacio vertical
        frangesHorariesContenidor.setOrientation(VERTICAL);
        //el centram
        frangesHorariesContenidor.setGravity(Gravity.CENTER);
        //afegim divisors al contenidor
        Drawable divisor = ResourcesCompat.getDrawable(getResources(),R.drawable.divisor_linear,null);
        frangesHorariesContenidor.setDividerDrawable(divisor);
        // Dividers are drawn only between slots, never before the first or after the last.
        frangesHorariesContenidor.setShowDividers(SHOW_DIVIDER_MIDDLE);
        //l'afegim al contenidor principal
        addView(frangesHorariesContenidor);

        //component que apareix al costat de la checkbox del dia i una vegada pitjat afegeix la franja al contenidor
        //de les franges horaries
        afegir = new TextView(getContext());
        afegir.setText("+");
        afegir.setTextSize(20);
        //el posam al contenidor principal
        addView(afegir);
        //el fam invisible
        afegir.setVisibility(View.GONE);

        //propietat que ens indica si la checkbox amb el dia esta marcada o no, si no esta marcada es
        //fa invisible el contenidor de les franges horaries
        dia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Runs only when the checked state really changes. It writes to whichever
                // observable is current at that moment, so after setObservador it updates the
                // caller's object.
                if (!dia.isChecked()){
                    frangesHorariesContenidor.setVisibility(View.GONE);
                    afegir.setVisibility(View.GONE);
                    seleccionatObservador.setValorBoolea(false);
                }
                else{
                    frangesHorariesContenidor.setVisibility(View.VISIBLE);
                    afegir.setVisibility(View.VISIBLE);
                    seleccionatObservador.setValorBoolea(true);
                }
            }
        });

        //cada vegada que pitjam aquesta propietat afegim una franja nova al contenidor de les franges de temps
        //amb els dos components HoraWidget al'interior
        afegir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //creem una nova instancia de GregorianCalendar buit
                GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();

                //el posam a les 00:00
                gc.set(Calendar.HOUR_OF_DAY,0);
                gc.set(Calendar.MINUTE,0);

                //creem una nova franja horaria amb la clau primaria i les hores
                FranjaHoraria fh = new FranjaHoraria();

                //creem una nova clau primaria per la franja horaria
                FranjaHorariaClauPrimaria fhcp = new FranjaHorariaClauPrimaria();
                // setObservador must have run first, because frangesHorariesObser and the day key
                // are only set there.
                fhcp.setClauDiaSetmana(diaSetmanaClauPrimariaObs);

                //el numero de franja sera un mes gran que les franges que hi hagi i si no n'hi ha guanyara franja 1
                // One more than the highest number, so slots 2 and 3 give 4.
                int mesAlta = 0;
                for (FranjaHoraria franja : frangesHorariesObser)
                    mesAlta = Math.max(mesAlta, franja.getId().getNumeroFranja());
                fhcp.setNumeroFranja(mesAlta + 1);

                fh.setId(fhcp);
                // Start and end are two separate Time objects, so changing one never moves the
                // other. Both carry today's date at 00:00. Seconds and milliseconds keep the
                // current clock values, since only hour and minute were reset.
                fh.setHoraInici(new Time(gc.getTime().getTime()));
                fh.setHoraFi(new Time(gc.getTime().getTime()));

                //afegim la nova franja horaria a l'arrayList obeservador
                frangesHorariesObser.add(fh);

                //afegim la franja al contenidor amb tots els seus widgets i observadors
                afegirFranjaHoraria(fhcp,fh.getHoraInici(),fh.getHoraFi());
            }
        });

    }

    public DiaSetmanaWidget(Context context) {
        super(context);
        constructor();
    }

    public DiaSetmanaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public DiaSetmanaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    //afegeix una franja horaria al contenidor de franjes horaries amb les seves hores
    //desde i fins i tots els seus observadors i listeners
    public void afegirFranjaHoraria(FranjaHorariaClauPrimaria fhcp, Time horaDe, Time horaA){

        //Instanciem un component FranjaHorariaWidget
        FranjaHorariaWidget fhw = new FranjaHorariaWidget(getContext());

        //definim l'hora de i l'hora a de la franja horaria
        fhw.setHoraDe(horaDe);
        fhw.setHoraA(horaA);

        //afegim el nou component FranjaHorariaWidget a l'array de tots els components FranjaHorariaWidget
        frangesHorariesWidget.add(fhw);

        //afegim el nou component FranjaHorariaWidget al contenidor de franges horaries
        frangesHorariesContenidor.addView(fhw);

        //definim els observadors de la franja horaria
        fhw.setObservadors(fhcp,horaDe,horaA);

        //definim la propietat OnLongClickListener per eliminar la franja horaria
        fhw.setOnLongClickListener(new OnLongClickListener() {
            // The position is read before the widget leaves frangesHorariesWidget, because indexOf
            // would return -1 afterwards. The same position is then removed from
            // frangesHorariesObser, which is correct only while both lists keep the same order.
            @Override
            public boolean onLongClick(View view) {
                //obtenim el component del parametre
                FranjaHorariaWidget fhw = (FranjaHorariaWidget)view;

                //obtenim el numero de franja
                int index = frangesHorariesWidget.indexOf(fhw);

                //eliminam la franja del contenidor
                frangesHorariesContenidor.removeView(fhw);

                //eliminam la franja de l'arrayList de franges horaries
                frangesHorariesWidget.remove(fhw);

                //eliminam la franja de l'arrayList observador
                frangesHorariesObser.remove(index);

                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * This is the live list, not a copy. Changes made through it do not touch the container or the
     * observer list.
     */
    public ArrayList<FranjaHorariaWidget> getFrangesHorariesWidget() {
        return frangesHorariesWidget;
    }

    //elimina tots els components que hi hagi al contenidor de les franges horaries
    public void netejaContenidorFrangesHoraries(){
        // Only the views go. frangesHorariesWidget and frangesHorariesObser keep their entries.
        frangesHorariesContenidor.removeAllViews();
    }

    //definim l'objecte observador del checkBox i l'hora i l'hora a dels components HoraWidget
    public synchronized void setObservador(ArrayList<FranjaHoraria> frangesHorariesObser, StringBuilder dia,
                                           BooleanObservable seleccionatObservador,
                                           DiaSetmanaClauPrimaria dscp){
        //definim la clau primaria amb la clau et que esta guardada a la BD
        diaSetmanaClauPrimariaObs = dscp;

        //definim les franges horaries
        this.frangesHorariesObser = frangesHorariesObser;

        //definim els dies de la setmana
        this.diaObservador = dia;

        //definim l'observador de seleccionat
        this.seleccionatObservador = seleccionatObservador;

        //definim la propietat seleccionat de la checkbox
        if (this.seleccionatObservador.isValorBoolea()) this.dia.setChecked(true);
        else this.dia.setChecked(false);
        // the slots show only for a selected day, also when the box keeps its state and tells nobody
        frangesHorariesContenidor.setVisibility(this.dia.isChecked() ? View.VISIBLE : View.GONE);

        //netejam el contenidor dels components
        frangesHorariesContenidor.removeAllViews();

        //netejam l'arrayList de franges horaries
        frangesHorariesWidget.clear();

        //afegim tantes franges horaries com hi hagi a l'array frangesHorariesObser
        for(FranjaHoraria fh: this.frangesHorariesObser){
            //afegim la franja horaria
            afegirFranjaHoraria(fh.getId(),fh.getHoraInici(),fh.getHoraFi());
        }
    }

    /**
     * Returns the same StringBuilder given to setObservador, and null before that call.
     */
    public StringBuilder getDiaObservador() {
        return diaObservador;
    }



}
