/*
 * Opens a raw socket to the server replacement and carries out the key exchange in the
 * constructor. Afterwards every command travels as one line that Utilitats encodes with the
 * current rol. The order of steps is fixed: read the greeting, send a public key, unwrap the AES
 * key, acknowledge, send ModeEncriptat, and only then switch to the encrypted role. demana pairs
 * each request with the next line read. close ends the session with Adeu.
 */
package cat.tactictic.terrats;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.KeyPair;
import java.security.Security;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.spec.SecretKeySpec;

import persistencia.entitats.DiaSetmana;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Terrat;
import persistencia.entitats.Usuari;
import protocol.Comanda;
import protocol.Rol;
import protocol.Utilitats;
import protocol.comandes.ActualitzaTerrat;
import protocol.comandes.Adeu;
import protocol.comandes.ClauEmbolcallada;
import protocol.comandes.ClauPublica;
import protocol.comandes.Login;
import protocol.comandes.ModeEncriptat;
import protocol.comandes.NouTerrat;
import protocol.rols.ClientEncriptat;
import protocol.rols.ClientPreEncriptacio;

/**
 * A client built from protocol.* alone, that stores test data on the server replacement the way
 * the app would send it.
 */
public final class ClientProtocol implements AutoCloseable {

    private final Socket socket;
    private final BufferedReader entrada;
    private final PrintWriter sortida;
    /**
     * Starts in the pre-encryption role. rep and envia always encode with whichever role is
     * current at the time of the call.
     */
    private Rol rol = new ClientPreEncriptacio();

    public ClientProtocol() throws Exception {
        // Security.addProvider returns -1 when the provider is already installed, so building
        // several clients in one run adds it only once.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        socket = new Socket("servidor-joc.example", 8440);
        entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        // Autoflush is on so that each println reaches the server before rep blocks waiting for
        // the answer.
        sortida = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
        // Reads and discards the server's opening command.
        rep();
        KeyPair claus = Utilitats.generarClausAsimetriques();
        ClauPublica clau = new ClauPublica();
        clau.setRetorn();
        clau.setClau(claus.getPublic());
        envia(clau);
        // The server wraps the AES key with the public key just sent, and the matching private key
        // unwraps it.
        byte[] clauAes = Utilitats.desencriptacioAsimetrica(((ClauEmbolcallada) rep()).getClau(), claus.getPrivate());
        ClauEmbolcallada embolcall = new ClauEmbolcallada();
        embolcall.setRetorn();
        // An empty ClauEmbolcallada acknowledges that the key was received.
        envia(embolcall);
        rep();
        ModeEncriptat mode = new ModeEncriptat();
        mode.setRetorn();
        // ModeEncriptat is still sent under the pre-encryption role. Switching the role first
        // would encrypt this very message.
        envia(mode);
        rol = new ClientEncriptat();
        rol.setClauSimetrica(new SecretKeySpec(clauAes, "AES"));
        // This reply is the first one decoded with the AES key.
        rep();
    }

    public Comanda rep() throws Exception {
        return Utilitats.base64GsonObjecte(entrada.readLine(), rol);
    }

    public void envia(Comanda comanda) throws Exception {
        sortida.println(Utilitats.objecteGsonBase64(comanda, rol));
    }

    /** Sends a command and returns the server's reply. */
    public Comanda demana(Comanda comanda) throws Exception {
        // The next line read is taken as the answer to this command, and nothing checks that the
        // two match.
        comanda.setEmissio();
        envia(comanda);
        return rep();
    }

    /** Logs in as the app does; returns the stored record, or null when the server refuses. */
    public Usuari entra(String nomUsuari, String contrassenya) throws Exception {
        Login login = new Login();
        login.setNomUsuari(nomUsuari);
        login.setContrassenya(contrassenya);
        Login resposta = (Login) demana(login);
        // The cast assumes the server answers a Login with a Login.
        return resposta.isResultat() ? resposta.getUsuari() : null;
    }

    /** Registers a user and stores it with the given record, as SUsuari would; returns the stored record. */
    public Usuari desa(Usuari usuari) throws Exception {
        // Registration sends only the user name and password, and its reply is ignored. The full
        // record, including the terrat, follows as an ActualitzaTerrat.
        NouTerrat nou = new NouTerrat();
        Usuari nouUsuari = new Usuari();
        nouUsuari.setNomUsuari(usuari.getNomUsuari());
        nouUsuari.setContrassenya(usuari.getContrassenya());
        nou.setTerrat(nouUsuari);
        demana(nou);
        ActualitzaTerrat actualitza = new ActualitzaTerrat();
        actualitza.setTerrat(usuari);
        return ((ActualitzaTerrat) demana(actualitza)).getTerrat();
    }

    /** A user who owns a terrat of that name at that position. */
    public static Usuari terrat(String nomUsuari, String nom, float latitut, float longitut) {
        Usuari usuari = new Usuari();
        usuari.setNomUsuari(nomUsuari);
        // Every test user gets the same fixed password.
        usuari.setContrassenya("secret1");
        usuari.setEsTerrat(true);
        Terrat terrat = new Terrat();
        terrat.setNom(nom);
        terrat.setNomUsuari(nomUsuari);
        terrat.setLatitut(latitut);
        terrat.setLongitut(longitut);
        usuari.setTerrat(terrat);
        return usuari;
    }

    /** A rule of that user with every weekday selected, from one day to another counted from today. */
    public static ReglesHoraries regla(String nomUsuari, int numero, int desDAvui, int finsDAvui) {
        ReglesHoraries regla = new ReglesHoraries();
        regla.getId().setNomUsuari(nomUsuari);
        regla.getId().setNumRegla(numero);
        // The dates keep the current time of day. For example, desDAvui 2 and finsDAvui 5 give a
        // start two days ahead, which is then moved 3 more days to an end five days ahead.
        GregorianCalendar data = new GregorianCalendar();
        data.add(Calendar.DAY_OF_MONTH, desDAvui);
        regla.setDataInici(data.getTime());
        data.add(Calendar.DAY_OF_MONTH, finsDAvui - desDAvui);
        regla.setDataFi(data.getTime());
        // One DiaSetmana per name in DiaSetmana.DIES, each one keyed to this rule's id and marked
        // as selected.
        for (String nomDia : DiaSetmana.DIES) {
            DiaSetmana dia = new DiaSetmana();
            dia.getId().setClauReglaHoraria(regla.getId());
            dia.getId().setDia(new StringBuilder(nomDia));
            dia.getSeleccionat().setValorBoolea(true);
            regla.getDiesSetmana().add(dia);
        }
        return regla;
    }

    @Override
    public void close() throws Exception {
        // The Adeu is encoded with the current role before the socket closes.
        envia(new Adeu());
        socket.close();
    }
}
