/*
 * Shows a report form for inappropriate content, fills it from the ContingutInapropiat passed in
 * the starting intent, and sends it to ConnexioTerratsServei as an AvisContingutInapropiat
 * command. The date and terrace come from the intent and are locked. The user picks a section and
 * edits the comment and contact, and enviaAEnregistrar copies those back into the same object
 * before wrapping and sending it. The service answers through the reply Messenger, and
 * EscoltaServeiTerrats hides the progress bar and shows the outcome. Sending needs both flags
 * true: enllaçat (bindService accepted) and serveiEnganxat (onServiceConnected has run).
 */
package cat.tactictic.terrats;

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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import persistencia.entitats.ContingutInapropiat;

import protocol.Comanda;
import protocol.comandes.AvisContingutInapropiat;

public class FormulariContingutInapropiat extends AppCompatActivity {

    EditText data;
    EditText nomTerrat;
    Spinner seccio;
    EditText comentariClient, nomUsuariAvis;
    ContingutInapropiat contingutInapropiat;
    Button btEnviarQueixa, btTornarEnrere;

    /**
     * True once bindService has accepted the request; onDestroy unbinds only in that case.
     */
    boolean enllaçat = false;
    /**
     * Set in onServiceConnected and cleared on disconnect; until it is set, both Messengers below
     * are still null.
     */
    boolean serveiEnganxat = false;

    private ServiceConnection connexioServeiTerrats;
    /**
     * servidorTerrats carries commands to the service; missatgerServeiTerrats is put in replyTo so
     * the service can answer this screen.
     */
    Messenger servidorTerrats;
    protected Messenger missatgerServeiTerrats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulari_contingut_inapropiat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Avís de contingut inapropiat");

        // The extra must be present, because it is dereferenced straight away when the fields are
        // filled.
        contingutInapropiat = (ContingutInapropiat) getIntent().getSerializableExtra("ContingutInapropiat");

        data = (EditText)findViewById(R.id.etData);
        nomTerrat = (EditText)findViewById(R.id.etNomTerrat);
        // The insertion order fixes the spinner positions, so the first entry is the default
        // selection.
        List <String> categories = new ArrayList<String>();
        categories.add(new String("Descripcio terrat"));
        categories.add(new String("Comentari client"));
        categories.add(new String("Fotografia"));
        categories.add(new String("Calendari"));
        seccio = (Spinner)findViewById(R.id.spSeccio);
        ArrayAdapter <String> dataAdapter = new ArrayAdapter<String>(this, R.layout.casella_text, categories);
        seccio.setAdapter(dataAdapter);
        comentariClient = (EditText)findViewById(R.id.etComentari);
        nomUsuariAvis= (EditText)findViewById(R.id.etUsuari);
        btEnviarQueixa = (Button)findViewById(R.id.btEnviarQueixa);
        btTornarEnrere = (Button)findViewById(R.id.btTornarEnrere);

        // Posam les dades del contingutInapropiat que ens han passat
        data.setText(contingutInapropiat.getData().toString());
        // Locked because enviaAEnregistrar never reads these two fields, so what is sent is always
        // the value from the extra.
        data.setEnabled(false);

        nomTerrat.setText(contingutInapropiat.getTerrat());
        nomTerrat.setEnabled(false);

        // Prefilled but editable; whatever the user leaves here replaces the contact when the
        // report is sent.
        nomUsuariAvis.setText(contingutInapropiat.getContacteClient());

        btTornarEnrere.setEnabled(true);
        btTornarEnrere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btEnviarQueixa.setEnabled(true);
        btEnviarQueixa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                enviaAEnregistrar();
            }
        });
        // Binding starts here, so a send pressed before onServiceConnected arrives falls into the
        // retry branch of enviaAEnregistrar.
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

    private void enviaAEnregistrar() {
        String seleccionada = (String)seccio.getSelectedItem();
        // The spinner choice replaces whatever section the caller put in the object.
        contingutInapropiat.setSeccio(seleccionada);
        contingutInapropiat.setComentariAvis(comentariClient.getText().toString());
        contingutInapropiat.setContacteClient(nomUsuariAvis.getText().toString());

        AvisContingutInapropiat avisContingutInapropiat = new AvisContingutInapropiat();
        avisContingutInapropiat.setContingutInapropiat(contingutInapropiat);
        avisContingutInapropiat.setEmissio();

        // Both flags are needed, since a bound but not yet connected service still has
        // servidorTerrats null.
        if(serveiEnganxat && enllaçat) {
            showProgress(true);
            enviaContingutInapropiat(avisContingutInapropiat);
        } else {
            // The report is not queued; the user must press send again once the connection has
            // arrived, and the object is rebuilt then.
            enllacarServei();
            notificarUsuari("El servei no està enganxat, torna-ho a provar!");
        }
    }

    /**
     * Does nothing when already connected. Otherwise it builds a new ServiceConnection that
     * replaces the field, so onDestroy unbinds the latest one.
     */
    protected void enllacarServei() {
        if (enllaçat && serveiEnganxat) {
        } else {
            connexioServeiTerrats = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    servidorTerrats = new Messenger(binder);
                    // The reply handler is created with the no-argument Handler constructor on the
                    // main thread, where connection callbacks run, so replies can update views
                    // directly.
                    missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                    serveiEnganxat = true;
                }

                public void onServiceDisconnected(ComponentName className) {
                    serveiEnganxat = false;
                }
            };
            enllaçat = bindService(new Intent(FormulariContingutInapropiat.this,
                    ConnexioTerratsServei.class), connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        }
    }
    private void showProgress(final boolean show) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_contingut_inapropiat);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void enviaContingutInapropiat(AvisContingutInapropiat comanda) {    // Envia una comanda ja formada al servei de terrats
        Bundle dades = new Bundle();
        dades.putSerializable("Comanda", comanda);
        Message missatge = new Message();
        missatge.replyTo = missatgerServeiTerrats;
        missatge.setData(dades);
        // The service tells commands apart by what, and the handler below only accepts replies
        // tagged with this same value.
        missatge.what = ConnexioTerratsServei.ENVIAR_COMANDA;
        try {
            servidorTerrats.send(missatge);
        } catch (RemoteException e) {
            notificarUsuari("Error enviant al servei");
        }
    }

    /*
     * Classe que escolta les comandes del servei de terrats
     */
    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what go to the default Handler behaviour.
            if (msg.what == ConnexioTerratsServei.ENVIAR_COMANDA) {
                showProgress(false);
                Comanda comandaRebuda = (Comanda) msg.getData().getSerializable("Comanda");
                if (comandaRebuda instanceof AvisContingutInapropiat) {
                    if (comandaRebuda.isResultat()) {
                        notificarUsuari( "Avís enregistrat!");
                        // Stops the same report from being sent twice after a successful save.
                        btEnviarQueixa.setClickable(false);
                    } else {
                        notificarUsuari("Contingut inapropiat: " + comandaRebuda.getExcepcio().getMessage());
                        System.out.println(comandaRebuda.getExcepcio().getCause());
                    }
                } else
                    notificarUsuari("S'esperava la comanda ContingutInapropiat");
            } else
                super.handleMessage(msg);
        }
    }

    private void notificarUsuari(String missatge) {
        Toast.makeText(FormulariContingutInapropiat.this, missatge, Toast.LENGTH_LONG).show();
    }
}
