// Stand-in for the Terrats server, which is not part of this project: a small working replacement
// written from what the app sends and expects. It speaks the project's protocol package and stores
// its data through persistencia.GestorDePersistencia on the persistence unit TerratsPU.
package servidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.Security;

import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import persistencia.FabricaDeGestorsDePersistencia;
import persistencia.GestorDePersistencia;
import persistencia.entitats.Usuari;
import protocol.Comanda;
import protocol.ExcepcioTerrat;
import protocol.Rol;
import protocol.Utilitats;
import protocol.comandes.ActualitzaTerrat;
import protocol.comandes.Adeu;
import protocol.comandes.AvisContingutInapropiat;
import protocol.comandes.ClauEmbolcallada;
import protocol.comandes.ClauPublica;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.Login;
import protocol.comandes.ModeEncriptat;
import protocol.comandes.NouTerrat;
import protocol.comandes.NovaReserva;
import protocol.comandes.ObteTerrat;
import protocol.excepcions.ComandaNoHabilitada;
import protocol.excepcions.ComandaNoReconeguda;
import protocol.excepcions.ErrorAutenticacio;
import protocol.excepcions.ErrorPersistintObjecte;
import protocol.excepcions.ObjecteInexistent;
import protocol.rols.ServidorEncriptat;
import protocol.rols.ServidorPreEncriptacio;

/**
 * Listens on port 8440 (or the port given as first argument, or the property terrats.port) and
 * serves each connection on its own thread: the key exchange, the list of terrats, then one reply
 * for each command, the same command class marked as return.
 */
public class ServidorTerrats {

    public static final int PORT = 8440;

    private final FabricaDeGestorsDePersistencia fabrica = new FabricaDeGestorsDePersistencia();

    public static void main(String[] args) throws IOException {
        Security.addProvider(new BouncyCastleProvider());
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("terrats.port", PORT);
        ServidorTerrats servidor = new ServidorTerrats();
        try (ServerSocket escolta = new ServerSocket(port)) {
            System.out.println("Servidor de terrats escoltant al port " + port);
            while (true) {
                final Socket socket = escolta.accept();
                new Thread(() -> servidor.atendre(socket)).start();
            }
        }
    }

