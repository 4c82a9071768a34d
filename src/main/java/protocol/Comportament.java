package protocol;

import java.util.ArrayList;

/**
 * Classe que conté les comandes que es poden emetre i rebre en un rol determinat.
 */
public class Comportament {

    /**
     * Llista de coandes que un rol determinat pot rebre.
     */
    protected ArrayList<Comanda> potRebre;

    /**
     * Llista de comandes que un rol determinat pot enviar.
     */
    protected ArrayList<Comanda> potEnviar;

    /**
     * Getter de la llista de comandes que es poden rebre.
     *
     * @return les comandes que es poden rebre.
     */
    public ArrayList<Comanda> getPotRebre() {
        return potRebre;
    }

    /**
     * Modifica la llista de comandes que es poden rebre amb les indicades.
     *
     * @param potRebre les comandes que es volen modificar.
     */
    public void setPotRebre(ArrayList<Comanda> potRebre) {
        this.potRebre = potRebre;
    }

    /**
     * Getter de la llista de comandes que es poden emetre.
     *
     * @return les comandes que es poden emetre.
     */
    public ArrayList<Comanda> getPotEnviar() {
        return potEnviar;
    }

    /**
     * Modifica les comandes que es poden emetre amb les indicades.
     *
     * @param potEnviar les comandes que es volen modificar.
     */
    public void setPotEnviar(ArrayList<Comanda> potEnviar) {
        this.potEnviar = potEnviar;
    }

    /**
     * Indica si la comanda passat per paràmetre es pot rebre amb aquest comportament.
     *
     * @param c comanda que es vol comprovat.
     * @return un booleà amb el resultat obtingut.
     */
    public boolean isPotRebre(Comanda c) {
        // A return command is always accepted, whatever potRebre holds. Other commands are matched
        // only by nomComanda, and the loop stops at the first match.
        boolean retorn = c.isRetorn();
        for (int i = 0; i < potRebre.size() && !retorn; i++) {
            if (this.potRebre.get(i).getNomComanda().equals(c.getNomComanda())) {
                retorn = true;
            }
        }
        return retorn;
    }

    /**
     * Indica si la comanda passat per paràmetre es pot enviar amb aquest comportament.
     *
     * @param c comanda que es vol comprovat.
     * @return un booleà amb el resultat obtingut.
     */
    public boolean isPotEnviar(Comanda c) {
        // Works the same way as isPotRebre, but against potEnviar. Both lists must be set before
        // use because nothing initialises them.
        boolean retorn = c.isRetorn();
        for (int i = 0; i < potEnviar.size() && !retorn; i++) {
            if (this.potEnviar.get(i).getNomComanda().equals(c.getNomComanda())) {
                retorn = true;
            }
        }
        return retorn;
    }
}
