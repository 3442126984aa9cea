/*
 * Checked exception that readMcuIds raises when shop identifiers or default till numbers are not
 * configured.
 */
package pl.com.galnolix.mplatform;

/**
 * Błąd konfiguracji identyfikatorów MCUID sklepów i kas.
 */
public class EMcuIdException extends Exception
{
   private static final long serialVersionUID = 1L;

   public EMcuIdException( String message )
   {
      super( message );
   }
}
