/*
 * Date picker made of three NumberPickers for day, month and year beside a label, all started at
 * today. setObservador hands in a Date that is kept and changed in place. Each later picker change
 * writes getData's time into that Date, so the caller reads the picked date from its own object.
 * Month and year changes first recompute the day limit for the chosen month, so the day always
 * fits.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Un widget que permet seleccionar una data i mostra la data seleccionada.
 *
 */
public class DataWidget extends LinearLayout {

    protected NumberPicker dia;
    protected NumberPicker mes;
    protected NumberPicker any;
    protected TextView etiqueta;
    /**
     * The caller's own Date, not a copy. It is null until setObservador runs, and the listeners
     * write to it, so setObservador has to come before the user turns any picker.
     */
    protected Date observador;

    public DataWidget(Context context){
        super(context);
        constructor();
    }
    public DataWidget(Context context, AttributeSet attributes, int defStyle){
        super(context,attributes,defStyle);
        constructor();
    }
    public DataWidget (Context context, AttributeSet attributes){
        super(context,attributes);
        constructor();
    }

    protected void constructor(){
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);


        //Inicialitzar la data des d'avuí
        Date dataHui = new Date(System.currentTimeMillis());
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(dataHui);
        gc.getTime();
        etiqueta = new TextView(getContext());
        this.addView(etiqueta);
        dia = new NumberPicker(getContext());
        dia.setMinValue(1);
        // Starts with the length of today's month; the month and year listeners recompute it
        // later.
        dia.setMaxValue(gc.getActualMaximum(Calendar.DAY_OF_MONTH));
        dia.setValue(gc.get(Calendar.DAY_OF_MONTH));
        dia.setLayoutParams(new LayoutParams(60,120));
        this.addView(dia);
        TextView text = new TextView(getContext());
        text.setText("/");
        this.addView(text);
        mes = new NumberPicker(getContext());
        mes.setMinValue(1);
        mes.setMaxValue(12);
        // Calendar months run from 0 to 11 while the picker shows 1 to 12, hence +1 here and -1
        // wherever the value is read back.
        mes.setValue(gc.get(Calendar.MONTH)+1);
        mes.setLayoutParams(new LayoutParams(60,120));
        this.addView(mes);

        text = new TextView(getContext());
        text.setText("/");
        this.addView(text);
        any = new NumberPicker(getContext());
        any.setMinValue(2000);
        any.setMaxValue(3000);
        any.setValue(gc.get(Calendar.YEAR));
        any.setLayoutParams(new LayoutParams(120,120));
        this.addView(any);

        //Oients per actualitzar l'observador amb els canvis de l'usuari

        dia.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                //Actualitzo la data de l'observador
                observador.setTime(getData().getTime());
            }
        });
        // From 31 January, switching to February 2023 takes the limit from 1 February 2023, which
        // is 28, so the day drops to 28 and the observer gets 28 February.
        mes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                //arreglo el max dels dies del mes triat, que baixa el dia si no hi cap
                dia.setMaxValue(new GregorianCalendar(any.getValue(), mes.getValue() - 1, 1)
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                //Actualitzo la data de l'observador
                observador.setTime(getData().getTime());
            }
        });
        // With 29 February 2024 chosen, changing the year to 2023 cuts the limit to 28 before the
        // observer is updated.
        any.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                //el 29 de febrer no hi cap en un any no de traspàs
                dia.setMaxValue(new GregorianCalendar(any.getValue(), mes.getValue() - 1, 1)
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                //Actualitzo la data de l'observador
                observador.setTime(getData().getTime());
            }
        });
    }

    /**
     * Inicialitzar la data.
     */
    private void setData( Date data ){
        GregorianCalendar gc  = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.setTime(data);
        gc.getTime();
        // The maximum goes first, so that a day past the month shown before is kept
        dia.setMaxValue(gc.getActualMaximum(Calendar.DAY_OF_MONTH));
        dia.setValue(gc.get(Calendar.DAY_OF_MONTH));
        // The day limit already comes from the target date, so the month and year can follow the
        // day without the day being cut.
        mes.setValue(gc.get(Calendar.MONTH)+1);
        any.setValue(gc.get(Calendar.YEAR));

    }
    /**
     * Starts from the current moment and replaces day, month and year, which are only resolved at
     * getTime. The time of day is therefore the moment of the call, and a day past the month's end
     * would roll into the next month.
     */
    public Date getData(){
        GregorianCalendar gc  = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.set(Calendar.DAY_OF_MONTH,dia.getValue());
        gc.set(Calendar.MONTH,mes.getValue()-1);
        gc.set(Calendar.YEAR,any.getValue());
        return gc.getTime();
    }

    public void setEtiqueta( final String text){
        etiqueta.setText(text);
    }

    /**
     * Shows the given date in the pickers at once, and later picker changes overwrite this same
     * object.
     */
    public void setObservador( final Date observador ){
        this.observador = observador;
        setData(observador);
    }
}
