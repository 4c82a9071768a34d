/*
 * Lets a client book a visit to one terrace. The calendar shows which days that terrace's hour
 * rules open. When a logged-in client picks an open day, the screen offers the time bands of that
 * weekday and splits the chosen band into fractions with remaining seats. It then sends a
 * NovaReserva command through a bound Messenger service and waits for the reply. Shared state ties
 * these steps together: calSeleccionat and diaSeleccionat come from the calendar click and are
 * read by the reservation builders. The service must have called onServiceConnected before
 * enviaNovaReserva can send, and replies come back to the EscoltaServeiTerrats handler.
 */
package cat.tactictic.terrats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.tactictic.terrats.ajudes.AjudesDeDates;
import cat.tactictic.terrats.ajudes.Fraccio;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import persistencia.entitats.DiaSetmana;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Reserva;
import persistencia.entitats.Usuari;
import persistencia.entitats.Visita;

import protocol.Comanda;
import protocol.comandes.NovaReserva;

public class Reserves extends AppCompatActivity {
    /**
     * Kept so the same connection object can be passed to unbindService in onDestroy.
     */
    private ServiceConnection connexioServeiTerrats;
    /**
     * Handed to the service as replyTo, so replies reach EscoltaServeiTerrats; it is null until
     * onServiceConnected runs.
     */
    protected Messenger missatgerServeiTerrats;

    /**
     * Terrace owner received from the launching Intent; its hour rules, reservations, price,
     * maximum time and capacity drive every availability calculation here.
     */
    Usuari usuariTerrat;
    /**
     * Client credentials read from the properties file just before sending; they stay null if the
     * file could not be read.
     */
    String nomUsuariClient, passwordClient;
    /**
     * Messenger wrapping the service binder, used to send commands; set only in
     * onServiceConnected.
     */
    Messenger servidorTerrats;
    /**
     * enllaçat records that bindService succeeded, and serveiEnganxat that the connection callback
     * has arrived; sending needs both.
     */
    boolean enllaçat = false, serveiEnganxat = false;
    /**
     * Day of month of the selected day, with 0 meaning nothing is selected, since no real day of
     * month is 0.
     */
    int diaSeleccionat = 0;

    /**
     * Set on every calendar click, including clicks on unavailable days, and read later by the
     * band, availability and reservation builders.
     */
    GregorianCalendar calSeleccionat;

