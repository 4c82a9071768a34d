package cat.tactictic.terrats.ajudes;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Un fitxer propietats amb les propietats més usuals de l'aplicació
 */
public class FitxerPropietats {
    //Tots els noms de les propietats en el mateix lloc
    public static final String PROP_USUARI = "usuari";
    /**
     * These strings are the keys stored in the file, so renaming one loses values already saved
     * under the old name.
     */
    public static final String PROP_CONTRASSENYA = "contrassenya";
    public static final String PROP_LOCALITZACIO = "permisLocalitzacio";
    public static final String PROP_CONSULTAT_LOCALITZACIO = "consultatsPermisosLocalitzacio";
    public static final String PROP_PRIVACITAT = "permisPrivacitatDades";

    protected final static String NOM_FITXER = "propietats";
    protected Activity vista;
    protected Properties propietats;
    protected File fPropietats;

    public FitxerPropietats (Activity vista){
        this.vista = vista;
        propietats = new Properties();
        // The file sits in the app's private files directory under the fixed name in NOM_FITXER.
        fPropietats = new File(vista.getFilesDir()+"/"+NOM_FITXER);
        crearFitxer();

    }

    /**
     * If creating or loading fails, the object keeps an empty property set, so esBuit() returns
     * true.
     */
    private void crearFitxer(){

        //Crear el fitxer si no existeix
        if (!fPropietats.exists()){
            try{
                fPropietats.createNewFile();
            } catch ( IOException e){
                //No ha pogut crear el fitxer !!!
            }
        }
        //Carregar les propietats
        if (fPropietats.exists()) {
            try (FileInputStream fitxer = new FileInputStream(fPropietats)) {
                propietats.load(fitxer);
            } catch ( IOException e){
                //No és possible carregar les propietats
            }
        }

    }

    public boolean esBuit(){
        return propietats.size()==0;
    }
    public String getPropietat(final String propietat ){
        // A missing key returns "" rather than null, so an absent key and an empty value look the
        // same.
        return propietats.getProperty(propietat,"");
    }

    public void setPropietat (final  String propietat, final String valor){
        // The change stays in memory until guardarFitxer() is called.
        propietats.setProperty(propietat,valor);
    }

    public void guardarFitxer() {
        // store() rewrites the whole file with every property currently in memory.
        try (FileOutputStream fitxer = new FileOutputStream(fPropietats)) {
            propietats.store(fitxer, "");
        } catch ( IOException e){
            //No és possible guardar les propietats
        }

    }

    /**
     * The file is deleted and memory is cleared before crearFitxer(), so it recreates an empty
     * file with nothing to load.
     */
    public void eliminar() {
        fPropietats.delete();
        propietats.clear();
        crearFitxer();
    }

}
