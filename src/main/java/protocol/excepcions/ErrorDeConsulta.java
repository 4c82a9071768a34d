package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * Ha fallat una consulta.
 */
public class ErrorDeConsulta extends ExcepcioTerrat {
	/**
	 * Extends ExcepcioTerrat; catching that base type also catches this one.
	 */
	public ErrorDeConsulta(String message, Throwable cause) {
		super(message, cause);
	}
}
