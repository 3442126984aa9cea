/*
 * Checked exception that carries a message and an optional cause, such as the failure wrapped by
 * DynaVerCheck.
 */
package eu.galnolix.verupdate.dynavercheck;

/**
 * Błąd sprawdzania wersji lub konfiguracji zadań launchera.
 */
public class DynaVerCheckException extends Exception {
   public DynaVerCheckException(String pMessage, Throwable pCause) {
      super(pMessage, pCause);
   }
}
