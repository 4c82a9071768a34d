package persistencia.entitats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Classe que representa l'entitat usuari de la base de dades.
 */
public class Usuari implements Serializable {

    /**
     * Nom de l'usuari
     */
    private String nomUsuari;

    /**
     * Contrassenya de l'usuari
     */
    private String contrassenya;

    /**
     * Correu electrònic de l'usuari.
     */
    private String correuE;

    /**
     * Dades de pagament de l'usuari.
     */
    private String dadesPagament;

    /**
     * Terrat del qual disposa l'usuari.
     */
    private Terrat terrat;

    /**
     * Regles horaries del terrat de l'usuari.
     */
    private List<ReglesHoraries> reglesHoraries;

    /**
     * Aforament màxim que disposa l'usuari.
     */
    private int aforamentMax;

    /**
     * Temps màxim que es disposa en les reserves.
     */
    private int tempsMax;

    /**
     * Fotografies que es vol oferir als clients.
     */
    private List<Fotografia> fotografies;

    /**
     * Comentaris que han deixat els clients a l'usuari (terrat).
     */
    private List<ComentariClient> comentarisClients;

    /**
     * Preu del terrat.
     */
    private float preu;

    /**
     * Les reserves que conté l'usuari.
     */
    private List<Reserva> reserves;

    /**
     * Booleà que indica si és un terrat.
     */
    private boolean esTerrat;

    /**
     * Llista de visites que ha rebut l'usuari.
     */
    private List<Visita> visites;

    /**
     * Constructor que inicialitza la classe.
     */
    public Usuari() {
        this.nomUsuari = "";
        this.contrassenya = "";
        this.correuE = "";
        this.dadesPagament = "";
        this.terrat = new Terrat();
        this.reglesHoraries = new ArrayList<>();
        this.aforamentMax = 0;
        this.tempsMax = 0;
        this.fotografies = new ArrayList<>();
        this.comentarisClients = new ArrayList<>();
        this.preu = 0;
        this.reserves = new ArrayList<>();
        this.esTerrat = false;
        this.visites = new ArrayList<>();
    }

    /**
     * Mètode que permet clonar la instància actual.
     *
     * @return un clon de la instància actual.
     */
    public Usuari clonar() {
        // Starts from a new Usuari and overwrites every field, so no list from the constructor
        // survives.
        Usuari u = new Usuari();
        // new String throws NullPointerException if a string field was set to null.
        u.nomUsuari = new String(this.nomUsuari);
        u.contrassenya = new String(this.contrassenya);
        u.correuE = new String(this.correuE);
        u.dadesPagament = new String(this.dadesPagament);

        if (this.terrat == null) {
            u.terrat = null;
        } else {
            // The terrat is copied with its own clonar. A null terrat stays null.
            u.terrat = this.terrat.clonar();
        }

        if (this.reglesHoraries == null) {
            u.reglesHoraries = null;
        } else {
            // The copy is a new list holding the same ReglesHoraries objects. A null list stays
            // null.
            u.reglesHoraries = new ArrayList<>(this.reglesHoraries);
        }

        u.aforamentMax = this.aforamentMax;
        u.tempsMax = this.tempsMax;
        // fotografies is first copied into a new ArrayList, so any List type works here, but not
        // null.
        u.fotografies = (List<Fotografia>) new ArrayList<>(this.fotografies).clone();
        // These lists are cast to ArrayList before clone, so each must be an ArrayList. The
        // setters accept any List, and another type makes this line throw ClassCastException. The
        // clone is shallow, so the elements are shared with the original.
        u.comentarisClients = (List<ComentariClient>) ((ArrayList<ComentariClient>) this.comentarisClients).clone();
        u.preu = this.preu;
        u.reserves = (List<Reserva>) ((ArrayList<Reserva>) this.reserves).clone();
        u.esTerrat = this.esTerrat;
        u.visites = (List<Visita>) ((ArrayList<Visita>) this.visites).clone();

        return u;
    }

