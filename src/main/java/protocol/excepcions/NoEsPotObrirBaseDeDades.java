package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * No es pot obrir la base de dades.
 */
public class NoEsPotObrirBaseDeDades extends ExcepcioTerrat {
	/**
	 * Extends ExcepcioTerrat, so a handler for the base type catches it.
	 */
	public NoEsPotObrirBaseDeDades(String message, Throwable cause) {
		super(message, cause);
	}
}
