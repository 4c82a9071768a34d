/*
 * Tests the entity classes in memory. They check how ReglesHoraries.modificaLesDiferencies merges
 * an edited rule into a saved one day by day, how Usuari keys its rules in a tree, clones its
 * lists and compares by name, and the exact text each entity's toString gives for lists. Two small
 * builders assemble days and rules, and a final test captures standard output to check two
 * demonstration mains.
 */
package persistencia.entitats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import org.junit.Test;

import cat.tactictic.terrats.ajudes.AjudesDeDates;

public class EntitatsTest {

    /**
     * Numbers the slots from 1 in the order given. Each slot starts and ends at the same time, so
     * only the start times tell the slots apart.
     */
    private static DiaSetmana dia(String nom, boolean seleccionat, String... inicis) {
        DiaSetmana dia = new DiaSetmana();
        dia.getId().setDia(new StringBuilder(nom));
        dia.getSeleccionat().setValorBoolea(seleccionat);
        int numero = 0;
        for (String inici : inicis) {
            FranjaHoraria franja = new FranjaHoraria();
            franja.getId().setClauDiaSetmana(dia.getId());
            franja.getId().setNumeroFranja(++numero);
            franja.setHoraInici(Time.valueOf(inici));
            franja.setHoraFi(Time.valueOf(inici));
            dia.getFrangesHoraries().add(franja);
        }
        return dia;
    }

    /**
     * Fixes the user name and uses the one Date object as both start and end date.
     */
    private static ReglesHoraries regla(int numero, Date inici, DiaSetmana... dies) {
        ReglesHoraries regla = new ReglesHoraries();
        regla.getId().setNomUsuari("pere");
        regla.getId().setNumRegla(numero);
        regla.setDataInici(inici);
        regla.setDataFi(inici);
        for (DiaSetmana dia : dies) {
            regla.getDiesSetmana().add(dia);
        }
        return regla;
    }

    @Test
    public void modificaLesDiferenciesPortaLaReglaEditadaALaDesada() {
        // Each saved day is paired with an edit that changes slot count, selection or times:
        // Dilluns drops a slot, Dimarts gains one, Dimecres and Dijous swap selection, and the
        // last three days have gaps in their numbering.
        ReglesHoraries desada = regla(1, new Date(1000),
                dia("Dilluns", true, "09:00:00", "10:00:00", "11:00:00"),
                dia("Dimarts", true, "09:00:00"),
                dia("Dimecres", false),
                dia("Dijous", true, "09:00:00"),
                dia("Divendres", true, "09:00:00", "10:00:00", "11:00:00"),
                dia("Dissabte", true, "09:00:00", "10:00:00", "11:00:00"),
                dia("Diumenge", true, "09:00:00", "10:00:00"));
        desada.montaUnArbreDiaSetmana().get("Diumenge").getFrangesHoraries().remove(0);
        // The edit drops an earlier slot: Divendres keeps 2 and 3, Dissabte 1 and 3; and Diumenge
        // gets back its slot 1, before the 2 it kept
        DiaSetmana divendres = dia("Divendres", true, "09:00:00", "10:00:00", "11:00:00");
        divendres.getFrangesHoraries().remove(0);
        DiaSetmana dissabte = dia("Dissabte", true, "09:00:00", "10:00:00", "11:00:00");
        dissabte.getFrangesHoraries().remove(1);
        ReglesHoraries editada = regla(1, new Date(5000),
                dia("Dilluns", true, "12:00:00", "13:00:00"),
                dia("Dimarts", true, "09:00:00", "14:00:00"),
                dia("Dimecres", true, "15:00:00"),
                dia("Dijous", false), divendres, dissabte, dia("Diumenge", true, "09:00:00", "10:00:00"));
        Date inici = desada.getDataInici();

        desada.modificaLesDiferencies(editada);

        // The saved rule keeps its own Date object, but its time becomes 5000, so the start date
        // is updated in place rather than replaced.
        assertSame(inici, desada.getDataInici());
        assertEquals(5000, desada.getDataInici().getTime());
        TreeMap<String, DiaSetmana> dies = desada.montaUnArbreDiaSetmana();
        // Dilluns goes from three slots to the edited two, taking the new times, so surplus saved
        // slots are removed.
        assertEquals(2, dies.get("Dilluns").getFrangesHoraries().size());
        assertEquals(Time.valueOf("13:00:00"), dies.get("Dilluns").getFrangesHoraries().get(1).getHoraInici());
        // Dimarts grows from one slot to two, and the added slot carries the edited 14:00.
        assertEquals(2, dies.get("Dimarts").getFrangesHoraries().size());
        assertEquals(Time.valueOf("14:00:00"), dies.get("Dimarts").getFrangesHoraries().get(1).getHoraInici());
        // Dimecres turns selected and gains its slot, while Dijous turns unselected and loses its
        // only slot.
        assertTrue(dies.get("Dimecres").getSeleccionat().isValorBoolea());
        assertEquals(1, dies.get("Dimecres").getFrangesHoraries().size());
        assertFalse(dies.get("Dijous").getSeleccionat().isValorBoolea());
        assertEquals(0, dies.get("Dijous").getFrangesHoraries().size());
        // For days with missing slot numbers, the merged lists must equal the edited ones,
        // including Diumenge's slot 1 placed back before slot 2.
        assertEquals(divendres.getFrangesHoraries(), dies.get("Divendres").getFrangesHoraries());
        assertEquals(dissabte.getFrangesHoraries(), dies.get("Dissabte").getFrangesHoraries());
        assertEquals(editada.montaUnArbreDiaSetmana().get("Diumenge").getFrangesHoraries(),
                dies.get("Diumenge").getFrangesHoraries());
    }

