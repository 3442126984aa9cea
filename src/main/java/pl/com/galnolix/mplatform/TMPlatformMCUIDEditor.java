/*
 * Holds one shop row of the configuration table: the edited shop identifier and default till
 * number, each paired with the value last stored in the database. The pairs let the table tell
 * which rows changed. Setters touch only the edited values, and saved() must be called after a
 * successful write to make them the new baseline.
 */
package pl.com.galnolix.mplatform;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Wiersz tabeli sklepów panelu konfiguracji: identyfikator sklepu M/platform i domyślny numer kasy
 * (edytowane), z pamięcią wartości zapisanych w bazie.
 */
public class TMPlatformMCUIDEditor
{
   private final UdrIdentifier kontrId;
   private final int magId;
   private final Integer nrSklepu;
   private final String nazwa;
   private String mcuId;
   private String domyslnyNumerKasy;
   private String zapisanyMcuId;
   private String zapisanyDomyslnyNumerKasy;

   public TMPlatformMCUIDEditor( UdrIdentifier kontrId, int magId, Integer nrSklepu, String nazwa, String mcuId,
         String domyslnyNumerKasy )
   {
      this.kontrId = kontrId;
      this.magId = magId;
      this.nrSklepu = nrSklepu;
      this.nazwa = nazwa;
      // Edited and saved values start equal, so a freshly loaded row reports no change.
      this.mcuId = zapisanyMcuId = mcuId;
      this.domyslnyNumerKasy = zapisanyDomyslnyNumerKasy = domyslnyNumerKasy;
   }

   public UdrIdentifier getKontrId() { return kontrId; }
   public int getMagId() { return magId; }
   public Integer getNrSklepu() { return nrSklepu; }
   public String getNazwa() { return nazwa; }
   public String getMcuId() { return mcuId; }
   public void setMcuId( String mcuId ) { this.mcuId = mcuId; }
   public String getDomyslnyNumerKasy() { return domyslnyNumerKasy; }
   public void setDomyslnyNumerKasy( String nr ) { this.domyslnyNumerKasy = nr; }

   /**
    * Compares the edited value with the saved one by calling equals on the edited value, so
    * setters are expected to receive non-null strings.
    */
   public boolean isChangedMCUid()
   {
      return !mcuId.equals( zapisanyMcuId );
   }

   public boolean isChangedDomyslnyNumerKasy()
   {
      return !domyslnyNumerKasy.equals( zapisanyDomyslnyNumerKasy );
   }

   /** Sklep z identyfikatorem, dla którego domyślny numer kasy nie jest jeszcze zapisany w bazie. */
   public boolean isDomyslnyNumerKasyNieZapisany()
   {
      // For example, identifier "A1" with a saved default till number of "" yields true; an empty
      // identifier always yields false.
      return !mcuId.isEmpty() && zapisanyDomyslnyNumerKasy.isEmpty();
   }

   /** Wartości zostały zapisane w bazie. */
   void saved()
   {
      zapisanyMcuId = mcuId;
      zapisanyDomyslnyNumerKasy = domyslnyNumerKasy;
   }
}
