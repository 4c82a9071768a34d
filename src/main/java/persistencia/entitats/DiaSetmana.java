package persistencia.entitats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import persistencia.BooleanObservable;

/**
 * 
 * Dia de la setmana d'una regla horaria amb les seves franges horaries
 *
 */
public class DiaSetmana implements Serializable {
	/**
	 * Noms dels dies de la setmana
	 */
	public static final String[] DIES = { "Dilluns", "Dimarts", "Dimecres", "Dijous", "Divendres", "Dissabte",
			"Diumenge" };

	/**
	 * Abreviatures dels dies, en el mateix ordre que DIES
	 */
	public static final String[] DIES_ABREVIATS = { "Dl", "Dt", "Dc", "Dj", "Dv", "Ds", "Dg" };
	/**
	 * Id composte
	 */
	private DiaSetmanaClauPrimaria id = new DiaSetmanaClauPrimaria();
	/**
	 * Franges horaries del dia
	 */
	private List<FranjaHoraria> frangesHoraries = new ArrayList<FranjaHoraria>();
	/**
	 * Indica si el dia esta seleccionat
	 */
	private BooleanObservable seleccionat = new BooleanObservable(); 

	/**
	 * @return the frangesHoraries
	 */
	public List<FranjaHoraria> getFrangesHoraries() {
		return frangesHoraries;
	}

	/**
	 * @param frangesHoraries the frangesHoraries to set
	 */
	public void setFrangesHoraries(List<FranjaHoraria> frangesHoraries) {
		this.frangesHoraries = frangesHoraries;
	}

	/**
	 * @return the id
	 */
	public DiaSetmanaClauPrimaria getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(DiaSetmanaClauPrimaria id) {
		this.id = id;
	}

	/**
	 * @return the seleccionat
	 */
	public BooleanObservable getSeleccionat() {
		return seleccionat;
	}

	/**
	 * @param seleccionat the seleccionat to set
	 */
	public void setSeleccionat(BooleanObservable seleccionat) {
		this.seleccionat = seleccionat;
	}

	@Override
	public String toString() {
		// Finds the abbreviation by position in DIES. DIES and DIES_ABREVIATS must stay the same
		// length and in the same order.
		for(int i = 0;i<DIES.length;i++){
			if(this.id.getDia().toString().equals(DIES[i])){
				return DIES_ABREVIATS[i];
			}
		}
		// A day name not found in DIES prints as an empty string.
		return "";
	}
	
	@Override
	public int hashCode() {
		// Hash and equality depend only on id. Two days with different franges or selection are
		// still equal if their keys match.
		return this.id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		if (! (obj instanceof DiaSetmana)) return false;
		DiaSetmana dia = (DiaSetmana) obj;
		if (this.getId().equals(dia.getId())) return true;
		else return false;
		
	}
	/**
	 * Retorna un arbre de (Integer, FranjaHoraria)
	 * @return Un arbre de (Integer, FranjaHoraria)
	 */
	public TreeMap<Integer, FranjaHoraria> arbreFrangesHoraries(){
		TreeMap<Integer, FranjaHoraria> resultat = new TreeMap<>();
		for(FranjaHoraria fh:this.frangesHoraries){
			// Keyed by numeroFranja, so the map iterates in ascending franja order. When two
			// franges share a number, the later one in the list wins.
			resultat.put(new Integer(fh.getId().getNumeroFranja()), fh);
		}
		return resultat;
	}
	

}
