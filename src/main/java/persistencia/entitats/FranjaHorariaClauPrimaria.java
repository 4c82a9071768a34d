package persistencia.entitats;

import java.io.Serializable;

/**
 * 
 * Clau primaria composta per (DiaSetmanaClauPrimaria-> clauDiaSetmana), (NUMEROFRANJA)
 *
 */
public class FranjaHorariaClauPrimaria implements Serializable {

	/**
	 * Defaults to an empty day key and franja 0. The key can be changed after it has been used in
	 * a hash collection, so keep that in mind.
	 */
	DiaSetmanaClauPrimaria clauDiaSetmana = new DiaSetmanaClauPrimaria();

	int numeroFranja = 0;

	/**
	 * @return the clauDiaSetmana
	 */
	public DiaSetmanaClauPrimaria getClauDiaSetmana() {
		return clauDiaSetmana;
	}

	/**
	 * @param clauDiaSetmana the clauDiaSetmana to set
	 */
	public void setClauDiaSetmana(DiaSetmanaClauPrimaria clauDiaSetmana) {
		this.clauDiaSetmana = clauDiaSetmana;
	}

	/**
	 * @return the numeroFranja
	 */
	public int getNumeroFranja() {
		return numeroFranja;
	}

	/**
	 * @param numeroFranja the numeroFranja to set
	 */
	public void setNumeroFranja(int numeroFranja) {
		this.numeroFranja = numeroFranja;
	}

	@Override
	public String toString() {
		// Extends the day key with the franja number. For example, "u1,2,Dilluns" with franja 1
		// gives "u1,2,Dilluns,1".
		return this.clauDiaSetmana.toString() + "," + String.valueOf(this.numeroFranja);
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// For example, franja 2 adds 62 to the day key's hash. Equal keys always give equal
		// hashes.
		return this.clauDiaSetmana.hashCode() + 31 * this.numeroFranja;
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

		if (! (obj instanceof FranjaHorariaClauPrimaria)) return false;
		FranjaHorariaClauPrimaria franjaClau = (FranjaHorariaClauPrimaria) obj;
		// Equal only when both the day key and the franja number match.
		if (this.getClauDiaSetmana().equals(franjaClau.getClauDiaSetmana())
				&&
			this.getNumeroFranja() == (franjaClau.getNumeroFranja())) return true;
		else return false;
	}


}
