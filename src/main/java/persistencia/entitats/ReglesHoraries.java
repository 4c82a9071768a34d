package persistencia.entitats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;

/**
 * Classe que col·lecciona les regles horaries de les quals disposa un usuari.
 * Les regles horaries controlen les dates i l'horari d'un terrat.
 */
public class ReglesHoraries implements Serializable {

    /**
     * Identificador de les regles horaries.
     */
    private ReglaHorariaClauPrimaria id;

    /**
     * Data d'inici de la regla horaria
     */
    private Date dataInici;

    /**
     * Data de finalització de la regla horaria.
     */
    private Date dataFi;

    /**
     * Llista de dies de la setmana que controlen les regles horaries.
     */
    private List<DiaSetmana> diesSetmana;

    /**
     * Constructor que inicialitza la classe.
     */
    public ReglesHoraries() {
        // Each field gets its own Date object. modificaLesDiferencies changes dates in place with
        // setTime, so sharing one Date between dataInici and dataFi would make changing one change
        // the other.
        this.id = new ReglaHorariaClauPrimaria();
        // Both dates start at the creation moment, so a new rule covers a single day until the
        // dates are set.
        this.dataInici = new Date(System.currentTimeMillis());
        this.dataFi = new Date(System.currentTimeMillis());
        this.diesSetmana = new ArrayList<>();
    }

    /**
     * Retorna l'identificador de la regla horaria.
     *
     * @return l'identificador de la regla horaria.
     */
    public ReglaHorariaClauPrimaria getId() {
        return this.id;
    }

    /**
     * Modifica l'identificador de la regla horaria amb l'indicat.
     *
     * @param id l'identificador que es vol modificar.
     */
    public void setId(ReglaHorariaClauPrimaria id) {
        this.id = id;
    }

    /**
     * Retorna la data d'inici de la regla horaria.
     *
     * @return la data d'inici de la regla horaria.
     */
    public Date getDataInici() {
        return this.dataInici;
    }

    /**
     * Modifica la data d'inici de la regla horaria amb l'indicada.
     *
     * @param dataInici la data que es vol modificar.
     */
    public void setDataInici(Date dataInici) {
        this.dataInici = dataInici;
    }

    /**
     * Retorna la data final de la regla horaria.
     *
     * @return la data final de la regla horaria.
     */
    public Date getDataFi() {
        return this.dataFi;
    }

    /**
     * Modifica la data final de la regla horaria amb l'indicada.
     *
     * @param dataFi data que es vol modificar.
     */
    public void setDataFi(Date dataFi) {
        this.dataFi = dataFi;
    }

    /**
     * Retorna la llista de dies de la setmana de la regla horaria.
     *
     * @return la llista de dies de la setmana de la regla horaria.
     */
    public List<DiaSetmana> getDiesSetmana() {
        return this.diesSetmana;
    }

    /**
     * Modifica la llista de dies de la setmana amb la indicada.
     *
     * @param diesSetmana la llista de dies de la setmana que es vol modificar.
     */
    public void setDiesSetmana(List<DiaSetmana> diesSetmana) {
        this.diesSetmana = diesSetmana;
    }


    /**
     * Mètode equivalent al toString.
     *
     * @return un String amb les característiques de la regla horaria separats per comes.
     */
    @Override
    public String toString() {
        // The dates are shown as day/month/year, and the 0-based Calendar.MONTH gets 1 added. The
        // start and end dates are joined by " a ".
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.setTime(this.dataInici);
        gc.getTime();

        String auxS = gc.get(Calendar.DATE) + "/" + (gc.get(Calendar.MONTH) + 1) + "/" + gc.get(Calendar.YEAR);
        gc.setTime(this.dataFi);
        gc.getTime();

        auxS = auxS + " a " + gc.get(Calendar.DATE) + "/" + (gc.get(Calendar.MONTH) + 1) + "/" + gc.get(Calendar.YEAR);

        // With no days, the rule is shown by hashCode, which is the id's hash. Otherwise only the
        // selected days are listed, each after a comma, and then the rule number.
        if (this.diesSetmana == null || this.diesSetmana.size() == 0) {
            auxS = auxS + " " + hashCode();
        } else {
            for (DiaSetmana dia : this.diesSetmana) {
                if (dia.getSeleccionat().isValorBoolea()) {
                    auxS = auxS + "," + dia.toString();
                }
            }
            auxS = auxS + " " + this.getId().getNumRegla();
        }

        return auxS;
    }

    /**
     * Mètode que retorna el hashcode que identifica aquestes regles horaries.
     *
     * @return el hashcode que identifica aquestes regles horaries.
     */
    @Override
    public int hashCode() {
        // hashCode and equals both depend only on id, so id must not be null. The constructor
        // gives it a value, but setId(null) would break both.
        return this.id.hashCode();
    }

