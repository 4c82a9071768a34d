/*
 * Authentication exception built either from a given message and cause, or with a fixed message
 * and no cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * S'ha produït un error d'autenticació.
 */
public class ErrorAutenticacio extends ExcepcioTerrat {
	public ErrorAutenticacio(String message, Throwable cause) {
		super(message, cause);
	}

	public ErrorAutenticacio() {
		super("Error d'autenticació", null);
	}
}
