/*
 * Contract for a mutable date-time value. setDate, setTime, addDays, subtractDays and addSeconds
 * change the object itself, while duplicate and asDateOnly return separate objects. Ordering comes
 * from Comparable and is based on the point in time.
 */
package pl.com.galnolix.utilities.datetime;

import java.util.Calendar;
import java.util.Date;

/**
 * Data i czas (zmienny: addDays/setDate/setTime zmieniaja obiekt).
 */
public interface IDateTime extends Comparable<IDateTime> {

   /** Formatuje wedlug wzorca SimpleDateFormat. */
   String toStringFormatted(String pattern);

   int getYear();

   /** Miesiac 1-12. */
   int getMonth();

   /**
    * Day of the month, counted from 1.
    */
   int getDay();

   /**
    * Hour in 24-hour form, 0-23.
    */
   int getHour();

   int getMinute();

   int getSecond();

   /** Dzien tygodnia 1 = poniedzialek ... 7 = niedziela. */
   int getDayInWeek() throws EInvalidDateTimeException;

   Date getTime();

   /** Kopia kalendarza. */
   Calendar getCalendar();

   /** Liczba dni kalendarzowych od other do tej daty (ujemna, gdy ta jest wczesniejsza). */
   int diffInDays(IDateTime other);

   IDateTime duplicate();

   /** Nowy obiekt z ta sama data i czasem 00:00:00.000. */
   IDateTime asDateOnly() throws EInvalidDateTimeException;

   /**
    * The month here is 1-12, the same range getMonth returns.
    */
   void setDate(int year, int month, int day) throws EInvalidDateTimeException;

   void setTime(int hour, int minute, int second) throws EInvalidDateTimeException;

   /**
    * A negative count moves the date backwards.
    */
   void addDays(int days);

   void subtractDays(int days);

   /** Dodaje sekundy do tego obiektu i zwraca go. */
   IDateTime addSeconds(int seconds);
}