    /**
     * Mètode que compara si dos regles horaries són iguals.
     *
     * @param obj la instanciació que es vol comparar amb l'actual.
     * @return un booleà amb la comparació realitzada.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || !(obj instanceof ReglesHoraries)) {
            return false;
        }
        ReglesHoraries rh = (ReglesHoraries) obj;
        if (this.getId().equals(rh.getId())) {
            return true;
        }
        return false;
    }

    /**
     * Mètode que modifica les regles horaries existents amb les que s'obtenen per paràmetre.
     *
     * @param rh regles horaries amb les quals es vol modificar les que disposa l'instància.
     */
    public void modificaLesDiferencies(ReglesHoraries rh) {
        // The Date objects are changed in place, not replaced. Any caller holding the object
        // returned by getDataInici or getDataFi sees the new value.
        if (!this.dataInici.equals(rh.getDataInici())) {
            this.dataInici.setTime(rh.getDataInici().getTime());
        }

        if (!this.dataFi.equals(rh.getDataFi())) {
            this.dataFi.setTime(rh.getDataFi().getTime());
        }

        // With no list, rh's own list is taken by reference, so both instances then share the same
        // DiaSetmana objects.
        if (this.diesSetmana == null) {
            this.diesSetmana = rh.getDiesSetmana();
        } else {
            if (this.diesSetmana.size() != 0) {

                // Days are matched by the text of their day, not by position. rh must contain
                // every day this instance has, otherwise diaRh is null.
                TreeMap<String, DiaSetmana> arbre = rh.montaUnArbreDiaSetmana();

                Iterator<DiaSetmana> iDia = this.diesSetmana.iterator();

                while (iDia.hasNext()) {
                    DiaSetmana dia = iDia.next();

                    DiaSetmana diaRh = arbre.get(dia.getId().getDia().toString());

                    if (dia.getSeleccionat().isValorBoolea() != diaRh.getSeleccionat().isValorBoolea()) {
                        dia.getSeleccionat().setValorBoolea(diaRh.getSeleccionat().isValorBoolea());
                    }

                    // The two franja lists are walked in parallel. A local franja numbered below
                    // rh's current one is removed, and that rh franja waits for the next local one;
                    // an rh franja not matched otherwise goes in before the local one, which waits
                    // for rh's next. Matching by numeroFranja expects both lists in the same order.
                    if (dia.getSeleccionat().isValorBoolea()) {

                        Iterator<FranjaHoraria> iFranjaRh = diaRh.getFrangesHoraries().iterator();
                        ListIterator<FranjaHoraria> iFranja = dia.getFrangesHoraries().listIterator();
                        FranjaHoraria pendentRh = null;

                        while (iFranja.hasNext()) {
                            FranjaHoraria franja = iFranja.next();

                            //Si encara no s'ha acabat el recorregut
                            if (pendentRh != null || iFranjaRh.hasNext()) {
                                FranjaHoraria franjaRh = pendentRh != null ? pendentRh : iFranjaRh.next();
                                pendentRh = null;

                                // When the ids match, only the start and end hours are copied.
                                if (franja.getId().equals(franjaRh.getId())) {

                                    franja.setHoraInici(franjaRh.getHoraInici());
                                    franja.setHoraFi(franjaRh.getHoraFi());

                                } else if (franja.getId().getNumeroFranja() < franjaRh.getId().getNumeroFranja()) {
                                    iFranja.remove();
                                    pendentRh = franjaRh;
                                } else {
                                    iFranja.previous();
                                    iFranja.add(franjaRh);
                                }

                            } //En cas que ja s'hagi acabat el recorregut
                            else {
                                // Once rh has no more franges, the remaining local franges are
                                // removed.
                                iFranja.remove();
                            }

                        }

                        // rh's leftover franges are added as the same instances, not copies.
                        if (pendentRh != null) {
                            dia.getFrangesHoraries().add(pendentRh);
                        }
                        while (iFranjaRh.hasNext()) {
                            FranjaHoraria franjaRh = iFranjaRh.next();
                            dia.getFrangesHoraries().add(franjaRh);
                        }

                    } else {
                        // An unselected day keeps no franges.
                        dia.setFrangesHoraries(new ArrayList<FranjaHoraria>());
                    }
                }
            } else {
                // An empty local list gets rh's DiaSetmana objects themselves, so both instances
                // share them.
                this.diesSetmana.addAll(rh.getDiesSetmana());
            }
        }
    }

    /**
     * Crea un TreeMap amb els dies de la setmana que disposa aquesta regla horaria.
     *
     * @return un TreeMap amb els dies de la setmana que disposa aquesta regla horaria.
     */
    public TreeMap<String, DiaSetmana> montaUnArbreDiaSetmana() {
        // The key is the day's text. If a day appears twice, the later entry replaces the earlier
        // one.
        TreeMap<String, DiaSetmana> arbre = new TreeMap<>();

        for (DiaSetmana diaSetmana : diesSetmana) {
            arbre.put(diaSetmana.getId().getDia().toString(), diaSetmana);
        }
        return arbre;
    }
}//fi classe
