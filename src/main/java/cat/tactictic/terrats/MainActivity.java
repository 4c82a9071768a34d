/*
 * Shows a Google Map with markers for the Terrat entries a server returns, follows the device's
 * GPS position, and drives a bound service, ConnexioTerratsServei, through a pair of Messengers.
 * The connect button binds the service. onServiceConnected wraps the service binder in
 * servidorTerrats and wraps the EscoltaServeiTerrats handler in the static reply Messenger.
 * Outgoing requests are Bundles keyed "Comanda", "Rol" or "ClauSimetrica". Replies come back to
 * handleMessage, which answers the key exchange (ClauPublica, ClauEmbolcallada, ModeEncriptat) and
 * reacts to Hola, LlistaTerrats and Adeu, moving a progress bar through 20, 40, 60, 80 and 100.
 * The estatButo* flags mirror the menu icons, the static coordinates feed marker drawing and the
 * getters, and FitxerPropietats keeps "usuari", "xifrador" and the permission flag between runs.
 */
package cat.tactictic.terrats;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cat.tactictic.terrats.ajudes.FitxerPropietats;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import persistencia.entitats.Terrat;
import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.Rol;
import protocol.Utilitats;
import protocol.comandes.Adeu;
import protocol.comandes.ClauEmbolcallada;
import protocol.comandes.ClauPublica;
import protocol.comandes.Hola;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.ModeEncriptat;
import protocol.comandes.ObteTerrat;
import protocol.rols.ClientEncriptat;
import protocol.rols.ClientPreEncriptacio;

/**
 * The activity registers itself for all three callbacks: as the LocationListener passed to
 * requestLocationUpdates, as the OnMapReadyCallback passed to getMapAsync, and as the receiver of
 * runtime-permission results.
 */
