/*
 * Screen for registering a new user: on creation it binds to ConnexioTerratsServei, then checks
 * the user name and the twice-typed password and, once the privacy policy panel has been accepted,
 * sends a NouTerrat command to the service through a Messenger. The service replies through the
 * EscoltaServeiTerrats handler, given as replyTo; a successful NouTerrat opens SUsuari with the
 * returned command and closes this screen, while a failed one shows the error message as a toast.
 * The register button is not clickable until the policy is accepted, and attemptRegistre also
 * refuses to send while LOPD is false. servidorTerrats is set only when the binding connects, so a
 * send needs the connection to have completed first.
 */
package cat.tactictic.terrats;

import static android.Manifest.permission.READ_CONTACTS;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.comandes.NouTerrat;

public class VerificaNomUsuari extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult to
     * recognise the reply.
     */
    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };


    private EditText mNomUsuariView;
    private EditText mPasswordView;
    private EditText etCompassword;
    private Button bNou;
    private View mProgressView;
    private View mLoginFormView;

    /**
     * True only if bindService succeeded; onDestroy unbinds only in that case, since unbinding an
     * unbound connection throws.
     */
    private boolean enllaçat=false;

    protected LinearLayout linearLOPD;
    protected Button acceptarLOPD;
    protected Button denegarLOPD;
    /**
     * Set to true only by the accept button and checked by attemptRegistre before anything is
     * sent.
     */
    protected boolean LOPD=false;

    /**
     * Messenger to the bound service, null until onServiceConnected runs.
     */
    Messenger servidorTerrats;
    /**
     * Given as replyTo on each request, so the service's answers arrive in EscoltaServeiTerrats;
     * the handler is created during field initialisation on the thread that builds the activity.
     */
    final Messenger missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());

    /**
     * Filled only from a successful reply in EscoltaServeiTerrats, not from the request being
     * built.
     */
    protected NouTerrat nouTerrat;
    private ServiceConnection connexioServeiTerrats = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            servidorTerrats = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    protected String nomUsuari;
    protected String password;
    protected String compassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifica_nom_usuari);

        // Set up the login form.
        setupActionBar();
        // setupActionBar has just enabled the Up button on API 11 and above, and this line turns
        // it off again, so no Up arrow is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mNomUsuariView = (EditText) findViewById(R.id.email);
        // Only asks for the contacts permission when needed; no suggestions are filled into the
        // field afterwards.
        populateAutoComplete();

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id passed for the Enter key, so pressing Enter in the
                // password field submits like the register button.
                if (id == EditorInfo.IME_NULL) {
                    attemptRegistre();
                    return true;
                }
                return false;
            }
        });
        etCompassword = (EditText) findViewById(R.id.compassword);

        bNou = (Button) findViewById(R.id.email_sign_in_button);
        bNou.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegistre();
            }
        });
        // Stays unclickable until the policy is accepted in the LOPD panel.
        bNou.setClickable(false);

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        linearLOPD = (LinearLayout)findViewById(R.id.lopd_form);
        acceptarLOPD = (Button)findViewById(R.id.lopd_acceptar_buto);
        denegarLOPD = (Button)findViewById(R.id.lopd_denegar_buto);

        acceptarLOPD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLOPD.setVisibility(View.GONE);
                LOPD=true;
                bNou.setClickable(true);
            }
        });

        denegarLOPD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLOPD.setVisibility(View.GONE);
                // Hiding the panel leaves LOPD false and the button unclickable, so registration
                // stays blocked for this screen.
                enviaUnToast("No pots registrar-te perquè no has acceptat la política de privacitat!");
            }
        });

        //Iniciem el servei
        enllaçat= bindService(new Intent(this, ConnexioTerratsServei.class),
                connexioServeiTerrats, Context.BIND_AUTO_CREATE);

        // Without the service nothing can be registered, so a failed binding shows a toast and
        // ends the app process.
        if (!enllaçat) {
            Toast.makeText(this, "No s'ha pogut enllaçar el servei", Toast.LENGTH_LONG).show();
            System.exit(0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made here is released with the screen
        if (enllaçat) {
            // Releases the binding made in onCreate, only if it succeeded.
            unbindService(connexioServeiTerrats);
        }
    }

    private void populateAutoComplete() {
        if (!mayRequestContacts()) {
            return;
        }
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned; otherwise true if
     * already granted, or a request is started, with a rationale snackbar first when Android
     * suggests one, and false is returned until onRequestPermissionsResult reports the outcome.
     */
    private boolean mayRequestContacts() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(READ_CONTACTS)) {
            Snackbar.make(mNomUsuariView, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Only a single granted result retries populateAutoComplete; a denial or a cancelled
            // request (empty array) does nothing.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }
    }


    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= 11) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Attempts to register the account specified by the form.
     * If there are form errors (invalid user name, missing fields, etc.), the
     * errors are presented and no registration request is sent.
     */
    private void attemptRegistre() {

        // Reset errors.
        mNomUsuariView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        nomUsuari = mNomUsuariView.getText().toString();
        password = mPasswordView.getText().toString();
        compassword = etCompassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("La contrassenya és buida!");
            focusView = mPasswordView;
            cancel = true;
        } else if (TextUtils.isEmpty(compassword)) {
            etCompassword.setError("La comprovació de la contrassenya és buida!");
            focusView = etCompassword;
            cancel = true;
        }  else if (!isPasswordValid(password)) {
            mPasswordView.setError("Contrassenya massa curta!");
            focusView = mPasswordView;
            cancel = true;
        } else if (!password.equals(compassword)) {
            etCompassword.setError("Les contrassenyes no es corresponen!");
            focusView = etCompassword;
            cancel = true;
        }

        // Check for a valid user name.
        if (TextUtils.isEmpty(nomUsuari)) {
            mNomUsuariView.setError("Has d'entrar un nom d'usuari!");
            focusView = mNomUsuariView;
            cancel = true;
        } else if (!isNomUsuariValid(nomUsuari)) {
            mNomUsuariView.setError("Aquest nom d'usuari no és vàlid");
            focusView = mNomUsuariView;
            cancel = true;
        }

        // Without the policy accepted the attempt is cancelled without any message.
        if (!LOPD) {
            cancel=true;
        } else {
            bNou.setActivated(true);
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error, if any.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Show a progress spinner and send the new user to the service.
            showProgress(true);

            // This local NouTerrat shadows the field of the same name, which is set only from the
            // service's reply.
            NouTerrat nouTerrat = new NouTerrat();
            Usuari usuari = new Usuari();

            usuari.setNomUsuari(nomUsuari);
            usuari.setContrassenya(password);
            // A new user is sent with no terrat attached.
            usuari.setTerrat(null);
            nouTerrat.setTerrat(usuari);

            Bundle bundle = new Bundle();
            // "Comanda" is the same key the reply handler reads the returned command from.
            bundle.putSerializable("Comanda", nouTerrat);

            Message missatge = new Message();
            missatge.replyTo = missatgerServeiTerrats;
            missatge.setData(bundle);
            // ENVIAR_COMANDA asks the service to forward the command in the bundle; the reply
            // comes back with the same what code.
            missatge.what = ConnexioTerratsServei.ENVIAR_COMANDA; //Registre d'un nou terrat
            try {
                // Needs servidorTerrats to be connected already; only RemoteException is caught,
                // which hides the spinner and shows a toast.
                servidorTerrats.send(missatge);
            } catch (RemoteException e) {
                showProgress(false);
                enviaUnToast("Error enviant al servei");
            }

        }
    }

    private boolean isNomUsuariValid(String nomUsuari) {

        // A name is rejected if it contains any of the listed characters, so "joan_p" and "joan p"
        // fail while "joanp" and "joan.p" pass.
        return (!(nomUsuari.contains(" ")
                || nomUsuari.contains("[")
                || nomUsuari.contains("]")
                || nomUsuari.contains("{")
                || nomUsuari.contains("}")
                || nomUsuari.contains(":")
                || nomUsuari.contains("_")
                || nomUsuari.contains("-")
                || nomUsuari.contains("+")
                || nomUsuari.contains("=")
                || nomUsuari.contains("(")
                || nomUsuari.contains(")")
                || nomUsuari.contains("/")
                || nomUsuari.contains("\\")
                || nomUsuari.contains("*")
                || nomUsuari.contains("'")
                || nomUsuari.contains("`")
                || nomUsuari.contains("?")
                || nomUsuari.contains("¿")
                || nomUsuari.contains("!")
                || nomUsuari.contains("¿")
                || nomUsuari.contains("ª")
                || nomUsuari.contains("º")
                || nomUsuari.contains("<")
                || nomUsuari.contains(">")));
    }

    private boolean isPasswordValid(String contrasenya) {

        boolean valida = false;
        // Needs more than four characters: "abcd" fails and "abcde" passes.
        if (contrasenya.length()>4) valida=true;

        return valida;
    }

    /**
     * Shows or hides the progress UI.
     */

    private void showProgress(final boolean show) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (show) {
                    // Hides the soft keyboard so the progress spinner is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mNomUsuariView.getWindowToken(), 0);
                    mProgressView.setVisibility(View.VISIBLE);
                } else {
                    mProgressView.setVisibility(View.GONE);
                }
            }
        };

        // Callers include the reply handler, so the visibility change is posted rather than run
        // inline.
        executaAlFilPrincipal(r);

    }

    private void enviaUnToast(String missatge) {

        Toast.makeText(this, missatge, Toast.LENGTH_SHORT).show();
    }

    private void executaAlFilPrincipal(Runnable r){

        // A Handler built without arguments uses the calling thread's looper; the callers here run
        // on the UI thread, so the runnable runs there on a later pass of the message loop.
        new Handler().post(r);
    }

    class EscoltaServeiTerrats extends Handler {

        @Override
        public void handleMessage(Message rebut) {
            switch (rebut.what){
                case ConnexioTerratsServei.ENVIAR_COMANDA:
                    System.out.println("VerificaNomUsuari: ha rebut missatge");
                    showProgress(false);
                    // The service returns the processed command under the same "Comanda" key used
                    // in the request.
                    Comanda comanda = (Comanda) rebut.getData().getSerializable("Comanda");

                    // isResultat() false means the request failed, and the message of
                    // getExcepcio() is shown instead.
                    if (comanda.isResultat()) { //Si no s'ha produït cap excepció

                        if (comanda instanceof NouTerrat) {
                            System.out.println("És la comanda esperada "+comanda.getNomComanda());
                            nouTerrat = (NouTerrat)comanda;
                            // The returned command is passed on to SUsuari, and finish() removes
                            // this screen so Back does not return to the form.
                            Intent intent = new Intent(VerificaNomUsuari.this, SUsuari.class);
                            intent.putExtra("Comanda",comanda);
                            startActivity(intent);
                            finish();

                        } else {
                            enviaUnToast("S'esperava la comanda NouTerrat");
                        }
                    } else {
                        enviaUnToast("VerificaNomUsuari: " + comanda.getExcepcio().getMessage());
                    }
                    break;
                default:
                    // Any other message code gets the default Handler behaviour.
                    super.handleMessage(rebut);
            }
        }

    }



}
