/*
 * Shows a signed-in user's account across four tabs and sends the edited user back to a bound
 * service as an ActualitzaTerrat command. onCreate takes the Usuari from the NouTerrat or Login
 * command in the launching intent, fills the widgets and installs the listeners, then paints the
 * reservation, rule and visit calendars. Every edit (terrat fields, photos, hourly rules) lands in
 * the shared usuari field. actualitzarBaseDades copies the form into it and sends a Message to
 * servidorTerrats, and EscoltaServeiTerrats receives the reply. The enllaçat and serveiEnganxat
 * flags track the binding; the camera path releases it and a later photo change binds again before
 * sending.
 */
package cat.tactictic.terrats;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cat.tactictic.terrats.ajudes.AjudesDeDates;
import cat.tactictic.terrats.ajudes.FitxerPropietats;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import persistencia.entitats.DiaSetmana;
import persistencia.entitats.Fotografia;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.ReglaHorariaClauPrimaria;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Reserva;
import persistencia.entitats.Terrat;
import persistencia.entitats.Usuari;
import persistencia.entitats.Visita;

import protocol.Comanda;
import protocol.comandes.ActualitzaTerrat;
import protocol.comandes.Login;
import protocol.comandes.NouTerrat;

public class SUsuari extends AppCompatActivity implements OnMapReadyCallback , ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Connection whose callbacks set servidorTerrats, missatgerServeiTerrats and serveiEnganxat.
     * The photo paths replace it with a fresh connection when they bind again, so onDestroy always
     * unbinds whichever object was bound last.
     */
    private ServiceConnection connexioServeiTerrats;

    /**
     * Messenger over an EscoltaServeiTerrats handler, put in each outgoing message's replyTo so
     * the service's answer reaches this screen. It stays null until the service connects.
     */
    protected Messenger missatgerServeiTerrats;

    /**
     * Messenger to the bound service, built from its binder in onServiceConnected.
     * actualitzarBaseDades sends through it, so it must not run before a connection exists.
     */
    Messenger servidorTerrats;

    /**
     * Command read from the "Comanda" intent extra. Only a NouTerrat or a Login yields the usuari
     * this screen works on.
     */
    Comanda comandaInicial;

    /**
     * Position used for the terrat and the map, first taken from MainActivity and replaced in
     * logicaWidgets by the stored terrat coordinates when those are not both zero. A 0,0 pair
     * means "no position": validarActivarTerrat and activarTerrat refuse to turn on the terrat
     * with it.
     */
    protected double longitut;
    protected double latitut;

    final int REQUEST_IMAGE_CAPTURE = 69; //codi de petició de la càmera

    /**
     * Number of photos in usuari and index of the one on screen. The add, click and long-click
     * paths update both together, keeping the index between 0 and the count minus one while any
     * photo exists.
     */
    private int num_imatges = 0;
    private int imatge_actual = 0;

    /**
     * The single model object that every tab reads and edits. It is sent whole inside
     * ActualitzaTerrat, so any change made here reaches the server only on the next send.
     */
    Usuari usuari;

    /**
     * enllaçat holds bindService's return value, serveiEnganxat is set by the connection
     * callbacks; the Modificar button and the photo paths send only when both are true.
     */
    boolean enllaçat = false;
    boolean serveiEnganxat=false;

    /**
     * Stored properties; this screen reads and writes "permisLocalitzacio" and
     * "permisPrivacitatDades" with "si" or "no" and saves them with guardarFitxer.
     */
    FitxerPropietats fPropietats;

    /**
     * Builds the tabs, binds the service, loads the user from the intent and wires every tab.
     * logicaWidgets runs before listenersWidgets, so its setChecked call on the terrat checkbox
     * fires no listener and triggers no validation or consent forms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_susuari);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Elements necessaris per crear el TabHost
        TabHost tabhost = (TabHost) findViewById(R.id.tabhost);
        // setup must precede addTab when the TabHost is looked up by id instead of being hosted by
        // a TabActivity.
        tabhost.setup();

        // Crear la pestanya Terrat
        TabHost.TabSpec especificacioPestanya = tabhost.newTabSpec("Terrat");
        especificacioPestanya.setContent(R.id.pestanya1);
        especificacioPestanya.setIndicator("Terrat");
        tabhost.addTab(especificacioPestanya);

        // The tab widget's child 0 exists only after the first addTab, so each title is styled
        // right after its own tab is added: 12sp, 8 ems wide, not forced to upper case.
        TextView tvPestanya = (TextView) tabhost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tvPestanya.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        tvPestanya.setEms(8);
        tvPestanya.setAllCaps(false);

        // Crear la pestanya Imatges
        especificacioPestanya = tabhost.newTabSpec("Imatges");
        especificacioPestanya.setContent(R.id.pestanya2);
        especificacioPestanya.setIndicator("Imatges");
        tabhost.addTab(especificacioPestanya);

        tvPestanya = (TextView) tabhost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tvPestanya.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        tvPestanya.setEms(8);
        tvPestanya.setAllCaps(false);


        // Crear la pestanya Reserves
        especificacioPestanya = tabhost.newTabSpec("Reserva");
        especificacioPestanya.setContent(R.id.pestanya3);
        especificacioPestanya.setIndicator("Reserves");
        tabhost.addTab(especificacioPestanya);

        tvPestanya = (TextView) tabhost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
        tvPestanya.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        tvPestanya.setEms(8);
        tvPestanya.setAllCaps(false);


        //Crear la pestanya Visita
        especificacioPestanya=tabhost.newTabSpec("Visita");
        especificacioPestanya.setContent(R.id.pestanya4);
        especificacioPestanya.setIndicator("Visites");
        tabhost.addTab(especificacioPestanya);

        tvPestanya=(TextView) tabhost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
        tvPestanya.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        tvPestanya.setEms(8);
        tvPestanya.setAllCaps(false);

        // Snapshot of the location MainActivity holds when this screen opens; it may be 0,0 if
        // none was known.
        longitut=MainActivity.getLongitut();
        latitut=MainActivity.getLatitut();

        fPropietats=new FitxerPropietats(SUsuari.this);

        // Binding is asynchronous, so both messengers are created only here, when the service's
        // binder arrives; until then servidorTerrats is null.
        connexioServeiTerrats= new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                servidorTerrats= new Messenger(service);
                missatgerServeiTerrats= new Messenger(new EscoltaServeiTerrats());
                serveiEnganxat=true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serveiEnganxat=false;
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running; a false return leaves enllaçat
        // false, which blocks the Modificar button.
        enllaçat=bindService(new Intent(SUsuari.this, ConnexioTerratsServei.class)
                , connexioServeiTerrats, Context.BIND_AUTO_CREATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Intent intent=getIntent();
        // A missing extra gives null, which fails both instanceof tests and leads to the
        // unrecognised-user toast.
        comandaInicial= (Comanda)intent.getSerializableExtra("Comanda");
        // For a new terrat the user comes from NouTerrat.getTerrat; the empty-name and
        // empty-password checks only print and never stop the screen.
        if(comandaInicial instanceof NouTerrat){
            usuari=((NouTerrat)comandaInicial).getTerrat();
            if(usuari.getNomUsuari()==null || usuari.getNomUsuari().equals(""))
                System.out.println("SUsuari: error nomusuari null o buit");
            if(usuari.getContrassenya()==null || usuari.getContrassenya().equals(""))
                System.out.println("SUsuari: error contrassenya null o buit");
            usuari=((NouTerrat)comandaInicial).getTerrat();
            setTitle(usuari.getNomUsuari());
            logicaWidgets();
        }else{
            // For a login the user comes from Login.getUsuari, with the same printed checks.
            if(comandaInicial instanceof Login) {
                usuari=((Login)comandaInicial).getUsuari();
                if(usuari.getNomUsuari()==null || usuari.getNomUsuari().equals(""))
                    System.out.println("SUsuari: error nomusuari null o buit");
                if(usuari.getContrassenya()==null || usuari.getContrassenya().equals(""))
                    System.out.println("SUsuari: error contrassenya null o buit");
                setTitle(usuari.getNomUsuari());
                logicaWidgets();

                // Proves
                if(usuari.getReglesHoraries()==null)
                    usuari.setReglesHoraries(new ArrayList<ReglesHoraries>());
                // Prints every rule's date range, its weekdays and each day's time slots; nothing
                // here changes the user.
                System.out.println("N\u00famero regles horaries"+usuari.getReglesHoraries().size());
                if(usuari.getReglesHoraries().size()>0) {
                    for (ReglesHoraries regles : usuari.getReglesHoraries()) {
                        System.out.println("  -->" + regles.getDataInici() +
                                " " + regles.getDataFi());
                        for (DiaSetmana dia : regles.getDiesSetmana()) {
                            System.out.println("     ->" + dia.getId().getDia().toString());
                            for(FranjaHoraria franja:dia.getFrangesHoraries()){
                                System.out.println("        ->" + franja.getHoraInici() +
                                        " - "+ franja.getHoraFi());
                            }
                        }
                    }
                }
            }else{
                // With an unknown command only a toast is shown.
                Toast.makeText(SUsuari.this,"No es reconeix l'usuari", Toast.LENGTH_LONG).show();
            }
        }

        // Installed after logicaWidgets so the initial widget state is set without firing these
        // listeners.
        listenersWidgets();

        SupportMapFragment mapa=(SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.mapa);
        // The map loads asynchronously and calls onMapReady on this activity, which reads longitut
        // and latitut at that moment.
        mapa.getMapAsync(this);

        Date diaActual=GregorianCalendar.getInstance(new Locale("ca-ES")).getTime();
        // Today plus and minus 31 days; these three dates are only printed.
        Date diaAnterior=new Date(diaActual.getTime()-TimeUnit.DAYS.toMillis(31));
        Date diaPosterior=new Date(diaActual.getTime()+TimeUnit.DAYS.toMillis(31));
        System.out.println(diaActual);
        System.out.println(diaAnterior);
        System.out.println(diaPosterior);

        //Elements necessaris per la pestanya Reserves
        final Calendari calendariReserves=(Calendari) findViewById(R.id.calendariReserves);

        //Funció per mostrar les dates que tenen reserva
        colorejarCalendariReserves(calendariReserves);

        //Listener corresponent als botons per pulsació simple
        calendariReserves.setOnClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar data) {
                Spinner selectorReserves=(Spinner)findViewById(R.id.reservaSelector);
                final LinearLayout formulariReserva=(LinearLayout)findViewById(R.id.formulariReserva);
                final ArrayList<Reserva> llistaReservesPerDia=obteReserves(data);


                //Crear l'adaptador pel spinner
                if(llistaReservesPerDia.size()==0){
                    enviaUnToast("No tens reserves per aquest dia");
                }else{
                    formulariReserva.setVisibility(View.VISIBLE);
                    // The spinner rows come from casella_text and show each Reserva as
                    // ArrayAdapter renders it, through its toString.
                    ArrayAdapter<Reserva> adapter=new ArrayAdapter<Reserva>(SUsuari.this,R.layout.casella_text);
                    adapter.addAll(llistaReservesPerDia);
                    selectorReserves.setAdapter(adapter);
                    // Fills the form with the first reservation before the user picks another.
                    carregarFormulariReserves(llistaReservesPerDia.get(0));
                    Button reservaDacord=(Button)findViewById(R.id.reservaDacord);
                    // Installed again on every click, each time replacing the previous listener;
                    // it only hides the form.
                    reservaDacord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            formulariReserva.setVisibility(View.GONE);
                        }
                    });
                    // Reloads the form from the reservation chosen in the spinner.
                    selectorReserves.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            carregarFormulariReserves((Reserva) parent.getSelectedItem());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });


                }
            }
        });

        //Listener corresponent als botons per pulsació llarga
        calendariReserves.setOnLongClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar data) {
                cat.tactictic.terrats.widgets.ReglesHoraries widgetReglesHoraries=(cat.tactictic.terrats.widgets.ReglesHoraries)findViewById(R.id.reglesHorariesSusuari);
                LinearLayout contenidorReglesHoraries = (LinearLayout)findViewById(R.id.contenidorReglesHoraries);
                contenidorReglesHoraries.setVisibility(View.VISIBLE);
                // The reference date must be set before clearing, because arreglarReglesAntigues
                // reads it back when Actualitzar is pressed to know which rules this edit covered.
                widgetReglesHoraries.setDataReferencia(data.getTime());
                widgetReglesHoraries.ferClear();
                //Obtenir les regles horaries de l'usuari que afecten aquest dia
                ArrayList<ReglesHoraries> reglesHorariesUsuari;
                reglesHorariesUsuari=new ArrayList<ReglesHoraries>();
                // A rule applies when the day lies between its start and end dates by the two
                // aMenorIgualQueB checks, and one of its weekday entries both names the clicked
                // day's weekday and is selected. Example: a Wednesday inside a rule whose
                // "Dimecres" entry is selected matches; the break then adds that rule once even if
                // more entries could match.
                for (ReglesHoraries rhUsuari : usuari.getReglesHoraries()) {
                    Date date = data.getTime();
                    if (AjudesDeDates.aMenorIgualQueB(rhUsuari.getDataInici(),date)
                            && AjudesDeDates.aMenorIgualQueB(date,rhUsuari.getDataFi())){
                        for(int i=0; i<rhUsuari.getDiesSetmana().size();i++)
                        {
                            if((rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dilluns") &&
                                    rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                    data.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)||
                                    (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimarts") &&
                                            rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                            data.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)||
                                    (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimecres") &&
                                            rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                            data.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)||
                                    (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dijous") &&
                                            rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                            data.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)||
                                    (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Divendres") &&
                                            rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                            data.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)||
                                    (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dissabte") &&
                                            rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                            data.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)||
                                    (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Diumenge") &&
                                            rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                            data.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)){
                                reglesHorariesUsuari.add(rhUsuari);
                                break;
                            }
                        }
                    }
                }

                // The new rule spans only the clicked day, carries the user's name and the next
                // rule number, and has no weekdays yet; it is not added to usuari here, only
                // handed to the editor.
                if(reglesHorariesUsuari.size()==0){
                    //Crea una regla horaria
                    ReglesHoraries reglesHoraries=new ReglesHoraries();
                    ReglaHorariaClauPrimaria rhcp=new ReglaHorariaClauPrimaria();
                    rhcp.setNomUsuari(usuari.getNomUsuari());
                    rhcp.setNumRegla(obtencioNumeroReglaMesAlta());
                    reglesHoraries.setId(rhcp);
                    reglesHoraries.setDataInici(new Date(data.getTime().getTime()));
                    reglesHoraries.setDataFi(new Date(data.getTime().getTime()));
                    reglesHoraries.setDiesSetmana(new ArrayList<DiaSetmana>());
                    reglesHorariesUsuari.add(reglesHoraries);


                }
                // The editor numbers the rules it adds from the user's next free number.
                widgetReglesHoraries.setObservadorLlistaReglesHoraries(reglesHorariesUsuari,
                        usuari.getNomUsuari(),obtencioNumeroReglaMesAlta());

            }
        });
        // Actualitzar hides the editor, merges its rules into usuari, repaints the calendar and
        // sends the user. The merge must come first so the repaint and the message both see the
        // merged list; esborrarRegles removes the earlier rule painting so deleted rules do not
        // stay marked.
        Button reglesActualitzar=(Button)findViewById(R.id.reglesActualitzar);
        Button reglesCancelar=(Button)findViewById(R.id.reglesCancelar);
        reglesActualitzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout)findViewById(R.id.contenidorReglesHoraries)).setVisibility(View.GONE);
                System.out.println("Invisibilitzar contenidor");
                arreglarReglesAntigues();

                //Repintat les regles horaries al calendari
                Calendari calendariReserves=(Calendari) findViewById(R.id.calendariReserves);
                calendariReserves.esborrarRegles();
                colorejarCalendariReserves(calendariReserves);

                // Enviar al servidor actualitzar usuari
                showProgress(true);
                actualitzarBaseDades();
            }
        });

        // Cancelling hides and clears the editor; usuari is untouched because editor rules are
        // merged only by Actualitzar.
        reglesCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat.tactictic.terrats.widgets.ReglesHoraries wrh=(cat.tactictic.terrats.widgets.ReglesHoraries)findViewById(R.id.reglesHorariesSusuari);
                ((LinearLayout)findViewById(R.id.contenidorReglesHoraries)).setVisibility(View.GONE);
                wrh.ferClear();
            }
        });

        // Long-pressing Cancel toasts the editor's first rule and that rule's third weekday entry,
        // so it needs at least one rule with at least three weekday entries.
        reglesCancelar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cat.tactictic.terrats.widgets.ReglesHoraries wrh=(cat.tactictic.terrats.widgets.ReglesHoraries)findViewById(R.id.reglesHorariesSusuari);
                Toast.makeText(getApplicationContext(),
                        wrh.getReglesHoraries().get(0).toString(),Toast.LENGTH_SHORT)
                        .show();
                Toast.makeText(getApplicationContext(),
                        wrh.getReglesHoraries().get(0).getDiesSetmana().get(2).toString()
                        ,Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        //Crida al prepara pestanya de visites
        prepararPestanyaVisites();
    }

    @Override
    protected void onDestroy() {
        // Once the camera path has released the binding, enllaçat is false, so it is not released
        // a second time here.
        super.onDestroy();
        // The binding made here is released with the screen
        if (enllaçat) {
            unbindService(connexioServeiTerrats);
        }
    }


    // Mètode que retorna el numero de regla horaria mes alta
    private int obtencioNumeroReglaMesAlta() {
        int numRegles=usuari.getReglesHoraries().size();
        int reglaMesAlta;
        if(numRegles==0){
            reglaMesAlta=1;
        }else{
            reglaMesAlta=usuari.getReglesHoraries().get(numRegles-1).getId().getNumRegla()+1;
        }
        return reglaMesAlta;
    }

    //Mètode que mostra les dates ocupades al calendari
    protected void colorejarCalendariReserves(Calendari calendariReserves){
        System.out.println("Entra colorejar calendari");
        if(usuari.getReserves()==null)
            usuari.setReserves(new ArrayList<Reserva>());
        for(Reserva reserva:usuari.getReserves()){
            calendariReserves.posarColorsDates(reserva.getData(), reserva.getData()
                    ,0, 0xff00ff00);
        }
        System.out.println("Entra colorejar regles");
        int nregla=0;
        for(ReglesHoraries regles:usuari.getReglesHoraries()){

            // Two calendars walk each rule from start to end; both keep the time of day of the
            // stored dates, so the walk stops at the last step not later than the end instant.
            GregorianCalendar iDia= (GregorianCalendar) GregorianCalendar.getInstance();
            iDia.setTime(regles.getDataInici());
            GregorianCalendar fDia= (GregorianCalendar) GregorianCalendar.getInstance();
            fDia.setTime(regles.getDataFi());

            nregla++;
            System.out.println("nregla "+nregla);
            System.out.println("Dates "+regles.getDataInici()+","+regles.getDataFi());
            // Map from weekday name to the rule's entry for that day, so each date in the range is
            // looked up by name; every weekday that occurs in the range needs an entry, or the
            // lookup below yields null.
            TreeMap<String,DiaSetmana> rhsetmana=new TreeMap<String,DiaSetmana>();
            for(DiaSetmana dia:regles.getDiesSetmana()){
                rhsetmana.put(dia.getId().getDia().toString(),dia);
            }
            // A do-while, so the start day is always checked even when the end comes before it.
            do{
                // Turns Calendar's Sunday=1 to Saturday=7 into Monday=0 to Sunday=6 as an index
                // into DiaSetmana.DIES: Monday 2 gives 7%7=0, Saturday 7 gives 12%7=5, Sunday 1
                // gives 6%7=6. The names in DIES at those indices must match the names used as map
                // keys.
                int numeroDia=(iDia.get(Calendar.DAY_OF_WEEK)+5)%7;
                if(rhsetmana.get(DiaSetmana.DIES[numeroDia]).getSeleccionat().isValorBoolea())
                    calendariReserves.posarColorsDates(iDia.getTime(),iDia.getTime(),0xffcccccc,0);
                iDia.add(Calendar.DATE,1);
            }while(!fDia.before(iDia));
        }
        System.out.println("regles totals "+nregla);
    }

    /**
     * Fills the account fields from usuari and shows or hides the terrat section. A terrat user
     * needs a non-null getTerrat and photo list; photos, the add-image button and the reservation
     * calendar are enabled only for a terrat.
     */
    protected void  logicaWidgets(){
        EditText camp = (EditText) findViewById(R.id.etCorreuE);
        camp.setText(usuari.getCorreuE());
        camp = (EditText) findViewById(R.id.etDadesPagament);
        camp.setText(usuari.getDadesPagament());

        CheckBox checkbox = (CheckBox)findViewById(R.id.cbEsTerrat);
        LinearLayout ll = (LinearLayout)findViewById(R.id.dades_terrat);
        SupportMapFragment mapafragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapa);

        if(usuari.isEsTerrat()){
            checkbox.setChecked(true);
            ll.setVisibility(View.VISIBLE);
            mapafragment.getView().setVisibility(View.VISIBLE);

            camp = (EditText)findViewById(R.id.etNomTerrat);
            camp.setText(usuari.getTerrat().getNom());
            camp = (EditText)findViewById(R.id.etAdreca);
            camp.setText(usuari.getTerrat().getAdreca());
            camp = (EditText)findViewById(R.id.etAforamentMax);
            camp.setText(String.valueOf(usuari.getAforamentMax()));
            camp = (EditText)findViewById(R.id.etTempsMax);
            camp.setText(String.valueOf(usuari.getTempsMax()));
            camp = (EditText)findViewById(R.id.etTerratPreu);
            camp.setText(String.valueOf(usuari.getPreu()));
            camp = (EditText)findViewById(R.id.mlComentari);
            camp.setText(usuari.getTerrat().getComentari());

            EditText etlongitut = (EditText)findViewById(R.id.etLongitut);
            EditText etlatitut = (EditText)findViewById(R.id.etLatitut);
            // The coordinate fields are read-only; they only show a stored or current position.
            etlongitut.setEnabled(false);
            etlatitut.setEnabled(false);

            // Stored coordinates of 0,0 mean none were saved, so the position from MainActivity is
            // used instead; the chosen pair also feeds the map, which reads these fields when it
            // becomes ready.
            if(usuari.getTerrat().getLongitut()==0 && usuari.getTerrat().getLatitut()==0){
                longitut= MainActivity.getLongitut();
                latitut=MainActivity.getLatitut();
            }else{
                longitut=usuari.getTerrat().getLongitut();
                latitut=usuari.getTerrat().getLatitut();
            }

            etlongitut.setText(String.valueOf(longitut));
            etlatitut.setText(String.valueOf(latitut));

            ImageView imatges = (ImageView)findViewById(R.id.imatges);
            // Shows the first stored photo, decoding its bytes into a drawable with its name as
            // the source name; without photos a placeholder drawable is shown.
            num_imatges = usuari.getFotografies().size();
            if(num_imatges>0){
                imatge_actual=0;
                imatges.setImageDrawable(BitmapDrawable.createFromStream(
                        new ByteArrayInputStream(usuari.getFotografies().get(imatge_actual).getDades()),
                        usuari.getFotografies().get(imatge_actual).getNom()));
            }
            else
                imatges.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));

            // Activar el botó d'afegir imatge
            Button button = (Button)findViewById(R.id.afegir_imatge);
            button.setEnabled(true);

            //Activa el calendari de les reserves
            Calendari calendari = (Calendari)findViewById(R.id.calendariReserves);
            calendari.setEnabled(true);
            calendari.setVisibility(View.VISIBLE);

        }else{
            checkbox.setChecked(false);
            ll.setVisibility(View.GONE);
            mapafragment.getView().setVisibility(View.GONE);


            // Desactivar el botó d'afegir imatge
            Button button = (Button)findViewById(R.id.afegir_imatge);
            button.setEnabled(false);

            //Desactiva el calendari de les reserves
            Calendari calendari = (Calendari)findViewById(R.id.calendariReserves);
            calendari.setEnabled(false);
            calendari.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the terrat checkbox with its consent forms, the Modificar button, photo browsing and
     * deleting, and the add-image button.
     */
    protected void listenersWidgets(){
        CheckBox checkbox = (CheckBox)findViewById(R.id.cbEsTerrat);
        // Checking tries validarActivarTerrat; if that fails, each consent still missing opens its
        // own form, and both forms can be open at once. Unchecking always goes to activarTerrat,
        // which hides the terrat section.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(validarActivarTerrat()){
                        activarTerrat();
                    }
                    else {
                        if (!fPropietats.getPropietat("permisLocalitzacio").equals("si")) {
                            final LinearLayout layoutPermisLocalitzacio=(LinearLayout)findViewById(R.id.form_permis_localitzacio);
                            layoutPermisLocalitzacio.setVisibility(View.VISIBLE);
                            TextView tvPermisLocalitzacio=(TextView)findViewById(R.id.text_permis_localitzacio);
                            // Tapping the location text accepts it. From API 23, a missing runtime
                            // permission is requested and handled in onRequestPermissionsResult; a
                            // permission already granted is recorded as "si" and activation is
                            // retried. Before API 23 permissions come with installation and
                            // validarActivarTerrat does not check this consent, so activation is
                            // retried directly.
                            tvPermisLocalitzacio.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layoutPermisLocalitzacio.setVisibility(View.GONE);

                                    if (Build.VERSION.SDK_INT > 22) {
                                        if (ContextCompat.checkSelfPermission(SUsuari.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                                            ActivityCompat.requestPermissions(SUsuari.this
                                                    ,new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION
                                                            ,Manifest.permission.ACCESS_FINE_LOCATION},MainActivity.PERMISOS_LOCALITZACIO);
                                        }
                                        else{
                                            fPropietats.setPropietat("permisLocalitzacio","si");
                                            fPropietats.guardarFitxer();
                                            if(validarActivarTerrat()){
                                                activarTerrat();
                                            }
                                        }
                                    }
                                    else{
                                        if(validarActivarTerrat()){
                                            activarTerrat();
                                        }
                                    }
                                }
                            });

                        }
                        if(!fPropietats.getPropietat("permisPrivacitatDades").equals("si")){
                            final LinearLayout layoutPrivacitat=(LinearLayout)findViewById(R.id.form_privacitat_dades);
                            layoutPrivacitat.setVisibility(View.VISIBLE);
                            Button butoAcceptar=(Button)findViewById(R.id.buto_acceptar_privacitat_dades);
                            Button butoCancelar=(Button)findViewById(R.id.buto_denegar_privacitat_dades);
                            // Accepting records "si", saves it and retries activation; refusing
                            // records "no" and only explains why a terrat cannot be created.
                            butoAcceptar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layoutPrivacitat.setVisibility(View.GONE);
                                    fPropietats.setPropietat("permisPrivacitatDades","si");
                                    fPropietats.guardarFitxer();
                                    if(validarActivarTerrat()){
                                        activarTerrat();
                                    }
                                }
                            });
                            butoCancelar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layoutPrivacitat.setVisibility(View.GONE);
                                    fPropietats.setPropietat("permisPrivacitatDades","no");
                                    fPropietats.guardarFitxer();
                                    enviaUnToast("No pots crear un Terrat sense validar la pol\u00edtica de privacitat!");
                                }
                            });
                        }
                    }
                }else{
                    activarTerrat();
                }
            }
        });

        Button modificar = (Button)findViewById(R.id.modificar);
        // Sends the current form only while the service is both bound and connected; otherwise it
        // only warns.
        modificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(enllaçat && serveiEnganxat) {
                    showProgress(true);
                    actualitzarBaseDades();
                }
                else{
                    Toast.makeText(SUsuari.this,"No s'ha pogut enlla\u00e7ar el servei",Toast.LENGTH_LONG).show();
                }

            }
        });

        final ImageView imatges = (ImageView)findViewById(R.id.imatges);
        // Advances to the next photo and wraps to the first: with 3 photos the index goes 0, 1, 2,
        // 0. With no photos the index is reset to 0 and nothing is drawn.
        imatges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imatge_actual<num_imatges-1)
                    imatge_actual++;
                else
                    imatge_actual=0;
                if(num_imatges>0)
                    imatges.setImageDrawable(BitmapDrawable.createFromStream(
                            new ByteArrayInputStream(usuari.getFotografies().get(imatge_actual).getDades()),
                            usuari.getFotografies().get(imatge_actual).getNom()));
            }
        });

        // Deletes the photo on screen and pulls the index back inside the list: with 3 photos,
        // deleting index 2 leaves 2 photos shown from index 1. Removing the last one leaves the
        // placeholder. Returning true consumes the press so the click listener does not also
        // advance.
        imatges.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(num_imatges>0){
                    usuari.getFotografies().remove(imatge_actual);

                    num_imatges=usuari.getFotografies().size();
                    if(imatge_actual>=num_imatges){
                        imatge_actual=num_imatges-1;
                    }
                    if(num_imatges>0)
                        imatges.setImageDrawable(BitmapDrawable.createFromStream(
                                new ByteArrayInputStream(usuari.getFotografies().get(imatge_actual).getDades()),
                                usuari.getFotografies().get(imatge_actual).getNom()));
                    else
                        imatges.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));
                    //Actualitzar servidor
                    if(enllaçat && serveiEnganxat) {
                        System.out.println("OnActivityResult entra perqu\u00e8 est\u00e0 enganxat");
                        showProgress(true);
                        actualitzarBaseDades();
                    }else{
                        // With no live binding, a new connection object replaces the field and
                        // sends the update as soon as the service connects, so the deletion still
                        // reaches the server.
                        connexioServeiTerrats = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                servidorTerrats = new Messenger(service);
                                missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                                serveiEnganxat=true;
                                showProgress(true);
                                actualitzarBaseDades();
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                serveiEnganxat=false;
                            }
                        };
                        enllaçat = bindService(new Intent(SUsuari.this, ConnexioTerratsServei.class), connexioServeiTerrats, Context.BIND_AUTO_CREATE);
                    }
                }
                return true;
            }
        });
        Button afegir_imatge = (Button)findViewById(R.id.afegir_imatge);
        afegir_imatge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the camera permission is requested with code 7777 when missing; the
                // capture starts only when some activity resolves ACTION_IMAGE_CAPTURE, otherwise
                // the press does nothing.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(SUsuari.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(SUsuari.this
                                ,new String[]{Manifest.permission.CAMERA},7777);
                    }
                    else{
                        Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if(intent.resolveActivity(getPackageManager())!=null){
                            // The service binding is released before leaving for the camera, and
                            // the flags say so: onActivityResult then binds again. A capture that
                            // came back empty left it released already.
                            if (enllaçat) unbindService(connexioServeiTerrats);
                            enllaçat=false;
                            serveiEnganxat=false;
                            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                }
                else{
                    // Before API 23 no runtime check is needed; the same release and capture
                    // follow.
                    Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if(intent.resolveActivity(getPackageManager())!=null){
                        if (enllaçat) unbindService(connexioServeiTerrats);
                        enllaçat=false;
                        serveiEnganxat=false;
                        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                    }
                }

            }
        });
    }

    /**
     * Checks the three preconditions in order and toasts only the first that fails: location
     * consent (API 23 and up only), a non-zero position while the box is checked, then privacy
     * consent. Example: on API 21 with a position but no privacy consent, the privacy toast is
     * shown and false returned.
     */
    private boolean validarActivarTerrat(){
        CheckBox checkBox=(CheckBox)findViewById(R.id.cbEsTerrat);
        boolean valid=false;
        if(Build.VERSION.SDK_INT>22 && !fPropietats.getPropietat("permisLocalitzacio").equals("si")){
            enviaUnToast("Has de validar el perm\u00eds de localitzaci\u00f3 per crear un Terrat!");
        }
        else{
            if(checkBox.isChecked() && longitut==0 && latitut ==0){
                enviaUnToast("Has de tenir el gps engegat per crear un Terrat!");
            }
            else{
                if( !fPropietats.getPropietat("permisPrivacitatDades").equals("si")){
                    enviaUnToast("Has de validar la pol\u00edtica de privacitat per crear un Terrat!");
                }
                else {
                    valid=true;
                }
            }
        }
        return valid;
    }

    /**
     * Follows the checkbox's current state. Checked with a 0,0 position unchecks it, which fires
     * the checkbox listener with false and lands back here to hide the section.
     */
    private void activarTerrat(){
        CheckBox checkBox=(CheckBox)findViewById(R.id.cbEsTerrat);
        LinearLayout layout=(LinearLayout)findViewById(R.id.dades_terrat);
        SupportMapFragment mapa = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapa);
        Button botoAfegirImatges=(Button)findViewById(R.id.afegir_imatge);
        if(checkBox.isChecked()){
            if(longitut==0 && latitut==0){
                checkBox.setChecked(false);
            }
            else {
                layout.setVisibility(View.VISIBLE);
                mapa.getView().setVisibility(View.VISIBLE);

                EditText etlongitut = (EditText) findViewById(R.id.etLongitut);
                EditText etlatitut = (EditText) findViewById(R.id.etLatitut);

                etlongitut.setEnabled(false);
                etlatitut.setEnabled(false);

                // Stored terrat coordinates win when present; both zero counts as unset, and the
                // current position is shown instead.
                if (usuari.getTerrat() != null
                        && (usuari.getTerrat().getLongitut() != 0
                        || usuari.getTerrat().getLatitut() != 0)
                        ) {
                    etlongitut.setText(String.valueOf(usuari.getTerrat().getLongitut()));
                    etlatitut.setText(String.valueOf(usuari.getTerrat().getLatitut()));
                } else {
                    etlongitut.setText(String.valueOf(longitut));
                    etlatitut.setText(String.valueOf(latitut));

                }
                // Activar el botó d'afegir imatge
                botoAfegirImatges.setEnabled(true);

                //Activa el calendari de les reserves
                Calendari calendari = (Calendari) findViewById(R.id.calendariReserves);
                calendari.setEnabled(true);
                calendari.setVisibility(View.VISIBLE);
            }
        }else{
            // Hides the terrat section, map, photo button and calendar, and closes any consent
            // form left open.
            layout.setVisibility(View.GONE);
            mapa.getView().setVisibility(View.GONE);
            botoAfegirImatges.setEnabled(false);

            //Desactiva el calendari de les reserves
            Calendari calendari = (Calendari)findViewById(R.id.calendariReserves);
            calendari.setEnabled(false);
            calendari.setVisibility(View.INVISIBLE);
            //Amaguen els formularis de permís si s'estan oberts
            LinearLayout layoutPermisLocalitzacio=(LinearLayout)findViewById(R.id.form_permis_localitzacio);
            layoutPermisLocalitzacio.setVisibility(View.GONE);
            LinearLayout layoutPrivacitatDades=(LinearLayout)findViewById(R.id.form_privacitat_dades);
            layoutPrivacitatDades.setVisibility(View.GONE);
        }
    }

    /*
    Obtenir les reserves que s'han fet per un dia concret enviant el parametre de data
     */
    private ArrayList<Reserva>  obteReserves(GregorianCalendar dataReserva){
        ArrayList<Reserva> llistaReservesPerDia=new ArrayList<Reserva>();

        if(usuari.getReserves()!=null){
            GregorianCalendar dataInicial=new GregorianCalendar();
            GregorianCalendar dataFinal=new GregorianCalendar();
            // The day runs from 00:00:00.000 to 23:59:59.999, with both ends inclusive, and each
            // reservation's date is compared against it.
            dataInicial.set(dataReserva.get(Calendar.YEAR)
                    ,dataReserva.get(Calendar.MONTH)
                    ,dataReserva.get(Calendar.DATE)
                    ,0,0,0);
            // set with year to second leaves the milliseconds from the current time, so they are
            // set explicitly to make the window exactly one day.
            dataInicial.set(Calendar.MILLISECOND,0);
            dataFinal.set(dataReserva.get(Calendar.YEAR)
                    ,dataReserva.get(Calendar.MONTH)
                    ,dataReserva.get(Calendar.DATE)
                    ,23,59,59);
            dataFinal.set(Calendar.MILLISECOND,999);
            for(Reserva reserva:usuari.getReserves()){
                if(dataInicial.getTime().getTime()<=reserva.getData().getTime() &&
                        reserva.getData().getTime()<=dataFinal.getTime().getTime())
                    llistaReservesPerDia.add(reserva);
            }
        }
        return llistaReservesPerDia;
    }

    /*
    Carregar el formulari de reserves amb les dades d'un objecte Reserva
     */
    private void carregarFormulariReserves(Reserva reserva){
        EditText etData= (EditText)findViewById(R.id.etReservaData);
        EditText etNomReferencia= (EditText)findViewById(R.id.etReservaNomReferencia);
        EditText etHoraIniciFi= (EditText)findViewById(R.id.etReservaHoraIniciIFi);
        EditText etPlaces= (EditText)findViewById(R.id.etReservaPlaces);
        EditText etPreuTotal= (EditText)findViewById(R.id.etReservaPreuTotal);

        etData.setText(String.format("%1$td/%1$tm/%1$tY",reserva.getData()));
        etNomReferencia.setText(reserva.getPax().getNom());
        etHoraIniciFi.setText(String.format("%1$tR a %2$tR",reserva.getHoraInici(),reserva.getHoraFi()));
        etPlaces.setText(String.valueOf(reserva.getPax().getPlaces()));
        etPreuTotal.setText(String.format("%1.2f€",reserva.getPax().getPlaces()*reserva.getPax().getPreu()));
    }

    /**
     * Paints visit days only when the list exists; the day-click listener is installed in any case
     * because obtenirVisitesPerDia itself handles a null list.
     */
    private void prepararPestanyaVisites() {
        Calendari calendari=(Calendari)findViewById(R.id.calendariVisites);

        //Comprovar si existeixen visites
        if(usuari.getVisites()!=null){
            colorejarCalendariVisites(calendari);
        }

        //Listener per saber quin dia s'ha seleccionat del calendari
        calendari.setOnClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar data) {
                ArrayList<Visita> visites=obtenirVisitesPerDia(data);
                if(visites.size()==0){
                    enviaUnToast("Aquest dia no tens visites!");
                }else{
                    mostrarVisitesAlFormulari(visites);
                }

            }
        });
    }

    /**
     * Each visit is painted on its reservation's date, one day at a time.
     */
    private void colorejarCalendariVisites(Calendari calendari){
        for(Visita visita:usuari.getVisites()){
            calendari.posarColorsDates(visita.getReserva().getData(), visita.getReserva().getData()
                    ,0, 0xff00ff00);
        }
    }

    /**
     * Keeps the visits whose reservation date matches the clicked day by AjudesDeDates.aIgualQueB;
     * a null visit list gives an empty result.
     */
    private ArrayList<Visita> obtenirVisitesPerDia(GregorianCalendar data){
        ArrayList<Visita> visiteDelDiaSeleccionat=new ArrayList<Visita>();
        if(usuari.getVisites()!=null){
            for(Visita visita:usuari.getVisites()){
                if(AjudesDeDates.aIgualQueB(data.getTime(),visita.getReserva().getData())){
                    visiteDelDiaSeleccionat.add(visita);
                }
            }

        }
        return visiteDelDiaSeleccionat;
    }

    /**
     * Same pattern as the reservation form: spinner over the visits, the first one shown at once,
     * and both listeners reinstalled on every call. The caller guarantees a non-empty list.
     */
    private void mostrarVisitesAlFormulari(ArrayList<Visita> visites){
        LinearLayout formulariVisita=(LinearLayout)findViewById(R.id.formulariVisita);
        formulariVisita.setVisibility(View.VISIBLE);
        Spinner selectorVisites=(Spinner)findViewById(R.id.visitaSelector);
        ArrayAdapter<Visita> adapter=new ArrayAdapter<Visita>(this, R.layout.casella_text);
        adapter.addAll(visites);
        selectorVisites.setAdapter(adapter);
        mostraTextosFormulariVisites(visites.get(0));
        Button visitaDacord=(Button)findViewById(R.id.visitaDacord);
        visitaDacord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formulariVisita.setVisibility(View.GONE);
            }
        });
        selectorVisites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Visita visita=(Visita) adapterView.getSelectedItem();
                mostraTextosFormulariVisites(visita);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Fills the visit form with the terrat's name, the reservation date and times, the reference
     * name, places and total, in the same formats as the reservation form.
     */
    private void mostraTextosFormulariVisites(Visita visita){
        EditText etNomTerrat=(EditText)findViewById(R.id.etVisitaNomTerrat);
        EditText etDataVisita=(EditText)findViewById(R.id.etVisitaData);
        EditText etHoraIniciFiVisita=(EditText)findViewById(R.id.etHoraIniciIFi);
        EditText etNomReferencia=(EditText)findViewById(R.id.etVisitaNomReferencia);
        EditText etPlaces=(EditText)findViewById(R.id.etVisitaPlaces);
        EditText etPreuTotal=(EditText)findViewById(R.id.etVisitaPreuTotal);

        etNomTerrat.setText(visita.getNomTerrat());
        etDataVisita.setText(String.format("%1$td/%1$tm/%1$tY",visita.getReserva().getData()));
        etHoraIniciFiVisita.setText(String.format("%1$tR a %2$tR",visita.getReserva().getHoraInici(),visita.getReserva().getHoraFi()));
        etNomReferencia.setText(visita.getReserva().getPax().getNom());
        etPlaces.setText(String.valueOf(visita.getReserva().getPax().getPlaces()));
        etPreuTotal.setText(String.format("%1.2f€",visita.getReserva().getPax().getPlaces()*visita.getReserva().getPax().getPreu()));
    }

    /**
     * Copies the form into usuari and sends it to the service inside an ActualitzaTerrat; the
     * reply arrives later in EscoltaServeiTerrats. servidorTerrats and missatgerServeiTerrats must
     * already be set, so the service must have connected.
     */
    protected void actualitzarBaseDades(){
        //Recollir tots els objectes per fer les comandes de:
        // ActualitzaTerrat

        ActualitzaTerrat at=new ActualitzaTerrat();
        EditText et = (EditText)findViewById(R.id.etCorreuE);

        usuari.setCorreuE(et.getText().toString());
        et = (EditText)findViewById(R.id.etDadesPagament);
        usuari.setDadesPagament(et.getText().toString());

        CheckBox checkbox = (CheckBox)findViewById(R.id.cbEsTerrat);
        // The checkbox decides whether the terrat fields are read at all; when it is off, usuari's
        // current terrat is sent unchanged.
        usuari.setEsTerrat(checkbox.isChecked());

        //Comproven regles horaries
        if(usuari.isEsTerrat()){
            //Comprovació del funcionament de les regles horaries
            System.out.println("Comprovaci\u00f3 regles horaries");
            for(int i=0;i<usuari.getReglesHoraries().size();i++){
                System.out.println(usuari.getReglesHoraries().get(i).toString());
                for(int j=0;j<usuari.getReglesHoraries().get(i).getDiesSetmana().size();j++){
                    DiaSetmana dia=usuari.getReglesHoraries().get(i).getDiesSetmana().get(j);
                    System.out.println(dia.toString()+", "+dia.getId().getClauReglaHoraria().getNomUsuari()+"," +
                            dia.getId().getClauReglaHoraria().getNumRegla());
                }
            }
            System.out.println("Finalitzaci\u00f3 comprovaci\u00f3 regles horaries");

            //Actualitza el terrat
            Terrat terrat=new Terrat();
            et = (EditText)findViewById(R.id.etNomTerrat);
            terrat.setNom(et.getText().toString());
            terrat.setNomUsuari(usuari.getNomUsuari());

            et = (EditText)findViewById(R.id.etAdreca);
            terrat.setAdreca(et.getText().toString());
            et = (EditText)findViewById(R.id.etAforamentMax);
            // Prefixing "0" lets an empty field parse as 0 and leaves a number unchanged: ""
            // becomes "0", "25" becomes "025" which is 25, and "12.5" becomes "012.5" which is
            // 12.5.
            usuari.setAforamentMax(Integer.valueOf("0"+et.getText().toString()));
            et = (EditText)findViewById(R.id.etTempsMax);
            usuari.setTempsMax(Integer.valueOf("0"+et.getText().toString()));

            et = (EditText)findViewById(R.id.etTerratPreu);
            usuari.setPreu(Float.valueOf("0"+et.getText().toString()));

            et = (EditText)findViewById(R.id.mlComentari);
            terrat.setComentari(et.getText().toString());

            et = (EditText)findViewById(R.id.etLatitut);
            EditText et2 = (EditText)findViewById(R.id.etLongitut);
            // The read-only coordinate fields always hold a number written from a double, which is
            // narrowed to float for Terrat.
            terrat.setLatitut((float)Double.valueOf(et.getText().toString()).doubleValue());
            terrat.setLongitut((float)Double.valueOf(et2.getText().toString()).doubleValue());

            usuari.setTerrat(terrat);
        }
        at.setTerrat(usuari);

        // The command travels under the key "Comanda", the same key EscoltaServeiTerrats reads
        // from the reply; replyTo tells the service where to answer, and ENVIAR_COMANDA selects
        // the operation.
        Bundle bundle=new Bundle();
        bundle.putSerializable("Comanda",at);
        Message missatge=new Message();
        missatge.replyTo=missatgerServeiTerrats;
        missatge.setData(bundle);
        missatge.what=ConnexioTerratsServei.ENVIAR_COMANDA;
        try {
            servidorTerrats.send(missatge);
        } catch (RemoteException e) {
            enviaUnToast("Error enviant al servei");
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(latitut,longitut), 18));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(latitut,longitut)));

    }


    /**
     * Merges the editor's rules back into usuari after an edit of the reference day. Example for a
     * Tuesday: rule A with Tuesday selected and still in the editor stays in usuari and leaves the
     * editor list; rule B with Tuesday selected but gone from the editor is removed from usuari; a
     * new rule with Thursday selected is appended; a new rule with no day selected is dropped.
     */
    private void arreglarReglesAntigues(){
        cat.tactictic.terrats.widgets.ReglesHoraries reglesHoraries=(cat.tactictic.terrats.widgets.ReglesHoraries)findViewById(R.id.reglesHorariesSusuari);
        Date dataObservador= reglesHoraries.getDataReferencia();
        GregorianCalendar diaRegla= (GregorianCalendar) GregorianCalendar.getInstance();
        diaRegla.setTime(dataObservador);
        ArrayList<ReglesHoraries> rhwidget = reglesHoraries.getReglesHoraries();

        System.out.println("arreglarReglesAntigues "+diaRegla.getTime());

        //Evaluar el widget contra l'usuari
        System.out.println("arreglarReglesAntigues abans del while");
        // Walks usuari's rules with an explicit iterator so deleted rules can be removed during
        // the walk without a ConcurrentModificationException.
        for (Iterator<ReglesHoraries> rhUsuariIter = usuari.getReglesHoraries().iterator(); rhUsuariIter.hasNext(); ) {
            ReglesHoraries rhUsuari=rhUsuariIter.next();
            System.out.println("rhUsuari "+rhUsuari);
            // Only rules that covered this day are judged, with the same date-range and
            // selected-weekday test the long press used to choose them, so rules outside this edit
            // are never touched.
            if (AjudesDeDates.aMenorIgualQueB(rhUsuari.getDataInici(), diaRegla.getTime())
                    && AjudesDeDates.aMenorIgualQueB(diaRegla.getTime(), rhUsuari.getDataFi())) {
                System.out.println("Est\u00e0 mirant si es tracta de la regla seleccionada");
                for(int i=0; i<rhUsuari.getDiesSetmana().size();i++) {
                    if ((rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dilluns") &&
                            rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                            diaRegla.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimarts") &&
                                    rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                    diaRegla.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimecres") &&
                                    rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                    diaRegla.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dijous") &&
                                    rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                    diaRegla.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Divendres") &&
                                    rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                    diaRegla.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dissabte") &&
                                    rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                    diaRegla.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Diumenge") &&
                                    rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() &&
                                    diaRegla.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                        System.out.println("Aquesta regla est\u00e0 processant-se");

                        // contains matches by equals, while removal from the editor list matches
                        // by identity, so only the same object is taken out; the break stops after
                        // the first matching weekday so a rule is judged once.
                        if (rhwidget.contains(rhUsuari)) {
                            // La regla es conserva a l'usuari i es treu del widget per no afegir-la dues vegades
                            System.out.println("Est\u00e0 modificada");
                            for (Iterator<ReglesHoraries> rhWidgetIter = rhwidget.iterator(); rhWidgetIter.hasNext(); ) {
                                ReglesHoraries rhWidget=rhWidgetIter.next();
                                if(rhUsuari==rhWidget) {
                                    rhWidgetIter.remove();
                                    rhUsuari=rhWidget;
                                }
                            }
                            break;
                        } else {
                            System.out.println("La regla est\u00e0 esborrada");
                            rhUsuariIter.remove();
                            break;
                        }
                    }
                }

            }
        }
        System.out.println("Despr\u00e9s del while");
        System.out.println("Abans d'afegir les regles");
        if(usuari.getReglesHoraries()==null)
            usuari.setReglesHoraries(new ArrayList<ReglesHoraries>());
        // Whatever remains in the editor list is new; a rule is appended only if at least one of
        // its weekdays is selected.
        for (Iterator<ReglesHoraries> rhWidgetIter = rhwidget.iterator(); rhWidgetIter.hasNext(); ) {
            ReglesHoraries rhWidget=rhWidgetIter.next();
            boolean diesSetmanaTotBuits=true;
            for(DiaSetmana dia:rhWidget.getDiesSetmana()){
                if(dia.getSeleccionat().isValorBoolea())
                    diesSetmanaTotBuits=false;
            }
            if(!diesSetmanaTotBuits)
                usuari.getReglesHoraries().add(rhWidget);
        }
        System.out.println("Despr\u00e9s regles Noves");
    }

    private void enviaUnToast(String text){
        // Short toast shown over this activity.
        Toast.makeText(SUsuari.this,text,Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the three progress bars together; showing also hides the soft keyboard using
     * the main bar's window token. EscoltaServeiTerrats hides them on each reply.
     */
    private void showProgress(boolean mostra) {
        final ProgressBar progres = (ProgressBar) findViewById(R.id.progress);
        final ProgressBar progres_foto = (ProgressBar) findViewById(R.id.progress_foto);
        final ProgressBar progres_reserves = (ProgressBar) findViewById(R.id.progressReserves);

        if(mostra){
            // Amagar el teclat
            InputMethodManager imm=(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(progres.getWindowToken(),0);

            progres.setVisibility(View.VISIBLE);
            progres_foto.setVisibility(View.VISIBLE);
            progres_reserves.setVisibility(View.VISIBLE);
        }else{
            progres.setVisibility(View.GONE);
            progres_foto.setVisibility(View.GONE);
            progres_reserves.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_IMAGE_CAPTURE && resultCode==RESULT_OK){
            Bitmap bmap=null;
            if(data.getData()==null){
                bmap=(Bitmap)data.getExtras().get("data");
            }else{
                try {
                    bmap=MediaStore.Images.Media.getBitmap(getContentResolver(),data.getData());
                } catch (IOException e) {
                    enviaUnToast("No es pot obtenir la fotografia");
                }
            }
            if(bmap!=null){
                ImageView imatges=(ImageView)findViewById(R.id.imatges);
                try {
                    // The bitmap is written as PNG to a fixed cache file, overwritten on each
                    // capture, and read back as bytes for a new Fotografia named "deCamara"; PNG
                    // ignores the quality argument.
                    File fimatge=new File(getCacheDir()+"/deCamara.png");
                    if(!fimatge.exists()){
                        fimatge.createNewFile();
                    }
                    FileOutputStream fos=new FileOutputStream(fimatge);
                    bmap.compress(Bitmap.CompressFormat.PNG,100,fos);
                    fos.flush();
                    fos.close();

                    Fotografia fotografia=new Fotografia();
                    fotografia.setNom("deCamara");
                    FileInputStream fis=new FileInputStream(getCacheDir()+"/deCamara.png");
                    // For a freshly opened local file, available gives its remaining length, which
                    // is the whole file here.
                    byte[] dades=new byte[fis.available()]; //mida de la imatge obtinguda
                    try {
                        fis.read(dades,0,fis.available());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fis.close();
                    fotografia.setDades(dades);

                    // The new photo is appended and shown, and the index moves to it.
                    usuari.getFotografies().add(fotografia);
                    num_imatges=usuari.getFotografies().size();
                    imatge_actual=num_imatges-1;

                    imatges.setImageDrawable(BitmapDrawable.createFromStream(
                            new ByteArrayInputStream(usuari.getFotografies().get(imatge_actual).getDades()),
                            usuari.getFotografies().get(imatge_actual).getNom()));

                    // Ajusta la mida de la vista a la proporció de la imatge
                    float ft_vista=(float)imatges.getHeight()/imatges.getWidth();
                    float ft_bmap=(float)bmap.getHeight()/bmap.getWidth();
                    imatges.setAdjustViewBounds(true);
                    // Ratios are height divided by width. A bitmap taller than the view is capped
                    // at width 100 and height 100×ratio: 640 high by 480 wide gives about 133 by
                    // 100. Otherwise height is capped at 100 and width at 100/ratio.
                    if(ft_vista<ft_bmap){
                        imatges.setMaxHeight((int) (100*ft_bmap));
                        imatges.setMaxWidth(100);
                        enviaUnToast(100*ft_bmap+";"+100);
                    }else{
                        imatges.setMaxHeight(100);
                        imatges.setMaxWidth((int) (100/ft_bmap));
                        enviaUnToast(100+";"+100/ft_bmap);
                    }
                    imatges.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    //Actualitzar servidor
                    if(enllaçat && serveiEnganxat) {
                        System.out.println("OnActivityResult entra perqu\u00e8 est\u00e0 enganxat");
                        showProgress(true);
                        actualitzarBaseDades();
                    }else{
                        connexioServeiTerrats = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                servidorTerrats = new Messenger(service);
                                missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                                serveiEnganxat=true;
                                showProgress(true);
                                actualitzarBaseDades();
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                serveiEnganxat=false;
                            }
                        };
                        enllaçat = bindService(new Intent(SUsuari.this, ConnexioTerratsServei.class), connexioServeiTerrats, Context.BIND_AUTO_CREATE);
                    }
                }catch (FileNotFoundException fnfe){

                    enviaUnToast("Error obtenint la imatge fnfe");
                } catch (IOException ioexe){

                    enviaUnToast("Error obtenint la imatge io");
                }

            }else{
                enviaUnToast("La imatge est\u00e0 buida");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISOS_LOCALITZACIO is the code of the location request in listenersWidgets. The camera request (7777)
        // is not handled here, so after granting it the user has to press the button again.
        if(requestCode==MainActivity.PERMISOS_LOCALITZACIO) {
            if (Build.VERSION.SDK_INT>22) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fPropietats.setPropietat("permisLocalitzacio", "si");
                    if (validarActivarTerrat()) {
                        activarTerrat();
                    }
                }
                else {
                    fPropietats.setPropietat("permisLocalitzacio", "no");
                    enviaUnToast("No pots crear un terrat");
                    CheckBox cbEsTerrat=(CheckBox)findViewById(R.id.cbEsTerrat);
                    cbEsTerrat.setClickable(false);
                }
            }
            else{
                fPropietats.setPropietat("permisLocalitzacio","");
            }
            fPropietats.guardarFitxer();
        }
    }

    /**
     * Created on the main thread in onServiceConnected, so the no-argument Handler uses the main
     * looper and can touch views and show toasts. Any ENVIAR_COMANDA reply hides the progress
     * bars; a non-ActualitzaTerrat command gets a warning. A failed result shows its exception
     * message. Other message codes go to the default handling.
     */
    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message missatge) {
            if (missatge.what==ConnexioTerratsServei.ENVIAR_COMANDA){
                System.out.println("SUsuari: ha rebut missatge");
                showProgress(false);
                Comanda comanda = (Comanda) missatge.getData().getSerializable("Comanda");
                if (comanda instanceof ActualitzaTerrat) {
                    ActualitzaTerrat at = (ActualitzaTerrat) comanda;
                    if (comanda.isResultat()) {
                        Toast.makeText(SUsuari.this, "Usuari modificat",Toast.LENGTH_LONG).show();

                    } else {
                        enviaUnToast("SUsuari: " + comanda.getExcepcio().getMessage());
                        System.out.println(comanda.getExcepcio().getCause());
                        System.out.println("SUsuari, nom usuari: "+at.getTerrat().getNomUsuari());
                    }
                } else {
                    enviaUnToast("S'esperava la comanda ActualitzaTerrat");
                }
            }else{
                super.handleMessage(missatge);
            }
        }
    }

    // Converteix el dia de Calendar a un índex on dilluns és 0 i diumenge és 6
    protected int numeroDiaSetmana(int diaCalendar){
        int retorno = 0;
        switch (diaCalendar){
            case Calendar.MONDAY:retorno=0;
                break;
            case Calendar.TUESDAY:retorno=1;
                break;
            case Calendar.WEDNESDAY:retorno=2;
                break;
            case Calendar.THURSDAY:retorno=3;
                break;
            case Calendar.FRIDAY:retorno=4;
                break;
            case Calendar.SATURDAY:retorno=5;
                break;
            case Calendar.SUNDAY:retorno=6;
                break;
        }

        return retorno;
    }
}
