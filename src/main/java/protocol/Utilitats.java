package protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import persistencia.BooleanObservable;
import persistencia.entitats.DiaSetmana;
import persistencia.entitats.DiaSetmanaClauPrimaria;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.ReglaHorariaClauPrimaria;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Terrat;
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
import protocol.rols.ServidorPreEncriptacio;

/**
 * Classe que implementa el servei de desxifrat, encriptatge i de construcció i separació de comandes
 *
 */
public class Utilitats {



    public static String FORMAT_DATES = "yyyyMMddHHmmss"; //DateFormat.

    /**
     * Deserialització d'un objecte en format intercanbiable texutal a partir d'una cadana de text que conté un array de bytes en format base64
     * @param s Cadena de text que conté la serialització en format base64 de la comanda (Comanda, Login o Actualitza Terrat)
     * @return Objecte que encapsula la comanda: Login o ActualitzaTerrat
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @Deprecated
    public static synchronized Comanda base64aObjecte(String s) throws IOException, ClassNotFoundException {


        byte[] rebuts; //byte[]
        rebuts = Base64.getDecoder().decode(s.getBytes("UTF-8"));
        ByteArrayInputStream bis = new ByteArrayInputStream(rebuts);
        ObjectInputStream ois = fluxeComandes(bis);

        Comanda c = (Comanda)ois.readObject();
        return c;

    }

    /**
     * Serialització d'un objecte a un array de bytes encodat en format base64
     * @param c Objecte que encapsula la comanda
     * @return Cadena de texut que conté la serialització en format base64 de la comanda (Comanda, Login o Actualitza Terrat)
     * @throws IOException
     */
    @Deprecated
    public static synchronized String objecteABase64(Comanda c) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(c);

        oos.flush();
        baos.flush();

        byte[] enviats = baos.toByteArray();

        enviats = Base64.getEncoder().encode(enviats);

