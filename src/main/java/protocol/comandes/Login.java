/*
 * Command named "Login" carrying a user name, a password and a Usuari. The constructor sets the
 * password and a fresh Usuari, and clonar copies the inherited fields, both strings as new String
 * objects, and the Usuari through Usuari.clonar.
 */
package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class Login extends Comanda {

    private String nomUsuari;

    private String contrassenya;

    private Usuari usuari;

    /**
     * nomUsuari isn't set here and stays null until setNomUsuari is called, while contrassenya
     * starts empty and usuari holds a new Usuari.
     */
    public Login() {
        this.nomComanda = "Login";
        this.contrassenya = "";
        this.usuari = new Usuari();
    }

    @Override
    public Comanda clonar() {
        Login login = new Login();
        login.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        login.nomComanda = this.nomComanda;
        login.resultat = this.resultat;
        login.rolComunicacio = new String(this.rolComunicacio);
        login.nomUsuari = new String(this.nomUsuari);
        login.contrassenya = new String(this.contrassenya);
        // Usuari.clonar gives the copy its own Usuari instead of sharing this one.
        login.usuari = usuari.clonar();
        return login;
    }

    public String getNomUsuari() {
        return nomUsuari;
    }

    public String getContrassenya() {
        return contrassenya;
    }

    public void setNomUsuari(String nomUsuari) {
        this.nomUsuari = nomUsuari;
    }

    public void setContrassenya(String contrassenya) {
        this.contrassenya = contrassenya;
    }

    public Usuari getUsuari() {
        return usuari;
    }

    public void setUsuari(Usuari usuari) {
        this.usuari = usuari;
    }

}
