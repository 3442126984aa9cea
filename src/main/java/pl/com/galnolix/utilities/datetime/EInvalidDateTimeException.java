/*
 * Checked exception that the date-time classes throw for rejected input; the two-argument
 * constructor keeps the underlying parse or calendar error as its cause.
 */
package pl.com.galnolix.utilities.datetime;

/**
 * Niepoprawna data lub czas (tekst niezgodny z formatem, data spoza kalendarza).
 */
public class EInvalidDateTimeException extends Exception {

   private static final long serialVersionUID = 1L;

   public EInvalidDateTimeException(String message) {
      super(message);
   }

   public EInvalidDateTimeException(String message, Throwable cause) {
      super(message, cause);
   }
}
