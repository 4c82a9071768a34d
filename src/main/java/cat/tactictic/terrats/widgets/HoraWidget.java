package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Hour picker runs 0 to 23 and minute picker 0 to 59, the ranges of HOUR_OF_DAY and MINUTE.
 */
public class HoraWidget extends LinearLayout {

    //objectes NumberPicker per establir l'hora i els minuts
    protected NumberPicker hora, minut;

    //observador del objecte
    protected Time observador;

    //Component que visualitza els dos punts entre les hores i els minuts
    protected TextView separador;


    /**
     * observador starts as Time(0) so the value listeners have an object to update before
     * setObservador supplies the caller's own.
     */
    protected void constructor(){
        //Instanciam l'observador
        observador = new java.sql.Time(0);

        //definim l'orientacio del contenidor principal en horitzontal
        setOrientation(HORIZONTAL);

        //el centram
        setGravity(Gravity.CENTER);


        //Establim les propietats dels NumberPicker
        hora = new NumberPicker(getContext());
        hora.setMinValue(0);
        hora.setMaxValue(23);
        // Width 60 and height 120 are raw pixels, not dp.
        LayoutParams lps = new LayoutParams(60,120);
        hora.setLayoutParams(lps);
        addView(hora);

        separador = new TextView(getContext());
        separador.setText(" : ");
        addView(separador);

        minut = new NumberPicker(getContext());
        minut.setMinValue(0);
        minut.setMaxValue(59);
        lps = new LayoutParams(60,120);
        minut.setLayoutParams(lps);
        addView(minut);

        //valor observador de la hora del component
        hora.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // setTime changes the object given to setObservador, so anyone holding it sees the
                // new value. The value carries today's date, because getHora builds it that way.
                observador.setTime(getHora().getTime());
            }
        });

        //valor observador dels minuts del component
        minut.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                observador.setTime(getHora().getTime());
            }
        });
    }

    public HoraWidget(Context context) {
        super(context);

        constructor();
    }
    public HoraWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor();
    }
    public HoraWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        constructor();
    }

    //ens activa el numberpicker cap a una hora determinada
    private void setHora(Time time){
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.setTime(time);

        // Only hour and minute are read. The date, seconds and milliseconds of the given Time are
        // ignored.
        hora.setValue(gc.get(Calendar.HOUR_OF_DAY));
        minut.setValue(gc.get(Calendar.MINUTE));
    }

    //ens retorna l'hora del NumberPicker
    public Time getHora(){
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        // The calendar starts at the current moment, so only hour and minute come from the
        // pickers. Date, seconds and milliseconds stay those of now.
        gc.set(Calendar.HOUR_OF_DAY,hora.getValue());
        gc.set(Calendar.MINUTE,minut.getValue());

        return new Time(gc.getTime().getTime());
    }

    //ens defineix el valor observador de l'objecte
    public void setObservador(Time hora) {
        // The caller's object is kept, not a copy, and later picker changes are written into it.
        this.observador = hora;

        setHora(hora);
    }
}