    /**
     * One connection: handshake, list, then commands until Adeu or the socket closes.
     */
    void atendre(Socket socket) {
        GestorDePersistencia gestor = fabrica.obteGestorDePersistencia();
        try (Socket s = socket;
             BufferedReader entrada = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
             PrintWriter sortida = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true)) {
            Rol rol = new ServidorPreEncriptacio();

            ClauPublica clauPublica = new ClauPublica();
            KeyPair claus = Utilitats.generarClausAsimetriques();
            clauPublica.setEmissio();
            clauPublica.setResultat(true);
            clauPublica.setClau(claus.getPublic());
            envia(sortida, clauPublica, rol);
            ClauPublica clauClient = (ClauPublica) llegeix(entrada, rol);

            SecretKey clauSimetrica = Utilitats.generarClauSimetrica();
            ClauEmbolcallada embolcall = new ClauEmbolcallada();
            embolcall.setEmissio();
            embolcall.setResultat(true);
            embolcall.setClau(Utilitats.encriptacioAsimetrica(clauSimetrica.getEncoded(), clauClient.getClau()));
            envia(sortida, embolcall, rol);
            llegeix(entrada, rol);

            ModeEncriptat mode = new ModeEncriptat();
            mode.setEmissio();
            mode.setResultat(true);
            envia(sortida, mode, rol);
            llegeix(entrada, rol);
            rol = new ServidorEncriptat();
            rol.setClauSimetrica(clauSimetrica);

            LlistaTerrats llista = new LlistaTerrats();
            llista.setEmissio();
            llista.setTerrats(gestor.seleccionaTerrats());
            llista.setResultat(true);
            envia(sortida, llista, rol);

            Comanda comanda;
            while ((comanda = llegeix(entrada, rol)) != null && !(comanda instanceof Adeu)) {
                envia(sortida, respon(gestor, rol, comanda), rol);
            }
        } catch (IOException | ExcepcioTerrat e) {
            System.out.println("Connexió tancada: " + e.getMessage());
        } finally {
            try {
                gestor.cancelaTransaccio();
            } catch (ExcepcioTerrat e) {
                System.out.println(e.getMessage());
            }
        }
    }

    private static void envia(PrintWriter sortida, Comanda comanda, Rol rol) throws IOException {
        sortida.println(Utilitats.objecteGsonBase64(comanda, rol));
    }

    /**
     * Reads one line as a command, or null when the client has closed the connection.
     */
    private static Comanda llegeix(BufferedReader entrada, Rol rol) throws IOException, ExcepcioTerrat {
        String linia = entrada.readLine();
        if (linia == null) {
            return null;
        }
        Comanda comanda = Utilitats.base64GsonObjecte(linia, rol);
        if (comanda == null) {
            throw new ComandaNoReconeguda("Comanda no reconeguda", null);
        }
        return comanda;
    }

    /**
     * The reply to one command: the command itself marked as return, with resultat true, or false
     * with the exception that tells why.
     */
    Comanda respon(GestorDePersistencia gestor, Rol rol, Comanda comanda) {
        // Checked as received: the role accepts every command marked as a return
        boolean habilitada = rol.getComportament().isPotRebre(comanda);
        comanda.setRetorn();
        comanda.setResultat(false);
        try {
            if (!habilitada) {
                throw new ComandaNoHabilitada("Comanda no habilitada: " + comanda.getNomComanda(), null);
            }
            gestor.iniciarTransaccio();
            gestor.clear();
            if (comanda instanceof Login) {
                Login login = (Login) comanda;
                login.setUsuari(autentica(gestor, login.getNomUsuari(), login.getContrassenya()));
            } else if (comanda instanceof NouTerrat) {
                NouTerrat nou = (NouTerrat) comanda;
                if (gestor.buscarObjecte(Usuari.class, nou.getTerrat().getNomUsuari()) != null) {
                    throw new ErrorPersistintObjecte("El nom d'usuari ja existeix", null);
                }
                gestor.persistirObjecte(Usuari.class, nou.getTerrat(), nou.getTerrat().getNomUsuari());
            } else if (comanda instanceof ObteTerrat) {
                ObteTerrat obte = (ObteTerrat) comanda;
                obte.setTerrat(usuari(gestor, obte.getTerrat().getNomUsuari()));
            } else if (comanda instanceof ActualitzaTerrat) {
                ActualitzaTerrat actualitza = (ActualitzaTerrat) comanda;
                Usuari usuari = actualitza.getTerrat();
                gestor.persistirObjecte(Usuari.class, usuari, usuari.getNomUsuari());
            } else if (comanda instanceof NovaReserva) {
                NovaReserva reserva = (NovaReserva) comanda;
                Usuari client = autentica(gestor, reserva.getNomUsuariClient(), reserva.getContrassenyaClient());
                usuari(gestor, reserva.getNomUsuariTerrat()).getReserves().add(reserva.getReserva());
                client.getVisites().add(reserva.getVisita());
            } else if (comanda instanceof AvisContingutInapropiat) {
                gestor.persistirObjecte(persistencia.entitats.ContingutInapropiat.class,
                        ((AvisContingutInapropiat) comanda).getContingutInapropiat(), 0);
            }
            gestor.finalitzarTransaccio();
            comanda.setResultat(true);
            // The stored record goes back, as the database holds it after the commit
            if (comanda instanceof NouTerrat) {
                ((NouTerrat) comanda).setTerrat(usuari(gestor, ((NouTerrat) comanda).getTerrat().getNomUsuari()));
            } else if (comanda instanceof ActualitzaTerrat) {
                ((ActualitzaTerrat) comanda).setTerrat(usuari(gestor, ((ActualitzaTerrat) comanda).getTerrat().getNomUsuari()));
            }
        } catch (ExcepcioTerrat e) {
            try {
                gestor.cancelaTransaccio();
            } catch (ExcepcioTerrat e2) {
                System.out.println(e2.getMessage());
            }
            // Only the message goes to the client: a cause from the database is not sent
            comanda.setExcepcio(copia(e));
        }
        return comanda;
    }

    private static Usuari usuari(GestorDePersistencia gestor, String nomUsuari) throws ObjecteInexistent {
        Usuari usuari = gestor.buscarObjecte(Usuari.class, nomUsuari);
        if (usuari == null) {
            throw new ObjecteInexistent("No existeix el terrat de l'usuari " + nomUsuari, null);
        }
        return usuari;
    }

    private static Usuari autentica(GestorDePersistencia gestor, String nomUsuari, String contrassenya) throws ErrorAutenticacio {
        Usuari usuari = nomUsuari == null ? null : gestor.buscarObjecte(Usuari.class, nomUsuari);
        if (usuari == null || !usuari.getContrassenya().equals(contrassenya)) {
            throw new ErrorAutenticacio("Usuari o contrassenya incorrectes", null);
        }
        return usuari;
    }

    private static ExcepcioTerrat copia(ExcepcioTerrat e) {
        String missatge = e.getMessage();
        if (e.getCause() != null) {
            missatge = missatge + ": " + e.getCause().getMessage();
        }
        return new ExcepcioTerrat(missatge, null);
    }
}