    /**
     * Getter del nom de l'usuari.
     *
     * @return el nom de l'usuari.
     */
    public String getNomUsuari() {
        return nomUsuari;
    }

    /**
     * Setter que modifica el nom de l'usuari amb l'indicat.
     *
     * @param nomUsuari el nom que es vol modificar.
     */
    public void setNomUsuari(String nomUsuari) {
        this.nomUsuari = nomUsuari;
    }

    /**
     * Getter de la contrassenya de l'usuari.
     *
     * @return la contrassenya de l'usuari.
     */
    public String getContrassenya() {
        return contrassenya;
    }

    /**
     * Setter que modifica la contrassenya de l'usuari amb l'indicada.
     *
     * @param contrassenya la contrassenya que es vol modificar.
     */
    public void setContrassenya(String contrassenya) {
        this.contrassenya = contrassenya;
    }

    /**
     * Getter del correu electrònic de l'usuari.
     *
     * @return el correu electrònic de l'usuari.
     */
    public String getCorreuE() {
        return correuE;
    }

    /**
     * Setter que modifica el correu electrònic de l'usuari amb l'indicat.
     *
     * @param correuE el correu electrònic que es vol modificar.
     */
    public void setCorreuE(String correuE) {
        this.correuE = correuE;
    }

    /**
     * Getter de les dades de pagament de l'usuari.
     *
     * @return les dades de pagament de l'usuari.
     */
    public String getDadesPagament() {
        return dadesPagament;
    }

    /**
     * Setter que modifica les dades de pagament de l'usuari amb les indicades.
     *
     * @param dadesPagament les dades de pagament que es volen modificar.
     */
    public void setDadesPagament(String dadesPagament) {
        this.dadesPagament = dadesPagament;
    }

    /**
     * Getter del terrat de l'usuari.
     *
     * @return el terrat de l'usuari.
     */
    public Terrat getTerrat() {
        return terrat;
    }

    /**
     * Setter que modifica el terrat de l'usuari amb el que s'obté per paràmetre.
     *
     * @param terrat el terrat que es vol modificar.
     */
    public void setTerrat(Terrat terrat) {
        this.terrat = terrat;
    }

    /**
     * Getter de les regles horaries de l'usuari.
     *
     * @return les regles horaries de l'usuari.
     */
    public List<ReglesHoraries> getReglesHoraries() {
        return reglesHoraries;
    }

    /**
     * Setter que modifica les regles horaries de l'usuari amb les indicades per paràmetre.
     *
     * @param r les regles horaries que es volen modificar.
     */
    public void setReglesHoraries(List<ReglesHoraries> r) {
        this.reglesHoraries = r;
    }

    /**
     * Getter de l'aforament màxim de l'usuari.
     *
     * @return aforament màxim de l'usuari.
     */
    public int getAforamentMax() {
        return this.aforamentMax;
    }

    /**
     * Setter que modifica l'aforament màxim de l'usuari amb el que s'obté per paràmetre.
     *
     * @param aforamentMax l'aforament màxim que es vol modificar.
     */
    public void setAforamentMax(int aforamentMax) {
        this.aforamentMax = aforamentMax;
    }

    /**
     * Getter del temps màxim de l'usuari.
     *
     * @return temps màxim de l'usuari.
     */
    public int getTempsMax() {
        return tempsMax;
    }

    /**
     * Setter que modifica el temps màxim de l'usuari amb l'indicat.
     *
     * @param tempsMax el temps màxim que es vol modificar.
     */
    public void setTempsMax(int tempsMax) {
        this.tempsMax = tempsMax;
    }

    /**
     * Getter de les fotografies de l'usuari.
     *
     * @return les fotografies de l'usuari.
     */
    public List<Fotografia> getFotografies() {
        return fotografies;
    }

    /**
     * Setter que modifica les fotografies de l'usuari amb les indicades per paràmetre.
     *
     * @param fotografies les fotografies que es vol modificar.
     */
    public void setFotografies(List<Fotografia> fotografies) {
        this.fotografies = fotografies;
    }

