/*
 * Protocol exception that passes its message and cause unchanged to ExcepcioTerrat.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * Commanda no habilitada.
 */
public class ComandaNoHabilitada extends ExcepcioTerrat {
	public ComandaNoHabilitada(String message, Throwable cause) {
		super(message, cause);
	}
}
