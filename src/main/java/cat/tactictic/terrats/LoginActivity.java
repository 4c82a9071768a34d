/*
 * Lets a user log in through the bound ConnexioTerratsServei, which relays commands to the server.
 * onCreate binds the service and marks the result as cancelled. Once onServiceConnected has set
 * servidorTerrats, attemptLogin can send a Login request carrying this activity's own Messenger as
 * replyTo. EscoltaServeiTerrats handles the reply on the main thread: it saves the credentials and
 * leaves for SUsuari, or shows the server's error and keeps the form open.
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
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cat.tactictic.terrats.ajudes.FitxerPropietats;

import protocol.Comanda;
import protocol.comandes.Login;

/**
 * Formulari d'entrada d'un usuari. Envia una comanda Login al servei; si el servidor l'accepta
 * desa l'usuari i la contrassenya al fitxer de propietats, torna el resultat 1 a MainActivity i
 * obre SUsuari amb l'usuari. Un usuari nou passa a VerificaNomUsuari.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mNomUsuariView;
    private EditText mPasswordView;
    private View mProgressView;

    /**
     * Holds the value bindService returned, so onDestroy unbinds only a connection that was
     * actually registered; unbinding an unregistered connection makes Android throw
     * IllegalArgumentException.
     */
    private boolean enllaçat = false;

    /**
     * Null until onServiceConnected runs, and attemptLogin sends every request through it.
     */
    Messenger servidorTerrats;
    /**
     * Each request names this Messenger as replyTo, so the service's replies reach
     * EscoltaServeiTerrats. That Handler is built with no Looper argument while the activity is
     * constructed, so it runs on the main thread and may touch views.
     */
    final Messenger missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());

    private ServiceConnection connexioServeiTerrats = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder returned by the service's onBind is wrapped so that Messages can be sent
            // to the service.
            servidorTerrats = new Messenger(service);
        }

        // Nothing is reset here, so servidorTerrats keeps pointing at the old binder after a
        // disconnection.
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The user name field uses the layout's email id.
        mNomUsuariView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mProgressView = findViewById(R.id.login_progress);

        Button bEntrar = (Button) findViewById(R.id.email_sign_in_button);
        bEntrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button bNouUsuari = (Button) findViewById(R.id.nou_usuari_button);
        bNouUsuari.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, VerificaNomUsuari.class));
                // Finishing means Back from VerificaNomUsuari does not return to this form.
                finish();
            }
        });

        // Fins que el servidor accepti l'usuari el resultat és "no autenticat"
        setResult(RESULT_CANCELED);

        //Iniciem el servei
        enllaçat = bindService(new Intent(this, ConnexioTerratsServei.class),
                connexioServeiTerrats, Context.BIND_AUTO_CREATE);

        // If the bind fails, the activity closes straight away and its result is still
        // RESULT_CANCELED.
        if (!enllaçat) {
            Toast.makeText(this, "No s'ha pogut enllaçar el servei", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (enllaçat) {
            unbindService(connexioServeiTerrats);
        }
    }

    /**
     * Sends the Login when both fields hold text; otherwise the empty field shows its error.
     */
    private void attemptLogin() {
        // Clears the errors left by an earlier attempt before the fields are checked again.
        mNomUsuariView.setError(null);
        mPasswordView.setError(null);

        String nom = mNomUsuariView.getText().toString();
        String contrassenya = mPasswordView.getText().toString();

        // Only the first empty field gets flagged. For example, with both fields empty, only the
        // user name shows an error and gets focus.
        if (TextUtils.isEmpty(nom)) {
            mNomUsuariView.setError("Has d'entrar un nom d'usuari!");
            mNomUsuariView.requestFocus();
        } else if (TextUtils.isEmpty(contrassenya)) {
            mPasswordView.setError("La contrassenya és buida!");
            mPasswordView.requestFocus();
        } else {
            // The progress view stays visible until a reply reaches the handler.
            mProgressView.setVisibility(View.VISIBLE);

            Login login = new Login();
            login.setEmissio();
            login.setNomUsuari(nom);
            login.setContrassenya(contrassenya);

            Bundle bundle = new Bundle();
            // The handler reads the reply under this same "Comanda" key, and SUsuari receives the
            // command under it too.
            bundle.putSerializable("Comanda", login);

            Message missatge = new Message();
            missatge.replyTo = missatgerServeiTerrats;
            missatge.setData(bundle);
            // The reply comes back with the same what code, which is the only case the handler
            // acts on.
            missatge.what = ConnexioTerratsServei.ENVIAR_COMANDA;
            try {
                servidorTerrats.send(missatge);
            } catch (RemoteException e) {
                enviaUnToast("Error enviant al servei");
            }
        }
    }

    private void enviaUnToast(String missatge) {
        Toast.makeText(this, missatge, Toast.LENGTH_SHORT).show();
    }

    class EscoltaServeiTerrats extends Handler {

        @Override
        public void handleMessage(Message rebut) {
            switch (rebut.what) {
                case ConnexioTerratsServei.ENVIAR_COMANDA:
                    // The progress view is hidden for any reply, whether the login was accepted,
                    // refused or of the wrong type.
                    mProgressView.setVisibility(View.GONE);
                    Comanda comanda = (Comanda) rebut.getData().getSerializable("Comanda");

                    // A reply of another command type only raises a toast, and the form stays open
                    // for another try.
                    if (!(comanda instanceof Login)) {
                        enviaUnToast("S'esperava la comanda Login");
                    } else if (comanda.isResultat()) {
                        Login login = (Login) comanda;
                        FitxerPropietats fPropietats = new FitxerPropietats(LoginActivity.this);
                        // The credentials are stored from the server's reply, not from the text
                        // fields.
                        fPropietats.setPropietat(FitxerPropietats.PROP_USUARI, login.getNomUsuari());
                        fPropietats.setPropietat(FitxerPropietats.PROP_CONTRASSENYA, login.getContrassenya());
                        fPropietats.guardarFitxer();
                        setResult(RESULT_FIRST_USER);

                        Intent intent = new Intent(LoginActivity.this, SUsuari.class);
                        // SUsuari gets the whole Login reply as its extra.
                        intent.putExtra("Comanda", comanda);
                        startActivity(intent);
                        finish();
                    } else {
                        // A refused login shows the server's exception message, and the typed
                        // fields are left as they were.
                        enviaUnToast("LoginActivity: " + comanda.getExcepcio().getMessage());
                    }
                    break;
                default:
                    // Any other what code goes to the base Handler.
                    super.handleMessage(rebut);
            }
        }
    }
}
