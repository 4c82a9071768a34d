package persistencia.entitats;

import java.io.Serializable;
import java.sql.Time;
import java.util.GregorianCalendar;

public class FranjaHoraria implements Serializable { 

	private FranjaHorariaClauPrimaria id = new FranjaHorariaClauPrimaria();
	
	/**
	 * Both hours default to the moment of construction until they are set.
	 */
	private Time horaInici = new Time(System.currentTimeMillis());

	private Time horaFi = new Time(System.currentTimeMillis());
	
	
	/**
	 * @return the id
	 */
	public FranjaHorariaClauPrimaria getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(FranjaHorariaClauPrimaria id) {
		this.id = id;
	}

	/**
	 * @return the horaInici
	 */
	public Time getHoraInici() {
		return horaInici;
	}

	/**
	 * @param horaInici the horaInici to set
	 */
	public void setHoraInici(Time horaInici) {
		this.horaInici = horaInici;
	}

	/**
	 * @return the horaFi
	 */
	public Time getHoraFi() {
		return horaFi;
	}

	/**
	 * @param horaFi the horaFi to set
	 */
	public void setHoraFi(Time horaFi) {
		this.horaFi = horaFi;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		
		// Hash and equality depend only on id and ignore both hours.
		return this.id.hashCode();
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

		if (! (obj instanceof FranjaHoraria)) return false;
		FranjaHoraria idFranja = (FranjaHoraria) obj;
		if (this.getId().equals(idFranja.getId())) return true;
		else return false;
				
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		GregorianCalendar greg = new GregorianCalendar();
		// %tR prints 24-hour HH:MM. For example, 9:00 to 13:30 gives "De 09:00 a 13:30".
		String inici = String.format("%tR", this.horaInici);
		String fi = String.format("%tR", this.horaFi);
		return "De " + inici + " a " + fi;
	}
	
	
	
}
