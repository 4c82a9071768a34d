package protocol;

/**
 * Representa una excepció.
 */
public class ExcepcioTerrat extends Exception {

    /**
     * Constructor que inicialitza la classe amb el missatge causa de l'excepció.
     *
     * @param missatge missatge que s'envia des del servidor.
     * @param causa causa que ha provocat l'excepció.
     */
    public ExcepcioTerrat(String missatge, Throwable causa) {
        // missatge can be empty. Comanda uses "" and a null causa for its default exception.
        super(missatge, causa);
    }

    /**
     * Constructor que inicialitza la classe sense cap paràmetre.
     */
    public ExcepcioTerrat() {
        super();
    }
}
