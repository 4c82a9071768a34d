/*
 * Drives the terrat screens under Robolectric against a running server, opening them from the
 * connected map the way the app does. Each test stores an owner's terrat and a client through
 * ClientProtocol and may write login credentials to the property file. It then opens InfoTerrat
 * with an ObteTerrat command and follows one of its buttons to Reserves, Comentaris or the
 * content-report form. Results are checked on screen and, where the test writes data, again in the
 * server's record. Setup connects MainActivity before each test, and a nanoTime suffix keeps the
 * owner and client names of one test apart from those of any other.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cat.tactictic.terrats.ajudes.Fraccio;
import cat.tactictic.terrats.ajudes.FitxerPropietats;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariBaseAdapter;
import persistencia.entitats.ComentariClient;
import persistencia.entitats.DiaSetmana;
import persistencia.entitats.Fotografia;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Reserva;
import persistencia.entitats.Usuari;
import protocol.comandes.ObteTerrat;

/**
 * A terrat's screens, opened from the map as the app opens them: InfoTerrat, Reserves,
 * Comentaris and the content report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Amfitrio.ViewAnimatorReal.class)
public class TerratTest {

    /**
     * The map activity every screen is launched from. Its context also backs the FitxerPropietats
     * that entra writes, and its toolbar holds the connect item used in setup.
     */
    private MainActivity principal;
    /**
     * Owner of the stored terrat, "p" plus the shared suffix, for example "p81234567".
     */
    private String propietari;
    /**
     * Visitor stored next to the terrat, "c" plus the same suffix. Tests log in with it to
     * reserve, comment or report.
     */
    private String client;

    /**
     * Starts the server and registers the service before MainActivity is built, then connects
     * through the toolbar's connect item just as a tap would. After this, each test begins with a
     * live connection.
     */
    @Before
    public void connecta() throws Exception {
        Amfitrio.engegaServidor();
        Amfitrio.registraServei();
        principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        Amfitrio.idle();
        MainActivityTest.connecta(principal,
                ((Toolbar) principal.findViewById(R.id.toolbar)).getMenu().findItem(R.id.icona_connectar));
        // nanoTime differs on each setup, so users stored by earlier tests on the same server
        // never clash with this test's names.
        String sufix = String.valueOf(System.nanoTime());
        propietari = "p" + sufix;
        client = "c" + sufix;
    }

    @After
    public void tanca() {
        // Unregisters the service that setup registered, so the next test's registraServei starts
        // from nothing.
        Amfitrio.tancaServei();
    }

    /**
     * Builds a date relative to now. For example, dia(-1, 12) gives yesterday at 12:00, keeping
     * the current seconds and milliseconds because only the hour and minute are set.
     */
    private static Date dia(int diesDesDAvui, int hora) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.add(Calendar.DAY_OF_MONTH, diesDesDAvui);
        gc.set(Calendar.HOUR_OF_DAY, hora);
        gc.set(Calendar.MINUTE, 0);
        return gc.getTime();
    }

    /**
     * The one-hour slot 10:00–10:59 lies inside the 10:00–11:59 band that desaTerrat opens. The
     * reservation therefore uses up places in the first fraction of that day.
     */
    private static Reserva reserva(String usuari, int diesDesDAvui, int places) {
        Reserva reserva = new Reserva();
        reserva.setData(dia(diesDesDAvui, 12));
        reserva.setHoraInici(Time.valueOf("10:00:00"));
        reserva.setHoraFi(Time.valueOf("10:59:00"));
        reserva.getPax().setNom("Referencia");
        reserva.getPax().setUsuari(usuari);
        reserva.getPax().setPlaces(places);
        return reserva;
    }

    /**
     * Stores a terrat open every day from ten days ago to ten days ahead, 10:00 to 11:59, for 5
     * people an hour at a time, with two photos (72×40 and 30×90) and the given reservations;
     * and a client.
     */
    private Usuari desaTerrat(Reserva... reserves) throws Exception {
        // ClientProtocol.terrat builds the owner as a terrat at the given coordinates. The next
        // three values make up the tariff text "5 / 60 / 3.5€" that InfoTerrat shows.
        Usuari usuari = ClientProtocol.terrat(propietari, "Terrat " + propietari, 41.38f, 2.17f);
        usuari.setAforamentMax(5);
        usuari.setTempsMax(60);
        usuari.setPreu(3.5f);
        // Rule number 1 for the owner, covering day offsets -10 to +10 from today. A day 20 ahead
        // therefore has no availability.
        ReglesHoraries regla = ClientProtocol.regla(propietari, 1, -10, 10);
        // Each weekday of the rule gets band 1, 10:00–11:59. With tempsMax 60, Reserves shows this
        // band as two fractions.
        for (DiaSetmana dia : regla.getDiesSetmana()) {
            FranjaHoraria franja = new FranjaHoraria();
            franja.getId().setClauDiaSetmana(dia.getId());
            franja.getId().setNumeroFranja(1);
            franja.setHoraInici(Time.valueOf("10:00:00"));
            franja.setHoraFi(Time.valueOf("11:59:00"));
            dia.getFrangesHoraries().add(franja);
        }
        usuari.getReglesHoraries().add(regla);
        // Two photos with different widths, so the ImageSwitcher's order can be told apart by
        // intrinsic width alone.
        for (int[] mida : new int[][] {{72, 40}, {30, 90}}) {
            Fotografia foto = new Fotografia();
            foto.setNom(mida[0] + "x" + mida[1]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Encodes an empty RGB image of the given size as PNG bytes. Only its size matters to
            // the tests.
            ImageIO.write(new BufferedImage(mida[0], mida[1], BufferedImage.TYPE_INT_RGB), "png", png);
            foto.setDades(png.toByteArray());
            usuari.getFotografies().add(foto);
        }
        for (Reserva reserva : reserves) {
            usuari.getReserves().add(reserva);
        }
        // The terrat is stored first, then the visitor with password "secret1". The method returns
        // the visitor as the server answered it.
        try (ClientProtocol protocol = new ClientProtocol()) {
            protocol.desa(usuari);
            Usuari visitant = new Usuari();
            visitant.setNomUsuari(client);
            visitant.setContrassenya("secret1");
            return protocol.desa(visitant);
        }
    }

    /**
     * Only writes credentials into the property file that the screens read when they send a
     * command. Nothing is checked here, so a wrong password surfaces only when a command needs it,
     * as the reservation test shows.
     */
    private void entra(String usuari, String contrassenya) {
        FitxerPropietats propietats = new FitxerPropietats(principal);
        propietats.setPropietat(FitxerPropietats.PROP_USUARI, usuari);
        propietats.setPropietat(FitxerPropietats.PROP_CONTRASSENYA, contrassenya);
        propietats.guardarFitxer();
    }

    /** Opens InfoTerrat as the map's info window does, and waits for its ObteTerrat. */
    private InfoTerrat obreInfoTerrat(String nomUsuari) {
        // Only the user name and the terrat name are filled in. The rest of the record comes back
        // in InfoTerrat's reply.
        ObteTerrat obte = new ObteTerrat();
        Usuari usuari = new Usuari();
        usuari.setNomUsuari(nomUsuari);
        usuari.getTerrat().setNom("Terrat " + nomUsuari);
        obte.setEmissio();
        obte.setTerrat(usuari);
        InfoTerrat info = Robolectric.buildActivity(InfoTerrat.class,
                new Intent(principal, InfoTerrat.class).putExtra("Comanda", obte)).setup().get();
        // progress_terrat goes to GONE once the reply has been handled, and this holds for an
        // error too. That is why the missing-terrat test uses this same helper.
        Amfitrio.espera("la resposta a ObteTerrat",
                () -> info.findViewById(R.id.progress_terrat).getVisibility() == View.GONE);
        return info;
    }

    /**
     * Clicks the button, takes the intent the activity started and checks that it targets the
     * expected class. The new activity is built from that same intent, so its extras reach it
     * unchanged.
     */
    private static <T extends android.app.Activity> T obre(android.app.Activity des, int boto, Class<T> classe) {
        des.findViewById(boto).performClick();
        Intent intent = shadowOf(des).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        T activitat = Robolectric.buildActivity(classe, intent).setup().get();
        Amfitrio.idle();
        return activitat;
    }

    /**
     * Background colour of a calendar day cell. The cast fails if the cell's background is not a
     * ColorDrawable.
     */
    private static int fons(TextView casella) {
        return ((ColorDrawable) casella.getBackground()).getColor();
    }

    @Test
    public void infoTerratMostraFotosTarifaIHabilitaElsBotons() throws Exception {
        desaTerrat();
        InfoTerrat info = obreInfoTerrat(propietari);

        // The tariff is shown as aforament / tempsMax / price followed by €.
        assertEquals("5 / 60 / 3.5€", ((EditText) info.findViewById(R.id.infoTarifa)).getText().toString());
        assertTrue(info.findViewById(R.id.reservar).isEnabled());
        assertTrue(info.findViewById(R.id.comentaris).isEnabled());
        assertTrue(info.findViewById(R.id.btAvisContingutInapropiat).isEnabled());
        ImageSwitcher fotos = info.findViewById(R.id.imatgesTerrat);
        // Each click moves to the next photo and wraps after the last one. The widths therefore
        // read 72, 30 and back to 72.
        for (int amplada : new int[] {72, 30, 72}) {
            assertEquals(amplada, ((ImageView) fotos.getCurrentView()).getDrawable().getIntrinsicWidth());
            fotos.performClick();
        }
    }

    @Test
    public void infoTerratDUnTerratInexistentMostraElMissatgeDelServidor() {
        InfoTerrat info = obreInfoTerrat("ningu" + propietari);

        // The server's error reaches the user prefixed with the activity's name. All three action
        // buttons stay disabled.
        assertEquals("InfoTerrat: No existeix el terrat de l'usuari ningu" + propietari, ShadowToast.getTextOfLatestToast());
        assertFalse(info.findViewById(R.id.reservar).isEnabled());
        assertFalse(info.findViewById(R.id.comentaris).isEnabled());
        assertFalse(info.findViewById(R.id.btAvisContingutInapropiat).isEnabled());
    }

    @Test
    public void reservaUnaFraccioAmbPlacesLliures() throws Exception {
        // Someone else already holds 2 of the 5 places in today's 10:00 fraction.
        desaTerrat(reserva("algu", 0, 2));
        entra(client, "secret1");
        InfoTerrat info = obreInfoTerrat(propietari);
        Reserves reserves = obre(info, R.id.reservar, Reserves.class);
        Calendari calendari = reserves.findViewById(R.id.calReservesClient);
        // The fourth child of Calendari is the day grid, and its adapter holds one cell per day of
        // the month.
        CalendariBaseAdapter dies = (CalendariBaseAdapter) ((android.widget.GridView) calendari.getChildAt(3)).getAdapter();
        // Today falls inside the rule and has a band, so its cell is light grey.
        assertEquals(Color.LTGRAY, fons(dies.getDia(new GregorianCalendar().get(Calendar.DAY_OF_MONTH))));

        GregorianCalendar avui = new GregorianCalendar();
        calendari.OnClickDia(avui);
        Amfitrio.idle();
        assertEquals(View.VISIBLE, reserves.findViewById(R.id.seleccioReserva).getVisibility());
        Spinner fraccions = reserves.findViewById(R.id.fraccions);
        // One band from 10:00 to 11:59 with 60-minute slots gives two fractions. The first has 5 −
        // 2 = 3 places left and the second keeps all 5.
        assertEquals(2, fraccions.getCount());
        assertEquals(3, ((Fraccio) fraccions.getItemAtPosition(0)).getDisponibilitat());
        assertEquals(5, ((Fraccio) fraccions.getItemAtPosition(1)).getDisponibilitat());

        EditText nom = reserves.findViewById(R.id.nomClient);
        EditText places = reserves.findViewById(R.id.pax);
        // Places are filled but the name is left empty, so the form refuses it before sending
        // anything.
        places.setText("2");
        reserves.findViewById(R.id.butoReservar).performClick();
        assertEquals("Has d'omplir correctament els camps nom i places!", ShadowToast.getTextOfLatestToast());
        nom.setText("Marta");
        // 4 places exceed the 3 left in the selected first fraction, so a second local check
        // refuses it.
        places.setText("4");
        reserves.findViewById(R.id.butoReservar).performClick();
        assertEquals("Per la fracció horaria no hi ha tanta disponibilitat!", ShadowToast.getTextOfLatestToast());
        // 3 places fit exactly. Reserves sends the reservation, finishes and sets result code 77.
        places.setText("3");
        reserves.findViewById(R.id.butoReservar).performClick();
        Amfitrio.espera("la reserva", reserves::isFinishing);
        assertEquals(77, shadowOf(reserves).getResultCode());

        // The result Reserves set is handed back to InfoTerrat, which reloads the terrat. After
        // the reload it still holds the same two photos.
        shadowOf(info).receiveResult(new Intent(info, Reserves.class), 77, null);
        Amfitrio.espera("la recàrrega", () -> info.findViewById(R.id.progress_terrat).getVisibility() == View.GONE);
        assertEquals(2, info.drawableList.size());
        try (ClientProtocol protocol = new ClientProtocol()) {
            ObteTerrat obte = new ObteTerrat();
            obte.setTerrat(new Usuari());
            obte.getTerrat().setNomUsuari(propietari);
            Usuari terrat = ((ObteTerrat) protocol.demana(obte)).getTerrat();
            // The earlier reservation stays first and the new one follows it.
            assertEquals(2, terrat.getReserves().size());
            assertEquals("Marta", terrat.getReserves().get(1).getPax().getNom());
            // The client's login returns its visits, and the new reservation appears as a visit to
            // this terrat for 3 places.
            Usuari visitant = protocol.entra(client, "secret1");
            assertEquals("Terrat " + propietari, visitant.getVisites().get(0).getNomTerrat());
            assertEquals(3, visitant.getVisites().get(0).getReserva().getPax().getPlaces());
        }
    }

    @Test
    public void reservaAmbUnDiaSenseDisponibilitatOCredencialsDolentes() throws Exception {
        desaTerrat();
        // The stored password is wrong, but the screens open anyway. The server rejects it only
        // once the reservation is sent.
        entra(client, "dolenta");
        Reserves reserves = obre(obreInfoTerrat(propietari), R.id.reservar, Reserves.class);
        Calendari calendari = reserves.findViewById(R.id.calReservesClient);
        // 20 days ahead lies outside the rule's -10 to +10 range, so tapping that day only shows a
        // no-availability toast.
        GregorianCalendar lluny = new GregorianCalendar();
        lluny.add(Calendar.DAY_OF_MONTH, 20);
        calendari.OnClickDia(lluny);
        Amfitrio.idle();
        assertEquals("No hi ha disponibilitat el dia " + lluny.get(Calendar.DAY_OF_MONTH), ShadowToast.getTextOfLatestToast());

        calendari.OnClickDia(new GregorianCalendar());
        Amfitrio.idle();
        ((EditText) reserves.findViewById(R.id.nomClient)).setText("Marta");
        ((EditText) reserves.findViewById(R.id.pax)).setText("1");
        reserves.findViewById(R.id.butoReservar).performClick();
        // A rejected reservation does not finish Reserves, so the test waits for the progress view
        // instead. The activity stays open.
        Amfitrio.espera("la resposta", () -> reserves.findViewById(R.id.progress_reserves).getVisibility() == View.GONE);
        assertEquals("Reserves: Usuari o contrassenya incorrectes", ShadowToast.getTextOfLatestToast());
        assertFalse(reserves.isFinishing());
    }

    @Test
    public void calendariColorejaElPrimerIElDarrerDiaDelMes() {
        // Calendari is built on its own here, with no server involved.
        Calendari calendari = new Calendari(RuntimeEnvironment.getApplication());
        GregorianCalendar primer = new GregorianCalendar();
        // The first day starts at 00:00:01 and the last day at 23:59. This checks that moments at
        // either edge of the month still colour their own day.
        primer.set(Calendar.DAY_OF_MONTH, 1);
        primer.set(Calendar.HOUR_OF_DAY, 0);
        primer.set(Calendar.MINUTE, 0);
        primer.set(Calendar.SECOND, 1);
        GregorianCalendar darrer = new GregorianCalendar();
        darrer.set(Calendar.DAY_OF_MONTH, darrer.getActualMaximum(Calendar.DAY_OF_MONTH));
        darrer.set(Calendar.HOUR_OF_DAY, 23);
        darrer.set(Calendar.MINUTE, 59);
        calendari.posarColorsDates(primer.getTime(), primer.getTime(), Color.BLUE, 0);
        calendari.posarColorsDates(darrer.getTime(), darrer.getTime(), Color.RED, 0);

        CalendariBaseAdapter dies = (CalendariBaseAdapter) ((android.widget.GridView) calendari.getChildAt(3)).getAdapter();
        assertEquals(Color.BLUE, fons(dies.getDia(1)));
        assertEquals(Color.RED, fons(dies.getDia(darrer.get(Calendar.DAY_OF_MONTH))));
    }

    @Test
    public void comentarisAfegeixUnComentariDUnClientQueHiHaEstat() throws Exception {
        // A reservation yesterday makes the client someone who has been to the terrat, which
        // Comentaris requires before it allows a comment.
        desaTerrat(reserva(client, -1, 2));
        entra(client, "secret1");
        InfoTerrat info = obreInfoTerrat(propietari);
        Comentaris comentaris = obre(info, R.id.comentaris, Comentaris.class);
        ListView llista = comentaris.findViewById(R.id.llistaComentaris);
        // With no comments stored, the list holds a single placeholder item whose text is the
        // empty message.
        assertEquals("No hi ha comentaris per aquest terrat", ((ComentariClient) llista.getAdapter().getItem(0)).getComentari());
        assertTrue(comentaris.findViewById(R.id.fab).isEnabled());

        comentaris.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, comentaris.findViewById(R.id.formulariComentari).getVisibility());
        ((EditText) comentaris.findViewById(R.id.textComentari)).setText("Molt bé");
        // Two scores, "11" and an 11-digit number, both draw the same fill-in toast and are not
        // sent.
        for (String nota : new String[] {"11", "12345678901"}) {
            ((EditText) comentaris.findViewById(R.id.notaComentari)).setText(nota);
            comentaris.findViewById(R.id.butoComentari).performClick();
            assertEquals("Has d'omplir els camps: NOTA i COMENTARI", ShadowToast.getTextOfLatestToast());
        }
        // a press while the service is away sends nothing and keeps nothing: the next one sends the comment once
        ((EditText) comentaris.findViewById(R.id.notaComentari)).setText("9");
        // While the flag is false, a press only shows the toast. After idle, the next press sends
        // the comment, and the list then holds exactly one item.
        comentaris.serveiEnganxat = false; // as onServiceDisconnected leaves it
        comentaris.findViewById(R.id.butoComentari).performClick();
        assertEquals("El servei no està enganxat, torna-ho a provar!", ShadowToast.getTextOfLatestToast());
        Amfitrio.idle();
        comentaris.findViewById(R.id.butoComentari).performClick();
        Amfitrio.espera("el comentari desat", () -> llista.getVisibility() == View.VISIBLE);

        ComentariClient desat = (ComentariClient) llista.getAdapter().getItem(0);
        // Exactly one item shows that the refused press left nothing queued to be sent again.
        assertEquals(1, llista.getAdapter().getCount());
        assertEquals(9, desat.getNota());
        assertEquals(client, desat.getUsuari());
        assertEquals("Comentari afegit", ShadowToast.getTextOfLatestToast());

        // InfoTerrat reloads the record as the server holds it, for the next Comentaris
        Usuari abans = info.usuariTerrat;
        shadowOf(info).receiveResult(new Intent(info, Comentaris.class), shadowOf(comentaris).getResultCode(), null);
        Amfitrio.espera("la recàrrega", () -> info.usuariTerrat != abans);
        assertEquals("Molt bé", info.usuariTerrat.getComentarisClients().get(0).getComentari());
    }

    @Test
    public void comentarisNoDeixaComentarSenseHaverEstatAlTerrat() throws Exception {
        // The reservation is two days ahead, so the client has not yet been there. The button
        // stays disabled and a toast explains why.
        desaTerrat(reserva(client, 2, 2));
        entra(client, "secret1");
        Comentaris comentaris = obre(obreInfoTerrat(propietari), R.id.comentaris, Comentaris.class);

        assertFalse(comentaris.findViewById(R.id.fab).isEnabled());
        assertEquals("Has d'haver estat al terrat per fer un comentari", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avisDeContingutInapropiatSEnregistra() throws Exception {
        desaTerrat();
        entra(client, "secret1");
        FormulariContingutInapropiat formulari =
                obre(obreInfoTerrat(propietari), R.id.btAvisContingutInapropiat, FormulariContingutInapropiat.class);
        EditText terrat = formulari.findViewById(R.id.etNomTerrat);
        // The form is filled in from the terrat and the logged-in client. The terrat name and the
        // date are locked.
        assertEquals("Terrat " + propietari, terrat.getText().toString());
        assertFalse(terrat.isEnabled());
        assertFalse(formulari.findViewById(R.id.etData).isEnabled());
        assertEquals(client, ((EditText) formulari.findViewById(R.id.etUsuari)).getText().toString());

        ((Spinner) formulari.findViewById(R.id.spSeccio)).setSelection(2);
        ((EditText) formulari.findViewById(R.id.etComentari)).setText("Una foto que no toca");
        formulari.findViewById(R.id.btEnviarQueixa).performClick();
        // The report finishes with a toast rather than by closing the form, so the test waits on
        // the toast text.
        Amfitrio.espera("la resposta", () -> "Avís enregistrat!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
