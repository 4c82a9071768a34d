/*
 * Robolectric tests that drive MainActivity against the server replacement, which runs as a
 * separate process. Before each test the server is started if it is not already listening, the
 * service binder is registered, and a fresh activity is built and idled. After each test the
 * service socket and the static protocol state are reset. Tests select toolbar items through
 * onOptionsItemSelected, wait in Amfitrio.espera while the socket threads work, and check the
 * map's markers. Data is stored through ClientProtocol with a nanoTime suffix, so names do not
 * clash with records left by earlier runs.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import protocol.comandes.ObteTerrat;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controlador;
    private MainActivity activitat;

    @Before
    public void obre() throws Exception {
        Amfitrio.engegaServidor();
        // Registration has to happen before setup, so that the bindService call made during
        // activity creation finds the binder.
        Amfitrio.registraServei();
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        activitat = controlador.get();
        Amfitrio.idle();
    }

    @After
    public void tanca() {
        // Also resets the static client role and MainActivity's static messenger, so the next test
        // connects from the pre-encryption state.
        Amfitrio.tancaServei();
    }

    private MenuItem item(int id) {
        return ((Toolbar) activitat.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private GoogleMap mapa() {
        // The map fragment's map exposes its markers and listeners as fields, which the tests read
        // directly.
        return activitat.mapFragment.mapa;
    }

    private List<String> titols() {
        List<String> titols = new ArrayList<>();
        for (Marker m : mapa().marcadors) {
            // Untitled markers are left out, so the list holds only titled ones.
            if (m.getTitle() != null) {
                titols.add(m.getTitle());
            }
        }
        return titols;
    }

    /** Clicks "connectar" as the user would and waits for the terrats list. */
    static void connecta(MainActivity activitat, MenuItem connectar) {
        // The service is created only after the click, because Amfitrio creates it once the
        // activity's onServiceConnected has run. The wait then holds until the bar reaches 100 and
        // is hidden.
        activitat.onOptionsItemSelected(connectar);
        Amfitrio.creaServei();
        ProgressBar barra = activitat.findViewById(R.id.login_progress);
        Amfitrio.espera("la llista de terrats", () -> barra.getProgress() == 100 && barra.getVisibility() == View.GONE);
    }

    @Test
    public void obreAmbMenuMapaIAvisDeLocalitzacio() {
        assertNotNull(item(R.id.icona_connectar));
        assertNotNull(item(R.id.icona_lupa));
        assertNotNull(item(R.id.icona_autenticar));
        assertNotNull(item(R.id.menu_alliberar_usuari));
        assertNotNull(item(R.id.menu_sortir));
        // No location permission is granted in this test, so the warning stays visible.
        assertEquals(View.VISIBLE, activitat.findViewById(R.id.linear_avis).getVisibility());
        assertEquals(View.GONE, activitat.findViewById(R.id.cercaTerratGrup).getVisibility());
        // This listener is set once onMapReady has run.
        assertNotNull("onMapReady", mapa().onInfoWindowClickListener);
    }

    @Test
    public void connectaIDibuixaUnMarcadorPerTerrat() throws Exception {
        String sufix = String.valueOf(System.nanoTime());
        // The client is closed, sending Adeu, before the app opens its own connection.
        try (ClientProtocol client = new ClientProtocol()) {
            client.desa(ClientProtocol.terrat("a" + sufix, "Terrat Alt " + sufix, 41.38f, 2.17f));
            client.desa(ClientProtocol.terrat("b" + sufix, "Terrat Baix " + sufix, 41.40f, 2.19f));
        }
        connecta(activitat, item(R.id.icona_connectar));

        assertTrue(activitat.estatButoConnectat);
        assertTrue(titols().contains("Terrat Alt " + sufix));
        assertTrue(titols().contains("Terrat Baix " + sufix));
        // Matching counts show there is one marker for every terrat in the list, not just the two
        // stored here.
        assertEquals(activitat.llistaTerrats.size(), titols().size());
        assertEquals(ConnexioTerrats.rolClient.getNomRol(), "ClientEncriptat");
    }

    @Test
    public void senseServidorAvisaIQuedaDesconnectat() throws Exception {
        // The finally block restarts the server so that later tests find it listening.
        Amfitrio.aturaServidor();
        try {
            activitat.onOptionsItemSelected(item(R.id.icona_connectar));
            Amfitrio.creaServei();
            // The wait holds until any toast appears, and then its text is checked.
            Amfitrio.espera("el toast d'error", () -> ShadowToast.getLatestToast() != null);
            assertEquals("Error engegant la connexió amb el servidor", ShadowToast.getTextOfLatestToast());
            assertFalse(activitat.estatButoConnectat);
            assertEquals(View.GONE, activitat.findViewById(R.id.login_progress).getVisibility());
        } finally {
            Amfitrio.engegaServidor();
        }
    }

    @Test
    public void desconnectaEnviaAdeuIDesenganxa() throws Exception {
        connecta(activitat, item(R.id.icona_connectar));
        // The connection is kept so its socket can still be checked after the disconnection.
        ConnexioTerrats connexio = Amfitrio.serveiActual().connexioTerrats;

        // A second selection of the same item disconnects.
        activitat.onOptionsItemSelected(item(R.id.icona_connectar));
        Amfitrio.espera("el socket tancat", () -> connexio.getSocket().isClosed());

        assertFalse(activitat.estatButoConnectat);
        assertEquals("ClientPreEncriptacio", ConnexioTerrats.rolClient.getNomRol());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activitat.connexioServeiTerrats));
    }

    @Test
    public void elServeiDestruitTancaElSocket() throws Exception {
        connecta(activitat, item(R.id.icona_connectar));
        ConnexioTerrats connexio = Amfitrio.serveiActual().connexioTerrats;

        // Calling onDestroy directly stands in for Android destroying the service.
        Amfitrio.serveiActual().onDestroy();
        Amfitrio.espera("el socket tancat", () -> connexio.getSocket().isClosed());
    }

    @Test
    public void ambPermisRepLaPosicioFinsQueEsTanca() {
        // The permission is granted before a second activity is built, so that its creation
        // registers for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> ambPermis = Robolectric.buildActivity(MainActivity.class).setup();
        LocationManager posicio = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(posicio).getLocationUpdateListeners().contains(ambPermis.get()));

        // Destroying the activity has to remove it from the location listeners.
        ambPermis.destroy();
        assertFalse(shadowOf(posicio).getLocationUpdateListeners().contains(ambPermis.get()));
    }

    @Test
    public void cercaRedibuixaNomesElsTerratsQueCoincideixen() throws Exception {
        String sufix = String.valueOf(System.nanoTime());
        try (ClientProtocol client = new ClientProtocol()) {
            client.desa(ClientProtocol.terrat("c" + sufix, "Mirador " + sufix, 41.38f, 2.17f));
            client.desa(ClientProtocol.terrat("d" + sufix, "Jardi " + sufix, 41.40f, 2.19f));
        }
        connecta(activitat, item(R.id.icona_connectar));

        // The search item toggles the search group, here to visible.
        activitat.onOptionsItemSelected(item(R.id.icona_lupa));
        assertEquals(View.VISIBLE, activitat.findViewById(R.id.cercaTerratGrup).getVisibility());
        ((EditText) activitat.findViewById(R.id.cercaTerrat)).setText("Mirador " + sufix);
        activitat.findViewById(R.id.cercaTerratButo).performClick();
        // Only the marker whose title matches the search remains.
        assertEquals(List.of("Mirador " + sufix), titols());

        // Toggling search off hides the group and redraws a marker for every terrat.
        activitat.onOptionsItemSelected(item(R.id.icona_lupa));
        assertEquals(View.GONE, activitat.findViewById(R.id.cercaTerratGrup).getVisibility());
        assertEquals(activitat.llistaTerrats.size(), titols().size());
    }

    @Test
    public void finestraDInformacioObreInfoTerratNomesConnectat() throws Exception {
        String sufix = String.valueOf(System.nanoTime());
        try (ClientProtocol client = new ClientProtocol()) {
            client.desa(ClientProtocol.terrat("e" + sufix, "Cel " + sufix, 41.38f, 2.17f));
        }
        connecta(activitat, item(R.id.icona_connectar));
        Marker marcador = null;
        for (Marker m : mapa().marcadors) {
            if (("Cel " + sufix).equals(m.getTitle())) {
                marcador = m;
            }
        }

        // Clicking the marker returns true and opens its info window.
        assertTrue(mapa().onMarkerClickListener.onMarkerClick(marcador));
        assertTrue(marcador.isInfoWindowShown());
        mapa().onInfoWindowClickListener.onInfoWindowClick(marcador);
        Intent intent = shadowOf(activitat).getNextStartedActivity();
        assertEquals(InfoTerrat.class.getName(), intent.getComponent().getClassName());
        // The extra is an ObteTerrat carrying the owner's user name.
        assertEquals("e" + sufix, ((ObteTerrat) intent.getSerializableExtra("Comanda")).getTerrat().getNomUsuari());

        // The flag is forced false without disconnecting, to reach the not-connected branch.
        activitat.estatButoConnectat = false;
        mapa().onInfoWindowClickListener.onInfoWindowClick(marcador);
        // The looper is idled before the toast and the absence of a started activity are checked.
        Amfitrio.idle();
        assertNull(shadowOf(activitat).getNextStartedActivity());
        assertEquals("Has d'estar connectat per veure la informació del terrat!", ShadowToast.getTextOfLatestToast());
    }
}
