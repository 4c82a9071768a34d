/*
 * Converts protocol commands (Comanda) to and from Base64 text, either by Java serialization or as
 * UTF-8 JSON through Gson, and also offers AES and RSA helpers and key generators that all request
 * the BC provider. On sending, objecteGsonBase64 writes the command as JSON, encrypts it with the
 * Rol's symmetric key when the Rol is in encrypted mode, and Base64-encodes it. base64GsonObjecte
 * reverses those steps and reads the nomComanda field first to choose the concrete class. Both
 * ends must agree on the Rol's encrypted flag and key, or the payload cannot be decoded. The four
 * converters are static synchronized, so they run one at a time per class.
 */
package cat.tactictic.terrats;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.sql.Time;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import protocol.Comanda;
import protocol.Rol;
import protocol.TimeDeserialitzadorGson;
import protocol.comandes.ActualitzaTerrat;
import protocol.comandes.Adeu;
import protocol.comandes.AvisContingutInapropiat;
import protocol.comandes.ClauEmbolcallada;
import protocol.comandes.ClauPublica;
import protocol.comandes.Hola;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.Login;
import protocol.comandes.ModeEncriptat;
import protocol.comandes.NouTerrat;
import protocol.comandes.NovaReserva;
import protocol.comandes.ObteTerrat;

public class Utilitats {


    //Donat un String en base 64 retorna un objecte de tipus Comanda
    public static synchronized Comanda base64aObjecte (String objecteBase64) throws IOException, ClassNotFoundException {

		Comanda comanda;
        // The text is expected as Base64 without line breaks (NO_WRAP), the form objecteABase64
        // produces; Base64 text is ASCII, so its UTF-8 bytes are exactly its characters.
        ByteArrayInputStream bais = new ByteArrayInputStream(
				Base64.decode(objecteBase64.getBytes("UTF-8"), Base64.NO_WRAP));
        ObjectInputStream ois = null;
        try {
            // Only classes of the protocol, the persistence and java.lang, java.util and java.sql resolve
            ois = protocol.Utilitats.fluxeComandes(bais);
        } catch (IOException e) {
            // The failure is printed and rethrown, so callers still receive the IOException.
            e.printStackTrace();
            throw e;
        }
        // ClassNotFoundException from readObject propagates to the caller, and a decoded object
        // that is not a Comanda raises ClassCastException here.
        comanda = (Comanda)ois.readObject();

		return(comanda);
	}

