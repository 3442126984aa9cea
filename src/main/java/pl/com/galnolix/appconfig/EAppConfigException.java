/*
 * Checked exception for configuration reads and writes, carrying a message alone or a message with
 * its underlying cause, such as an I/O error.
 */
package pl.com.galnolix.appconfig;

/**
 * Błąd odczytu lub zapisu pliku konfiguracyjnego: brak klucza, zła wartość, błąd zapisu.
 */
public class EAppConfigException extends Exception {
   public EAppConfigException(String pMessage) {
      super(pMessage);
   }

   public EAppConfigException(String pMessage, Throwable pCause) {
      super(pMessage, pCause);
   }
}
