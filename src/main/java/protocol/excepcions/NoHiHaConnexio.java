package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * No es pot establir una connexió amb la BBDD.
 */
public class NoHiHaConnexio extends ExcepcioTerrat {
	/**
	 * A subclass of ExcepcioTerrat; message and cause are passed through unchanged.
	 */
	public NoHiHaConnexio(String message, Throwable cause) {
		super(message, cause);
	}
}
