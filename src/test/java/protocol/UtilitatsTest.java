/*
 * Tests the encoding helpers in Utilitats from end to end. Each protocol command goes through the
 * Gson/Base64 pair under a pre-encryption role and under an encrypted role. The Java-serialization
 * forms must round-trip, and a serialized class from outside the protocol must be refused. Keys
 * wrapped asymmetrically must come back intact, and the output of Utilitats.main is captured and
 * checked. The sample commands come from login() and novaReserva(), which build fresh objects on
 * every call, so no test sees another's changes.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.Security;
import java.sql.Time;
import java.util.Base64;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import persistencia.entitats.DiaSetmana;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Reserva;
import persistencia.entitats.Usuari;
import protocol.comandes.ActualitzaTerrat;
import protocol.comandes.Adeu;
import protocol.comandes.AvisContingutInapropiat;
import protocol.comandes.ClauEmbolcallada;
import protocol.comandes.ClauPublica;
import protocol.comandes.Hola;
import protocol.comandes.Informacio;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.Login;
import protocol.comandes.ModeEncriptat;
import protocol.comandes.NouTerrat;
import protocol.comandes.NovaReserva;
import protocol.comandes.ObteTerrat;
import protocol.rols.ServidorEncriptat;
import protocol.rols.ServidorPreEncriptacio;

public class UtilitatsTest {

    /**
     * Runs once before any test. Security.addProvider returns -1 without effect if BouncyCastle is
     * already installed, so repeated runs in one JVM are harmless.
     */
    @BeforeClass
    public static void proveidor() {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Builds a four-level chain: user, one rule, one day, one time slot. A round trip has to carry
     * all of it, and the assertions later read the day name and start time at the bottom.
     */
    private static Login login() {
        Login login = new Login();
        login.setEmissio();
        login.setNomUsuari("anna");
        Usuari usuari = new Usuari();
        usuari.setNomUsuari("anna");
        ReglesHoraries regla = new ReglesHoraries();
        regla.getId().setNomUsuari("anna");
        regla.getId().setNumRegla(3);
        DiaSetmana dia = new DiaSetmana();
        // The day name is a StringBuilder, so after reading it back it is compared through
        // toString.
        dia.getId().setDia(new StringBuilder("Dijous"));
        FranjaHoraria franja = new FranjaHoraria();
        franja.setHoraInici(Time.valueOf("21:45:10"));
        dia.getFrangesHoraries().add(franja);
        regla.getDiesSetmana().add(dia);
        usuari.getReglesHoraries().add(regla);
        login.setUsuari(usuari);
        return login;
    }

    /**
     * The date is a fixed millisecond value, so the exact Date equality checked after the round
     * trip is stable.
     */
    private static NovaReserva novaReserva() {
        NovaReserva nova = new NovaReserva();
        nova.setNomUsuariTerrat("pere");
        Reserva reserva = new Reserva();
        reserva.setData(new Date(1700000000000L));
        reserva.setHoraInici(Time.valueOf("00:30:00"));
        reserva.getPax().setPlaces(4);
        nova.setReserva(reserva);
        return nova;
    }

    @Test
    public void cadaComandaFaLaVoltaEnClarIXifrada() throws Exception {
        ClauPublica clauPublica = new ClauPublica();
        KeyPair claus = Utilitats.generarClausAsimetriques();
        clauPublica.setClau(claus.getPublic());
        // There are thirteen commands, and most are default instances. For these the loop checks
        // only that the class and the resultat flag survive; the nested content is checked
        // afterwards.
        Comanda[] comandes = {new ActualitzaTerrat(), new Adeu(), new Hola(), new LlistaTerrats(), new NouTerrat(),
            new ObteTerrat(), login(), clauPublica, new ClauEmbolcallada(), new ModeEncriptat(), novaReserva(),
            new Informacio(), new AvisContingutInapropiat()};
        // The encrypted role gets its symmetric key before any use. The pre-encryption role is
        // used without one.
        Rol xifrat = new ServidorEncriptat();
        xifrat.setClauSimetrica(Utilitats.generarClauSimetrica());
        for (Rol rol : new Rol[] {new ServidorPreEncriptacio(), xifrat}) {
            for (Comanda comanda : comandes) {
                // The flag is set true on the original before each write, so a true on the decoded
                // copy shows the flag was carried.
                comanda.setResultat(true);
                Comanda llegida = Utilitats.base64GsonObjecte(Utilitats.objecteGsonBase64(comanda, rol), rol);
                assertEquals(comanda.getClass(), llegida.getClass());
                assertTrue(llegida.isResultat());
            }
            Login llegit = (Login) Utilitats.base64GsonObjecte(Utilitats.objecteGsonBase64(login(), rol), rol);
            assertEquals("Dijous", llegit.getUsuari().getReglesHoraries().get(0).getDiesSetmana().get(0).getId().getDia().toString());
            assertEquals("21:45:10", llegit.getUsuari().getReglesHoraries().get(0).getDiesSetmana().get(0)
                    .getFrangesHoraries().get(0).getHoraInici().toString());
            NovaReserva llegida = (NovaReserva) Utilitats.base64GsonObjecte(Utilitats.objecteGsonBase64(novaReserva(), rol), rol);
            assertEquals(4, llegida.getReserva().getPax().getPlaces());
            // Date equality compares milliseconds, so any shift in the date encoding fails here.
            assertEquals(new Date(1700000000000L), llegida.getReserva().getData());
            assertEquals("00:30:00", llegida.getReserva().getHoraInici().toString());
            ClauPublica clau = (ClauPublica) Utilitats.base64GsonObjecte(Utilitats.objecteGsonBase64(clauPublica, rol), rol);
            // The public key has to decode back to an equal key under both roles, not just to a
            // ClauPublica.
            assertEquals(claus.getPublic(), clau.getClau());
        }
    }

    @Test
    public void lesFormesSerialitzadesFanLaVoltaINomesAdmetenClassesDelProtocol() throws Exception {
        // There are two encoder/decoder pairs, and each is used only with its own partner.
        Login llegit = (Login) Utilitats.base64aObjecte(Utilitats.objecteABase64(login()));
        assertEquals("anna", llegit.getUsuari().getNomUsuari());
        NovaReserva llegida = (NovaReserva) Utilitats.Bbase64aObjecte(Utilitats.objecteABBase64(novaReserva()));
        assertEquals(4, llegida.getReserva().getPax().getPlaces());

        // Writes a standard Java-serialized object of a class outside the protocol and
        // Base64-encodes it by hand, bypassing Utilitats. base64aObjecte must then throw
        // InvalidClassException instead of returning the object.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream sortida = new ObjectOutputStream(bytes)) {
            sortida.writeObject(new SecretKeySpec(new byte[16], "AES"));
        }
        String estranya = Base64.getEncoder().encodeToString(bytes.toByteArray());
        assertThrows(InvalidClassException.class, () -> Utilitats.base64aObjecte(estranya));
    }

    @Test
    public void unaClauEmbolcalladaAmbRsaEsRecupera() {
        KeyPair claus = Utilitats.generarClausAsimetriques();
        SecretKey clau = Utilitats.generarClauSimetrica();
        // The encoded symmetric key is wrapped with the public key and unwrapped with the private
        // key, and the bytes must match exactly.
        byte[] embolcall = Utilitats.encriptacioAsimetrica(clau.getEncoded(), claus.getPublic());
        assertArrayEquals(clau.getEncoded(), Utilitats.desencriptacioAsimetrica(embolcall, claus.getPrivate()));
        // The text is decrypted with a key rebuilt from the encoded bytes under the name "AES".
        // This shows the encoded bytes alone are enough to decrypt. The non-ASCII letters use the
        // default charset both ways.
        byte[] xifrat = Utilitats.encripta("Hola què tal".getBytes(), clau);
        assertEquals("Hola què tal", new String(Utilitats.desencripta(xifrat, new SecretKeySpec(clau.getEncoded(), "AES"))));
    }

    @Test
    public void mainMostraLHoraDeLaFranjaILaDataDeLaRegla() throws Exception {
        // System.out is swapped for a UTF-8 buffer and restored in finally, even if main throws,
        // so later tests print normally.
        PrintStream abans = System.out;
        ByteArrayOutputStream sortida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sortida, true, "UTF-8"));
        try {
            Utilitats.main(new String[0]);
        } finally {
            System.setOut(abans);
        }
        // trim drops the trailing newline, so the last element is the last printed line. The line
        // before it must be a time shaped hh:mm:ss, and the last must contain the current year.
        String[] linies = sortida.toString("UTF-8").trim().split("\n");
        assertTrue(linies[linies.length - 2].matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(linies[linies.length - 1].contains(String.valueOf(new java.util.GregorianCalendar().get(java.util.Calendar.YEAR))));
    }
}
