package cat.tactictic.terrats.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        TextView nova = (TextView) editor.reglesSelector.getAdapter().getView(2, null, editor.reglesSelector);
        assertTrue(nova.getText().length() > 0);
    }
}