    /**
     * The "Usuari" extra must be present, because it is dereferenced straight away for the title
     * and by every later method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserves);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Binding is started here so the connection has time to arrive before the client presses
        // reserve.
        enllacarServei();

        Intent intent = getIntent();
        usuariTerrat = (Usuari) intent.getSerializableExtra("Usuari");
        setTitle(getTitle().toString() + " " + usuariTerrat.getTerrat().getNom());

        Calendari calendari = (Calendari) findViewById(R.id.calReservesClient);

        colorejarCalendari(calendari);

        calendari.setOnClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar calendar) {
                // Desem el dia seleccionat al calendari
                calSeleccionat = calendar;
                // The booking panel opens only when the day is available and a login file exists;
                // otherwise a toast explains why.
                if (hiHaDisponibilitat(calendar)) {
                    if (haFetLogin()) {
                        LinearLayout panellSeleccio = (LinearLayout) findViewById(R.id.seleccioReserva);
                        panellSeleccio.setVisibility(View.VISIBLE);
                        colorejarDiaSeleccionat(calendar);
                        ArrayList<FranjaHoraria> frangesHoraries = obtenirFrangesHoraries();
                        // With no bands, one empty Fraccio is shown so the fraction spinner is
                        // never empty.
                        ArrayList<Fraccio> fraccions = null;
                        if (frangesHoraries.size() > 0) {
                            FranjaHoraria fh = frangesHoraries.get(0);
                            fraccions = obtenirFraccions(fh);
                        } else {
                            fraccions = new ArrayList<Fraccio>();
                            fraccions.add(new Fraccio());
                        }

                        // Both spinners get fresh adapters on each click, so nothing from a
                        // previously selected day remains.
                        Spinner spfh = (Spinner) findViewById(R.id.frangesHoraries);
                        ArrayAdapter<FranjaHoraria> adapter =
                                new ArrayAdapter<FranjaHoraria>(Reserves.this,
                                        R.layout.casella_text);
                        adapter.addAll(frangesHoraries);
                        spfh.setAdapter(adapter);

                        Spinner spfr = (Spinner) findViewById(R.id.fraccions);
                        ArrayAdapter<Fraccio> adapter2 =
                                new ArrayAdapter<Fraccio>(Reserves.this,
                                        R.layout.casella_text);
                        adapter2.addAll(fraccions);
                        spfr.setAdapter(adapter2);
                    } else notificarUsuari("Has d'haver entrat amb un usuari!");
                } else {
                    notificarUsuari("No hi ha disponibilitat el dia " + calendar.get(GregorianCalendar.DAY_OF_MONTH));
                    // Clicking an unavailable day also drops any earlier selection, so the reserve
                    // button then refuses with "no day selected".
                    if (diaSeleccionat != 0) deSeleccionarDia();
                }
            }
        });
        Button reservar = (Button) findViewById(R.id.butoReservar);
        reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a day is selected, then name and seats are filled in, then
                // the seats fit the chosen fraction, and only then is anything sent.
                if (diaSeleccionat != 0) {
                    EditText edNom = (EditText) findViewById(R.id.nomClient);
                    EditText edPlaces = (EditText) findViewById(R.id.pax);
                    // Prefixing "0" makes an empty seats field parse as 0, so it is rejected here
                    // instead of throwing; "5" becomes "05", which is 5.
                    if (edNom.getText().toString().equals("") || Integer.valueOf("0" +
                            edPlaces.getText().toString()) == 0) {
                        notificarUsuari("Has d'omplir correctament els camps nom i places!");
                    } else if (validaPlaces()) enviaModificacions();
                    else notificarUsuari("Per la fracció horaria no hi ha tanta disponibilitat!");
                } else notificarUsuari("No tens cap dia seleccionat!");
            }
        });
        Spinner spinner = (Spinner) findViewById(R.id.frangesHoraries);
        // Choosing another band rebuilds the fraction list from that band, recomputing
        // availability for each fraction.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                FranjaHoraria franjaHoraria = (FranjaHoraria) adapterView.getSelectedItem();
                ArrayList<Fraccio> fraccions = obtenirFraccions(franjaHoraria);
                Spinner spfr = (Spinner) findViewById(R.id.fraccions);
                ArrayAdapter<Fraccio> adapter2 =
                        new ArrayAdapter<Fraccio>(Reserves.this,
                                R.layout.casella_text);
                adapter2.addAll(fraccions);
                spfr.setAdapter(adapter2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made here is released with the screen
        if (enllaçat) {
            unbindService(connexioServeiTerrats);
        }
    }

    private void notificarUsuari(String missatge) {
        Toast.makeText(this, missatge, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true at the first rule whose start and end bracket the date and whose entry for that
     * weekday is selected. A rule that covers the date but has the weekday unselected does not
     * stop the scan, so a later rule can still open the day.
     */
    private boolean hiHaDisponibilitat(GregorianCalendar cal) {
        Date data = cal.getTime();
        boolean trobat = false;
        for (Iterator<ReglesHoraries> it =
             usuariTerrat.getReglesHoraries().iterator(); it.hasNext() && !trobat; ) {
            ReglesHoraries rh = it.next();
            System.out.println(rh);
            if (AjudesDeDates.aMenorIgualQueB(rh.getDataInici(), data) &&
                    AjudesDeDates.aMenorIgualQueB(data, rh.getDataFi())) {
                TreeMap<String, DiaSetmana> dies = new TreeMap<String, DiaSetmana>();
                for (DiaSetmana ds : rh.getDiesSetmana()) {
                    System.out.println(ds + "," + ds.getSeleccionat().isValorBoolea());
                    dies.put(ds.getId().getDia().toString(), ds);
                }
                // (dayOfWeek + 5) % 7 dona 0 pel dilluns i 6 pel diumenge
                int j = (cal.get(GregorianCalendar.DAY_OF_WEEK) + 5) % 7;

                // Keys are the day names as strings, and DIES[j] picks the matching one. For
                // example, a Sunday has DAY_OF_WEEK 1, so (1+5)%7 = 6, and a Monday has 2, giving
                // 0.
                DiaSetmana ds = dies.get(DiaSetmana.DIES[j]);
                if (ds.getSeleccionat().isValorBoolea()) trobat = true;
            }
        }
        return trobat;
    }


