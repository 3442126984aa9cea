/*
 * Clears stored encryption keys and tokens after first checking that there is something to clear
 * and then asking the user to confirm. It opens the application's database connection and scans
 * the records from readMcuIds for any non-null crypto data. The outcome is shown through the main
 * window's dialogs. The connection is closed in a finally block, so every return path, including
 * the early ones, releases it.
 */
package pl.com.galnolix.mplatform;

import java.util.List;

import javax.swing.JOptionPane;

public class TMPlatformServiceFunction {

   /*-------------------------------------------------------------------------
    * Odrzuca wszystkie informacje o storeid i store key
    ---------------------------------------------------------------------------*/
   public static void clearKeysAndToken() {
      // Becomes true once any record carries crypto data; the loop stops at the first such record.
      boolean mayClear = false;
      try {
         TMPlatformApp.getApp().getDb().connect();

         // Jeśli mcuid nie ma danych o kluczach lub tokenie nie ma sensu czyścić
         List<TMPLatformMCUID> mcuIdList = TMPlatformApp.getApp().getDb().readMcuIds(false);
         for (TMPLatformMCUID mcuId : mcuIdList) {
            if (mcuId.getCrypto() != null) {
               mayClear = true;
               break;
            }
         }

         if (!mayClear) {
            // With nothing to clear, the user is told so and the method returns; the finally block
            // still closes the connection.
            TMPlatformApp.getApp().getMainWindow().showInfoMessage(
                  "Brak zapisanych informacji o kluczach i tokenach",
                  "Brak zapisanych informacji o kluczach "
                  + "szyfrujących i tokenach.");
            return;
         }


         // Any answer other than YES cancels, including closing the dialog.
         if (TMPlatformApp.getApp().getMainWindow().showQuestion("Czy chcesz kontynuować?",
               "Operacja wyczyści wszystkie klucze i tokeny przypisane do "
               + "sklepów.\nPo wykonaniu tej operacji należy ponownie przejść "
               + "proces rejestracji.\n"
               + "Czy chcesz kontynuować?") != JOptionPane.YES_OPTION) {
            return;
         }

         try {
            // A failure of the removal is reported in a dialog with the exception message, whereas
            // a failure while connecting or reading earlier only prints a stack trace.
            TMPlatformApp.getApp().getDb().removeKeysAndToken();

            TMPlatformApp.getApp().getMainWindow().showInfoMessage("Operacja zakończona sukcesem",
                  "Wyczyszczono wszystkie informacje "
                  + "o kluczach szyfrujących i tokenach.");
         } catch (Exception e) {
            TMPlatformApp.getApp().getMainWindow().showInfoMessage("Błąd",
                  "Operacja czyszczenia kluczów szyfrujących "
                  + "zakończona błędem: " + e.getMessage());
         }

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         TMPlatformApp.getApp().getDb().closeConnection();
      }

   }
}
