package persistencia.entitats;

import java.io.Serializable;

/**
 * Classe que representa una fotografia del terrat d'un usuari.
 */
public class Fotografia implements Serializable {

    /**
     * Identificador de la fotografia a la base de dades (0 mentre no s'ha desat).
     */
    private long id;
    /**
     * Nom de la fotografia.
     */
    private String nom;
    /**
     * Imatge codificada.
     */
    private byte[] dades;

    public long getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public byte[] getDades() {
        return dades;
    }

    public void setDades(byte[] dades) {
        this.dades = dades;
    }
}
