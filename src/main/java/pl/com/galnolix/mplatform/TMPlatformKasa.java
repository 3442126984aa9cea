/*
 * Immutable pair of a till's database id and its till number, both fixed at construction.
 */
package pl.com.galnolix.mplatform;

/**
 * Kasa sklepu obsługiwanego przez M/platform: identyfikator w bazie PC-Market i numer kasy (część MCUID).
 */
public class TMPlatformKasa
{
   private final int kasaId;
   private final int numer;

   public TMPlatformKasa( int kasaId, int numer )
   {
      this.kasaId = kasaId;
      this.numer = numer;
   }

   public int getKasaId()
   {
      return kasaId;
   }

   public int getNumer()
   {
      return numer;
   }
}