    @Test
    public void unUsuariOrdenaLesSevesReglesIEsClonaAmbLlistesPropies() {
        Usuari usuari = new Usuari();
        usuari.setNomUsuari("pere");
        // Rules are added out of order, and a second rule numbered 2 repeats a key that is already
        // present.
        ReglesHoraries segona = regla(2, new Date());
        usuari.getReglesHoraries().add(segona);
        usuari.getReglesHoraries().add(regla(1, new Date()));
        ReglesHoraries repetida = regla(2, new Date());
        usuari.getReglesHoraries().add(repetida);

        // The tree sorts by key, so number 1 comes first. The repeated key leaves two entries, and
        // since a later put replaces the value, the last rule added is the one kept.
        TreeMap<ReglaHorariaClauPrimaria, ReglesHoraries> arbre = usuari.montaUnArbreReglesHoraries();
        assertEquals(1, arbre.firstKey().getNumRegla());
        assertEquals(2, arbre.size());
        assertSame(repetida, arbre.lastEntry().getValue());

        // Changing every list of the clone and renaming its terrace leaves the original untouched,
        // so the clone has its own lists and its own terrace object.
        Usuari copia = usuari.clonar();
        copia.getReglesHoraries().clear();
        copia.getReserves().add(new Reserva());
        copia.getFotografies().add(new Fotografia());
        copia.getComentarisClients().add(new ComentariClient());
        copia.getVisites().add(new Visita());
        copia.getTerrat().setNom("un altre");
        assertEquals(3, usuari.getReglesHoraries().size());
        assertTrue(usuari.getReserves().isEmpty() && usuari.getFotografies().isEmpty());
        assertTrue(usuari.getComentarisClients().isEmpty() && usuari.getVisites().isEmpty());
        assertNotSame(copia.getTerrat(), usuari.getTerrat());
        // A new Usuari already has a terrace whose name is empty.
        assertEquals("", usuari.getTerrat().getNom());
        // The clone stays equal after its lists change, so equality does not depend on those
        // lists.
        assertEquals(usuari, copia);
        Usuari altre = new Usuari();
        altre.setNomUsuari("Aa");
        Usuari mateixHash = new Usuari();
        mateixHash.setNomUsuari("BB");
        // Aa and BB have the same String hashCode, so this checks that equals compares the names
        // themselves.
        assertFalse(altre.equals(mateixHash));
        assertFalse(usuari.equals("pere"));

        // a fresh report has no section or webmaster comment yet
        ContingutInapropiat avis = new ContingutInapropiat();
        avis.setData(new Date(1000));
        avis.setTerrat("Sol");
        avis.setComentariAvis("Una foto que no toca");
        avis.setContacteClient("anna");
        // A clone of the report prints the same text as the original.
        assertEquals(avis.toString(), avis.clonar().toString());
    }

