package persistencia.entitats;

import java.io.Serializable;

/**
 * 
 * Clau primaria composta per (nomUsuari), (numRegla)
 *
 */
public class ReglaHorariaClauPrimaria implements Serializable, Comparable<ReglaHorariaClauPrimaria> {
	/**
	 * nom d'usuari
	 */
	private String nomUsuari = "";
	/**
	 * numero de regla
	 */
	private int numRegla = 0;

	/**
	 * @return the nomUsuari
	 */
	public String getNomUsuari() {
		// Defaults to an empty string. Setting it to null makes hashCode and equals throw
		// NullPointerException.
		return nomUsuari;
	}

	/**
	 * @param nomUsuari the nomUsuari to set
	 */
	public void setNomUsuari(String nomUsuari) {
		this.nomUsuari = nomUsuari;
	}

	/**
	 * @return the numRegla
	 */
	public int getNumRegla() {
		return numRegla;
	}

	/**
	 * @param numRegla the numRegla to set
	 */
	public void setNumRegla(int numRegla) {
		this.numRegla = numRegla;
	}
	
	@Override
	public String toString() {
		return this.nomUsuari + "," + String.valueOf(this.numRegla);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		
		// For example, numRegla 3 adds 33 to the hash of nomUsuari. Equal keys always give equal
		// hashes.
		return this.nomUsuari.hashCode() + 11 * this.numRegla;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		if (! (obj instanceof ReglaHorariaClauPrimaria)) return false;
		ReglaHorariaClauPrimaria regla = (ReglaHorariaClauPrimaria) obj;
		// Equal only when both the user name and the rule number match.
		if (this.nomUsuari.equals(regla.getNomUsuari())
				&&
			this.getNumRegla() == (regla.getNumRegla())) return true;
		else return false;
				
	}

	

	/**
	 * Natural order of the key, consistent with equals: by user name, then by rule number.
	 */
	@Override
	public int compareTo(ReglaHorariaClauPrimaria altra) {
		int resultat = this.nomUsuari.compareTo(altra.getNomUsuari());
		return resultat != 0 ? resultat : Integer.compare(this.numRegla, altra.getNumRegla());
	}
}
