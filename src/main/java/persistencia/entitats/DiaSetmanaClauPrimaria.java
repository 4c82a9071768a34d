package persistencia.entitats;

import java.io.Serializable;

/**
 * 
 * Clau primaria composta de (ReglaHorariaClauPrimaria), (dia)
 *
 */
public class DiaSetmanaClauPrimaria implements Serializable {
	/**
	 * Clau primaria composta
	 */
	private ReglaHorariaClauPrimaria clauReglaHoraria = new ReglaHorariaClauPrimaria();
	/**
	 * Nom del dia
	 */
	private StringBuilder dia = new StringBuilder("");

	/**
	 * @return the clauReglaHoraria
	 */
	public ReglaHorariaClauPrimaria getClauReglaHoraria() {
		return clauReglaHoraria;
	}

	/**
	 * @param clauReglaHoraria the clauReglaHoraria to set
	 */
	public void setClauReglaHoraria(ReglaHorariaClauPrimaria clauReglaHoraria) {
		this.clauReglaHoraria = clauReglaHoraria;
	}

	/**
	 * @return the dia
	 */
	public StringBuilder getDia() {
		// Returns the live builder. Editing it changes hashCode and equals, so a key already
		// stored in a hash collection would no longer be found.
		return dia;
	}
	
	/**
	 * @param dia the dia to set
	 */
	public void setDia(StringBuilder dia) {
		this.dia = dia;
	}
	
	@Override
	public String toString() {
		StringBuilder resultat = new StringBuilder("");
		// Produces "nomUsuari,numRegla,dia". For example, user "u1", rule 2 and "Dilluns" give
		// "u1,2,Dilluns".
		resultat = resultat.append(this.clauReglaHoraria.toString()).append(",").append( this.dia);
		return resultat.toString();
	}
	
	@Override
	public int hashCode() {
		// StringBuilder no compara per contingut: es fa servir el text del dia
		return this.clauReglaHoraria.hashCode() + 23 * this.dia.toString().hashCode(); 
		
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		if (! (obj instanceof DiaSetmanaClauPrimaria)) return false;
		DiaSetmanaClauPrimaria idDia = (DiaSetmanaClauPrimaria) obj;
		// The other key's dia is checked for null before its text is compared. Both days must have
		// the same text.
		if (this.getClauReglaHoraria().equals(idDia.getClauReglaHoraria())
				&&
				idDia.getDia() != null
				&&
				(this.getDia().toString().equals(idDia.getDia().toString()))) return true;
		else return false;
				
	}
}
