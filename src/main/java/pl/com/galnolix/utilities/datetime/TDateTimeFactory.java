/*
 * Static entry points for building IDateTime and ITimeMeasure objects; TDateTime and TTimeMeasure
 * are package-private, so code outside the package gets them only from here. Every date-time
 * constructor reduces its input to a millisecond instant and passes it to TDateTime.
 */
package pl.com.galnolix.utilities.datetime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tworzenie obiektow IDateTime i ITimeMeasure.
 */
public class TDateTimeFactory {

   /** Teraz. */
   public static IDateTime createDateTime() {
      return new TDateTime(System.currentTimeMillis());
   }

   public static IDateTime createDateTime(Date date) {
      return new TDateTime(date.getTime());
   }

   /** Milisekundy od 1970-01-01 UTC. */
   public static IDateTime createDateTime(long millis) {
      return new TDateTime(millis);
   }

   public static IDateTime createDateTime(IDateTime dt) {
      return dt.duplicate();
   }

   /** Data o polnocy; miesiac 1-12. */
   public static IDateTime createDateTime(int year, int month, int day) throws EInvalidDateTimeException {
      // Validates the date before delegating, because the five-argument form is lenient and would
      // turn 30 February into 1 or 2 March.
      TDateTime.check(year, month, day);
      return createDateTime(year, month, day, 0, 0);
   }

   /** Data i czas (sekundy 0); wartosci spoza zakresu przechodza na kolejne jednostki. */
   public static IDateTime createDateTime(int year, int month, int day, int hour, int minute) {
      // GregorianCalendar months start at 0, hence month - 1; this constructor also leaves the
      // milliseconds at 0.
      java.util.Calendar c = new java.util.GregorianCalendar(year, month - 1, day, hour, minute, 0);
      return new TDateTime(c.getTimeInMillis());
   }

   /** Tekst wedlug wzorca SimpleDateFormat; caly tekst musi pasowac. */
   public static IDateTime createDateTime(String format, String text) throws EInvalidDateTimeException {
      if (text == null) {
         throw new EInvalidDateTimeException("Brak daty (format " + format + ")");
      }
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over.
      sdf.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date d = sdf.parse(text, pos);
      // Parsing with a ParsePosition returns null instead of throwing, and it stops at the first
      // character that does not match, so the index check rejects text with extra characters after
      // a valid date.
      if (d == null || pos.getIndex() != text.length()) {
         throw new EInvalidDateTimeException("Niepoprawna data '" + text + "' (format " + format + ")");
      }
      return new TDateTime(d.getTime());
   }

   public static ITimeMeasure createTimeMeasure() {
      return new TTimeMeasure();
   }
}
