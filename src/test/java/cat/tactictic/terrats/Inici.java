package cat.tactictic.terrats;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host: launches MainActivity as Android's launcher would,
 * registers ConnexioTerratsServei's binder for bindService, idles the main looper, and prints what
 * the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Inici {

    @Test
    public void engega() {
        Amfitrio.registraServei();
        MainActivity activitat = Robolectric.buildActivity(MainActivity.class).setup().get();
        Amfitrio.idle();

        Toolbar toolbar = activitat.findViewById(R.id.toolbar);
        System.out.println("==== " + activitat.getTitle());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        mostra(activitat.findViewById(R.id.coordLayout), "");
    }

    private static void mostra(View vista, String sagnat) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        String nom = vista.getId() == View.NO_ID ? "" : " " + vista.getResources().getResourceEntryName(vista.getId());
        System.out.println(sagnat + vista.getClass().getSimpleName() + nom);
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostra(((ViewGroup) vista).getChildAt(i), sagnat + "  ");
            }
        }
    }
}
