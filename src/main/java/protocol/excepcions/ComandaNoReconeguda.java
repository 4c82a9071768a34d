/*
 * Protocol exception whose constructor forwards its message and cause unchanged to ExcepcioTerrat.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

/**
 * <br><br>
 * Commanda no reconeguda.
 */
public class ComandaNoReconeguda extends ExcepcioTerrat {
	public ComandaNoReconeguda(String message, Throwable cause) {
		super(message, cause);
	}
}
