/*
 * Shows one terrace's details. It takes an ObteTerrat request from the intent, fills the name,
 * address and comment from it, binds to ConnexioTerratsServei and sends the request once
 * connected. The reply fills a rotating photo viewer and a rate line, and enables three buttons:
 * Reserves, Comentaris and the inappropriate-content form. Returning from Reserves or Comentaris
 * with result code 77 sends the same request again to refresh the screen. The reply handler and
 * the click listeners share drawableList, usuariTerrat and the binding flags.
 */
package cat.tactictic.terrats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.tactictic.terrats.ajudes.FitxerPropietats;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import persistencia.entitats.ContingutInapropiat;
import persistencia.entitats.Fotografia;
import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.comandes.ObteTerrat;

public class InfoTerrat extends AppCompatActivity {

    // Variables dels serveis i connexió
    private ServiceConnection connexioServeiTerrats;
    Messenger servidorTerrats;
    protected Messenger missatgerServeiTerrats;
    boolean enllaçat = false;
    boolean serveiEnganxat = false;

    /**
     * Null until the first successful reply; the reservation and comment buttons stay disabled
     * until then, so they never pass null.
     */
    Usuari usuariTerrat;

    /**
     * Works as a rotating queue: the head is the next photo to show, and each shown photo is moved
     * to the tail.
     */
    LinkedList<Drawable> drawableList = new LinkedList<Drawable>();
    /*
     * Comanda Obte Terrat
     */
    ObteTerrat comandaObteTerrat = null;

    Button btAvisarContingutInapropiat;
    FitxerPropietats fitxerPropietats;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_terrat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Comanda comandaRebuda = (Comanda) getIntent().getSerializableExtra("Comanda");
        // The extra must be an ObteTerrat, or the cast throws; a missing extra fails on the clonar
        // call.
        comandaObteTerrat = (ObteTerrat) comandaRebuda.clonar();

        // Gives access to the stored "usuari" property used to prefill the report contact.
        fitxerPropietats = new FitxerPropietats(this);

        EditText adrecaTerrat = (EditText) findViewById(R.id.adrecaTerrat);
        EditText comentariTerrat = (EditText) findViewById(R.id.comentariTerrat);

        // These come from the request itself, so they show before the service answers.
        setTitle(comandaObteTerrat.getTerrat().getTerrat().getNom());
        adrecaTerrat.setText(comandaObteTerrat.getTerrat().getTerrat().getAdreca());
        comentariTerrat.setText(comandaObteTerrat.getTerrat().getTerrat().getComentari());

        // The connection callback and the reply run on the main thread after onCreate returns, so
        // the switcher factory below is already set when photos arrive.
        enllacarServei();

