package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Time;
import java.util.concurrent.Executors;

import persistencia.entitats.FranjaHorariaClauPrimaria;

/**
 * One time slot shown in a row: the start picker, the " a " text, then the end picker.
 */
public class FranjaHorariaWidget  extends LinearLayout{

    //objectes per definir l'hora desde i l'hora a
    protected HoraWidget horaDe, horaA;

    //text que separa l'hora de i l'hora a
    protected TextView separador;

    //valors observadors de les hores que defineixen la franja horaria
    protected Time horaDeObser, horaAObser;

    //valor de la clau primaria de la franja horaria
    protected FranjaHorariaClauPrimaria fhcpObser;

    protected void constructor(){
        //establim l'orientacio del layout en horitzontal
        setOrientation(HORIZONTAL);

        //centram els components del layout
        setGravity(Gravity.CENTER);

        //instanciam el HoraDe
        horaDe = new HoraWidget(getContext());

        //Instanciam el component separador
        separador = new TextView(getContext());
        separador.setText(" a ");

        //Instanciam el HoraA
        horaA = new HoraWidget(getContext());

        //els afegim al layout
        addView(horaDe);
        addView(separador);
        addView(horaA);

        Executors.newCachedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if(!horaDeObser.equals(horaDe.getHora())){
                        horaDeObser = horaDe.getHora();
                    }
                }
                synchronized(this) {
                    if(!horaAObser.equals(horaA.getHora())){
                        horaAObser = horaA.getHora();
                    }
                }
            }
        });
    }

    public FranjaHorariaWidget(Context context) {
        super(context);
        constructor();
    }


    public FranjaHorariaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    public FranjaHorariaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public HoraWidget getHoraDe() {
        return horaDe;
    }

    public HoraWidget getHoraA() {
        return horaA;
    }

    /**
     * The HoraWidget keeps this exact Time object and moves its pickers to its hour and minute.
     */
    public void setHoraDe(Time horaDe){
        this.horaDe.setObservador(horaDe);
    }

    public void setHoraA(Time horaA){
        this.horaA.setObservador(horaA);
    }

    /**
     * Each Time is stored here and also handed to its HoraWidget. That widget writes picker
     * changes into the same object, so horaDeObser and horaAObser follow the pickers until one is
     * replaced.
     */
    public void setObservadors(FranjaHorariaClauPrimaria fhcp, Time horaDeD, Time horaAD){

        //definim la hora de i la hora a
        horaDeObser = horaDeD;
        setHoraDe(horaDeD);

        horaAObser = horaAD;
        setHoraA(horaAD);

        //definim la clau primaria
        fhcpObser = fhcp;
    }
}
