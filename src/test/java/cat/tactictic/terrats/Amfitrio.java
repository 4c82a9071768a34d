package cat.tactictic.terrats;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import protocol.rols.ClientPreEncriptacio;

/**
 * The host's part that Android does and Robolectric does not: the server replacement running,
 * ConnexioTerratsServei reached by bindService, the main looper idled while the socket threads work.
 */
public final class Amfitrio {

    private static final String SERVIDOR = "terrats.servidor.pid";
    private static ServiceController<ConnexioTerratsServei> servei;

    private Amfitrio() {
    }

    /**
     * Starts the server replacement of stubs/ as its own process, once per run.
     */
    public static synchronized void engegaServidor() throws Exception {
        if (System.getProperty(SERVIDOR) != null && escolta()) {
            return;
        }
        Process servidor = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), "servidor.ServidorTerrats")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/servidor-terrats.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
        System.setProperty(SERVIDOR, String.valueOf(servidor.pid()));
        long limit = System.currentTimeMillis() + 60000;
        while (!escolta()) {
            if (System.currentTimeMillis() > limit || !servidor.isAlive()) {
                throw new IllegalStateException("El servidor de terrats no s'ha engegat");
            }
            Thread.sleep(200);
        }
    }

    /**
     * Stops the server replacement, for a test of an unreachable server.
     */
    public static synchronized void aturaServidor() throws Exception {
        String pid = System.getProperty(SERVIDOR);
        if (pid != null) {
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(p -> {
                p.destroy();
                p.onExit().join();
            });
            System.clearProperty(SERVIDOR);
        }
    }

    private static boolean escolta() {
        try (Socket s = new Socket("servidor-joc.example", 8440)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Registers a new ConnexioTerratsServei for bindService. Android creates a bound service on
     * the first bind; here it is created (and so connects) once the client's onServiceConnected
     * has run, in {@link #creaServei()}.
     */
    public static ConnexioTerratsServei registraServei() {
        servei = Robolectric.buildService(ConnexioTerratsServei.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ConnexioTerratsServei.class),
                servei.get().onBind(null));
        return servei.get();
    }

    public static ConnexioTerratsServei serveiActual() {
        return servei.get();
    }

    public static void creaServei() {
        idle();
        servei.create();
    }

    /**
     * Closes the service's socket, if it is still open, and resets the protocol role, as a
     * process that ends would. The service stops observing the connection first.
     */
    public static void tancaServei() {
        if (servei != null && servei.get().connexioTerrats != null) {
            // the socket threads outlive the test: unheard, they tell no later test of the closing
            servei.get().connexioTerrats.deleteObservers();
            servei.get().connexioTerrats.desconnectarSocket();
            servei.get().connexioTerrats.setModeEncriptat(new ClientPreEncriptacio());
        }
        servei = null;
        MainActivity.missatgerServeiTerrats = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, failing after 30 s.
     */
    public static void espera(String que, BooleanSupplier condicio) {
        long limit = System.currentTimeMillis() + 30000;
        idle();
        while (!condicio.getAsBoolean()) {
            if (System.currentTimeMillis() > limit) {
                throw new AssertionError("No ha passat: " + que);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Robolectric's own TabHost shadow keeps tabs in a list and adds no tab views; with these two
     * in {@code @Config(shadows = ...)}, TabHost and its TabSpec run as on a device.
     */
    @Implements(TabHost.class)
    public static class TabHostReal extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecReal {
    }

    /**
     * Robolectric's ViewAnimator shadow keeps its own displayed child, apart from the one that
     * ViewSwitcher.getNextView reads; with this in {@code @Config(shadows = ...)}, an
     * ImageSwitcher shows the image it was last given, as on a device.
     */
    @Implements(ViewAnimator.class)
    public static class ViewAnimatorReal extends ShadowViewGroup {
    }
}