    /**
     * Paints every day of every rule whose weekday is selected in light gray. The do-while walks
     * one day at a time from the rule's start to its end inclusive, and always paints or checks
     * the start day at least once.
     */
    private void colorejarCalendari(Calendari calendari) {
        // Mirem les regles per colorejar el calendari
        for (Iterator<ReglesHoraries> it
             = usuariTerrat.getReglesHoraries().iterator(); it.hasNext(); ) {
            ReglesHoraries rh = it.next();
            // Separate calendars are needed because data is advanced in place while dataFi stays
            // fixed as the stop bound.
            GregorianCalendar data = (GregorianCalendar) GregorianCalendar.getInstance();
            data.setTime(rh.getDataInici());
            GregorianCalendar dataFi = (GregorianCalendar) GregorianCalendar.getInstance();
            dataFi.setTime(rh.getDataFi());
            // Primer hem de saber quins dies de la setmana serán disponibles
            TreeMap<String, DiaSetmana> dies = new TreeMap<String, DiaSetmana>();
            for (DiaSetmana ds : rh.getDiesSetmana()) {
                dies.put(ds.getId().getDia().toString(), ds);
            }
            //Fet això. Posem els colors segons toqui
            do {
                // (dayOfWeek + 5) % 7 dona 0 pel dilluns i 6 pel diumenge
                int i = (data.get(GregorianCalendar.DAY_OF_WEEK) + 5) % 7;
                DiaSetmana ds = dies.get(DiaSetmana.DIES[i]);
                if (ds.getSeleccionat().isValorBoolea()) {
                    calendari.posarColorsDates(data.getTime(), data.getTime(),
                            Color.LTGRAY, Color.TRANSPARENT);
                }
                // The loop ends once data passes dataFi; a rule whose start and end are the same
                // day runs exactly once.
                data.add(GregorianCalendar.DAY_OF_MONTH, 1);
            } while (!dataFi.before(data));
        }
    }

    /**
     * Any previous selection is cleared first, because only one day may carry the green mark and
     * diaSeleccionat holds a single day.
     */
    private void colorejarDiaSeleccionat(GregorianCalendar calendar) {
        Calendari calendari = (Calendari) findViewById(R.id.calReservesClient);
        if (diaSeleccionat != 0) deSeleccionarDia();
        diaSeleccionat = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        calendari.posarColorsDates(calendar.getTime(), calendar.getTime(),
                Color.TRANSPARENT, Color.GREEN);
    }

    /**
     * Clears all the calendar's colour rules and repaints availability from the hour rules, which
     * removes the old green mark along with everything else, then resets the sentinel to 0.
     */
    private void deSeleccionarDia() {
        Calendari calendari = (Calendari) findViewById(R.id.calReservesClient);
        calendari.esborrarRegles();
        colorejarCalendari(calendari);
        diaSeleccionat = 0;
    }

