/*
 * Robolectric tests of two calendar widgets. A long press on a day in Calendari must show the
 * ReglesHoraries editor loaded with two sample rules, and its add and erase buttons must change
 * the rule selector. DataWidget's day picker must follow the chosen month and write each change
 * into the Date it observes.
 */
package cat.tactictic.terrats.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cat.tactictic.terrats.Amfitrio;
import cat.tactictic.terrats.R;

@RunWith(RobolectricTestRunner.class)
public class ProvaCalendariTest {

    @Test
    public void unaPulsacioLlargaObreLEditorAmbLesDuesReglesDExemple() {
        ProvaCalendari prova = Robolectric.buildActivity(ProvaCalendari.class).setup().get();
        Calendari calendari = prova.findViewById(R.id.nouwidget);
        ReglesHoraries editor = prova.findViewById(R.id.nouwidgetregles);

        calendari.OnLongClickDia(new GregorianCalendar());
        Amfitrio.idle();

        assertEquals(View.VISIBLE, editor.getVisibility());
        // The editor's list and the selector's adapter both hold the two sample rules. The
        // Wednesday editor has two slots, the first starting at 11:15, and Monday has none.
        assertEquals(2, editor.getReglesHoraries().size());
        assertEquals(2, editor.reglesSelector.getCount());
        assertEquals("Dimecres", editor.dimecres.getDia().getText().toString());
        assertEquals(2, editor.dimecres.getFrangesHorariesWidget().size());
        HoraWidget inici = editor.dimecres.getFrangesHorariesWidget().get(0).getHoraDe();
        assertEquals(11, inici.hora.getValue());
        assertEquals(15, inici.minut.getValue());
        assertEquals(0, editor.dilluns.getFrangesHorariesWidget().size());

        editor.afegirRegla.performClick();
        assertEquals(3, editor.reglesSelector.getCount());
        // Builds the adapter's view for the new third entry, index 2, to check that it renders a
        // non-empty label.
        TextView nova = (TextView) editor.reglesSelector.getAdapter().getView(2, null, editor.reglesSelector);
        assertTrue(nova.getText().length() > 0);

        // erasing the middle rule shows the one before it, which the editors then change
        editor.reglesSelector.setSelection(1);
        Amfitrio.idle();
        editor.esborrarRegla.performClick();
        Amfitrio.idle();
        assertEquals(2, editor.reglesSelector.getCount());
        // After erasing index 1 of three, two rules remain and the selector holds the very object
        // at index 0 of the editor's list.
        assertSame(editor.getReglesHoraries().get(0), editor.reglesSelector.getSelectedItem());
        // assertSame shows that the start-date picker observes the selected rule's own Date
        // object, so picking a date changes that rule in place.
        assertSame(((persistencia.entitats.ReglesHoraries) editor.reglesSelector.getSelectedItem()).getDataInici(),
                editor.dataIniciPicker.observador);
    }

    @Test
    public void elDiaDeLaDataCapSempreAlMesTriat() {
        DataWidget data = new DataWidget(RuntimeEnvironment.getApplication());
        // A February date is observed first, then a 31-day March date, so the day picker must
        // widen its range to show 31.
        data.setObservador(new GregorianCalendar(2027, Calendar.FEBRUARY, 10).getTime());
        Date observada = new GregorianCalendar(2027, Calendar.MARCH, 31, 12, 0).getTime();
        data.setObservador(observada);
        assertEquals(31, data.dia.getValue());

        data.mes.setValue(4);
        // NumberPicker.setValue does not call the listener, so the test fires onValueChange by
        // hand. The month picker counts from 1, so value 4 is April.
        shadowOf(data.mes).getOnValueChangeListener().onValueChange(data.mes, 3, 4);
        assertEquals(30, data.dia.getMaxValue());
        // April has 30 days, so the range shrinks to 30 and day 31 is clamped to 30. The checks
        // that follow read the observed Date itself, which must now hold April 30.
        assertEquals(30, data.dia.getValue());
        GregorianCalendar vista = new GregorianCalendar();
        vista.setTime(observada);
        assertEquals(Calendar.APRIL, vista.get(Calendar.MONTH));
        assertEquals(30, vista.get(Calendar.DAY_OF_MONTH));
    }
}
