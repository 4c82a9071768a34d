package protocol;

import java.io.Serializable;
import java.util.ArrayList;

import javax.crypto.SecretKey;

/**
 * Classe abstracta que conté els rols pels quals consistirà la comunicació entre el client i el servidor.
 */
public abstract class Rol implements Serializable{

    /**
     * Clau simètrica que s'utilitzarà, si encara no s'ha determinat s'establirà a nul.
     */
    protected SecretKey clauSimetrica;
    
    /**
     * Booleà que indica si la comunicació es troba encriptat.
     */
    protected boolean encriptat;
    
    /**
     * String que indica el nom del rol.
     */
    protected String nomRol;
    
    /**
     * Comportaments associat als rol.
     */
    protected ArrayList<Comportament> comportaments;
    
    /**
     * Constructor que inicialitza la classe.
     */
    public Rol() {
        // The list starts empty, so a subclass must add at least one comportament before
        // getComportament is called.
        this.comportaments = new ArrayList<>();
    }

    /**
     * Mètode abstracte que clona la instància actual. Aquest mètode dependrà del rol.
     *
     * @return la instància actual clonada.
     */
    public abstract Rol clonar();
    
    /**
     * Mètode que indica si la comunicació es realitzarà mitjançant encriptació.
     *
     * @return un booleà d'encriptat.
     */
    public boolean isEncriptat() {
        // encriptat is never set in this class and stays false unless a subclass changes it.
        return encriptat;
    }

    /**
     * Setter que modifica la clau simètrica de la comunicació amb l'indicada.
     *
     * @param clauSimetrica la clau simètrica de la comunicació.
     */
    public void setClauSimetrica(SecretKey clauSimetrica) {
        this.clauSimetrica = clauSimetrica;
    }
    
    /**
     * Getter de la clau simètrica de la comunicació.
     *
     * @return la clau simètrica de la comunicació, si encara no s'ha determinat serà nul.
     */
    public SecretKey getClauSimetrica() {
        return this.clauSimetrica;
    }

    /**
     * Getter del primer comportament associat al rol.
     *
     * @return el primer comportament associat al rol.
     */
    public Comportament getComportament() {
        // Only the first comportament is returned. An empty list throws IndexOutOfBoundsException.
        return this.comportaments.get(0);
    }

    /**
     * Getter del nom del rol.
     *
     * @return el nom del rol.
     */
    public String getNomRol() {
        return nomRol;
    }
}
