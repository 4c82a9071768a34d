package persistencia;

import java.io.Serializable;

/**
 * 
 * Clase d'ajuda per propagar el camp boolear: 'seleccionat' en les entitats
 *
 */
public class BooleanObservable implements Serializable {
	/**
	 * Starts unselected. Every holder of the same instance sees each change to the flag.
	 */
	protected boolean valorBoolea = false;
	
	/**
	 * Retorna el valor de valorBoolea
	 * @return  the valorBoolea
	 */
	public boolean isValorBoolea() {
		return valorBoolea;
	}

	/**
	 * Estableix el valor del valorBoolea
	 * @param valorBoolea the valorBoolea to set
	 */
	public void setValorBoolea(boolean valorBoolea) {		
		this.valorBoolea = valorBoolea;
	}	
}
