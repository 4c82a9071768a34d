/*
 * Protocol exception that forwards its message and cause unchanged to ExcepcioTerrat.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * Error persistint objecte.
 */
public class ErrorPersistintObjecte extends ExcepcioTerrat {
	public ErrorPersistintObjecte(String message, Throwable cause) {
		super(message, cause);
	}
}