        oos.close();
        baos.close();
        return new String(enviats,"UTF-8");
    }


    /**
     * Deserialització d'un objecte en format intercanbiable binari a partir d'un array de bytes
     * @param b Array de bytes que conté la serialització de la comanda (Comanda, Login o Actualitza Terrat)
     * @return Objecte que encapsula la comanda: Login o Actualitza Terrat
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @Deprecated
    public static synchronized Comanda Bbase64aObjecte(byte[] b) throws IOException, ClassNotFoundException {

        b = Base64.getDecoder().decode(b);
        ByteArrayInputStream bis = new ByteArrayInputStream(b);
        ObjectInputStream oi = fluxeComandes(bis);
        Comanda c = (Comanda)oi.readObject();
        return c;

    }

    /**
     * Crea un flux d'objectes que només resol classes del protocol, de la persistència i de java.lang, java.util i java.sql
     * @param bis Flux de bytes d'entrada
     * @return Flux d'objectes
     * @throws IOException
     */
    public static ObjectInputStream fluxeComandes(ByteArrayInputStream bis) throws IOException {
        return new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String nom = desc.getName();
                while (nom.startsWith("[")) {
                    nom = nom.substring(1);
                }
                if (nom.startsWith("L") && nom.endsWith(";")) {
                    nom = nom.substring(1, nom.length() - 1);
                }
                if (nom.length() > 1
                        && !nom.startsWith("protocol.")
                        && !nom.startsWith("persistencia.")
                        && !nom.startsWith("java.lang.")
                        && !nom.startsWith("java.util.")
                        && !nom.startsWith("java.sql.")) {
                    throw new InvalidClassException(desc.getName(), "classe no permesa");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Serialització d'un objecte en format intercanviable binari a un array de bytes
     * @param c Objecte que encapsula la comanda: Login o ActualitzaTerrat
     * @return Array de bytes que conté la serialització de la comanda (Comanda, Login o Actualitza Terrat)
     * @throws IOException
     */
    @Deprecated
    public static synchronized byte[] objecteABBase64(Comanda c) throws IOException{

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(c);
        oos.flush();

        byte[] enviats = baos.toByteArray();

        enviats = Base64.getEncoder().encode(enviats);

        oos.close();

        return enviats;
    }

    /**
     * Serialització d'un objecte a un array de bytes encodat en format base64 fent servir el format Json
     * @param c Objecte que encapsula la comanda
     * @param rol Rol del qual s'extreu la clau simètrica i si cal encriptar
     * @return Cadena de texut que conté la serialització en format base64 de la comanda (Comanda, Login o Actualitza Terrat) en format Json
     * @throws IOException
     */
    public static synchronized String objecteGsonBase64(Comanda c, Rol rol) throws UnsupportedEncodingException, IOException {
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat(FORMAT_DATES).create();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");

        if (c instanceof ActualitzaTerrat) {
            gson.toJson((ActualitzaTerrat) c, osw);
        } else if (c instanceof Adeu) {
            gson.toJson((Adeu) c, osw);
        } else if (c instanceof Hola) {
            gson.toJson((Hola) c, osw);
        } else if (c instanceof LlistaTerrats) {
            gson.toJson((LlistaTerrats) c, osw);
        } else if (c instanceof NouTerrat) {
            gson.toJson((NouTerrat) c, osw);
        } else if (c instanceof ObteTerrat) {
            gson.toJson((ObteTerrat) c, osw);
        } else if (c instanceof Login) {
            gson.toJson((Login) c, osw);
        } else if (c instanceof ClauPublica) {
            gson.toJson((ClauPublica) c, osw);
        } else if (c instanceof ClauEmbolcallada) {
            gson.toJson((ClauEmbolcallada) c, osw);
        } else if (c instanceof ModeEncriptat){
            gson.toJson((ModeEncriptat) c, osw);
        }else if (c instanceof NovaReserva){
            gson.toJson((NovaReserva) c, osw);
        }else if (c instanceof Informacio){
            gson.toJson((Informacio) c, osw);
        }else if(c instanceof AvisContingutInapropiat){
            gson.toJson((AvisContingutInapropiat) c, osw);
        }else {
            System.out.println("utilitats gson: nova comanda sense tractar");
        }

        osw.flush();
        byte[] enviats = baos.toByteArray();
        if (rol.isEncriptat()) {
            enviats = encripta(baos.toByteArray(), rol.getClauSimetrica());
            enviats = Base64.getEncoder().encode(enviats);
        }else{
            enviats = Base64.getEncoder().encode(enviats);
        }
        return new String(enviats, "UTF-8");
    }

    /**
     * Deserialització d'un objecte en format intercanbiable texutal a partir d'una cadana de text que conté un array de bytes en format base64 en format Json
     * @param s Cadena de text que conté la serialització en format base64 de la comanda (Comanda, Login o Actualitza Terrat)
     * @param rol Rol que pot ser Servidor o Client d'on es pot extreure la clau simètrica i la si o no la seva funcionalitat d'encriptació
     * @return Objecte que encapsula la comanda: Login o ActualitzaTerrat
     * @throws UnsupportedEncodingException
     */
    public static synchronized Comanda base64GsonObjecte(String s, Rol rol) throws UnsupportedEncodingException {
        byte[] rebuts; //byte[]
        if (rol.isEncriptat()) {
            rebuts = Base64.getDecoder().decode(s);
            rebuts = desencripta(rebuts, rol.getClauSimetrica());
        }else{
            rebuts = Base64.getDecoder().decode(s);
        }
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat(FORMAT_DATES).registerTypeAdapter(Time.class, new TimeDeserialitzadorGson()).create();
        Comanda comanda = null;
        JsonReader jr;
        String nomComanda = "";

        if (rebuts != null) {
            jr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(rebuts),"UTF-8"));
            try {

                boolean trobat = false;
                jr.beginObject();
                while (jr.hasNext() && !trobat) {
                    String nomField = jr.nextName();
                    switch (nomField) {
                        case "nomComanda":
                            nomComanda = jr.nextString();
                            trobat = true;
                            break;
                        default:
                            jr.skipValue();
                            break;
                    }
                }
            } catch (IOException e) {
                System.out.println("jsr: error en detectar tipus d'objecte");
            }
        }

        System.out.println("utilitats, nomComanda: " + nomComanda);
        if (nomComanda.equals("Actualitza terrat")) {
            try {
                comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), ActualitzaTerrat.class);
            }catch(Exception e){
                System.out.println(e);
                System.out.println(new String(rebuts, "UTF-8"));
            }
        }else if(nomComanda.equals("Adeu")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), Adeu.class);
        }else if(nomComanda.equals("Hola")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), Hola.class);
        }else if(nomComanda.equals("Llista terrats")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), LlistaTerrats.class);
        }else if(nomComanda.equals("Nou terrat")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), NouTerrat.class);
        }else if(nomComanda.equals("Obte terrat")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), ObteTerrat.class);
        }else if(nomComanda.equals("Login")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), Login.class);
        }else if(nomComanda.equals("ClauPublica")) {
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), ClauPublica.class);
        }else if(nomComanda.equals("ClauEmbolcallada")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), ClauEmbolcallada.class);
        }else if(nomComanda.equals("ModeEncriptat")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), ModeEncriptat.class);
        }else if(nomComanda.equals("NovaReserva")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), NovaReserva.class);
        }else if(nomComanda.equals("Informacio")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), Informacio.class);
        }else if (nomComanda.contentEquals("Contingut inapropiat")){
            comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(rebuts), "UTF-8"), AvisContingutInapropiat.class);
        }else{
            System.out.println("utilitats gson: comanda nova no tractada");
        }

        if (comanda != null) {
            System.out.println("utilitats, nomcomanda2: " + comanda.getNomComanda());
        }



        System.out.println("4");

        return comanda;
    }

    /**
     * Encriptar un text donada una clau simètrica fent servir el protocol AES
     * @param text text a encriptar
     * @param claus clau simètrica feta servir per l'encriptació
     * @return text encriptat
     */
    public static byte[] encripta(byte[] text, SecretKey claus){
        byte[] textEncriptat = null;
        try
        {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, claus);
            textEncriptat = c.doFinal(text);
        }
        catch(Exception e)
        {
            System.err.println("Error xifrant les dades: "+e);
            return null;
        }
        return textEncriptat;
    }

    /***
     * Desencriptar un text donada una clau simètrica fent servir el protocol AES
     * @param text text a desxifrar
     * @param claus clau simètrica feta servir per l'encriptació
     * @return text desencriptat
     */
    public static byte[] desencripta(byte[] text, SecretKey claus){
        byte[] textDesencriptat = null;

        try
        {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, claus);
            textDesencriptat = c.doFinal(text);
        }
        catch(Exception e)
        {
            System.err.println("Error desxifrant les dades: "+e);
            return null;
        }
        return textDesencriptat;
    }

    /**
     * Genera un parell de claus asimètriques RSA
     * @return Parell de claus, o null si el generador no és disponible
     */
    public static KeyPair generarClausAsimetriques(){
        KeyPairGenerator keyGen;
        KeyPair keyPairAlice;

        try {
            keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048);
            keyPairAlice = keyGen.genKeyPair();
        } catch (Exception e) {
            keyPairAlice = null;
            System.out.println("Generador no disponible.");
        }
        return keyPairAlice;
    }

    /**
     * Genera una clau simètrica AES
     * @return clau AES, o null si el generador no és disponible
     */
    public static SecretKey generarClauSimetrica(){
        KeyGenerator keyGen;
        SecretKey sk;
        try {
            keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            sk = keyGen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            sk = null;
            System.out.println("Generador de clau simètrica no disponible.");
        }

        return sk;
    }

    /**
     * Wrapping d'una clau simètrica amb RSA
     * @param clauSimetrica Clau simètrica a wrappejar
     * @param clauPublicaAlice Clau pública amb què s'encripta
     * @return Clau wrappejada, o null si hi ha error
     */
    public static byte[] encriptacioAsimetrica(byte[] clauSimetrica, PublicKey clauPublicaAlice){
        byte[] cipherText = null;
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, clauPublicaAlice);
            cipherText = cipher.doFinal(clauSimetrica);
        } catch (Exception e) {
            System.err.println("Error xifrant asimètricament: " + e);
            cipherText = null;
        }
        return cipherText;
    }

    /**
     * Unwrapping d'una clau simètrica amb RSA
     * @param wrappedKey Clau wrappejada
     * @param privada Clau privada amb què es desencripta
     * @return Clau desenvolcallada, o null si hi ha error
     */
    public static byte[] desencriptacioAsimetrica(byte[] wrappedKey, PrivateKey privada){
        byte[] cipherText = null;
        try {
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privada);
            cipherText = cipher.doFinal(wrappedKey);
        } catch (Exception e) {
            System.err.println("Error desxifrant asimètricament: " + e);
            cipherText = null;
        }
        return cipherText;
    }


    public static void main(String[] args)  throws IOException {
        new Utilitats().proves_gson_dates_time();


    }

    private void proves_hashcode(){
        System.out.println(101313785 + "," + 101313785);
        ReglaHorariaClauPrimaria rhcp1 = new ReglaHorariaClauPrimaria();
                rhcp1.setNomUsuari("provador");
                rhcp1.setNumRegla(1);

        ReglaHorariaClauPrimaria rhcp2 = new ReglaHorariaClauPrimaria();
        rhcp2.setNomUsuari("provador");
        rhcp2.setNumRegla(1);

        System.out.println(rhcp1.hashCode() + "," + rhcp2.hashCode());
        System.out.println(rhcp1.getNumRegla() + "," + rhcp2.getNumRegla());
    }

    private void proves_gson_dates_time() throws UnsupportedEncodingException, IOException{
        Login l = new Login();
        l.setEmissio();

        Usuari usr = new Usuari();
        usr.setNomUsuari("Provador");
        usr.setEsTerrat(true);
        Terrat ter = new Terrat();
        ter.setNom("TerratExemple1");
        usr.setTerrat(ter);

        usr.setReglesHoraries(new ArrayList<ReglesHoraries>());

        ReglaHorariaClauPrimaria rhcp = new ReglaHorariaClauPrimaria();
        rhcp.setNomUsuari("Provador");
        rhcp.setNumRegla(1);


        ReglesHoraries rh = new ReglesHoraries();

        Date date = new Date(System.currentTimeMillis());
        rh.setDataInici(date);
        rh.setDataFi(date);

        rh.setId(rhcp);
        rh.setDiesSetmana(new ArrayList<DiaSetmana>());

        DiaSetmana dia = new DiaSetmana();

        DiaSetmanaClauPrimaria dscp = new DiaSetmanaClauPrimaria();


        dscp.setClauReglaHoraria(rhcp);
        dscp.setDia(new StringBuilder("Dilluns"));

        dia.setId(dscp);
        dia.setSeleccionat(new BooleanObservable());
        dia.setFrangesHoraries(new ArrayList<FranjaHoraria>());

        FranjaHoraria horaria = new FranjaHoraria();

        Time ti = new Time(System.currentTimeMillis());
        Time tf = new Time(System.currentTimeMillis());
        horaria.setHoraInici(ti);
        horaria.setHoraFi(tf);



        dia.getFrangesHoraries().add(horaria);

        rh.getDiesSetmana().add(dia);

        usr.getReglesHoraries().add(rh);



        l.setUsuari(usr);




        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyyMMddHHmmss").create();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
        gson.toJson(l, osw);
        osw.flush();


        System.out.println(new String(baos.toByteArray(), "UTF-8"));
        gson = new GsonBuilder().serializeNulls().setDateFormat("yyyyMMddHHmmss").registerTypeAdapter(Time.class, new TimeDeserialitzadorGson()).create();

        JsonReader jr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(new String(baos.toByteArray(), "UTF-8").getBytes()),"UTF-8"));
        l = gson.fromJson(jr, Login.class);


        System.out.println(l.getUsuari().getReglesHoraries().get(0).getDiesSetmana().get(0).getFrangesHoraries().get(0).getHoraInici().toString());
        System.out.println(l.getUsuari().getReglesHoraries().get(0).getDataInici());


    }

    private void proves_conversions() throws IOException, ClassNotFoundException{
        //Objecte a base64
        Utilitats gui = new Utilitats();

        //----------login
        Login l1 = new Login();
        l1.setEmissio();

        Usuari usr = new Usuari();
        usr.setNomUsuari("Provador");
        usr.setEsTerrat(true);
        Terrat ter = new Terrat();
        ter.setNom("TerratExemple1");
        usr.setTerrat(ter);

        l1.setUsuari(usr);


        String bt2;
        LlistaTerrats lt1 = new LlistaTerrats();
        lt1.getTerrats().add(ter);


        //------------prova serialització
        System.out.println("----------------------");
        System.out.println("        proves");

        ServidorPreEncriptacio spe = new ServidorPreEncriptacio();

        boolean ok = false;

        try {
            bt2 = objecteGsonBase64(lt1, spe);
            System.out.println("base64: " + bt2);
            ok = true;
        } catch (java.io.UnsupportedEncodingException e) {
            System.out.println("character encoding: " + e.getMessage());
            bt2 = "";
        }




        Comanda login2;
        if (ok) {

            System.out.println("-------------Deserialitzar-------------");
            try {
                login2 = base64GsonObjecte(bt2, spe);
                ok = true;
            } catch (java.io.UnsupportedEncodingException e) {
                System.out.println("character encoding: " + e.getMessage());
                login2 = null;
                ok = false;
            }


            if (ok) {
                if (login2 instanceof Login) {
                    System.out.println(((Login) login2).getNomComanda());
                    System.out.println(((Login) login2).getNomUsuari());
                    System.out.println(((Login) login2).getUsuari().getNomUsuari());
                    System.out.println(((Login) login2).getUsuari().getTerrat().getNom());
                }
                if (login2 instanceof LlistaTerrats) {
                    System.out.println(((LlistaTerrats) login2).getNomComanda());
                    System.out.println(((LlistaTerrats) login2).getTerrats());
                    System.out.println(((LlistaTerrats) login2).getTerrats().get(0).getNom());
                } else {
                    System.out.println("No es troba login");
                    System.out.println("La comanda és: " + login2.getNomComanda());
                }
            }
        }




        System.out.println("\n\n\n\n----------------Proves encriptació-----------------");

        String text = "Hola què tal";

        System.out.println("Missatge original: "+text);

        // generating the key pairs
        System.out.println("Montant claus asimètriques.");

        KeyPair keyPairAlice = generarClausAsimetriques();

        System.out.println("Claus obtingudes");


        System.out.println("Clau simètrica: obtenint");

        SecretKey sk1 = generarClauSimetrica();
        System.out.println("Clau simètrica: obtinguda");

        System.out.println("Embolcallant la clau s");

        byte[] cipherText = encriptacioAsimetrica(sk1.getEncoded(), keyPairAlice.getPublic());

        System.out.println("Desenvolcallant la clau");
        byte[] plainText = desencriptacioAsimetrica(cipherText, keyPairAlice.getPrivate());



        SecretKey clau2 = new SecretKeySpec(plainText, "AES");
        if (clau2.equals(sk1)) {
            System.out.println("Les claus simètriques són iguals");

            byte[] messageEncrypt = encripta(text.getBytes("UTF-8"), clau2);
            System.out.println("Missatge encriptat: " + Arrays.toString(messageEncrypt));


            System.out.println("Missatge sense encriptar: " + Arrays.toString(text.getBytes("UTF-8")));
            byte[] messageDecrypt = desencripta(messageEncrypt, clau2);
            System.out.println("Missatge desencriptat: " + new String(messageDecrypt));


        }else{
            System.out.println("Les claus simètriques no són iguals");
        }


    }
}