    @Test
    public void elsTextosQueMostrenLesLlistes() throws Exception {
        FranjaHoraria franja = new FranjaHoraria();
        franja.setHoraInici(Time.valueOf("09:00:00"));
        franja.setHoraFi(Time.valueOf("13:30:00"));
        // Slot times print as hours and minutes, without seconds.
        assertEquals("De 09:00 a 13:30", franja.toString());
        assertEquals("Dv", dia("Divendres", true).toString());
        // GregorianCalendar months count from 0, so month 2 is March and the date prints as
        // 5/3/2026.
        Date data = new GregorianCalendar(2026, 2, 5).getTime();
        // A rule prints its start and end date, then only its selected days in short form, then
        // its number; unselected Dissabte is left out.
        assertEquals("5/3/2026 a 5/3/2026,Dv 7", regla(7, data, dia("Divendres", true), dia("Dissabte", false)).toString());

        Reserva reserva = new Reserva();
        reserva.setHoraInici(Time.valueOf("10:00:00"));
        reserva.setHoraFi(Time.valueOf("10:59:00"));
        reserva.getPax().setNom("Marta");
        reserva.getPax().setPlaces(3);
        // Reservations print their times, then the guest's name and places.
        assertEquals("De 10:00 a 10:59 Nom: Marta Places: 3", reserva.toString());
        Visita visita = new Visita();
        visita.setNomTerrat("Sol");
        visita.setReserva(reserva);
        // A visit prints the terrace name, then only the reservation's times, without the name or
        // places.
        assertEquals("Terrat: Sol De 10:00 a 10:59", visita.toString());

        ComentariClient comentari = new ComentariClient();
        comentari.setNota(8);
        comentari.setData(data);
        comentari.setUsuari("anna");
        comentari.setComentari("Bones vistes");
        // Comments pad day and month to two digits, unlike the rule's dates, and put a blank line
        // before the comment text.
        assertEquals("Nota: 8 Data: 05/03/2026\nUsuari: anna\n\nBones vistes", comentari.toString());
        ContingutInapropiat avis = new ContingutInapropiat();
        avis.setId(4);
        avis.setTerrat("Sol");
        // Fields never set print as the word null.
        assertEquals("Id: 4 Terrat: Sol Comentari: null Contacte: null", avis.toString());
    }

    @Test
    public void elsMainsMostrenLesSevesMostres() throws Exception {
        PrintStream abans = System.out;
        ByteArrayOutputStream sortida = new ByteArrayOutputStream();
        // Captures standard output in UTF-8 so that accented text in the mains' output can be
        // matched after decoding.
        System.setOut(new PrintStream(sortida, true, "UTF-8"));
        try {
            ComentariClient.main(new String[0]);
            AjudesDeDates.main(new String[0]);
        } finally {
            // Restoring in finally puts the real System.out back even if one of the mains throws.
            System.setOut(abans);
        }
        String text = sortida.toString("UTF-8");
        // The comment sample must come first and include its user and text. The date helper's
        // output must contain 2019.
        assertTrue(text.startsWith("Nota: 5 Data: "));
        assertTrue(text.contains("Usuari: usuari_prova\n\nAixò és un comentari"));
        assertTrue(text.contains("2019"));
    }
}
