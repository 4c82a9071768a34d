package persistencia.entitats;

import java.io.Serializable;
import java.util.Date;

/**
 * Clase que representa un contingut que ha estat marcat com a inapropiat per l'usuari Implementa la
 * interface Serializable per poder-la desar en un fitxer
 * 
 *
 */
public class ContingutInapropiat implements Serializable {
	
	/**
	 * calendari
	 */
	public static final String CALENDARI = "Calendari";
	
	/**
	 * comentari client
	 */
	public static final String COMENTARI_CLIENT = "Comentari client";
	
	/**
	 * descripcio terrat
	 */
	public static final String DESCRIPCIO_TERRAT = "Descripcio terrat";
	
	/**
	 * fotografia
	 */
	public static final String FOTOGRAFIA = "Fotografia";
	
	/**
	 * id
	 */
	protected int id;

	/**
	 * data de quan s'ha inserit el contingut inapropiat
	 */
	protected Date data;

	/**
	 * terrat afectat per el contingut inapropiat
	 */
	protected String terrat;
	
	/**
	 * seccio del terrat on es troba el contingut 
	 */
	protected String seccio;

	/**
	 * Comentari introduit per l'usuari en el que indica la raó d'avisar del contingut 
	 */
	protected String comentariAvis;

	/**
	 * Contacte del client que ha fet l'avís
	 */
	protected String contacteClient;

	/**
	 * Guarda un comentari (del webmaster) de que s'ha fet respecte aquest contingut inapropiat 
	 */
	protected String comentariWebmaster;

	/**
	 * Indica si l'avis ha estat solventat o no: solventat==true
	 */
	protected boolean solventat = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date dataRegistre) {
		this.data = dataRegistre;
	}

	public String getTerrat() {
		return terrat;
	}

	public void setTerrat(String terrat) {
		this.terrat = terrat;
	}
	
	public String getSeccio() {
		return seccio;
	}

	public void setSeccio(String seccio) {
		this.seccio = seccio;
	}

	public String getComentariAvis() {
		return comentariAvis;
	}

	public void setComentariAvis(String comentariInap) {
		this.comentariAvis = comentariInap;
	}

	public String getContacteClient() {
		return contacteClient;
	}

	public void setContacteClient(String contacteClient) {
		this.contacteClient = contacteClient;
	}

	public String getComentariWebmaster() {
		return comentariWebmaster;
	}

	public void setComentariWebmaster(String comentariWebmaster) {
		this.comentariWebmaster = comentariWebmaster;
	}

	public boolean isSolventat() {
		return solventat;
	}

	public void setSolventat(boolean solventat) {
		this.solventat = solventat;
	}

	@Override
	public String toString() {
		// Only id, terrat, comentariAvis and contacteClient are shown. The other fields are left
		// out.
		String resultat = "Id: " + id;
		resultat = resultat +  " Terrat: " + terrat;
		resultat = resultat +  " Comentari: " + comentariAvis;
		resultat = resultat + " Contacte: " + contacteClient;
		return resultat;
	}
	
	/**
	 * Retorna un nou ContingutInapropiat clonat d'aquest
	 * @return Un nou ContingutInapropiat clonat d'aquest
	 */
	public ContingutInapropiat clonar(){
		// Needs data, terrat, comentariAvis and contacteClient to be non-null. seccio and
		// comentariWebmaster may still be null on a fresh report, and stay null in the clone.
		ContingutInapropiat clon = new ContingutInapropiat();
		clon.setId(this.id);
		// Copies the Date so that changing the clone's date leaves the original untouched.
		clon.setData(new Date( data.getTime()));
		// Each String field is copied into a new instance, keeping its text.
		clon.setTerrat(new String(this.terrat));
		clon.setSeccio(this.seccio == null ? null : new String(this.seccio));
		clon.setComentariAvis(new String(this.comentariAvis));
		clon.setContacteClient(new String(this.contacteClient));
		clon.setComentariWebmaster(this.comentariWebmaster == null ? null : new String(this.comentariWebmaster));
		// The clone keeps the same id, so clone and original refer to the same record.
		clon.setSolventat(this.solventat);
		return clon;
	}
}