    /**
     * Being logged in is judged only by whether the properties file exists in the app's files
     * directory, not by its contents.
     */
    private boolean haFetLogin() {
        File f = new File(getFilesDir() + "/propietats");
        return f.exists();
    }

    /**
     * Reads the "usuari" and "contrassenya" keys; if reading fails, both fields keep their
     * previous values.
     */
    private void obtencioNomIPasswordClient() {
        Properties p = new Properties();
        try (FileInputStream fitxer = new FileInputStream(getFilesDir() + "/propietats")) {
            p.load(fitxer);
            nomUsuariClient = p.getProperty("usuari");
            passwordClient = p.getProperty("contrassenya");
        } catch (IOException e) {
        }
    }

    /**
     * True when the chosen fraction's remaining seats are at least the requested seats; for
     * example, 15 left and 15 requested passes, but 16 fails.
     */
    private boolean validaPlaces() {
        Spinner spinnerFraccio = (Spinner) findViewById(R.id.fraccions);
        EditText edPlaces = (EditText) findViewById(R.id.pax);
        int places = Integer.valueOf(edPlaces.getText().toString());
        Fraccio fraccio = (Fraccio) spinnerFraccio.getSelectedItem();
        return fraccio.getDisponibilitat() >= places;
    }

    /**
     * Credentials must be loaded before obteReserva, because the reservation and the visit both
     * copy nomUsuariClient.
     */
    private void enviaModificacions() {
        obtencioNomIPasswordClient();
        Reserva r = obteReserva();
        Visita v = obteVisita(r);
        enviaNovaReserva(r, v);
    }

    /**
     * Builds the reservation from the selected date, the chosen fraction's start and end, the
     * typed name and seats, the client user name and the terrace's price.
     */
    private Reserva obteReserva() {
        Reserva r = new Reserva();
        r.setData(calSeleccionat.getTime());
        Spinner spinnerFraccio = (Spinner) findViewById(R.id.fraccions);
        Fraccio fraccio = (Fraccio) spinnerFraccio.getSelectedItem();
        r.setHoraInici(fraccio.getHoraInici());
        r.setHoraFi(fraccio.getHoraFi());
        EditText edNom = (EditText) findViewById(R.id.nomClient);
        r.getPax().setNom(edNom.getText().toString());
        EditText edPlaces = (EditText) findViewById(R.id.pax);
        r.getPax().setPlaces(Integer.valueOf("0" + edPlaces.getText().toString()));
        r.getPax().setUsuari(nomUsuariClient);
        r.getPax().setPreu(usuariTerrat.getPreu());
        return r;
    }

    /**
     * Links the reservation to the terrace name and the visiting client, so the command carries
     * both.
     */
    private Visita obteVisita(Reserva r) {
        Visita v = new Visita();
        v.setNomTerrat(usuariTerrat.getTerrat().getNom());
        v.setNomUsuariVisitant(nomUsuariClient);
        v.setReserva(r);
        return v;
    }

    /**
     * Gathers the time bands of the selected weekday from every rule covering the selected date.
     * If several rules overlap, their bands are all added, with duplicates kept.
     */
    private ArrayList<FranjaHoraria> obtenirFrangesHoraries() {
        ArrayList<FranjaHoraria> frangesHoraries = new ArrayList<>();

        Date data = calSeleccionat.getTime();
        for (Iterator<ReglesHoraries> it =
             usuariTerrat.getReglesHoraries().iterator(); it.hasNext(); ) {
            ReglesHoraries rh = it.next();
            if (AjudesDeDates.aMenorIgualQueB(rh.getDataInici(), data) &&
                    AjudesDeDates.aMenorIgualQueB(data, rh.getDataFi())) {
                TreeMap<String, DiaSetmana> dies = new TreeMap<String, DiaSetmana>();
                for (DiaSetmana ds : rh.getDiesSetmana()) {
                    System.out.println(ds + "," + ds.getSeleccionat().isValorBoolea());
                    dies.put(ds.getId().getDia().toString(), ds);
                }
                // (dayOfWeek + 5) % 7 dona 0 pel dilluns i 6 pel diumenge
                int j = (calSeleccionat.get(GregorianCalendar.DAY_OF_WEEK) + 5) % 7;
                DiaSetmana ds = dies.get(DiaSetmana.DIES[j]);
                // This adds bands whatever the weekday's selected flag is; the click handler calls
                // this only after hiHaDisponibilitat has approved the day.
                frangesHoraries.addAll(ds.getFrangesHoraries());
            }
        }
        return frangesHoraries;
    }

