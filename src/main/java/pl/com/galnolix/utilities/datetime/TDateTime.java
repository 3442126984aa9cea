/*
 * Wraps one GregorianCalendar in the default time zone, and every setter changes it in place.
 * Day-level logic (day of week, day difference, date check) goes through a LocalDate built from
 * year, month and day, so it ignores the time of day. Equality, ordering and hashing use only the
 * millisecond instant, so they agree with each other.
 */
package pl.com.galnolix.utilities.datetime;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * IDateTime oparty na GregorianCalendar (strefa domyslna).
 */
class TDateTime implements IDateTime {

   /**
    * Owned by this object; getCalendar returns a clone, so callers who change the clone leave this
    * value untouched.
    */
   private final Calendar cal = new GregorianCalendar();

   TDateTime(long millis) {
      cal.setTimeInMillis(millis);
   }

   public String toStringFormatted(String pattern) {
      return new SimpleDateFormat(pattern).format(cal.getTime());
   }

   public int getYear() {
      return cal.get(Calendar.YEAR);
   }

   public int getMonth() {
      // Calendar.MONTH counts from 0, so 1 is added to match the interface's 1-12 range.
      return cal.get(Calendar.MONTH) + 1;
   }

   public int getDay() {
      return cal.get(Calendar.DAY_OF_MONTH);
   }

   public int getHour() {
      return cal.get(Calendar.HOUR_OF_DAY);
   }

   public int getMinute() {
      return cal.get(Calendar.MINUTE);
   }

   public int getSecond() {
      return cal.get(Calendar.SECOND);
   }

   public int getDayInWeek() throws EInvalidDateTimeException {
      // java.time numbers Monday as 1 through Sunday as 7, unlike Calendar.DAY_OF_WEEK, which
      // starts at Sunday as 1.
      return toLocalDate().getDayOfWeek().getValue();
   }

   public Date getTime() {
      return cal.getTime();
   }

   public Calendar getCalendar() {
      return (Calendar) cal.clone();
   }

   public int diffInDays(IDateTime other) {
      // Compares calendar dates only: 00:01 on one day against 23:59 the day before gives 1,
      // although the two are two minutes apart.
      return (int) (toLocalDate().toEpochDay() - LocalDate.of(other.getYear(), other.getMonth(), other.getDay()).toEpochDay());
   }

   public IDateTime duplicate() {
      return new TDateTime(cal.getTimeInMillis());
   }

   public IDateTime asDateOnly() throws EInvalidDateTimeException {
      // Works on a copy so this object keeps its time; setTime(0, 0, 0) also clears the
      // milliseconds.
      TDateTime d = new TDateTime(cal.getTimeInMillis());
      d.setTime(0, 0, 0);
      return d;
   }

   public void setDate(int year, int month, int day) throws EInvalidDateTimeException {
      // check runs first because the lenient Calendar.set would otherwise roll an impossible date
      // such as 30 February forward into March.
      check(year, month, day);
      // Only the date fields change; the time of day and the milliseconds stay as they were.
      cal.set(year, month - 1, day);
   }

   public void setTime(int hour, int minute, int second) throws EInvalidDateTimeException {
      if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
         throw new EInvalidDateTimeException("Niepoprawny czas: " + hour + ":" + minute + ":" + second);
      }
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      cal.set(Calendar.SECOND, second);
      // Milliseconds are zeroed so two values set to the same time compare equal.
      cal.set(Calendar.MILLISECOND, 0);
   }

   public void addDays(int days) {
      // Calendar.add carries over into the month and year, so adding 1 day to 31 December gives 1
      // January of the following year.
      cal.add(Calendar.DAY_OF_MONTH, days);
   }

   public void subtractDays(int days) {
      cal.add(Calendar.DAY_OF_MONTH, -days);
   }

   public IDateTime addSeconds(int seconds) {
      cal.add(Calendar.SECOND, seconds);
      // Returns this, not a copy, so chained calls keep changing the same object.
      return this;
   }

   public int compareTo(IDateTime o) {
      // Compares instants through getTime(), so it works against any IDateTime, not only a
      // TDateTime.
      return Long.compare(cal.getTimeInMillis(), o.getTime().getTime());
   }

   @Override
   public boolean equals(Object o) {
      // Any IDateTime at the same millisecond is equal, which matches compareTo and hashCode.
      return o instanceof IDateTime && compareTo((IDateTime) o) == 0;
   }

   @Override
   public int hashCode() {
      return Long.hashCode(cal.getTimeInMillis());
   }

   @Override
   public String toString() {
      return toStringFormatted("yyyy-MM-dd HH:mm:ss");
   }

   private LocalDate toLocalDate() {
      return LocalDate.of(getYear(), getMonth(), getDay());
   }

   /** Sprawdza, czy data istnieje w kalendarzu. */
   static void check(int year, int month, int day) throws EInvalidDateTimeException {
      try {
         LocalDate.of(year, month, day);
      } catch (java.time.DateTimeException e) {
         throw new EInvalidDateTimeException("Niepoprawna data: " + year + "-" + month + "-" + day, e);
      }
   }
}