	//Retorna un String en base 64 de l'objecte comanda
    public static synchronized String objecteABase64 (Comanda comanda) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(comanda);
        // The flush pushes the ObjectOutputStream's buffered block data into baos; reading baos
        // before it could give truncated bytes.
        oos.flush();
        byte[] objecteCodificat = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
        // Closing after the bytes are taken does not change the returned text.
        oos.close();
        return new String(objecteCodificat, "UTF-8");
    }

    //Retorna un String en base 64 a partir de la comanda en JSON i, si cal, encriptada amb la clau simètrica
    public static synchronized String objecteGsonBase64 (Comanda comanda, Rol rol) throws UnsupportedEncodingException, IOException {

		    System.out.println("1");
        // serializeNulls writes null fields explicitly, and dates use the shared FORMAT_DATES
        // pattern, the same one the decoding Gson in base64GsonObjecte is built with.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat(protocol.Utilitats.FORMAT_DATES)
                .create();

		    System.out.println("2");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The writer buffers its output, so nothing is guaranteed to be in baos until the flush
        // after the type dispatch.
        OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
		    System.out.println("3");
        // Each known command type is written through a cast to its concrete class; an unlisted
        // type only prints a message and writes nothing, so the payload is empty.
        if (comanda instanceof ActualitzaTerrat) {
            try {
                // For ActualitzaTerrat an exception is printed and not rethrown, so encoding goes
                // on with whatever JSON was already written.
                gson.toJson((ActualitzaTerrat) comanda, osw);
            } catch (Exception e) {
                System.out.println(e);
            }
        } else if (comanda instanceof Adeu) {
            gson.toJson((Adeu) comanda, osw);
        } else if (comanda instanceof Hola) {
            gson.toJson((Hola) comanda, osw);
        } else if (comanda instanceof LlistaTerrats) {
            gson.toJson((LlistaTerrats) comanda, osw);
        } else if (comanda instanceof NouTerrat) {
            gson.toJson((NouTerrat) comanda, osw);
        } else if (comanda instanceof ObteTerrat) {
            gson.toJson((ObteTerrat) comanda, osw);
        } else if (comanda instanceof Login) {
            gson.toJson((Login)comanda, osw);
        } else if (comanda instanceof ClauPublica) {
            gson.toJson((ClauPublica)comanda, osw);
        } else if (comanda instanceof ClauEmbolcallada) {
            gson.toJson((ClauEmbolcallada) comanda, osw);
        } else if (comanda instanceof ModeEncriptat) {
            gson.toJson((ModeEncriptat) comanda, osw);
        } else if (comanda instanceof NovaReserva){
            gson.toJson((NovaReserva) comanda, osw);
        } else if (comanda instanceof AvisContingutInapropiat){
            gson.toJson((AvisContingutInapropiat) comanda, osw);
        } else {
            System.out.println("utilitats gson: nova comanda sense tractar");
        }
        // Required before baos.toByteArray(), otherwise the JSON may still sit in the writer's
        // buffer.
        osw.flush();
        byte[] objecteCodificat;
        // A ModeEncriptat command is never encrypted, even when the Rol is already in encrypted
        // mode; every other command is encrypted exactly when rol.isEncriptat() is true.
        if (rol.isEncriptat() && !(comanda instanceof ModeEncriptat)) {
            System.out.println("Enviant en mode encriptat");
            objecteCodificat = Base64.encode(
                    protocol.Utilitats.encripta(baos.toByteArray(), rol.getClauSimetrica()),
                    Base64.NO_WRAP);
        } else {
            objecteCodificat = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
        }

        return new String(objecteCodificat, "UTF-8");
    }


    //Donada una comanda JSON en base 64, encriptada o no amb la clau simètrica, retorna l'objecte Comanda
    public static synchronized Comanda base64GsonObjecte (String objecteBase64, Rol rol) throws UnsupportedEncodingException {

        Comanda comanda = null;
        byte[] objecteCodificat;
        // Decryption depends only on the Rol flag, with no exception for ModeEncriptat as on
        // sending, so a clear payload must arrive while the Rol is still not encrypted.
        if (rol.isEncriptat()) {
            System.out.println("Rebut s'espera encriptat");
            objecteCodificat = protocol.Utilitats.desencripta(Base64.decode(objecteBase64, Base64.NO_WRAP), rol.getClauSimetrica());
        } else {
            objecteCodificat = Base64.decode(objecteBase64, Base64.NO_WRAP);
        }

        // Unlike the encoding side, this Gson registers TimeDeserialitzadorGson for java.sql.Time
        // fields.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat(protocol.Utilitats.FORMAT_DATES)
                .registerTypeAdapter(Time.class,new TimeDeserialitzadorGson())
                .create();

        //Obtenim el tipus de l'objecte Json que llegim
        JsonReader jr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"));
        // The JSON is first scanned with a streaming reader only to find the top-level nomComanda
        // string; other members are skipped and the loop stops at the first match. For
        // {"resultat":true,"nomComanda":"Login",...} it skips resultat, reads "Login", and stops.
        boolean trobat = false;
        String nomComanda = "";
        try {
            jr.beginObject();
            while (jr.hasNext() && !trobat) {
                String name = jr.nextName();
                if (name.equals("nomComanda")) {
                    nomComanda = jr.nextString();
                    trobat = true;
                } else {
                    jr.skipValue();
                }
            }
        }catch (IOException e) {
            // If the payload is not a JSON object or has no nomComanda, nomComanda keeps its
            // initial value, no branch below matches, and null is returned.
            System.out.println("jsr: error en detectar tipus d'objecte");
        }

        System.out.println("utilitats, nomComanda: "+nomComanda);

        // The bytes are parsed again from the start into the class chosen by an exact,
        // case-sensitive match on nomComanda; some names have a space ("Actualitza terrat") and
        // others are written as one word ("ClauPublica").
        if (nomComanda.equals("Actualitza terrat")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), ActualitzaTerrat.class);
        } else if (nomComanda.equals("Adeu")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), Adeu.class);
        } else if (nomComanda.equals("Hola")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), Hola.class);
        } else if (nomComanda.equals("Llista terrats")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), LlistaTerrats.class);
        } else if (nomComanda.equals("Nou terrat")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), NouTerrat.class);
        } else if (nomComanda.equals("Obte terrat")) {
            // A parsing error for ObteTerrat is printed and swallowed, leaving comanda null.
            try {
                comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), ObteTerrat.class);
            } catch (Exception e) {
                System.out.println(e);
            }
        } else if (nomComanda.equals("Login")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), Login.class);
        } else if (nomComanda.equals("ClauPublica")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), ClauPublica.class);
        } else if (nomComanda.equals("ClauEmbolcallada")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), ClauEmbolcallada.class);
        } else if (nomComanda.equals("ModeEncriptat")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), ModeEncriptat.class);
        } else if (nomComanda.equals("NovaReserva")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), NovaReserva.class);
        } else if (nomComanda.equals("Contingut inapropiat")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteCodificat), "UTF-8"), AvisContingutInapropiat.class);
        } else {
            // An unrecognised name leaves comanda null.
            System.out.println("utilitats gson: comanda nova no tractada");
        }


        if (comanda!=null) {
            System.out.println("utilitats, nomcomanda2: "+comanda.getNomComanda());
        }
        System.out.println("4");
        // May be null, so callers must check before use.
        return (comanda);
    }

    //Servei per xifrar un array de bytes amb algorisme AES i clau simètrica
    public static byte[] encripta (byte[] dadesClares, SecretKey clauSecreta){
        // AES with ECB and PKCS5 padding from BC: the result is the input rounded up to the next
        // 16-byte block, so 20 bytes give 32 and 16 bytes also give 32 because a full padding
        // block is added.
        byte[] dadesXifrades = null;

        try {
            Cipher xifra = Cipher.getInstance("AES/ECB/PKCS5Padding", "BC");
            xifra.init(Cipher.ENCRYPT_MODE, clauSecreta);
            dadesXifrades = xifra.doFinal(dadesClares);
        }catch(Exception e) {
            // Any failure, such as a missing provider or a wrong key, is printed and null is
            // returned instead of an exception.
            System.err.println("Error xifrant les dades: " + e);
        }
        return (dadesXifrades);
    }

    //Servei per desxifrar un array de bytes amb algorisme AES i clau simètrica
    public static byte[] desencripta(byte[] dadesXifrades, SecretKey clauSecreta){

        // Returns null on any failure, including a padding error caused by a key different from
        // the one used to encrypt.
        byte[] dadesClares = null;

        try{
            Cipher desxifra = Cipher.getInstance("AES/ECB/PKCS5Padding", "BC");
            desxifra.init(Cipher.DECRYPT_MODE, clauSecreta);
            dadesClares = desxifra.doFinal(dadesXifrades);
        }catch(Exception e){
            System.err.println("Error desxifrant les dades: " + e);
        }
        return (dadesClares);
    }

    //Generació del parell de claus asimètriques
    public static KeyPair generarClausAsimetriques() {

        //Claus asimètriques del client
        KeyPair clausAsimetriques = null;
        KeyPairGenerator generadorAsimetric;
        try {
            // 2048-bit RSA pair; if the algorithm or the BC provider is unavailable, the message
            // is printed and null is returned.
            generadorAsimetric = KeyPairGenerator.getInstance("RSA", "BC");
            generadorAsimetric.initialize(2048);
            clausAsimetriques = generadorAsimetric.genKeyPair();
        } catch(Exception e) {
            System.out.println("Generador no disponible.");
        }
        return(clausAsimetriques);
    }

    //Generador de la clau simètrica
    public static SecretKey generarClauSimetrica (){
        KeyGenerator generadorClauSimetrica = null;
        SecretKey clauUnic = null;
        try {
            generadorClauSimetrica = KeyGenerator.getInstance("AES", "BC");
            // 256-bit AES key; null is returned when the algorithm or provider is missing.
            generadorClauSimetrica.init(256);
            clauUnic = generadorClauSimetrica.generateKey();
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Generador de clau simètrica no disponible.");
        } catch (NoSuchProviderException e) {
            System.out.println("No hi ha tal proveïdor generant la clau simètrica");
        }
        return(clauUnic);
    }

    //Encriptació asimètrica
    public static byte[] encriptacioAsimetrica (byte[] dadesClares, PublicKey clau) {

        byte[] dadesXifrades = null;

        try {
            // With PKCS#1 v1.5 padding and a 2048-bit key, as generarClausAsimetriques makes, the
            // input can be at most 245 bytes (256 − 11) and the output is always 256 bytes, ample
            // for a 32-byte AES key; errors are printed and give null.
            Cipher xifra = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            xifra.init(Cipher.ENCRYPT_MODE, clau);
            dadesXifrades = xifra.doFinal(dadesClares);
        }catch(Exception e) {
            System.err.println("Error xifrant asimètricament: " + e);
        }
        return (dadesXifrades);
    }

}