    /**
     * Cuts the band into consecutive fractions of getTempsMax minutes, each ending one minute
     * before the next starts. For example, a band from 10:00 to 12:00 with 60 minutes gives
     * 10:00-10:59 and 11:00-11:59, then a start of 12:00 is still not after the end, so
     * 12:00-12:59 is also produced.
     */
    private ArrayList<Fraccio> obtenirFraccions(FranjaHoraria franjaHoraria) {
        ArrayList<Fraccio> fraccions = new ArrayList<Fraccio>();
        GregorianCalendar lastHour = new GregorianCalendar(),
                endHour = new GregorianCalendar();
        lastHour.setTime(franjaHoraria.getHoraInici());
        endHour.setTime(franjaHoraria.getHoraFi());
        do {
            Fraccio fraccio = new Fraccio();
            fraccio.setHoraInici(new Time(lastHour.getTime().getTime()));
            // Adding one minute less than the length makes the end inclusive; the next line's
            // extra minute then moves the start to the following fraction.
            lastHour.add(GregorianCalendar.MINUTE, usuariTerrat.getTempsMax() - 1);
            fraccio.setHoraFi(new Time(lastHour.getTime().getTime()));
            fraccio.setDisponibilitat(obteDisponibilitat(usuariTerrat.getAforamentMax(),
                    fraccio.getHoraInici(), fraccio.getHoraFi()));
            fraccions.add(fraccio);
            // The loop is a do-while, so at least one fraction is built even when the band's end
            // is before its start.
            lastHour.add(GregorianCalendar.MINUTE, 1);
        } while (!endHour.before(lastHour));
        return fraccions;
    }

    /**
     * Starts from capacity and subtracts the seats of each reservation on the selected date whose
     * start falls inside the fraction, inclusive at both ends. For example, capacity 20 with
     * bookings of 5 at 10:15 and 3 at 11:00 leaves 15 for 10:00-10:59.
     */
    private int obteDisponibilitat(int placesMaximes, Time horaInici, Time horaFi) {
        int disponibilitat = placesMaximes;
        // per cada reserva ja feta ...
        if (usuariTerrat.getReserves() == null)
            usuariTerrat.setReserves(new ArrayList<Reserva>());
        // A null reservation list is replaced with an empty one, so the loop below can run and the
        // owner keeps a non-null list.
        for (Reserva reserva : usuariTerrat.getReserves()) {
            if (AjudesDeDates.aIgualQueB(reserva.getData(), calSeleccionat.getTime())) {
                // ... si comença dins la fracció horaria actual ...
                if (horaInici.getTime() <= reserva.getHoraInici().getTime() &&
                        reserva.getHoraInici().getTime() <= horaFi.getTime()) {
                    // ... restem les places al fracció horaria actual
                    disponibilitat -= reserva.getPax().getPlaces();
                }
            }
        }
        return disponibilitat;
    }

