/*
 * Builds TConfigParamController instances, optionally layering a user file over a main file, and
 * adapts a controller to a single fixed section.
 */
package pl.com.galnolix.appconfig;

/**
 * Tworzy kontrolery parametrów plików konfiguracyjnych (*.conf).
 */
public class AppConfigFactory {
   /**
    * Kontroler jednego pliku. Brak pliku daje pustą konfigurację; zapis go tworzy.
    */
   public static IConfigParamController createConfigParamController(String pConfigFile) {
      return new TConfigParamController(pConfigFile, null);
   }

   /**
    * Kontroler pliku głównego i pliku użytkownika, którego ścieżkę podaje klucz pKey sekcji
    * pSection pliku głównego. Odczyt szuka najpierw w pliku użytkownika, zapis trafia do niego.
    * Pusty klucz lub brak wpisu oznacza pracę na samym pliku głównym.
    */
   public static IConfigParamController createConfigParamController(String pConfigFile, String pSection, String pKey) {
      TConfigParamController locMain = new TConfigParamController(pConfigFile, null);
      // The user file path is read from the main file itself and trimmed. A null or empty key
      // skips the lookup.
      String locUserFile = (pKey == null || pKey.length() == 0) ? ""
            : locMain.readParamAsStringWithDefault(pSection, pKey, "").trim();
      // An empty path, whether from a missing entry or a blank value, returns the main controller,
      // so writes go to the main file.
      if (locUserFile.length() == 0) {
         return locMain;
      }
      // The main controller becomes the parent: keys missing from the user file are answered from
      // the main file, while writes touch only the user file.
      return new TConfigParamController(locUserFile, locMain);
   }

   public static ISIngleSectionConfigParams createSingleSectionParams(final IConfigParamController pCtrl, final String pSection) {
      // The adapter fixes the section name and delegates every read to the controller, so later
      // writes through that controller are visible.
      return new ISIngleSectionConfigParams() {
         public String readParamAsStringWithDefault(String pKey, String pDefault) {
            return pCtrl.readParamAsStringWithDefault(pSection, pKey, pDefault);
         }

         public int readParamAsIntWithDefault(String pKey, int pDefault) {
            return pCtrl.readParamAsIntWithDefault(pSection, pKey, pDefault);
         }

         public boolean readParamAsBooleanWithDefault(String pKey, boolean pDefault) {
            return pCtrl.readParamAsBooleanWithDefault(pSection, pKey, pDefault);
         }
      };
   }
}
