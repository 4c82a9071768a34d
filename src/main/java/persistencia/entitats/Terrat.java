package persistencia.entitats;

import java.io.Serializable;

/**
 * Classe que representa el terrat d'un usuari: el que es mostra al mapa.
 */
public class Terrat implements Serializable {

    /**
     * Nom del terrat.
     */
    private String nom;
    /**
     * Adreça del terrat.
     */
    private String adreca;
    /**
     * Comentari o descripció del terrat.
     */
    private String comentari;
    /**
     * Posició del terrat.
     */
    private float latitut;
    private float longitut;
    /**
     * Nom de l'usuari propietari del terrat.
     */
    private String nomUsuari;

    public Terrat() {
        this.nom = "";
        this.adreca = "";
        this.comentari = "";
        this.nomUsuari = "";
    }

    /**
     * Mètode que permet clonar la instància actual.
     *
     * @return un clon de la instància actual.
     */
    public Terrat clonar() {
        Terrat t = new Terrat();
        t.nom = this.nom;
        t.adreca = this.adreca;
        t.comentari = this.comentari;
        t.latitut = this.latitut;
        t.longitut = this.longitut;
        t.nomUsuari = this.nomUsuari;
        return t;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getAdreca() {
        return adreca;
    }

    public void setAdreca(String adreca) {
        this.adreca = adreca;
    }

    public String getComentari() {
        return comentari;
    }

    public void setComentari(String comentari) {
        this.comentari = comentari;
    }

    public float getLatitut() {
        return latitut;
    }

    public void setLatitut(float latitut) {
        this.latitut = latitut;
    }

    public float getLongitut() {
        return longitut;
    }

    public void setLongitut(float longitut) {
        this.longitut = longitut;
    }

    public String getNomUsuari() {
        return nomUsuari;
    }

    public void setNomUsuari(String nomUsuari) {
        this.nomUsuari = nomUsuari;
    }
}
