/*
 * Shows the comments left on one terrace and lets a logged-in client who has had a past booking
 * there add a scored comment. The terrace owner arrives as a serialized Usuari in the launching
 * intent: its comment list fills the ListView and its bookings decide whether the add button is
 * enabled. A new comment is appended to that object, wrapped in an ActualitzaTerrat command and
 * sent by Messenger to the bound ConnexioTerratsServei. The reply reaches an inner Handler, which
 * either shows the server's updated list and sets a result code or drops the appended comment. A
 * send needs both binding flags set; otherwise it is abandoned and a new bind is started.
 */
package cat.tactictic.terrats;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import persistencia.entitats.ComentariClient;
import persistencia.entitats.Reserva;
import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.comandes.ActualitzaTerrat;

public class Comentaris extends AppCompatActivity {

    /**
     * Terrace owner whose comments and bookings are shown; replaced by the server's returned copy
     * after a successful send.
     */
    Usuari                              usuariTerrat;
    /**
     * Return value of bindService: true once the bind request was accepted, even before the
     * connection arrives.
     */
    boolean                             enllaçat             = false;
    /**
     * Set only in onServiceConnected, so it guarantees servidorTerrats has been assigned.
     */
    boolean                             serveiEnganxat       = false;
    private ServiceConnection           connexioServeiTerrats;
    /**
     * Reply channel handed to the service in each message's replyTo.
     */
    protected Messenger                 missatgerServeiTerrats;
    Messenger                           servidorTerrats;
    /**
     * Both come from the properties file; the name is the comment author and is matched against
     * booking holders.
     */
    String                              nomUsuariClient;
    String                              passwordClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentaris);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepararPerFerComentari();
            }
        });
        // Read first because the title, the comment list and the booking check below all use it.
        usuariTerrat = (Usuari) getIntent().getSerializableExtra("Usuari");
        setTitle(getTitle().toString() + " " + usuariTerrat.getTerrat().getNom());
        ompleLlistaComentaris();
        // Also loads the client credentials, which haEstatAlTerrat and later comment sending rely
        // on.
        saberSiElClientHaVisitatElTerrat();

        // Binding is asynchronous, so it starts here to be ready by the time the user submits.
        enllacarServei();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made here is released with the screen
        if (enllaçat) {
            unbindService(connexioServeiTerrats);
        }
    }

    /**
     * Accepts only an unsigned decimal from 0 to maxim, e.g. "7" and "010" pass with maxim 10,
     * while "11", "", "-3" and "7.5" fail.
     */
    private boolean validaNumeric(String puntuacio, int maxim){
        boolean valid = puntuacio.matches("[1234567890]+");
        if (valid){
            int p;
            try {
                p = Integer.valueOf(puntuacio);
            } catch (NumberFormatException e) {
                // Too many digits for an int: over any maxim
                return false;
            }
            // valid is always true on this path; only the bound matters.
            if (valid && p<=maxim) {
                return true;
            }
            else{
                return false;
            }
        }

        // Reached only when the regex failed, so this returns false.
        return valid;
    }

    /**
     * ArrayAdapter renders each item with toString into casella_text; a null or empty list gets
     * one placeholder entry with score 0 instead.
     */
    private void ompleLlistaComentaris(){
        ListView llistaComentaris = (ListView) findViewById(R.id.llistaComentaris);
        ArrayAdapter<ComentariClient> adaptador = new ArrayAdapter<ComentariClient>(this, R.layout.casella_text);
        ComentariClient comentariTerrat;
        if (usuariTerrat.getComentarisClients()!= null && usuariTerrat.getComentarisClients().size()>0){
            adaptador.addAll(usuariTerrat.getComentarisClients());
            llistaComentaris.setAdapter(adaptador);
        }
        else {
            comentariTerrat = new ComentariClient();
            comentariTerrat.setData(new Date(System.currentTimeMillis()));
            comentariTerrat.setNota(0);
            comentariTerrat.setUsuari("Terrats");
            comentariTerrat.setComentari("No hi ha comentaris per aquest terrat");
            adaptador.add(comentariTerrat);
            llistaComentaris.setAdapter(adaptador);
        }
    }

    private void saberSiElClientHaVisitatElTerrat(){
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button is enabled only when both checks pass; each failure gets its own toast.
        if (haFetLogin()){
            obtencioNomIPasswordClient();

            if (haEstatAlTerrat()){
                fab.setEnabled(true);
            }
            else{
                fab.setEnabled(false);
                notificarUsuari("Has d'haver estat al terrat per fer un comentari");
            }
        }
        else{
            fab.setEnabled(false);
            notificarUsuari("Has d'haver fet login per poder fer un comentari!");
        }
    }

    /**
     * Login is judged solely by whether the properties file exists in the app's files directory.
     */
    private boolean haFetLogin(){
        File fitxerLogin = new File(getFilesDir() + "/propietats");
        boolean haFetLogin;
        if (fitxerLogin.exists()){
            haFetLogin = true;
        }
        else{
            haFetLogin = false;
        }
        return haFetLogin;
    }

    private void obtencioNomIPasswordClient(){
        Properties props = new Properties();
        // On IOException both fields stay null; a null name then matches no booking, so the button
        // stays disabled.
        try (FileInputStream fitxer = new FileInputStream(getFilesDir() + "/propietats")) {
            props.load(fitxer);
            nomUsuariClient = props.getProperty("usuari");
            passwordClient = props.getProperty("contrassenya");
        } catch (IOException e) {
        }
    }

    private void notificarUsuari(String text){
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    /**
     * True if any booking held by this client ended before now; the loop checks every booking
     * rather than stopping at the first match.
     */
    private boolean haEstatAlTerrat(){
        boolean haEstat  = false;
        Date dataActual = new Date(System.currentTimeMillis());
        if (usuariTerrat.getReserves() != null) {
            for (Reserva reserva : usuariTerrat.getReserves()) {
                if (reserva.getPax().getUsuari().equals(nomUsuariClient)) {
                    GregorianCalendar calendari = new GregorianCalendar();
                    GregorianCalendar calendariHoraFi = new GregorianCalendar();
                    calendari.setTime(reserva.getData());
                    calendariHoraFi.setTime(reserva.getHoraFi());
                    // Keeps the day, minutes and seconds from getData and takes only the hour from
                    // getHoraFi, e.g. a booking day at 00:00 with end 21:45 becomes that day at
                    // 21:00.
                    calendari.set(Calendar.HOUR_OF_DAY, calendariHoraFi.get(Calendar.HOUR_OF_DAY));
                    // Strictly earlier than the current time, so a booking ending this very hour
                    // counts only once that hour starts.
                    if (calendari.getTime().getTime() < dataActual.getTime())
                        haEstat = true;
                }
            }
        }
        return haEstat;
    }

    private void prepararPerFerComentari(){
        final LinearLayout formulariComentari = (LinearLayout) findViewById(R.id.formulariComentari);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        ListView llistaComentaris = (ListView) findViewById(R.id.llistaComentaris);
        Button butoComentari = (Button) findViewById(R.id.butoComentari);
        // Swaps the list for the form; the FAB is disabled so the form cannot be reopened while
        // shown.
        llistaComentaris.setVisibility(View.GONE);
        fab.setEnabled(false);
        formulariComentari.setVisibility(View.VISIBLE);
        // The listener is attached each time the form opens; it validates before anything is sent.
        butoComentari.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText puntuacioComentari = (EditText) findViewById(R.id.notaComentari);
                EditText textComentari = (EditText) findViewById(R.id.textComentari);
                // Needs a score from 0 to 10 and non-empty text; text of only spaces still passes.
                if (validaNumeric(puntuacioComentari.getText().toString(), 10) && !textComentari.getText().toString().equals("")){
                    enviaAActualitzarUsuari(Integer.valueOf(puntuacioComentari.getText().toString()), textComentari.getText().toString());
                }
                else{
                    notificarUsuari("Has d'omplir els camps: NOTA i COMENTARI");
                }
            }
        });
    }

    private void enviaAActualitzarUsuari(int puntuacio, String textComentari){
        ComentariClient comentari = new ComentariClient();
        comentari.setComentari(textComentari);
        comentari.setNota(puntuacio);
        comentari.setUsuari(nomUsuariClient);
        // The timestamp is taken on the device at submission, not by the server.
        comentari.setData(new Date(System.currentTimeMillis()));
        // Created lazily so the add below works for a terrace with no comments yet.
        if (usuariTerrat.getComentarisClients() == null) usuariTerrat.setComentarisClients(new ArrayList<ComentariClient>());
        // The comment is appended to the local list before sending; on success the list shown is
        // the server's returned copy, and when it is not sent or is refused it leaves the list again.
        usuariTerrat.getComentarisClients().add(comentari);
        ActualitzaTerrat act = new ActualitzaTerrat();
        act.setTerrat(usuariTerrat);
        act.setEmissio();
        // enllaçat alone is not enough: servidorTerrats is only set once serveiEnganxat is true.
        if (serveiEnganxat && enllaçat) {
            showProgress(true);
            enviaActualitzaTerrat(act);
        }
        else {
            usuariTerrat.getComentarisClients().remove(comentari);
            // Starts a new bind; the user must press the button again once it connects.
            enllacarServei();
            notificarUsuari("El servei no està enganxat, torna-ho a provar!");
        }
    }

    /*
     *  Enganxa amb el servei
     */
    protected void enllacarServei() {
        // Skipped only when the bind was accepted and the connection is live; otherwise a fresh
        // connection object and bind are made.
        if (!enllaçat || !serveiEnganxat) {
            connexioServeiTerrats = new ServiceConnection() {
                // Treballar amb l'objecte retornat
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // Wraps the service binder for sending; the Handler below receives the
                    // replies.
                    servidorTerrats = new Messenger(service);
                    missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                    serveiEnganxat = true;
                }
                // Si mor el servei
                public void onServiceDisconnected(ComponentName className) {
                    // Si el servei mor de forma inesperada
                    serveiEnganxat = false;
                }
            };  // Fi classe anonima
            // false means the service could not be bound, which keeps sends refused.
            enllaçat = bindService(new Intent(this, ConnexioTerratsServei.class),
                    connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        }
    }

    /*
     *  Fa l'acció d'enviar la comanda que se li digui
     */
    protected void enviaActualitzaTerrat(ActualitzaTerrat comanda){
        Bundle bundlePerEnviar = new Bundle();
        // Stored under "Comanda", the same key the reply handler reads back.
        bundlePerEnviar.putSerializable("Comanda", comanda);
        Message missatge = new Message();
        // Tells the service where to answer; it is the Handler created on connection.
        missatge.replyTo = missatgerServeiTerrats;
        missatge.setData(bundlePerEnviar);
        // The handler below answers to this same code.
        missatge.what = ConnexioTerratsServei.ENVIAR_COMANDA;
        try {
            servidorTerrats.send(missatge);
        } catch (RemoteException e) {
            // Only a toast is shown here; the progress bar set by the caller is not hidden on this
            // path.
            notificarUsuari("Error enviant al servei");
        }
    }

    /**
     * Shows the spinner while a send is pending; the reply handler hides it.
     */
    private void showProgress(final boolean show){
        final ProgressBar progres = (ProgressBar) findViewById(R.id.progress_comentaris);

        if (show) progres.setVisibility(View.VISIBLE);
        else progres.setVisibility(View.GONE);
    }

    // Objecte que processa els missatges del servei
    @SuppressLint("HandlerLeak")
    class EscoltaServeiTerrats extends Handler {

        /**
         * Created in onServiceConnected on the main thread, so its view updates run there too;
         * only ENVIAR_COMANDA replies are handled.
         */
        @Override
        public void handleMessage(Message rebut) {
            switch (rebut.what) {
                case ConnexioTerratsServei.ENVIAR_COMANDA:
                    System.out.println("Comentaris: ha rebut missatge");
                    // Hidden before any checks, so every reply, success or not, clears the
                    // spinner.
                    showProgress(false);
                    Bundle extres = rebut.getData();
                    Comanda comanda = (Comanda) extres.getSerializable("Comanda");
                    if (comanda instanceof ActualitzaTerrat) {
                        ActualitzaTerrat actualitzaTerrat = (ActualitzaTerrat) comanda;
                        // isResultat reports whether the server accepted the command.
                        if (comanda.isResultat()) {
                            // The server copy replaces the local object, so the list shows exactly
                            // what the server stored.
                            usuariTerrat = actualitzaTerrat.getTerrat();
                            // InfoTerrat reloads the terrace on result code 77.
                            setResult(77);
                            notificarUsuari("Comentari afegit");
                            LinearLayout formulariComentari = (LinearLayout) findViewById(R.id.formulariComentari);
                            formulariComentari.setVisibility(View.GONE);
                            ListView llistaComentaris = (ListView) findViewById(R.id.llistaComentaris);
                            llistaComentaris.setVisibility(View.VISIBLE);
                            // A new adapter is built because the old one held the previous
                            // object's list.
                            ArrayAdapter<ComentariClient> adaptador = new ArrayAdapter<>(Comentaris.this, R.layout.casella_text);
                            adaptador.addAll(usuariTerrat.getComentarisClients());
                            llistaComentaris.setAdapter(adaptador);
                        } else {
                            // On failure the form stays visible so the user can try again, and the
                            // comment sent, the last one in the list, leaves it.
                            usuariTerrat.getComentarisClients().remove(usuariTerrat.getComentarisClients().size() - 1);
                            // The server's error message is shown; the form and entered text stay
                            // as they were.
                            notificarUsuari("Comentaris: " + comanda.getExcepcio().getMessage());
                            System.out.println(comanda.getExcepcio().getCause());
                            System.out.println("Comentaris, nom usuari: " + actualitzaTerrat.getTerrat().getNomUsuari());
                        }
                    }
                    else{
                        // Any other command type only gets a toast; the local list keeps the
                        // appended comment.
                        notificarUsuari("S'esperava la comanda ActualitzaTerrat");
                    }
                    break;
                default:
                    // Other message codes fall to the default Handler behaviour.
                    super.handleMessage(rebut);
            }
        }
    } // fi classe EscoltaServeiTerrats
}
