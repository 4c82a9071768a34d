package protocol;

import java.io.Serializable;

/**
 * Classe abstracta que conté les comandes que es comparteixen entre el client i el servidor.
 */
public abstract class Comanda implements Serializable {

    /**
     * Constant que indica el rol associat a l'emissió de la comanda.
     */
    public static final String EMISSIO = "Emissió";

    /**
     * Constant que indica el rol associat al retorn de la comanda.
     */
    public static final String RETORN = "Retorn";

    /**
     * Indica si la comanda ha finalitzat correctament l'acció.
     */
    protected boolean resultat;

    /**
     * String que indica el rol de comunicació de la comanda (emissió/retorn).
     */
    protected String rolComunicacio;

    /**
     * String que indica el nom de la comanda.
     */
    protected String nomComanda;

    /**
     * Excepcio associada a la comanda.
     */
    protected ExcepcioTerrat excepcio;

    /**
     * Constructor que inicialitza la classe.
     */
    public Comanda() {
        // rolComunicacio starts empty, so a new command is neither emission nor return until
        // setEmissio or setRetorn is called. resultat starts as false.
        this.rolComunicacio = "";
        this.nomComanda = "";
        // excepcio starts as an exception with an empty message, so getExcepcio does not return
        // null unless setExcepcio(null) is called.
        this.excepcio = new ExcepcioTerrat("", null);        
    }

    /**
     * Mètode abstracte que clona la instància actual. Aquest mètode depèn de la comanda.
     *
     * @return la instància actual clonada.
     */
    public abstract Comanda clonar();

    /**
     * Mètode que indica que la comanda és un retorn.
     */
    public void setRetorn() {
        this.rolComunicacio = RETORN;
    }

    /**
     * Mètode que indica que la comanda és una emissió.
     */
    public void setEmissio() {
        this.rolComunicacio = EMISSIO;
    }

    /**
     * Indica si la comanda és de tipus retorn.
     *
     * @return un booleà amb la resposta realitzada.
     */
    public boolean isRetorn() {
        // The role is compared by the text of the constants. Setting rolComunicacio to null makes
        // isRetorn and isEmissio throw NullPointerException.
        return this.rolComunicacio.equals(RETORN);
    }

    /**
     * Indica si la comanda és de tipus emissió.
     *
     * @return un booleà amb la resposta realitzada.
     */
    public boolean isEmissio() {
        return this.rolComunicacio.equals(EMISSIO);
    }

    /**
     * Getter d'si la comanda s'ha realitzat amb èxit.
     *
     * @return un booleà de la resposta de l'acció.
     */
    public boolean isResultat() {
        return resultat;
    }

    /**
     * Modifica la resposta de la comanda amb la indicada per paràmetre.
     *
     * @param resultat resposta realitzada.
     */
    public void setResultat(boolean resultat) {
        this.resultat = resultat;
    }

    /**
     * Getter del rol de la comunicació de la comanda.
     *
     * @return el rol de la comunicació de la comanda.
     */
    public String getRolComunicacio() {
        return rolComunicacio;
    }

    /**
     * Modifica el rol de la comanda amb el que s'obté per paràmetre.
     *
     * @param rolComunicacio el rol de la comunicació.
     */
    public void setRolComunicacio(String rolComunicacio) {
        // Any text is accepted. Only EMISSIO and RETORN are recognised by isEmissio and isRetorn.
        this.rolComunicacio = rolComunicacio;
    }

    /**
     * Getter que retorna el nom de la comanda.
     *
     * @return el nom de la comanda.
     */
    public String getNomComanda() {
        return nomComanda;
    }

    /**
     * Modifica el nom de la comanda amb l'indicat.
     *
     * @param nomComanda el nom que es vol modificar a aquesta comanda.
     */
    public void setNomComanda(String nomComanda) {
        this.nomComanda = nomComanda;
    }
    
    /**
     * Getter que retorna l'excepció associada a aquesta comanda.
     *
     * @return l'excepció associada a la comanda.
     */
    public Exception getExcepcio() {
        return excepcio;
    }

    /**
     * Modifica l'excepció amb l'indicada de la comanda.
     *
     * @param excepcio l'excepció que es vol modificar.
     */
    public void setExcepcio(ExcepcioTerrat excepcio) {
        this.excepcio = excepcio;
    }
}// fi classe
