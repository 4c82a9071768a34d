package persistencia.entitats;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe que representa un comentari fet sobre un terrat (imat per l'usuari del
 * terrat) Implementa la interface Serializable per poder-la desar en un fitxer
 *
 */
public class ComentariClient implements Serializable {

	/**
	 * comentari del client
	 */
	private String comentari;
	/**
	 * data de la creacio del comentari
	 */
	private Date data;
	/**
	 * qualificacio que fa
	 */
	private int nota;
	/**
	 * usuari que ha fet el comentari
	 */
	private String usuari;

	/**
	 * @return el valor de la nota
	 */
	public int getNota() {
		return nota;
	}

	/**
	 * establix el valor de la nota
	 * 
	 * @param nota
	 *            el valor de la nota a establir
	 */
	public void setNota(int nota) {
		this.nota = nota;
	}

	/**
	 * @return el valor del comentari del client
	 */
	public String getComentari() {
		return comentari;
	}

	/**
	 * establix el comentari del client
	 * 
	 * @param comentari
	 *            el valor del comentari del client a establir
	 */
	public void setComentari(String comentari) {
		this.comentari = comentari;
	}

	/**
	 * @return el valor de la data de creacio del comentari
	 */
	public Date getData() {
		return data;
	}

	/**
	 * establix el valor de la data de creacio del comentari
	 * 
	 * @param data
	 *            el valor de la data de creacio del comentari a establir
	 */
	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * @return el valor de l'usuari
	 */
	public String getUsuari() {
		return usuari;
	}

	/**
	 * establix el valor de l'usuari
	 * 
	 * @param usuari
	 *            el valor de l'usuari a establir
	 */
	public void setUsuari(String usuari) {
		this.usuari = usuari;
	}

	@Override
	public String toString() {
		String resultat = "Nota: " + String.valueOf(getNota());
		// Prints day/month/four-digit year. A null data prints "null" instead of failing.
		resultat = resultat + " Data: " + String.format("%1$td/%1$tm/%1$tY", getData());
		resultat = resultat + "\nUsuari: " + getUsuari();
		resultat = resultat + "\n\n" + getComentari();
		return resultat;
	}

	/**
	 * Manual check that builds a sample comment and prints its toString.
	 */
	public static void main(String[] args) {
		ComentariClient nou = new ComentariClient();
		nou.setComentari("Això és un comentari");		
		nou.setData(new Date( System.currentTimeMillis()));
		nou.setNota(5);
		nou.setUsuari("usuari_prova");
		System.out.println(nou);

	}
}
