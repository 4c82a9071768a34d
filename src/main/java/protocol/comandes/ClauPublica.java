/*
 * Command named "ClauPublica" that moves an RSA public key as bytes. setClau stores the key's
 * encoded form, and getClau rebuilds a PublicKey from those bytes on each call with an RSA
 * KeyFactory from the "BC" provider. clonar copies the inherited fields plus the key bytes, versio
 * and numeroClientsActius.
 */
package protocol.comandes;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

/**
 * Comanda per enviar una clau pública RSA. La clau es guarda codificada com a
 * byte[] i es reconstrueix en llegir-la.
 */
public class ClauPublica extends Comanda {

    /**
     * Clau pública codificada, o null si no s'ha assignat.
     */
    protected byte[] clau;

    /**
     * Versió utilitzada al protocol.
     */
    protected int versio;

    /**
     * Número de clients actius.
     */
    @Deprecated
    protected int numeroClientsActius;

    public ClauPublica() {
        this.nomComanda = "ClauPublica";
        // clau stays null until setClau runs, and versio starts at 6.
        this.clau = null;
        this.versio = 6;
    }

    @Override
    public Comanda clonar() {
        ClauPublica comanda = new ClauPublica();
        comanda.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        comanda.nomComanda = this.nomComanda;
        comanda.resultat = this.resultat;
        comanda.rolComunicacio = new String(this.rolComunicacio);
        // The copy holds the same byte array as the original, not a clone of it.
        comanda.clau = this.clau;
        comanda.versio = this.versio;
        comanda.numeroClientsActius = this.numeroClientsActius;
        return comanda;
    }

    public void setClau(PublicKey key) {
        // getEncoded returns the key's standard encoding, which getClau reads back through
        // X509EncodedKeySpec.
        this.clau = key.getEncoded();
    }

    public PublicKey getClau() {
        KeyFactory kf;
        PublicKey key = null;
        try {
            // If no provider is registered as "BC", or it has no RSA factory, the exception is
            // caught and key stays null.
            kf = KeyFactory.getInstance("RSA", "BC");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(clau);
            key = kf.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException ex) {

        }
        // Null when any of the three caught exceptions occurred, including bytes that aren't a
        // valid X.509 key; otherwise a new PublicKey built from clau.
        return key;
    }

    public int getVersio() {
        return versio;
    }

    public void setVersio(int versio) {
        this.versio = versio;
    }

    public int getNumeroClientsActius() {
        return numeroClientsActius;
    }

    public void setNumeroClientsActius(int numeroClientsActius) {
        this.numeroClientsActius = numeroClientsActius;
    }

}