    /**
     * Enllacem el servei. Una vegada enllaçat obtenim un missatger per enviar
     * missatges al servei.
     * També construim un missatger que es passarà al servei per què envii
     * als missatges que vol que activin un Handler.
     */
    protected void enllacarServei() {
        // A new binding is attempted when either the bind did not succeed or the connection has
        // not arrived yet.
        if (!enllaçat || !serveiEnganxat) {
            connexioServeiTerrats = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // Both messengers become usable only from here, which is why sending checks
                    // serveiEnganxat.
                    servidorTerrats = new Messenger(service);
                    // Creem un missatger pels terrats
                    missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                    serveiEnganxat = true;
                }

                public void onServiceDisconnected(ComponentName className) {
                    serveiEnganxat = false;
                }
            };
            // BIND_AUTO_CREATE starts the service if it is not running; the return value only
            // reports whether binding began.
            enllaçat = bindService(new Intent(this, ConnexioTerratsServei.class),
                    connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Packs the owner's user name, the client's credentials, the reservation and the visit into
     * one NovaReserva command, shows progress and sends it. The reply is handled by
     * EscoltaServeiTerrats.
     */
    protected void enviaNovaReserva(Reserva r, Visita v) {
        NovaReserva nR = new NovaReserva();
        nR.setNomUsuariTerrat(usuariTerrat.getNomUsuari());
        nR.setNomUsuariClient(nomUsuariClient);
        nR.setContrassenyaClient(passwordClient);
        nR.setReserva(r);
        nR.setVisita(v);
        nR.setEmissio();
        // The progress bar stays visible until the handler receives a reply or the not-connected
        // branch below hides it.
        showProgress(true);
        enllacarServei();
        // onServiceConnected runs after bindService returns, so nothing is sent until the
        // connection has arrived. In that case the progress bar goes and the user tries again.
        if (enllaçat && serveiEnganxat) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Comanda", nR);
            Message missatge = new Message();
            // Indiquem qui ha d'enviar la resposta
            missatge.replyTo = missatgerServeiTerrats;
            // Posem la comanda al missatge
            missatge.setData(bundle);
            // Posem el tipus de missatge
            missatge.what = ConnexioTerratsServei.ENVIAR_COMANDA;
            try {
                servidorTerrats.send(missatge);
            } catch (RemoteException e) {
                notificarUsuari("Error enviant al servei terrats");
            }
        } else {
            showProgress(false);
            notificarUsuari("El servei no està enganxat, torna-ho a provar!");
        }
    }

    private void showProgress(boolean b) {
        ProgressBar progres = (ProgressBar) findViewById(R.id.progress_reserves);
        if (b) {
            progres.setVisibility(View.VISIBLE);
        } else {
            progres.setVisibility(View.GONE);
        }
    }

    /**
     * Aquesta serà la classe que particularitzarà el Handler per controlar
     * els missatges que reb del servei per activar el que vulguem
     */
    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message missatge) {
            // Only ENVIAR_COMANDA replies are handled here; any other code goes to the default
            // Handler behaviour.
            switch (missatge.what) {
                case ConnexioTerratsServei.ENVIAR_COMANDA:

                    System.out.println("Reserves: ha rebut missatge");
                    showProgress(false);
                    Comanda comanda =
                            (Comanda) missatge.getData().getSerializable("Comanda");
                    if (comanda instanceof NovaReserva) {
                        // On success the reserve button is disabled so the same booking cannot be
                        // sent twice before the screen closes.
                        if (comanda.isResultat()) {
                            Button butoReservar = (Button)findViewById(R.id.butoReservar);
                            butoReservar.setEnabled(false);
                            notificarUsuari("Nova reserva afegida!");
                            // The caller receives result code 77 and this screen finishes,
                            // returning to it.
                            setResult(77);
                            finish();
                        } else {
                            // On failure the screen stays open with its fields intact, so the
                            // client can change them and try again.
                            notificarUsuari("Reserves: " + comanda.getExcepcio().getMessage());
                            System.out.println(comanda.getExcepcio().getCause());
                        }
                    } else notificarUsuari("S'esperava la comanda NovaReserva");
                    break;
                default:
                    // Si no s'ha reconegut el tipus de missatge
                    super.handleMessage(missatge);
            }
        }
    }
}
