/*
 * Walks the user screens under Robolectric against a running server, reaching them the way the app
 * does. Setup starts the server, registers the service and builds MainActivity, but leaves
 * connecting to each test so the unconnected path can be checked too. Users are stored directly
 * through ClientProtocol. The tests then log in through LoginActivity, hand its result back to
 * MainActivity and build SUsuari from the intent LoginActivity started. Each change made on an
 * SUsuari tab is confirmed by waiting for the "Usuari modificat" toast and then reading the user
 * back over a fresh login. Config swaps in Amfitrio's shadows for the tab host and its tab specs.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cat.tactictic.terrats.ajudes.FitxerPropietats;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariBaseAdapter;
import cat.tactictic.terrats.widgets.ReglesHoraries;
import persistencia.entitats.DiaSetmana;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.Reserva;
import persistencia.entitats.Usuari;
import persistencia.entitats.Visita;
import protocol.comandes.ClauPublica;
import protocol.comandes.NouTerrat;

/**
 * A user's screens, reached from the map as the app reaches them: login, release, registration
 * and the four SUsuari tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Amfitrio.TabHostReal.class, Amfitrio.TabSpecReal.class})
public class UsuariTest {

    // The map activity whose toolbar items lead to login, release and registration. Its context
    // backs the FitxerPropietats the tests read.
    private MainActivity principal;
    // A user name that is new on each run, "u" plus nanoTime. The stored user, the login and the
    // registration all use it.
    private String nom;

    // Unlike TerratTest, setup does not connect, so a test can first try a screen while offline.
    @Before
    public void obre() throws Exception {
        Amfitrio.engegaServidor();
        Amfitrio.registraServei();
        principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        Amfitrio.idle();
        nom = "u" + System.nanoTime();
    }

    @After
    public void tanca() {
        Amfitrio.tancaServei();
    }

    // Looks up a toolbar item by id on MainActivity. Tests use it both to select the item and to
    // read the item's icon.
    private MenuItem item(int id) {
        return ((Toolbar) principal.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void connecta() {
        MainActivityTest.connecta(principal, item(R.id.icona_connectar));
    }

    // Reads a user as the server holds it by logging in over a new protocol connection.
    // Try-with-resources closes the connection afterwards.
    private static Usuari llegeix(String nomUsuari, String contrassenya) throws Exception {
        try (ClientProtocol protocol = new ClientProtocol()) {
            return protocol.entra(nomUsuari, contrassenya);
        }
    }

    // Takes the next activity that des started, checks its class and builds it from that intent,
    // without clicking anything. The caller must already have triggered the start.
    private static <T extends Activity> T segueix(Activity des, Class<T> classe) {
        Intent intent = shadowOf(des).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        T activitat = Robolectric.buildActivity(classe, intent).setup().get();
        Amfitrio.idle();
        return activitat;
    }

    // When connected, selecting the authenticate item starts LoginActivity.
    private LoginActivity obreLogin() {
        principal.onOptionsItemSelected(item(R.id.icona_autenticar));
        return segueix(principal, LoginActivity.class);
    }

    private static void escriu(Activity activitat, int id, String text) {
        ((EditText) activitat.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity as the user does, and opens the SUsuari it starts. */
    private SUsuari entra(String contrassenya) {
        LoginActivity login = obreLogin();
        escriu(login, R.id.email, nom);
        escriu(login, R.id.password, contrassenya);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // A successful login finishes LoginActivity, so finishing marks the reply. A refused login
        // leaves it open, which is why the refusal test waits on the progress view instead.
        Amfitrio.espera("la resposta a Login", login::isFinishing);
        // MainActivity receives the login's result as the system would deliver it. SUsuari is then
        // read from login's started intents, because LoginActivity opens it itself.
        shadowOf(principal).receiveResult(new Intent(principal, LoginActivity.class), shadowOf(login).getResultCode(), null);
        return segueix(login, SUsuari.class);
    }

    private void desa(Usuari usuari) throws Exception {
        try (ClientProtocol protocol = new ClientProtocol()) {
            protocol.desa(usuari);
        }
    }

    // A bare user with password "secret1", the password that entra and llegeix use throughout.
    private Usuari usuari() {
        Usuari usuari = new Usuari();
        usuari.setNomUsuari(nom);
        usuari.setContrassenya("secret1");
        return usuari;
    }

    // Only the latest toast can be seen, so a test that saves twice must reset the toasts in
    // between. Otherwise the second wait would pass at once on the old toast.
    private static void esperaModificat() {
        Amfitrio.espera("Usuari modificat", () -> "Usuari modificat".equals(ShadowToast.getTextOfLatestToast()));
    }

    // Same day-cell lookup as TerratTest.fons: the fourth child of Calendari is the day grid.
    private static int fons(Calendari calendari, int dia) {
        CalendariBaseAdapter dies = (CalendariBaseAdapter) ((GridView) calendari.getChildAt(3)).getAdapter();
        return ((ColorDrawable) dies.getDia(dia).getBackground()).getColor();
    }

    @Test
    public void loginDesaLUsuariIObreSUsuari() throws Exception {
        desa(usuari());
        connecta();
        SUsuari susuari = entra("secret1");

        // A successful login stores both the name and the password in the property file.
        FitxerPropietats propietats = new FitxerPropietats(principal);
        assertEquals(nom, propietats.getPropietat(FitxerPropietats.PROP_USUARI));
        assertEquals("secret1", propietats.getPropietat(FitxerPropietats.PROP_CONTRASSENYA));
        assertTrue(principal.estatButoAutenticat);
        assertEquals(nom, susuari.getTitle().toString());

        // Disconnected and connected again, the map still knows the stored user
        principal.onOptionsItemSelected(item(R.id.icona_connectar));
        Amfitrio.tancaServei();
        Amfitrio.registraServei();
        connecta();
        assertEquals(R.mipmap.ic_autenticat, shadowOf(item(R.id.icona_autenticar).getIcon()).getCreatedFromResId());
    }

    @Test
    public void loginRefusatSenseConnexioIAmbContrassenyaDolenta() throws Exception {
        desa(usuari());
        // Asking for the user menu while offline only shows a toast and starts no activity.
        principal.onOptionsItemSelected(item(R.id.menu_usuari));
        Amfitrio.idle();
        assertEquals("Es necessita connectar per autenticar-se!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(principal).getNextStartedActivity());

        connecta();
        LoginActivity login = obreLogin();
        escriu(login, R.id.email, nom);
        escriu(login, R.id.password, "dolenta");
        login.findViewById(R.id.email_sign_in_button).performClick();
        Amfitrio.espera("la resposta a Login", () -> login.findViewById(R.id.login_progress).getVisibility() == View.GONE);
        assertEquals("LoginActivity: Usuari o contrassenya incorrectes", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the result code at 0, Activity.RESULT_CANCELED. The stored
        // password is empty afterwards, and handing that result to MainActivity leaves it
        // unauthenticated.
        assertEquals(0, shadowOf(login).getResultCode());
        assertEquals("", new FitxerPropietats(principal).getPropietat(FitxerPropietats.PROP_CONTRASSENYA));
        shadowOf(principal).receiveResult(new Intent(principal, LoginActivity.class), 0, null);
        assertFalse(principal.estatButoAutenticat);

        // Once encrypted, the server takes no key exchange any more
        try (ClientProtocol protocol = new ClientProtocol()) {
            assertFalse(protocol.demana(new ClauPublica()).isResultat());
        }
    }

    @Test
    public void alliberarUsuariEsborraLUsuariDesat() throws Exception {
        desa(usuari());
        connecta();
        entra("secret1");

        // Releasing the user clears the stored name but keeps the stored password, and the icon
        // returns to plain authenticate.
        principal.onOptionsItemSelected(item(R.id.menu_alliberar_usuari));
        assertEquals("", new FitxerPropietats(principal).getPropietat(FitxerPropietats.PROP_USUARI));
        assertEquals("secret1", new FitxerPropietats(principal).getPropietat(FitxerPropietats.PROP_CONTRASSENYA));
        assertEquals(R.mipmap.autenticar, shadowOf(item(R.id.icona_autenticar).getIcon()).getCreatedFromResId());
    }

    @Test
    public void registreDUnUsuariNou() throws Exception {
        connecta();
        LoginActivity login = obreLogin();
        login.findViewById(R.id.nou_usuari_button).performClick();
        VerificaNomUsuari registre = segueix(login, VerificaNomUsuari.class);
        escriu(registre, R.id.email, nom);
        escriu(registre, R.id.password, "secret1");
        escriu(registre, R.id.compassword, "secret1");
        // The privacy policy has not been accepted yet, so the first press sends nothing and the
        // progress view stays GONE.
        registre.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(View.GONE, registre.findViewById(R.id.login_progress).getVisibility());

        registre.findViewById(R.id.lopd_acceptar_buto).performClick();
        registre.findViewById(R.id.email_sign_in_button).performClick();
        // After the policy is accepted, the same press sends NouTerrat. Registration then finishes
        // and opens SUsuari itself, with that command as its initial one.
        Amfitrio.espera("la resposta a NouTerrat", registre::isFinishing);
        SUsuari susuari = segueix(registre, SUsuari.class);
        assertTrue(susuari.comandaInicial instanceof NouTerrat);
        assertEquals(nom, susuari.getTitle().toString());
        assertEquals(nom, llegeix(nom, "secret1").getNomUsuari());
    }

    @Test
    public void registreComprovaElsCampsIElNomRepetit() throws Exception {
        desa(usuari());
        connecta();
        // Consumes the LoginActivity intent the item started, then builds VerificaNomUsuari
        // directly, without an intent.
        principal.onOptionsItemSelected(item(R.id.icona_autenticar));
        shadowOf(principal).getNextStartedActivity();
        VerificaNomUsuari registre = Robolectric.buildActivity(VerificaNomUsuari.class).setup().get();
        Amfitrio.idle();
        registre.findViewById(R.id.lopd_denegar_buto).performClick();
        assertEquals("No pots registrar-te perquè no has acceptat la política de privacitat!", ShadowToast.getTextOfLatestToast());
        registre.findViewById(R.id.lopd_acceptar_buto).performClick();

        // Each row holds name, password, confirmation, the id name of the field that must carry
        // the error, and the error text. For example, "curt" twice puts the too-short error on the
        // password field.
        String[][] casos = {
            {"", "secret1", "secret1", "email", "Has d'entrar un nom d'usuari!"},
            {"nou", "", "", "password", "La contrassenya és buida!"},
            {"nou", "curt", "curt", "password", "Contrassenya massa curta!"},
            {"nou", "secret1", "secret2", "compassword", "Les contrassenyes no es corresponen!"},
            {"nou_usuari", "secret1", "secret1", "email", "Aquest nom d'usuari no és vàlid"},
        };
        for (String[] cas : casos) {
            escriu(registre, R.id.email, cas[0]);
            escriu(registre, R.id.password, cas[1]);
            escriu(registre, R.id.compassword, cas[2]);
            registre.findViewById(R.id.email_sign_in_button).performClick();
            // Turns the id name in the row, such as "compassword", into the view id at run time.
            int id = registre.getResources().getIdentifier(cas[3], "id", registre.getPackageName());
            assertEquals(cas[4], String.valueOf(((EditText) registre.findViewById(id)).getError()));
            // None of these rows reach the server: the progress view stays GONE after each one,
            // including the row with a name containing an underscore.
            assertEquals(View.GONE, registre.findViewById(R.id.login_progress).getVisibility());
        }

        // The name is valid locally but already stored, so the server refuses it. The refusal
        // shows as a toast and registration stays open.
        escriu(registre, R.id.email, nom);
        escriu(registre, R.id.password, "secret1");
        escriu(registre, R.id.compassword, "secret1");
        registre.findViewById(R.id.email_sign_in_button).performClick();
        Amfitrio.espera("la resposta a NouTerrat", () -> registre.findViewById(R.id.login_progress).getVisibility() == View.GONE);
        assertEquals("VerificaNomUsuari: El nom d'usuari ja existeix", ShadowToast.getTextOfLatestToast());
        assertFalse(registre.isFinishing());
    }

    @Test
    public void pestanyaTerratFaDelUsuariUnTerrat() throws Exception {
        // Location permissions are granted before a fresh MainActivity replaces the one built in
        // setup, and a fixed GPS position is then simulated. This lets SUsuari fill in the
        // latitude.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location posicio = new Location(LocationManager.GPS_PROVIDER);
        posicio.setLatitude(41.5);
        posicio.setLongitude(2.25);
        shadowOf((LocationManager) principal.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicio);
        desa(usuari());
        connecta();
        SUsuari susuari = entra("secret1");

        escriu(susuari, R.id.etCorreuE, "u@terrats.cat");
        escriu(susuari, R.id.etDadesPagament, "ES00 1234");
        ((CheckBox) susuari.findViewById(R.id.cbEsTerrat)).setChecked(true);
        assertEquals(View.VISIBLE, susuari.findViewById(R.id.form_permis_localitzacio).getVisibility());
        assertEquals(View.VISIBLE, susuari.findViewById(R.id.form_privacitat_dades).getVisibility());
        assertEquals(View.GONE, susuari.findViewById(R.id.dades_terrat).getVisibility());
        // Tapping the permission text before accepting privacy only shows the validation toast.
        susuari.findViewById(R.id.text_permis_localitzacio).performClick();
        assertEquals("Has de validar la política de privacitat per crear un Terrat!", ShadowToast.getTextOfLatestToast());
        susuari.findViewById(R.id.buto_acceptar_privacitat_dades).performClick();
        assertEquals(View.VISIBLE, susuari.findViewById(R.id.dades_terrat).getVisibility());
        // Once privacy is accepted, the terrat data appears with the latitude taken from the
        // simulated position, 41.5.
        assertEquals("41.5", ((EditText) susuari.findViewById(R.id.etLatitut)).getText().toString());

        escriu(susuari, R.id.etNomTerrat, "Terrat de prova");
        escriu(susuari, R.id.etAforamentMax, "8");
        escriu(susuari, R.id.etTempsMax, "90");
        escriu(susuari, R.id.etTerratPreu, "4.5");
        susuari.findViewById(R.id.modificar).performClick();
        esperaModificat();

        Usuari desat = llegeix(nom, "secret1");
        assertEquals("u@terrats.cat", desat.getCorreuE());
        assertEquals("ES00 1234", desat.getDadesPagament());
        assertTrue(desat.isEsTerrat());
        assertEquals("Terrat de prova", desat.getTerrat().getNom());
        assertEquals(nom, desat.getTerrat().getNomUsuari());
        // The latitude is stored as a float, so it is compared with a small tolerance.
        assertEquals(41.5f, desat.getTerrat().getLatitut(), 0.0001);
        assertEquals(8, desat.getAforamentMax());
        assertEquals(4.5f, desat.getPreu(), 0.0001);
    }

    @Test
    public void pestanyaImatgesAfegeixMostraIEsborraFotos() throws Exception {
        Usuari usuari = ClientProtocol.terrat(nom, "Terrat " + nom, 41.4f, 2.1f);
        desa(usuari);
        connecta();
        SUsuari susuari = entra("secret1");

        // Without the CAMERA permission, the first press only asks for it.
        susuari.findViewById(R.id.afegir_imatge).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(susuari).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a fake camera activity so an ACTION_IMAGE_CAPTURE intent resolves. Otherwise
        // the press would have nothing to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(susuari.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        susuari.findViewById(R.id.afegir_imatge).performClick();
        // The first capture is cancelled, so no photo is added for it.
        shadowOf(susuari).receiveResult(shadowOf(susuari).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 2; i++) {
            susuari.findViewById(R.id.afegir_imatge).performClick();
            // While a capture is under way, SUsuari is not bound to the service.
            assertFalse(susuari.serveiEnganxat);
            Intent captura = shadowOf(susuari).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.getAction());
            // Two captures of 4×3 and 5×3 bitmaps are each returned through the "data" extra, and
            // each is saved on its own.
            Bitmap foto = Bitmap.createBitmap(4 + i, 3, Bitmap.Config.ARGB_8888);
            shadowOf(susuari).receiveResult(captura, Activity.RESULT_OK, new Intent().putExtra("data", foto));
            esperaModificat();
            // Clears the toast so the next loop's wait sees a new "Usuari modificat" and not this
            // one.
            ShadowToast.reset();
        }
        assertEquals(2, llegeix(nom, "secret1").getFotografies().size());
        // after the cancelled capture no press unbound a connection again, which Android refuses
        List<ServiceConnection> desenganxades = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections();
        assertEquals(new HashSet<>(desenganxades).size(), desenganxades.size());

        View imatges = susuari.findViewById(R.id.imatges);
        // A click then a long click on the images view, followed by a save, leaves one of the two
        // photos stored.
        imatges.performClick();
        imatges.performLongClick();
        esperaModificat();
        assertEquals(1, llegeix(nom, "secret1").getFotografies().size());
    }

    @Test
    public void pestanyaReservesMostraLesReservesIEditaLesRegles() throws Exception {
        Usuari usuari = ClientProtocol.terrat(nom, "Terrat " + nom, 41.4f, 2.1f);
        Reserva reserva = new Reserva();
        // Today at midnight, so the reservation date matches the cell the test taps whatever time
        // it runs.
        GregorianCalendar mitjanit = new GregorianCalendar();
        mitjanit.set(Calendar.HOUR_OF_DAY, 0);
        mitjanit.set(Calendar.MINUTE, 0);
        mitjanit.set(Calendar.SECOND, 0);
        mitjanit.set(Calendar.MILLISECOND, 0);
        reserva.setData(mitjanit.getTime());
        reserva.setHoraInici(Time.valueOf("10:00:00"));
        reserva.setHoraFi(Time.valueOf("10:59:00"));
        reserva.getPax().setNom("Marta");
        reserva.getPax().setPlaces(3);
        reserva.getPax().setPreu(2.5f);
        usuari.getReserves().add(reserva);
        desa(usuari);
        connecta();
        SUsuari susuari = entra("secret1");
        Calendari calendari = susuari.findViewById(R.id.calendariReserves);
        GregorianCalendar avui = new GregorianCalendar();

        calendari.OnClickDia(avui);
        Amfitrio.idle();
        assertEquals(View.VISIBLE, susuari.findViewById(R.id.formulariReserva).getVisibility());
        assertEquals("Marta", ((EditText) susuari.findViewById(R.id.etReservaNomReferencia)).getText().toString());
        assertEquals("10:00 a 10:59", ((EditText) susuari.findViewById(R.id.etReservaHoraIniciIFi)).getText().toString());
        // 3 places at 2.5 each give 7.5. It is formatted with the same String.format pattern so
        // the decimal separator follows the same locale.
        assertEquals(String.format("%1.2f€", 7.5f), ((EditText) susuari.findViewById(R.id.etReservaPreuTotal)).getText().toString());
        GregorianCalendar dema = new GregorianCalendar();
        dema.add(Calendar.DAY_OF_MONTH, 1);
        calendari.OnClickDia(dema);
        Amfitrio.idle();
        assertEquals("No tens reserves per aquest dia", ShadowToast.getTextOfLatestToast());

        // A long press on a day opens the rules editor holding the one rule the terrat already
        // has.
        calendari.OnLongClickDia(avui);
        Amfitrio.idle();
        assertEquals(View.VISIBLE, susuari.findViewById(R.id.contenidorReglesHoraries).getVisibility());
        ReglesHoraries editor = susuari.findViewById(R.id.reglesHorariesSusuari);
        assertEquals(1, editor.getReglesHoraries().size());
        // Child 9 of the editor adds a rule and child 10 deletes the one shown, so the count goes
        // 1 → 2 → 1.
        editor.getChildAt(9).performClick();
        assertEquals(2, editor.getReglesHoraries().size());
        editor.getChildAt(10).performClick();
        assertEquals("Regla horària esborrada", ShadowToast.getTextOfLatestToast());
        assertEquals(1, editor.getReglesHoraries().size());

        // Children 2 to 8 are the weekdays, Monday first. DAY_OF_WEEK counts Sunday as 1, so (1 +
        // 5) % 7 = 6 gives child 8, and Monday (2) gives child 2.
        ViewGroup dia = (ViewGroup) editor.getChildAt(2 + (avui.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        ((CheckBox) dia.getChildAt(0)).setChecked(true);
        // In a day row, child 0 is the tick box, child 1 holds its bands and child 2 adds a band.
        // The first band's two hour widgets are set to 9 and 13.
        dia.getChildAt(2).performClick();
        ViewGroup franja = (ViewGroup) ((ViewGroup) dia.getChildAt(1)).getChildAt(0);
        tria((ViewGroup) franja.getChildAt(0), 9);
        tria((ViewGroup) franja.getChildAt(2), 13);
        // Updating closes the editor and repaints today in 0xffcccccc before the save to the
        // server is confirmed.
        susuari.findViewById(R.id.reglesActualitzar).performClick();
        assertEquals(View.GONE, susuari.findViewById(R.id.contenidorReglesHoraries).getVisibility());
        assertEquals(0xffcccccc, fons(calendari, avui.get(Calendar.DAY_OF_MONTH)));
        esperaModificat();

        Usuari desat = llegeix(nom, "secret1");
        assertEquals(1, desat.getReglesHoraries().size());
        // The stored rule's weekday tree is looked up with the same Monday-first index that picked
        // the view.
        DiaSetmana desatDia = desat.getReglesHoraries().get(0).montaUnArbreDiaSetmana()
                .get(DiaSetmana.DIES[(avui.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
        assertTrue(desatDia.getSeleccionat().isValorBoolea());
        FranjaHoraria desada = desatDia.getFrangesHoraries().get(0);
        assertEquals("De 09:00 a 13:00", desada.toString());

        // Reopening the editor, unticking the day and cancelling leaves the in-memory user still
        // holding one rule.
        calendari.OnLongClickDia(avui);
        Amfitrio.idle();
        ((CheckBox) dia.getChildAt(0)).setChecked(false);
        susuari.findViewById(R.id.reglesCancelar).performClick();
        assertEquals(View.GONE, susuari.findViewById(R.id.contenidorReglesHoraries).getVisibility());
        assertEquals(1, susuari.usuari.getReglesHoraries().size());
    }

    @Test
    public void unaReglaIUnaFranjaNovesPrenenUnNumeroLliure() throws Exception {
        Usuari usuari = ClientProtocol.terrat(nom, "Terrat " + nom, 41.4f, 2.1f);
        // Rules 1 and 2 are already stored, so the rule added in the editor must be stored as
        // number 3.
        usuari.getReglesHoraries().add(ClientProtocol.regla(nom, 1, -1, 1));
        usuari.getReglesHoraries().add(ClientProtocol.regla(nom, 2, 20, 25));
        desa(usuari);
        connecta();
        SUsuari susuari = entra("secret1");
        GregorianCalendar avui = new GregorianCalendar();
        ((Calendari) susuari.findViewById(R.id.calendariReserves)).OnLongClickDia(avui);
        Amfitrio.idle();
        ReglesHoraries editor = susuari.findViewById(R.id.reglesHorariesSusuari);
        editor.getChildAt(9).performClick();
        Spinner regles = (Spinner) editor.getChildAt(0);
        // Calls the rules spinner's listener with position 1 directly, as a user's selection
        // would.
        regles.getOnItemSelectedListener().onItemSelected(regles, null, 1, 1);

        ViewGroup dia = (ViewGroup) editor.getChildAt(2 + (avui.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        ((CheckBox) dia.getChildAt(0)).setChecked(true);
        // Three bands are added, the first is long-pressed and one more is added. The test expects
        // the third stored band to carry number 4.
        for (int i = 0; i < 3; i++) {
            dia.getChildAt(2).performClick();
        }
        ((ViewGroup) dia.getChildAt(1)).getChildAt(0).performLongClick();
        dia.getChildAt(2).performClick();
        susuari.findViewById(R.id.reglesActualitzar).performClick();
        esperaModificat();

        Usuari desat = llegeix(nom, "secret1");
        assertEquals(3, desat.getReglesHoraries().size());
        assertEquals(3, desat.getReglesHoraries().get(2).getId().getNumRegla());
        DiaSetmana desatDia = desat.getReglesHoraries().get(2).montaUnArbreDiaSetmana()
                .get(DiaSetmana.DIES[(avui.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
        assertEquals(4, desatDia.getFrangesHoraries().get(2).getId().getNumeroFranja());
    }

    /** Sets an HoraWidget's hour as a user's scroll on its picker does. */
    private static void tria(ViewGroup horaWidget, int hora) {
        NumberPicker picker = (NumberPicker) horaWidget.getChildAt(0);
        int abans = picker.getValue();
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand
        // with the old and new hours.
        picker.setValue(hora);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, abans, hora);
    }

    @Test
    public void pestanyaVisitesMostraLesVisitesDelDia() throws Exception {
        Usuari usuari = usuari();
        Visita visita = new Visita();
        visita.setNomTerrat("Terrat Gran");
        visita.setNomUsuariVisitant(nom);
        Reserva reserva = new Reserva();
        reserva.setData(new GregorianCalendar().getTime());
        reserva.setHoraInici(Time.valueOf("18:00:00"));
        reserva.setHoraFi(Time.valueOf("18:59:00"));
        reserva.getPax().setNom("Joan");
        reserva.getPax().setPlaces(2);
        reserva.getPax().setPreu(3f);
        visita.setReserva(reserva);
        usuari.getVisites().add(visita);
        desa(usuari);
        connecta();
        SUsuari susuari = entra("secret1");
        Calendari calendari = susuari.findViewById(R.id.calendariVisites);
        GregorianCalendar avui = new GregorianCalendar();
        // A day with a visit has its number drawn in 0xff00ff00.
        assertEquals(0xff00ff00, ((TextView) ((CalendariBaseAdapter) ((GridView) calendari.getChildAt(3)).getAdapter())
                .getDia(avui.get(Calendar.DAY_OF_MONTH))).getCurrentTextColor());

        calendari.OnClickDia(avui);
        Amfitrio.idle();
        assertEquals(View.VISIBLE, susuari.findViewById(R.id.formulariVisita).getVisibility());
        assertEquals("Terrat Gran", ((EditText) susuari.findViewById(R.id.etVisitaNomTerrat)).getText().toString());
        assertEquals("18:00 a 18:59", ((EditText) susuari.findViewById(R.id.etHoraIniciIFi)).getText().toString());
        assertEquals("2", ((EditText) susuari.findViewById(R.id.etVisitaPlaces)).getText().toString());
        // The selector holds the one visit stored for today.
        assertEquals(1, ((Spinner) susuari.findViewById(R.id.visitaSelector)).getCount());

        GregorianCalendar dema = new GregorianCalendar();
        dema.add(Calendar.DAY_OF_MONTH, 1);
        calendari.OnClickDia(dema);
        Amfitrio.idle();
        // Tomorrow has no visit, so tapping it only shows a toast.
        assertEquals("Aquest dia no tens visites!", ShadowToast.getTextOfLatestToast());
    }
}
