package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * Error tancant la base de dades.
 */
public class ErrorTancantBaseDeDades extends ExcepcioTerrat {
	/**
	 * Message and cause go unchanged to the ExcepcioTerrat constructor.
	 */
	public ErrorTancantBaseDeDades(String message, Throwable cause) {
		super(message, cause);
	}
}
