/*
 * Plain serializable holder of four fields, each set independently with no checks. Reserva creates
 * one eagerly, and its toString reads nom and places.
 */
package persistencia.entitats;

import java.io.Serializable;

/**
 * Les persones d'una reserva: nom de referència, places, usuari client i preu per plaça.
 */
public class Pax implements Serializable {

    private String nom;
    /**
     * No range is enforced here, so zero or negative counts are stored as given.
     */
    private int places;
    private String usuari;
    private float preu;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public int getPlaces() {
        return places;
    }

    public void setPlaces(int places) {
        this.places = places;
    }

    public String getUsuari() {
        return usuari;
    }

    public void setUsuari(String usuari) {
        this.usuari = usuari;
    }

    public float getPreu() {
        return preu;
    }

    public void setPreu(float preu) {
        this.preu = preu;
    }
}
