package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * Aquest objecte no existeix a la BBDD.
 */
public class ObjecteInexistent extends ExcepcioTerrat {
	/**
	 * Extends ExcepcioTerrat; catching that base type also catches this one.
	 */
	public ObjecteInexistent(String message, Throwable cause) {
		super(message, cause);
	}
}
