package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * Error a la transacció.
 */
public class ErrorALaTransaccio extends ExcepcioTerrat {
	/**
	 * A subclass of ExcepcioTerrat; message and cause pass straight to it.
	 */
	public ErrorALaTransaccio(String message, Throwable cause) {
		super(message, cause);
	}
}
