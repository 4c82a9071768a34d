package protocol;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Classe de deserialització que converteix un "String" en el type "Time".
 */
public class TimeDeserialitzadorGson implements JsonDeserializer<Time> {

    /**
     * Mètode que deserialitza el tipus indicat a "Time".
     *
     * @param je component a deserialitzar.
     * @param type tipus de l'arxiu json a deserialitzar.
     * @param jdc contexte.
     * @return el type deserialitzat.
     * @throws JsonParseException excepció en cas d'error.
     */
    @Override
    public Time deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        // Example: "10:30:15 PM" is marked PM because a 'p' or 'P' appears. The separators, A/P/M
        // and spaces are stripped, giving 103015, which splits into 10 h, 30 min, 15 s and becomes
        // 22:30:15.
        String horaReal = je.getAsString();
        boolean esPM=false;
        if(horaReal.replaceAll("[pP]", "").length()!=horaReal.length())
            esPM=true;
        
        // The text must contain seconds. Without them the digits are split in the wrong places.
        // Any character other than those stripped makes Integer.valueOf throw
        // NumberFormatException.
        int intHora = Integer.valueOf(horaReal.replaceAll("[:APM\\.apm ]", ""));
        
        int hores = intHora / 10000;
        intHora = intHora - hores * 10000;
        
        int minuts = intHora / 100;
        intHora = intHora - minuts * 100;
        
        int segons = intHora;
        
        // Les 12 PM ja són migdia, no s'hi sumen hores
        if(esPM && hores != 12)
            hores+=12;
        // I les 12 AM són mitjanit
        if(!esPM && hores == 12 && horaReal.replaceAll("[aA]", "").length()!=horaReal.length())
            hores=0;
        
        // The date part comes from the current day; the hour, minute and second are replaced and
        // the milliseconds cleared, so two times read on the same day compare as their texts do.
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(Calendar.HOUR_OF_DAY, hores);
        gc.set(Calendar.MINUTE, minuts);
        gc.set(Calendar.SECOND, segons);
        gc.set(Calendar.MILLISECOND, 0);
        
        return new java.sql.Time(gc.getTime().getTime());
    }
}