public class MainActivity extends AppCompatActivity implements LocationListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    //****************************************************************************************
    //***************************** Constants de la classe *********************************
    public static final int PERMISOS_LOCALITZACIO = 9999;
    /**
     * Request code for LoginActivity; onActivityResult reacts only to results carrying this code.
     */
    public static final int BUTO_AUTENTICAT = 10;


    //****************************************************************************************
    //***************************** Atributs de la classa MainActivity *********************************
    public static Messenger missatgerServeiTerrats;
    /**
     * Set only in onServiceConnected, so every enviaUnMissatgeAServidorTerrats call must come
     * after the service is bound.
     */
    protected Messenger servidorTerrats;
    /**
     * A new instance is created by enganxaServeiConnexioTerrats before each bind, and
     * unbindService must receive that same instance.
     */
    protected ServiceConnection connexioServeiTerrats;
    /**
     * Becomes true once onServiceConnected has run; the Hola and Adeu handlers check it before
     * unbinding.
     */
    protected boolean serveiConnexioEnganxat=false;

    /**
     * Stays null until onMapReady. dibuixarMarcadorsAlMapa uses it without checking, so each
     * caller tests it first.
     */
    private GoogleMap gmap;
    /**
     * Static so that getLatitut and getLongitut work without an instance. Both stay 0 until the
     * first fix, and dibuixarMarcadorsAlMapa reads 0,0 as "no position yet".
     */
    private static double longitut, latitut;
    SupportMapFragment mapFragment;
    /**
     * Indefinite Snackbar built in onCreate; it stays on screen until its action button is
     * pressed.
     */
    Snackbar barraAvisos = null;


    /**
     * Assigned in onCreateOptionsMenu, so the icon changes elsewhere depend on the menu having
     * been inflated first.
     */
    protected MenuItem iconaConnectat, iconaLupa, iconaAutenticat, iconaSortir;
    ColorStateList colorIcones, colorInversIcones;

    /**
     * Replaced by a fresh instance wherever "usuari" is read or cleared, so values that other
     * screens wrote to the file are seen.
     */
    protected FitxerPropietats fPropietats;

    /**
     * Null until the first LlistaTerrats reply. After that it is never null, because an empty list
     * stands in for a null result.
     */
    ArrayList<Terrat> llistaTerrats;
    /**
     * Rows of the chooser ListView; the row tapped is stored as the "xifrador" property.
     */
    protected ArrayAdapter<String> llistaAdaptador;

    /**
     * Built when the activity is constructed on the main thread, so posted Runnables run on that
     * thread's looper.
     */
    Handler planificador = new Handler();

    /**
     * A new pair is generated on every ClauPublica. Its private half later unwraps the symmetric
     * key in ClauEmbolcallada, so the two must arrive in that order.
     */
    protected KeyPair clauAsimetrica;
    /**
     * Server public key taken from the ClauPublica command.
     */
    protected PublicKey clauServidor;

    /**
     * These three flags mirror the icon currently shown for authentication, connection and search,
     * and each handler toggles flag and icon together.
     */
    boolean estatButoAutenticat=false;
    boolean estatButoConnectat=false;
    boolean estatButoLupa = false;


    //****************************************************************************************
    //***************************** Funcions de la classa MainActivity *********************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CoordinatorLayout mCLayout = (CoordinatorLayout)findViewById(R.id.coordLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mCLayout.setStatusBarBackgroundColor(Color.LTGRAY);
        colorIcones = ContextCompat.getColorStateList(getApplicationContext(), R.color.color_icones);
        colorInversIcones = ContextCompat.getColorStateList(getApplicationContext(), R.color.color_invers_icones);
        //Initializem la barra d'avisos
        barraAvisos = Snackbar.make(findViewById(R.id.linear), "Mostrem aquí el resultat", Snackbar.LENGTH_INDEFINITE);
        // Without this action the indefinite Snackbar has no way to be closed.
        barraAvisos.setAction("D'acord", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barraAvisos.dismiss();
            }
        });
        //Inicialitzem el fitxer de propietats
        fPropietats = new FitxerPropietats(this);

        /**************************Mapa ************************************/
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapa);
        // The map arrives later in onMapReady; until then gmap is null.
        mapFragment.getMapAsync(this);

        //****************************************************************
        //* Gestió del GPS
        if (Build.VERSION.SDK_INT > 22) {
            // Runtime permissions exist from API 23. Only the coarse permission is checked here,
            // although both coarse and fine are requested below.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //Mirem si ja hem consultat els permisos abans, si no sigui així els consultem
                if (!fPropietats.getPropietat("consultatsPermisosLocalitzacio").equals("si")) {

                    // The hint stays visible until it is tapped. It is shown only while
                    // "consultatsPermisosLocalitzacio" is not "si", and onRequestPermissionsResult
                    // stores that value.
                    final LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linear_avis);
                    linearlayout.setVisibility(LinearLayout.VISIBLE);

                    linearlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The answer arrives in onRequestPermissionsResult with
                            // PERMISOS_LOCALITZACIO, which starts location updates if coarse
                            // access was granted.
                            ActivityCompat.requestPermissions(MainActivity.this, new String []{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},PERMISOS_LOCALITZACIO);
                            linearlayout.setVisibility(LinearLayout.GONE);
                        }
                    });
                }
            } else {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // GPS updates are requested with a minimum gap of 15 milliseconds and 10 metres
                // between them.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15, 10, this);
            }
        } else {
            //****** Només es considera aquest cas si la versió de la api és igual o inferior a la 22 ******
            LocationManager locationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Up to API 22 permissions are granted at install time, so updates are requested
            // without a check.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    15, 10, this);
        }

        //Adaptador utilitzat per omplir la llista
        llistaAdaptador = new ArrayAdapter<String>(this, R.layout.casella_text);
        // final because the click listener below hides this same list after a choice.
        final ListView llista = (ListView) findViewById((R.id.llista));
        llista.setAdapter(llistaAdaptador);
        llista.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, final long id) {
                        final String item =
                                (String) parent.getItemAtPosition(position);
                        // Echoes the chosen text back to the user.
                        enviaUnToastDesDeUnFilNou(item);
                        fPropietats.setPropietat("xifrador",item);
                        // Saved at once so the choice of "xifrador" survives a restart.
                        fPropietats.guardarFitxer();
                        llista.setVisibility(LinearLayout.GONE);
                    }
                }
        );

        //Carreguem el proveïdor de seguretat BouncyCastle
        Security.addProvider(new BouncyCastleProvider());



        //*************************************************
        //****** Gestió del boto recarregar *******
        Button boto = (Button) findViewById(R.id.cercaTerratButo);
        // Redraws markers. While the search state is on, only Terrat names containing the typed
        // text are drawn.
        boto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (gmap != null) {
                    dibuixarMarcadorsAlMapa();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that the service reply handlers and other actions can change these icons later.
        iconaConnectat = menu.findItem(R.id.icona_connectar);
        iconaLupa = menu.findItem(R.id.icona_lupa);
        iconaAutenticat = menu.findItem(R.id.icona_autenticar);
        iconaSortir=menu.findItem(R.id.icona_sortir);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Unbinds without sending Adeu, then finishes and ends the whole process with System.exit.
        if (id==R.id.menu_sortir || id==R.id.icona_sortir){
            if (estatButoConnectat) {
                iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                estatButoConnectat = false;
                unbindService(connexioServeiTerrats);
            }
            finish();
            System.exit(0);
            return true;
        }

        // The menu entry and its action-bar icon share each handler.
        if ((id==R.id.menu_connectar || id==R.id.icona_connectar)  ){
            tractamentButoConnectar();
            return true;
        }

        if (id==R.id.menu_lupa || id==R.id.icona_lupa){
            tractamentButoLupa();
            return true;
        }

        if (id == R.id.menu_usuari || id==R.id.icona_autenticar) {
            tractamentButoAutenticar();
            return true;
        }else if (id == R.id.menu_alliberar_usuari) {
            // With "usuari" empty, the next successful Hola shows the not-authenticated icon.
            // The file is read again first, so what other screens stored in it stays.
            fPropietats = new FitxerPropietats(this);
            fPropietats.setPropietat("usuari","");
            fPropietats.guardarFitxer();
            // Resets only the icon; estatButoAutenticat keeps its value.
            iconaAutenticat.setIcon(R.mipmap.autenticar);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     Mostra un toast publicant-lo al planificador, de manera que es pot cridar des de qualsevol fil
     @param missatge text a mostrar
     */
    private void enviaUnToastDesDeUnFilNou(final String missatge){
        // The Runnable runs after the current message on the main looper finishes, so the toast
        // shows a little later than the call.
        planificador.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, missatge, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Disconnect order: Adeu goes out first, then the service role returns to unencrypted, then
     * the service is unbound. The Adeu reply may arrive after this unbind, which is why its
     * handler catches IllegalArgumentException on a second unbind.
     */
    private void tractamentButoConnectar(){
        if (estatButoConnectat) {
            //Enviem missatge de desconnexió
            Adeu missatge = new Adeu();
            missatge.setEmissio();
            enviaUnMissatgeAServidorTerrats(missatge);
            //Enviem el missatge de client no encriptat
            ClientPreEncriptacio rolNoEncriptat = new ClientPreEncriptacio();
            enviaUnMissatgeAServidorTerrats(rolNoEncriptat);
            //TODO provar si la invocació triga molt o poc enviam abans un missatge perquè ho mati. I amb el resultat del missatge ho matem a continuació
            unbindService(connexioServeiTerrats);
            iconaConnectat.setIcon(R.mipmap.ic_desconnected);
            estatButoConnectat = false;
        } else {
            // The ServiceConnection must exist before bindService uses it. estatButoConnectat is
            // not set here; it becomes true only when a Hola or LlistaTerrats reply arrives.
            enganxaServeiConnexioTerrats();
            bindService(new Intent(this, ConnexioTerratsServei.class),
                    connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * All three overloads differ only in the Bundle key and the what code, and the service tells
     * the payloads apart by that code.
     */
    private void enviaUnMissatgeAServidorTerrats(Comanda comanda){
        Bundle b = new Bundle();
        b.putSerializable("Comanda", comanda);
        Message msg = new Message();
        msg.setData(b); //Poso com a dades el missatge a enviar
        msg.what = ConnexioTerratsServei.ENVIAR_COMANDA; // Tipus de missatge: comanda
        enviaUnMissatgeAServidorTerrats(msg);
    }

    private void enviaUnMissatgeAServidorTerrats(Rol rol){
        Bundle b = new Bundle();
        b.putSerializable("Rol", rol);
        Message msg = new Message();
        msg.setData(b); //Poso com a dades el missatge a enviar
        msg.what = ConnexioTerratsServei.CANVI_MODE_COMUNICACIO; // Tipus de missatge: rol
        enviaUnMissatgeAServidorTerrats(msg);
    }

    private void enviaUnMissatgeAServidorTerrats(SecretKey clauSimetrica) {
        Bundle b = new Bundle();
        b.putSerializable("ClauSimetrica",clauSimetrica);
        Message msg = new Message();
        msg.setData(b); //Poso com a dades el missatge a enviar
        msg.what = ConnexioTerratsServei.CANVI_CLAU_SIMETRICA; // Tipus de missatge: clau simètrica
        enviaUnMissatgeAServidorTerrats(msg);
    }

    /**
     * Aquesta funció envia el missatge al servidor d'aplicacions
     * @param missatge de tipus Message
     */
    private void enviaUnMissatgeAServidorTerrats(Message missatge){

        try{
            // The toast only reports the problem; the message is still sent, with a null replyTo.
            if (missatgerServeiTerrats == null) enviaUnToastDesDeUnFilNou("missatger a null");
            // replyTo makes the service answer to EscoltaServeiTerrats.
            missatge.replyTo=missatgerServeiTerrats;
            servidorTerrats.send(missatge);
        } catch (RemoteException e) {
            // A RemoteException is thrown when the service's binder is no longer reachable; here
            // it only becomes a toast.
            enviaUnToastDesDeUnFilNou("Error enviant al servei");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates asked for in onCreate end with the screen
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // Same teardown as the disconnect branch of tractamentButoConnectar, so a connected
        // session ends with Adeu and the unencrypted role.
        if (estatButoConnectat) {
            //Enviem missatge de desconnexió
            Adeu missatge = new Adeu();
            missatge.setEmissio();
            enviaUnMissatgeAServidorTerrats(missatge);
            //Enviem el missatge de client no encriptat
            ClientPreEncriptacio rolNoEncriptat = new ClientPreEncriptacio();
            enviaUnMissatgeAServidorTerrats(rolNoEncriptat);

            //TODO provar si la invocació triga molt o poc enviam abans un missatge perquè ho mati. I amb el resultat del missatge ho matem a continuació
            unbindService(connexioServeiTerrats);
            iconaConnectat.setIcon(R.mipmap.ic_desconnected);
            estatButoConnectat = false;

        }
    }
    /**
     * Toggles the search bar. Closing it redraws every marker without the name filter.
     */
    private void tractamentButoLupa(){
        LinearLayout ll = (LinearLayout) findViewById(R.id.cercaTerratGrup);

        if (estatButoLupa) {
            ll.setVisibility(LinearLayout.GONE);
            iconaLupa.setIcon(R.mipmap.ic_lupa);
            estatButoLupa = false;

            if (gmap != null) {
                dibuixarMarcadorsAlMapa();
            }
        } else {

            // Opening the bar does not redraw; the filter takes effect on the next reload button
            // press or location update.
            ll.setVisibility(LinearLayout.VISIBLE);
            iconaLupa.setIcon(R.mipmap.ic_lupa_seleccionada);
            estatButoLupa = true;

        }
    }

    /**
     * Login is only offered while connected; its result comes back to onActivityResult under
     * BUTO_AUTENTICAT.
     */
    private void tractamentButoAutenticar(){
        if (!estatButoConnectat)
            enviaUnToastDesDeUnFilNou("Es necessita connectar per autenticar-se!");
        else {
            Intent intentLogin = new Intent(this, LoginActivity.class);
            startActivityForResult(intentLogin, BUTO_AUTENTICAT);
        }
    }

    //****************************************************
// ************************ GPS i Mapa
    @Override
    public void onLocationChanged(Location location) {
        // The local variables shadow the static fields, so the statics are assigned explicitly by
        // class name.
        double longitut = location.getLongitude();
        double latitut = location.getLatitude();
        MainActivity.longitut = longitut;
        MainActivity.latitut = latitut;
        // Each new fix redraws everything and recentres the camera on the device.
        if (gmap != null) {
            dibuixarMarcadorsAlMapa();
        }
    }

    @Override
    public void onStatusChanged(String idProveedor, int estado, Bundle extras) {
        // Only shows a toast; the location state is left unchanged.
        if (estado == LocationProvider.AVAILABLE)
            enviaUnToastDesDeUnFilNou("obtinguda senyal gps: reposicionament");
        else
            if (estado == LocationProvider.TEMPORARILY_UNAVAILABLE)
                enviaUnToastDesDeUnFilNou("Senyal gps inabastable temporalment");
            else
                if (estado == LocationProvider.OUT_OF_SERVICE)
                    enviaUnToastDesDeUnFilNou("El detector gps està fora de servei");
                else
                    enviaUnToastDesDeUnFilNou("El pgs no està funcionant correctament");
    }

    @Override
    public void onProviderEnabled(String proveedor) {
        // Only shows a toast; the map is left unchanged.
        enviaUnToastDesDeUnFilNou("El detector de senyal gps us localitzarà al mapa");
        //TODO mostrar la localització al mapa
    }

    @Override
    public void onProviderDisabled(String proveedor) {
        enviaUnToastDesDeUnFilNou("El detector de senyal gps s'ha desconnectat");
        //TODO tapar la localitzacíó al mapa, possible causa la no disponibilitat del gps

    }

    /**
     * Precondition: gmap is not null. clear() also removes the position marker, which is added
     * again at the end.
     */
    protected void dibuixarMarcadorsAlMapa() {
        gmap.clear(); //esborro tots els markers

        // Null means no LlistaTerrats reply has arrived yet; an empty list means the server
        // returned no entries.
        if (llistaTerrats == null){
            enviaUnToastDesDeUnFilNou("No s'ha actualitzat terrats disponibles");
            return;
        }

        int n;
        Iterator<Terrat> it;
        // The filter is a case-sensitive substring match on the name. For example, "Sol" matches
        // "Terrat Sol" but not "sol", and empty text matches every entry.
        if (estatButoLupa) {  //Volem els resultats d'una cerca per nom
            it = llistaTerrats.iterator();
            ArrayList<Terrat> resultats = new ArrayList<Terrat>();
            EditText text2Cercar = (EditText) findViewById(R.id.cercaTerrat);
            while (it.hasNext()) {
                Terrat t_aux = it.next();
                if (t_aux.getNom().contains(text2Cercar.getText()))
                    resultats.add(t_aux);
            }
            n = resultats.size();
            it = resultats.iterator(); //Apunto terrats al primer element
        } else {
            n = llistaTerrats.size();
            it = llistaTerrats.iterator(); //Apunto terrats al primer element
        }

        // With nothing to show, the map is left cleared and the camera does not move.
        if (n==0)
            enviaUnToastDesDeUnFilNou("No hi ha terrats disponibles");
        else {

            Terrat terrat;
            // The bounds collect every drawn marker; they are only used when no GPS fix exists.
            LatLngBounds.Builder bounds = LatLngBounds.builder();
            while (it.hasNext()) {
                terrat = it.next(); //busco la informació a enviar
                MarkerOptions tmpMarcador = new MarkerOptions().position(new LatLng(terrat.getLatitut(), terrat.getLongitut())).title(terrat.getNom());
                tmpMarcador.icon(BitmapDescriptorFactory.fromResource(R.mipmap.terrats));
                tmpMarcador.snippet(terrat.getComentari());
                // The tag carries the Terrat so the info-window listener in onMapReady can read it
                // back.
                gmap.addMarker(tmpMarcador).setTag(terrat);
                bounds.include(new LatLng(terrat.getLatitut(), terrat.getLongitut()));
            }

            // 0,0 means no fix has been received. A plain marker goes to the centre of the bounds,
            // and the camera fits all markers with zero padding. For example, markers at (41.0,
            // 2.0) and (41.2, 2.2) give a centre of (41.1, 2.1).
            if ((latitut   == 0) && (longitut  == 0)) {
                gmap.addMarker(new MarkerOptions().position(bounds.build().getCenter()));
                CameraUpdate camUpd3 = CameraUpdateFactory.newLatLngBounds(bounds.build(), 0);
                gmap.moveCamera(camUpd3);
            } else {
                // With a fix, a plain marker shows the device position and the camera zooms to
                // level 18 on it.
                gmap.addMarker(new MarkerOptions().position(new LatLng(latitut, longitut)));
                CameraUpdate camUpd3 = CameraUpdateFactory.newLatLngZoom(new LatLng(latitut, longitut), 18);
                gmap.moveCamera(camUpd3);
            }
        }
    }

    /**
     * Static accessors let other classes read the last fix without holding this activity; both
     * return 0 before any fix.
     */
    public static double getLatitut() {
        return latitut;
    }

    public static double getLongitut() {
        return longitut;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // No markers are drawn here; the first drawing waits for a list reply or a location
        // update.
        gmap = googleMap;


        // A tap on an info window builds an ObteTerrat request holding a Usuari that wraps the
        // tapped Terrat and its owner's name. The request is handed to InfoTerrat in the "Comanda"
        // extra instead of being sent to the service here.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (estatButoConnectat) {
                    ObteTerrat ot = new ObteTerrat();
                    Usuari info = new Usuari();
                    // The tag was set in dibuixarMarcadorsAlMapa.
                    Terrat terrat = (Terrat) marker.getTag();
                    info.setNomUsuari(terrat.getNomUsuari());
                    info.setTerrat(terrat);
                    ot.setEmissio();
                    ot.setTerrat(info);
                    Intent intent = new Intent(MainActivity.this, InfoTerrat.class);
                    intent.putExtra("Comanda", ot);
                    //Carregam l'objecte del terrat seleccionat al objecte serialitzable ObteTerrat
                    startActivity(intent);
                }else{
                    enviaUnToastDesDeUnFilNou("Has d'estar connectat per veure la informació del terrat!");
                }
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map's default reaction does not run and
                // only the info window opens.
                if (marker.isInfoWindowShown() == false)
                    marker.showInfoWindow();
                return true;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_FIRST_USER, not RESULT_OK, signals success, so LoginActivity must finish with
        // that code.
        if (requestCode == BUTO_AUTENTICAT) {
            // Any other code, including RESULT_OK, leaves the icon and the state unchanged.
            if (resultCode == RESULT_CANCELED) {  //No autenticat
                iconaAutenticat.setIcon(R.mipmap.autenticar);
                estatButoAutenticat = false;
            } else if (resultCode == RESULT_FIRST_USER) { //Autenticat correctament
                iconaAutenticat.setIcon(R.mipmap.ic_autenticat);
                estatButoAutenticat = true;
            }
        }
    }

    protected void enganxaServeiConnexioTerrats() {
        // These callbacks run on the main thread, so they can touch views directly.
        connexioServeiTerrats = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder target) {
                //Obtinc el binder del servei i el guardo en una variable que sigui accesible
                //des de l'activitat
                servidorTerrats = new Messenger(target);
                // Created on the main thread, so handleMessage runs there and may update widgets.
                EscoltaServeiTerrats missatgesServeiTerrats = new EscoltaServeiTerrats(MainActivity.this);
                // Static so the field outlives this callback; every outgoing message reads it as
                // replyTo.
                MainActivity.missatgerServeiTerrats = new Messenger(missatgesServeiTerrats); //Un missatger es un objecte amb el que lligaré el handler
                serveiConnexioEnganxat=true;
                //Visualitzem la barra de progres una vegada carregada la implementació del servei
                ProgressBar pbar = (ProgressBar) findViewById(R.id.login_progress);
                // Stays indeterminate until a successful Hola switches it to determinate at 20.
                pbar.setIndeterminate(true);
                pbar.setProgress(0);
                pbar.setVisibility(ProgressBar.VISIBLE);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Este método es llamado cuando se interrumpe la conexión con el servicio
                iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                // The framework calls this when the service's process is lost, not after
                // unbindService, so a normal disconnect does not pass through here.
                estatButoConnectat=false;
                serveiConnexioEnganxat=false;
            }
        };
    }


    /**
     * Inner class, so it reads and writes the activity's fields and views directly. Each incoming
     * command is matched by its runtime type.
     */
    class EscoltaServeiTerrats extends Handler  {

        protected Context context;

        public EscoltaServeiTerrats(Context context) {
            super();
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            System.out.println("Entra missatge del servei");
            Comanda comanda;
            ProgressBar pbar;
            switch (msg.what) {
                // Commands from the service arrive serialized under the "Comanda" key, the same
                // key used for outgoing ones.
                case ConnexioTerratsServei.ENVIAR_COMANDA:  //Comanda rebuda del servei
                    System.out.println("Entra al cas del missatge del servei");
                    Bundle resposta = msg.getData();
                    comanda = (Comanda) resposta.getSerializable("Comanda");
                    // The connected icon and 100% are set before the result is checked; a failed
                    // result resets them just below.
                    if (comanda instanceof LlistaTerrats) {
                        iconaConnectat.setIcon(R.mipmap.ic_connectat);
                        estatButoConnectat = true;
                        pbar = (ProgressBar) findViewById(R.id.login_progress);
                        pbar.setProgress(100);
                        if (comanda.isResultat()) {
                            enviaUnToastDesDeUnFilNou("Llista de terrats obtinguda");
                            LlistaTerrats respostaLlista = (LlistaTerrats) comanda;
                            llistaTerrats = respostaLlista.getTerrats();
                            // Substituting an empty list makes later redraws report "no entries"
                            // rather than "not updated".
                            if (llistaTerrats == null)
                                llistaTerrats = new ArrayList<Terrat>();
                            if (gmap != null) {
                                dibuixarMarcadorsAlMapa();
                            } else {
                                enviaUnToastDesDeUnFilNou("El mapa no està apunt");
                            }
                        } else {
                            // Same teardown as a failed Hola, so that the next connect binds anew
                            try {
                                unbindService(connexioServeiTerrats);
                            } catch(IllegalArgumentException e) {
                                //El servei ja pot estar desenganxat
                            }
                            iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                            estatButoConnectat = false;
                            // On a failed result the code assumes the command carries an
                            // exception.
                            enviaUnToastDesDeUnFilNou("Comanda llista errònia: " + comanda.getExcepcio().getMessage());
                        }
                        pbar = (ProgressBar) findViewById(R.id.login_progress);
                        pbar.setVisibility(ProgressBar.GONE);
                    } else if (comanda instanceof Hola) {
                        // A failed Hola unbinds only if the binding had completed, and the
                        // IllegalArgumentException catch also covers an unbind that already
                        // happened.
                        if (!comanda.isResultat()) {
                            enviaUnToastDesDeUnFilNou(comanda.getExcepcio().getMessage());
                            if (serveiConnexioEnganxat) {
                                try {
                                    unbindService(connexioServeiTerrats);
                                } catch(IllegalArgumentException e) {
                                    //El servei ja pot estar desenganxat
                                }
                                iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                                estatButoConnectat=false;
                            }
                            //Ocultem la barra de progrés
                            pbar = (ProgressBar) findViewById(R.id.login_progress);
                            pbar.setVisibility(ProgressBar.GONE);
                        } else {
                            //Canviem la icona i l'estat del botó de connexió
                            iconaConnectat.setIcon(R.mipmap.ic_connectat);
                            estatButoConnectat=true;
                            //Canviem l'estat de la barra de progres
                            pbar = (ProgressBar) findViewById(R.id.login_progress);
                            pbar.setIndeterminate(false);
                            pbar.setProgress(20);
                            pbar.jumpDrawablesToCurrentState();
                            //Canviem la icona d'autenticació
                            // Read again: LoginActivity and SUsuari write the file through their own copies.
                            fPropietats = new FitxerPropietats(MainActivity.this);
                            // An empty "usuari" shows the not-authenticated icon; any stored name
                            // shows the authenticated one.
                            if (!fPropietats.getPropietat("usuari").equals("")) {
                                iconaAutenticat.setIcon(R.mipmap.ic_autenticat);
                            } else {
                                iconaAutenticat.setIcon(R.mipmap.autenticar);
                            }
                        }
                    }
                    else if (comanda instanceof Adeu) {
                        // A disconnect is reported whether or not it succeeded; only the toast
                        // text differs.
                        Adeu salutacio = (Adeu) comanda;
                        //Cal poder mostrar el resultat de desconnexió
                        if (salutacio.isResultat()) {
                            enviaUnToastDesDeUnFilNou("S'ha desconnectat");
                        } else
                            enviaUnToastDesDeUnFilNou("S'ha desconnectat: " + salutacio.getExcepcio().getMessage());


                        // The guard skips unbinding when no binding ever completed. The catch
                        // covers the case where tractamentButoConnectar already unbound.
                        if (serveiConnexioEnganxat) {
                            /*
                            Aquí desenganxam el servei i canviam la icona.
                            * */
                            try {
                                unbindService(connexioServeiTerrats);
                            } catch(IllegalArgumentException e) {
                                //El servei ja pot estar desenganxat
                            }
                            //Canviem la icona
                            iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                            estatButoConnectat=false;
                        }

                        pbar = (ProgressBar) findViewById(R.id.login_progress);
                        pbar.setVisibility(ProgressBar.GONE);
                    } else if (comanda instanceof ClauPublica) {

                        // The reply is marked as a return with a true result, and it carries the
                        // client's newly generated public key.
                        ClauPublica cP = (ClauPublica) comanda;
                        clauServidor = cP.getClau();
                        System.out.println("Versió servidor: "+cP.getVersio());
                        //Creo i guardo les claus asimètriques que utilitzaré
                        clauAsimetrica = Utilitats.generarClausAsimetriques();

                        //Creo el missatge de retorn amb la clau pública
                        ClauPublica recuperarClau = new ClauPublica();

                        //Ho marco com a retorn
                        recuperarClau.setRetorn();
                        //La marc com a correcte
                        recuperarClau.setResultat(true);
                        //Hi poso la clau pública del client
                        recuperarClau.setClau(clauAsimetrica.getPublic());
                        System.out.println("Versió client: "+recuperarClau.getVersio());

                        //Enviam el missatge de clau pública
                        enviaUnMissatgeAServidorTerrats(recuperarClau);

                        //Avanço la barreta de progres
                        ProgressBar pgb = ((ProgressBar) findViewById(R.id.login_progress));
                        pgb.setProgress(40);

                    } else if (comanda instanceof ClauEmbolcallada) {
                        // The wrapped key is decrypted with the private key from the last
                        // ClauPublica step, so clauAsimetrica must already exist here.
                        ClauEmbolcallada cE = (ClauEmbolcallada) comanda;

                        //Desencripto la clau simètrica
                        byte[] missatge = cE.getClau();
                        byte[] bytesClau = Utilitats.desencriptacioAsimetrica(missatge, clauAsimetrica.getPrivate());
                        //Convertim los bytes a la clau
                        SecretKey clauSimetricaServidor = new SecretKeySpec(bytesClau, "AES");

                        //Envio la clau al servei
                        enviaUnMissatgeAServidorTerrats(clauSimetricaServidor);

                        //Creo el missatge de confirmació
                        ClauEmbolcallada confirmacioClau = new ClauEmbolcallada();

                        //Ho marco com a resposta
                        confirmacioClau.setRetorn();
                        //La marc com a correcte
                        confirmacioClau.setResultat(true);

                        //Enviam el missatge de confirmació
                        enviaUnMissatgeAServidorTerrats(confirmacioClau);
                        //Avanço la barreta de progres
                        ProgressBar pgb = ((ProgressBar) findViewById(R.id.login_progress));
                        pgb.setProgress(60);
                    }else if (comanda instanceof ModeEncriptat) {
                    // The confirmation is sent first and the switch to the encrypted client role
                    // second; both are queued to the service in that order.
                    ModeEncriptat confirmacioMode = new ModeEncriptat();
                    confirmacioMode.setRetorn();
                    confirmacioMode.setResultat(true);
                    enviaUnMissatgeAServidorTerrats(confirmacioMode);
                    //Passem el servei a mode client encriptat
                    ClientEncriptat rolEncriptat = new ClientEncriptat();
                    enviaUnMissatgeAServidorTerrats(rolEncriptat);

                    ProgressBar pgb = ((ProgressBar) findViewById(R.id.login_progress));
                    pgb.setProgress(80);
                    }



                    else {
                        System.out.println("No s'esperava aquesta comanda");
                        enviaUnToastDesDeUnFilNou("No s'espera la comanda " + comanda.getNomComanda());
                        pbar = (ProgressBar) findViewById(R.id.login_progress);
                        pbar.setVisibility(ProgressBar.GONE);
                    }
                    break;
                // These codes are meant for the service, and any that arrive here are ignored.
                case ConnexioTerratsServei.CANVI_CLAU_SIMETRICA:
                case ConnexioTerratsServei.CANVI_MODE_COMUNICACIO:
                    //No es tracten
                    break;
                // Any other code goes to Handler's default handling, which does nothing.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    protected void OnStart(){

    }

    protected void OnResume(){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The flag is stored whether or not access was granted, so the hint in onCreate does not
        // appear again either way.
        if (requestCode == PERMISOS_LOCALITZACIO) {
            enviaUnToastDesDeUnFilNou("Els permisos han estat demanats!");

            if (Build.VERSION.SDK_INT > 22) {
                fPropietats.setPropietat("consultatsPermisosLocalitzacio","si");
                // Updates start only if coarse access was granted, with the same 15 ms and 10 m
                // settings as in onCreate.
                if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
               locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15, 10, this);
                }
            }else{
                // Below API 23 the flag is cleared instead.
                fPropietats.setPropietat("consultatsPermisosLocalitzacio","");
            }
            // Saved so the stored flag survives a restart.
            fPropietats.guardarFitxer();
        }
    }
}
