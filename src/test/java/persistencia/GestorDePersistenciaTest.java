/*
 * Tests of GestorDePersistencia against the store that one shared factory opens. A user graph with
 * its terrace, time rules, days, slots, photos and a booking is written in a transaction, the
 * context is cleared so reads come from the store, and then it is read back and checked. Other
 * tests remove one rule child-first, attach a rule stored on its own to its user, and expect the
 * errors for an unknown user and for an object outside the context.
 */
package persistencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Time;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import persistencia.entitats.DiaSetmana;
import persistencia.entitats.Fotografia;
import persistencia.entitats.FranjaHoraria;
import persistencia.entitats.ReglaHorariaClauPrimaria;
import persistencia.entitats.ReglesHoraries;
import persistencia.entitats.Reserva;
import persistencia.entitats.Terrat;
import persistencia.entitats.Usuari;
import protocol.excepcions.ErrorAutenticacio;
import protocol.excepcions.ErrorPersistintObjecte;

public class GestorDePersistenciaTest {

    /**
     * Created once for the whole class in obre, so every test draws its GestorDePersistencia from
     * the same factory.
     */
    private static FabricaDeGestorsDePersistencia fabrica;

    @BeforeClass
    public static void obre() {
        fabrica = new FabricaDeGestorsDePersistencia();
    }

    /**
     * Builds an unsaved rule keyed by user name and number. Each listed day is selected and
     * carries two slots numbered 1 and 2, and each child's key embeds its parent's key.
     */
    private static ReglesHoraries regla(String nomUsuari, int numero, String... dies) {
        ReglesHoraries regla = new ReglesHoraries();
        regla.getId().setNomUsuari(nomUsuari);
        regla.getId().setNumRegla(numero);
        for (String nomDia : dies) {
            DiaSetmana dia = new DiaSetmana();
            dia.getId().setClauReglaHoraria(regla.getId());
            dia.getId().setDia(new StringBuilder(nomDia));
            dia.getSeleccionat().setValorBoolea(true);
            for (int n = 1; n <= 2; n++) {
                FranjaHoraria franja = new FranjaHoraria();
                franja.getId().setClauDiaSetmana(dia.getId());
                franja.getId().setNumeroFranja(n);
                // The start hour is 8 plus the slot number, so slot 1 starts at 09:00 and slot 2
                // at 10:00.
                franja.setHoraInici(Time.valueOf((8 + n) + ":00:00"));
                dia.getFrangesHoraries().add(franja);
            }
            regla.getDiesSetmana().add(dia);
        }
        return regla;
    }

    @Test
    public void desaILlegeixUnUsuariAmbElSeuTerratIEsborraUnaRegla() throws Exception {
        Usuari usuari = new Usuari();
        usuari.setNomUsuari("pere");
        usuari.setContrassenya("secret1");
        usuari.setEsTerrat(true);
        Terrat terrat = new Terrat();
        terrat.setNom("Terrat del Pere");
        terrat.setNomUsuari("pere");
        usuari.setTerrat(terrat);
        // Rule 1 lists Dimarts before Dilluns, which lets the read-back check show that the stored
        // order is kept rather than sorted by day name.
        usuari.getReglesHoraries().add(regla("pere", 1, "Dimarts", "Dilluns"));
        usuari.getReglesHoraries().add(regla("pere", 2, "Diumenge"));
        for (String nom : new String[] {"primera", "segona"}) {
            Fotografia foto = new Fotografia();
            foto.setNom(nom);
            foto.setDades(nom.getBytes());
            usuari.getFotografies().add(foto);
        }
        Reserva reserva = new Reserva();
        reserva.setData(new Date());
        reserva.getPax().setPlaces(3);
        usuari.getReserves().add(reserva);

        GestorDePersistencia gestor = fabrica.obteGestorDePersistencia();
        gestor.iniciarTransaccio();
        gestor.persistirObjecte(Usuari.class, usuari, "pere");
        gestor.finalitzarTransaccio();
        // Clearing the context makes the reads below load the user from the store instead of
        // returning the objects just persisted.
        gestor.clear();

        Usuari llegit = gestor.seleccionaUsuari("pere");
        assertEquals("Terrat del Pere", llegit.getTerrat().getNom());
        assertEquals("Dimarts", llegit.getReglesHoraries().get(0).getDiesSetmana().get(0).getId().getDia().toString());
        // Second day of rule 1, slot 2: 8 + 2 gives 10:00.
        assertEquals(Time.valueOf("10:00:00"),
                llegit.getReglesHoraries().get(0).getDiesSetmana().get(1).getFrangesHoraries().get(1).getHoraInici());
        assertEquals(3, llegit.getReserves().get(0).getPax().getPlaces());
        assertTrue(gestor.seleccionaTerrats().stream().anyMatch(t -> t.getNom().equals("Terrat del Pere")));
        List<Fotografia> fotos = gestor.seleccionaFotografies("pere");
        assertEquals(2, fotos.size());
        // Looks up the second photo by the id the store assigned, so ids must survive the list
        // query.
        assertEquals("segona", gestor.seleccionaFotografia(fotos.get(1).getId()).getNom());

        ReglaHorariaClauPrimaria clau = llegit.getReglesHoraries().get(0).getId();
        gestor.iniciarTransaccio();
        // Slots, then days, then the rule go in one transaction, children before their parent, all
        // chosen by the rule's key.
        gestor.esborraFranjaHoraria(clau);
        gestor.esborraDiaSetmana(clau);
        gestor.esborraReglaHoraria(clau);
        gestor.finalitzarTransaccio();
        gestor.clear();

        // Rule 1 is gone, but rule 2 and the two slots of its Diumenge remain, so each delete
        // touched only rows under rule 1's key.
        assertNull(gestor.buscarObjecte(ReglesHoraries.class, clau));
        List<ReglesHoraries> queden = gestor.seleccionaUsuari("pere").getReglesHoraries();
        assertEquals(1, queden.size());
        assertEquals(2, queden.get(0).getId().getNumRegla());
        assertEquals(2, queden.get(0).getDiesSetmana().get(0).getFrangesHoraries().size());
    }

    @Test
    public void unaReglaDesadaSolaEsDelUsuariQueNomenaLaSevaClau() throws Exception {
        Usuari usuari = new Usuari();
        usuari.setNomUsuari("oriol");
        usuari.setContrassenya("secret1");
        GestorDePersistencia gestor = fabrica.obteGestorDePersistencia();
        gestor.iniciarTransaccio();
        gestor.persistirObjecte(Usuari.class, usuari, "oriol");
        // The rule is persisted separately from a user that has none, relying only on the user
        // name inside its key.
        gestor.persistirReglaHoraries(regla("oriol", 1, "Dijous"));
        gestor.finalitzarTransaccio();
        gestor.clear();

        // After clearing, the user read back owns rule 1, so the rule was linked through its key.
        assertEquals(1, gestor.seleccionaUsuari("oriol").getReglesHoraries().get(0).getId().getNumRegla());
    }

    @Test
    public void unUsuariInexistentIUnObjecteForaDelContextSonErrors() throws Exception {
        GestorDePersistencia gestor = fabrica.obteGestorDePersistencia();
        // Looking up a user name never stored fails with ErrorAutenticacio rather than returning
        // null.
        assertThrows(ErrorAutenticacio.class, () -> gestor.seleccionaUsuari("ningu"));
        Usuari solt = new Usuari();
        solt.setNomUsuari("solt");
        // The user was never persisted, so modifying it must raise ErrorPersistintObjecte.
        assertThrows(ErrorPersistintObjecte.class, () -> gestor.modificarObjecte(solt));
    }
}
