/*
 * Replaces Polish diacritic letters one by one and leaves every other character unchanged; null
 * returns null.
 */
package pl.com.galnolix.appconfig;

/**
 * Zamiana polskich znaków diakrytycznych na ich odpowiedniki ASCII.
 */
public class TCharConverter {
   /**
    * Both strings must stay aligned: the index of a letter here picks its replacement in
    * ASCII_CHARS.
    */
   private static final String PL_CHARS    = "ąćęłńóśźżĄĆĘŁŃÓŚŹŻ";
   private static final String ASCII_CHARS = "acelnoszzACELNOSZZ";

   public static String convertPlChar2Ascii(String pText) {
      if (pText == null) {
         return null;
      }
      StringBuilder locResult = new StringBuilder(pText.length());
      for (char locChar : pText.toCharArray()) {
         int locIdx = PL_CHARS.indexOf(locChar);
         locResult.append(locIdx < 0 ? locChar : ASCII_CHARS.charAt(locIdx));
      }
      return locResult.toString();
   }
}