    /**
     * Getter dels comentaris de client que ha rebut l'usuari.
     *
     * @return els comentaris de client de l'usuari.
     */
    public List<ComentariClient> getComentarisClients() {
        return comentarisClients;
    }

    /**
     * Setter que modifica els comentaris de client amb els indicats per paràmetre.
     *
     * @param comentarisClients els comentaris de client que es vol modificar.
     */
    public void setComentarisClients(List<ComentariClient> comentarisClients) {
        this.comentarisClients = comentarisClients;
    }

    /**
     * Getter del preu del terrat de l'usuari.
     *
     * @return el preu del terrat de l'usuari.
     */
    public float getPreu() {
        return this.preu;
    }

    /**
     * Setter que modifica el preu del terrat amb el que s'obté per paràmetre.
     *
     * @param p el preu que es vol modificar.
     */
    public void setPreu(float p) {
        this.preu = p;
    }

    /**
     * Getter de les reserves que ha rebut l'usuari.
     *
     * @return les reserves que ha rebut l'usuari.
     */
    public List<Reserva> getReserves() {
        return reserves;
    }

    /**
     * Setter que modifica les reserves de l'usuari amb les indicades per paràmetre.
     *
     * @param reserves les reserves que es volen modificar.
     */
    public void setReserves(List<Reserva> reserves) {
        this.reserves = reserves;
    }

    /**
     * Mètode que indica si és un terrat.
     *
     * @return si és un terrat.
     */
    public boolean isEsTerrat() {
        return this.esTerrat;
    }

    /**
     * Modifica la variable que indica si és un terrat am el que s'obté per paràmetre.
     *
     * @param esTerrat variable que indicarà si és un terrat.
     */
    public void setEsTerrat(boolean esTerrat) {
        this.esTerrat = esTerrat;
    }

    /**
     * Getter de la llista de visites.
     *
     * @return la llista de visites.
     */
    public List<Visita> getVisites() {
        return this.visites;
    }

    /**
     * Setter que modifica la llista de visites amb la indicada.
     *
     * @param visites la llista de visites que es vol modificar.
     */
    public void setVisites(List<Visita> visites) {
        this.visites = visites;
    }
    
    /**
     * Mètode que genera el hashcode de la instància que identifica unívocament cada instància 
     * amb el nom de l'usuari.
     * @return hashcode de nomUsuari
     */
    @Override
    public int hashCode() {
        // The identity depends only on nomUsuari, which the constructor sets to "" and must never
        // be null. Changing the name changes the hash, which affects any hash-based collection
        // already holding the user.
        return this.nomUsuari.hashCode();
    }

    /**
     * Mètode que compara si dos usuaris són iguals.
     *
     * @param obj la instanciació que es vol comparar amb l'actual.
     * @return un booleà amb la comparació realitzada.
     */
    @Override
    public boolean equals(Object obj) {
        // Two users are equal when their names are, the same basis as hashCode.
        return obj instanceof Usuari && this.nomUsuari.equals(((Usuari) obj).getNomUsuari());
    }

    /**
     * Crea un TreeMap amb les regles horaries que es disposa.
     *
     * @return un TreeMap amb les regles horaries que es disposa.
     */
    public TreeMap<ReglaHorariaClauPrimaria, ReglesHoraries> montaUnArbreReglesHoraries() {
        // A TreeMap needs ReglaHorariaClauPrimaria to be ordered. A repeated id keeps the last
        // rule in the list.
        TreeMap<ReglaHorariaClauPrimaria, ReglesHoraries> arbre = new TreeMap<>();

        // Throws NullPointerException if reglesHoraries was set to null, for example by a clone of
        // a user without rules.
        for (ReglesHoraries rh : this.reglesHoraries) {
            arbre.put(rh.getId(), rh);
        }
        return arbre;
    }

}
