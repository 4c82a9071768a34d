/*
 * Date helpers that reduce a value to its calendar day in the default time zone and compare two
 * Dates by day alone, ignoring the time of day. Both comparisons pack year, month and day into one
 * integer and compare those integers. main prints a sample date beside its day-only form.
 */
package cat.tactictic.terrats.ajudes;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AjudesDeDates {

    /**
     * A partir d'una data es queda només la data (sense hora, minuts...)
     */
    public static GregorianCalendar transformaEnAnyMesDia(GregorianCalendar gc){
        GregorianCalendar gcResultat = new GregorianCalendar();
        // Clearing first zeroes the hour, minute, second and millisecond, which set(year, month,
        // day) leaves alone, so the result is midnight of gc's day.
        gcResultat.clear();
        gcResultat.set(gc.get(Calendar.YEAR),gc.get(Calendar.MONTH),gc.get(Calendar.DAY_OF_MONTH));
        // Makes the calendar turn the fields set above into a time before it is returned.
        gcResultat.getTime();
        return gcResultat;
    }
    public static GregorianCalendar transformaEnAnyMesDia(Date date){
        GregorianCalendar  gc = new GregorianCalendar();
        gc.setTimeInMillis(date.getTime());
        // The three-argument constructor already gives midnight of that day, so no clear is needed
        // here.
        GregorianCalendar gcResultat = new GregorianCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
        gcResultat.getTime();
        return gcResultat;
    }

    public static boolean aMenorIgualQueB (Date a, Date b){
        GregorianCalendar gc1 = new GregorianCalendar();
        GregorianCalendar gc2 = new GregorianCalendar();
        gc1.setTime(a);
        gc2.setTime(b);
        // Month is zero-based and both month and day stay below 100, so the packed value orders
        // like the date itself: 29 May 2019 gives 2019*10000+4*100+29 = 20190429.
        int aInt = gc1.get(Calendar.YEAR)*10000+ gc1.get(Calendar.MONTH)*100+ gc1.get(Calendar.DAY_OF_MONTH);
        int bInt = gc2.get(Calendar.YEAR)*10000+gc2.get(Calendar.MONTH)*100+ gc2.get(Calendar.DAY_OF_MONTH);

        if (aInt<=bInt)
            return true;
        else
            return false;
    }
    public static boolean aIgualQueB (Date a, Date b){
        GregorianCalendar gc1 = new GregorianCalendar();
        GregorianCalendar gc2 = new GregorianCalendar();
        gc1.setTime(a);
        gc2.setTime(b);
        int aInt = gc1.get(Calendar.YEAR)*10000+ gc1.get(Calendar.MONTH)*100+ gc1.get(Calendar.DAY_OF_MONTH);
        int bInt = gc2.get(Calendar.YEAR)*10000+gc2.get(Calendar.MONTH)*100+ gc2.get(Calendar.DAY_OF_MONTH);

        if (aInt==bInt)
            return true;
        else
            return false;
    }

    public static void main ( String args[]){
        GregorianCalendar gcA = new GregorianCalendar(2019,4,29);
        Date a = new Date(gcA.getTime().getTime());
        GregorianCalendar gcC = transformaEnAnyMesDia(a);
        System.out.println(a+","+gcC.getTime());
    }
}