        final ImageSwitcher imageSwitcher = (ImageSwitcher) findViewById(R.id.imatgesTerrat);
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                // Keeps each photo's aspect ratio inside the switcher.
                myView.setAdjustViewBounds(true);
                return myView;
            }
        });

        // Placeholder shown until the reply supplies photos.
        imageSwitcher.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));

        imageSwitcher.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Example: the queue [A,B,C] becomes [B,C,A] and A is shown; the next click shows
                // B. With no photos a click does nothing.
                if (drawableList.size() > 0) {
                    Drawable drawable = drawableList.poll();    // treu la imatge i la torna a posar al final
                    drawableList.add(drawable);
                    imageSwitcher.setImageDrawable(drawable);
                }
            }
        });
        // Assignam els botons i els listeners.

        Button reservar = (Button) findViewById(R.id.reservar);
        reservar.setEnabled(false);
        reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InfoTerrat.this, Reserves.class);
                intent.putExtra("Usuari", usuariTerrat);
                // Request code 77; onActivityResult reloads only when the result code is also 77.
                startActivityForResult(intent, 77);
            }
        });

        Button comentaris = (Button) findViewById(R.id.comentaris);
        comentaris.setEnabled(false);
        comentaris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InfoTerrat.this, Comentaris.class);
                intent.putExtra("Usuari", usuariTerrat);
                // As for Reserves: a stored comment comes back as result code 77 and reloads the terrace.
                startActivityForResult(intent, 77);
            }
        });

        btAvisarContingutInapropiat = (Button) findViewById(R.id.btAvisContingutInapropiat);
        btAvisarContingutInapropiat.setEnabled(false);
        btAvisarContingutInapropiat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section set here is replaced by the form's spinner choice; the contact comes
                // from the stored "usuari" property.
                ContingutInapropiat contingutInapropiat = new ContingutInapropiat();
                contingutInapropiat.setData(new Date(System.currentTimeMillis()));
                contingutInapropiat.setSeccio("Descripció terrat");
                contingutInapropiat.setTerrat(comandaObteTerrat.getTerrat().getTerrat().getNom());
                contingutInapropiat.setContacteClient(fitxerPropietats.getPropietat("usuari"));
                final Intent intent = new Intent(InfoTerrat.this, FormulariContingutInapropiat.class);
                intent.putExtra("ContingutInapropiat", contingutInapropiat);
                // Started without a result, so sending a report never reloads this screen.
                startActivity(intent);
            }
        });
    }  // Fi del onCreate

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made here is released with the screen
        if (enllaçat) {
            unbindService(connexioServeiTerrats);
        }
    }

    /**
     * Two paths: when already connected (as on return from a child activity) it sends right away;
     * otherwise it binds and sends from onServiceConnected. Either way one ObteTerrat goes out per
     * connected call.
     */
    protected void enllacarServei() {
        if (enllaçat && serveiEnganxat) {
            System.out.println("OnActivityResult entra perquè està enganxat");
            showProgress(true);
            enviaObteTerrat();  // Cridam al terrat que ens han passat
        } else {
            connexioServeiTerrats = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    servidorTerrats = new Messenger(binder);
                    missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                    serveiEnganxat = true;
                    showProgress(true);
                    enviaObteTerrat();  // Cridam al terrat que ens han passat
                }

                public void onServiceDisconnected(ComponentName className) {
                    serveiEnganxat = false;
                }
            };  // Instància anònima d'una classe no nomenada ServiceConnection

            enllaçat = bindService(new Intent(InfoTerrat.this,
                    ConnexioTerratsServei.class), connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        }
    }

    protected void enviaObteTerrat() {    // Envia una comanda ja formada al servei de terrats
        Bundle dades = new Bundle();
        // Always the request received in onCreate, so each reload repeats the original query.
        dades.putSerializable("Comanda", comandaObteTerrat);
        Message missatge = new Message();
        missatge.replyTo = missatgerServeiTerrats;
        missatge.setData(dades);
        missatge.what = ConnexioTerratsServei.ENVIAR_COMANDA;
        try {
            servidorTerrats.send(missatge);
        } catch (RemoteException e) {
            enviaUnToast("Error enviant al servei");
        }
    }

    /*
     * Classe que escolta les comandes del servei de terrats
     */
    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ConnexioTerratsServei.ENVIAR_COMANDA) {
                System.out.println("InfoTerrat: ha rebut missatge");
                showProgress(false);
                Comanda comandaRebuda = (Comanda) msg.getData().getSerializable("Comanda");
                if (comandaRebuda instanceof ObteTerrat) {
                    ObteTerrat comObteTerrat = (ObteTerrat) comandaRebuda;
                    if (comandaRebuda.isResultat()) {
                        // Kept for the Reserves and Comentaris intents and for the rate line
                        // below.
                        usuariTerrat = comObteTerrat.getTerrat().clonar();
                        // Creació de la llista de fotografies
                        int numFoto = 0;
                        ImageSwitcher imageSwitcher = (ImageSwitcher) findViewById(R.id.imatgesTerrat);
                        // Each reply, also the reload after a reservation or a comment, replaces the photos.
                        drawableList.clear();
                        Iterator<Fotografia> itFoto = comObteTerrat.getTerrat().getFotografies().iterator();
                        while (itFoto.hasNext()) {
                            numFoto++;
                            Fotografia fot = itFoto.next();
                            Drawable unaImatge =
                                    Drawable.createFromStream(new ByteArrayInputStream(fot.getDades()), fot.getNom() + "-" + numFoto);
                            drawableList.add(unaImatge);
                        }
                        // Shows the first photo and moves it to the tail, just as a click does, so
                        // the next click shows the second photo.
                        if (drawableList.size() > 0) {
                            Drawable drawable = drawableList.poll();    // treu la imatge i la torna a posar al final
                            drawableList.add(drawable);
                            imageSwitcher.setImageDrawable(drawable);
                        }

                        EditText infoTarifa = (EditText) findViewById(R.id.infoTarifa);
                        // Joins maximum capacity, maximum time and price with " / " and appends a
                        // euro sign.
                        String auxiliar = String.valueOf(usuariTerrat.getAforamentMax()) + " / " +
                                String.valueOf(usuariTerrat.getTempsMax()) + " / " +
                                String.valueOf(usuariTerrat.getPreu()) + "€";
                        infoTarifa.setText(auxiliar);
                        // Habilitam els botons de reserves, de comentaris i d'avís
                        Button reservar = (Button) findViewById(R.id.reservar);
                        reservar.setEnabled(true);
                        Button comentaris = (Button) findViewById(R.id.comentaris);
                        comentaris.setEnabled(true);
                        // Enabled only here, so a failed reply leaves all three buttons disabled
                        // and the placeholder image in place.
                        btAvisarContingutInapropiat.setEnabled(true);
                    } else {
                        enviaUnToast("InfoTerrat: " + comandaRebuda.getExcepcio().getMessage());
                        System.out.println(comandaRebuda.getExcepcio().getCause());
                        System.out.println("InfoTerrat, nom usuari: "+comObteTerrat.getTerrat().getNomUsuari());
                    }
                } else
                    enviaUnToast("S'esperava la comanda ObteTerrat");
            } else
                super.handleMessage(msg);
        }
    }

    private void showProgress(final boolean show) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_terrat);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void enviaUnToast(String missatge) {
        Toast.makeText(InfoTerrat.this, missatge, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 77; a back press or any other result does not reload.
        if (requestCode == 77 && resultCode == 77) {
            enllacarServei();
        }
    }
}
