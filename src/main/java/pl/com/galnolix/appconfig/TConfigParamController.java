/*
 * Holds an INI file in memory as its original lines and answers reads by scanning them. On each
 * write it edits the list and rewrites the whole file. The file is loaded once in the constructor,
 * so later changes on disk are not seen. Reads fall through to the parent controller when a key is
 * absent here, while writes go only to this file. findKey and writeParamAsString are synchronized
 * on the controller, so a write never runs during a scan.
 */
package pl.com.galnolix.appconfig;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Plik INI trzymany jako lista wierszy, tak by zapis zachował komentarze i kolejność. Nazwy
 * sekcji i kluczy nie zależą od wielkości liter. Wiersze zaczynające się od ';' lub '#' są
 * komentarzami. Opcjonalny plik nadrzędny (pParent) odpowiada na klucze, których tu brak.
 * Plik, który nie jest poprawnym UTF-8, czytamy i zapisujemy jako windows-1250; pliku, którego
 * nie dało się przeczytać, nie nadpisujemy; wartości spoza kodowania pliku nie zapisujemy.
 */
class TConfigParamController implements IConfigParamController {
   private final Path                   locFile;
   private final TConfigParamController locParent;
   /**
    * Raw file lines, comments and blank lines included. findKey returns indexes into this list,
    * and writes replace or insert at those positions.
    */
   private final List<String>           locLines = new ArrayList<String>();
   /**
    * Starts as UTF-8 and switches to windows-1250 only when decoding fails. Writes reuse whichever
    * charset the read used, so a new file is written as UTF-8.
    */
   private Charset                      locCharset = StandardCharsets.UTF_8;
   /**
    * Non-null only when reading failed; while set, every write is refused.
    */
   private IOException                  locReadError;

   TConfigParamController(String pFile, TConfigParamController pParent) {
      locFile   = Paths.get(pFile);
      locParent = pParent;
      // A missing path, or a directory, leaves the list empty without error. Reads then give
      // defaults, and the first write creates the file.
      if (Files.isRegularFile(locFile)) {
         try {
            try {
               locLines.addAll(Files.readAllLines(locFile, locCharset));
            } catch (CharacterCodingException e) {
               // Malformed UTF-8 retries the whole file in windows-1250. Nothing from the failed
               // pass was added, because readAllLines threw before returning.
               locCharset = Charset.forName("windows-1250");
               locLines.addAll(Files.readAllLines(locFile, locCharset));
            }
         } catch (IOException e) {
            // plik nieczytelny: odczyty dają wartości domyślne, zapis jest odrzucany
            locLines.clear();
            locReadError = e;
         }
      }
   }

   /**
    * Returns the trimmed name between the brackets, or null when the line is not a section header.
    * For example, "  [ Main ] " gives "Main".
    */
   private static String sectionOf(String pLine) {
      String locLine = pLine.trim();
      return locLine.startsWith("[") && locLine.endsWith("]") ? locLine.substring(1, locLine.length() - 1).trim() : null;
   }

   /** Indeks wiersza klucza lub -1. */
   private synchronized int findKey(String pSection, String pKey) {
      // Lines before the first header belong to no section, so they never match.
      boolean locInSection = false;
      for (int locIdx = 0; locIdx < locLines.size(); locIdx++) {
         String locLine = locLines.get(locIdx);
         String locSection = sectionOf(locLine);
         if (locSection != null) {
            // A repeated header turns matching back on, so keys in a second block of the same
            // section are found as well; the first match in file order wins.
            locInSection = locSection.equalsIgnoreCase(pSection);
         } else if (locInSection && !locLine.trim().startsWith(";") && !locLine.trim().startsWith("#")) {
            int locEq = locLine.indexOf('=');
            // locEq > 0 skips lines with no '=' and lines that start with one. The key part is
            // trimmed and compared ignoring case.
            if (locEq > 0 && locLine.substring(0, locEq).trim().equalsIgnoreCase(pKey)) {
               return locIdx;
            }
         }
      }
      return -1;
   }

   private String readValue(String pSection, String pKey) {
      int locIdx = findKey(pSection, pKey);
      if (locIdx >= 0) {
         String locLine = locLines.get(locIdx);
         // The value is everything after the first '=', trimmed, so "a = b=c" gives "b=c". An
         // empty value returns an empty string, not null.
         return locLine.substring(locLine.indexOf('=') + 1).trim();
      }
      // Returns null only when neither this file nor any parent has the key.
      return locParent != null ? locParent.readValue(pSection, pKey) : null;
   }

   public String readParamAsString(String pSection, String pKey) throws EAppConfigException {
      String locValue = readValue(pSection, pKey);
      if (locValue == null) {
         throw new EAppConfigException("Brak parametru [" + pSection + "] " + pKey + " w pliku " + locFile);
      }
      return locValue;
   }

   public String readParamAsStringWithDefault(String pSection, String pKey, String pDefault) {
      String locValue = readValue(pSection, pKey);
      return locValue == null ? pDefault : locValue;
   }

   public int readParamAsIntWithDefault(String pSection, String pKey, int pDefault) {
      String locValue = readValue(pSection, pKey);
      try {
         // A value that Integer.parseInt rejects, such as "12 kB" or one beyond the int range,
         // gives the default instead of an error.
         return locValue == null ? pDefault : Integer.parseInt(locValue);
      } catch (NumberFormatException e) {
         return pDefault;
      }
   }

   public boolean readParamAsBooleanWithDefault(String pSection, String pKey, boolean pDefault) {
      String locValue = readValue(pSection, pKey);
      // An empty value counts as unset and gives the default.
      if (locValue == null || locValue.length() == 0) {
         return pDefault;
      }
      // Only the first character counts: T, t, Y, y or 1 mean true, and anything else means false.
      // So "Tak" is true, while "0" and "no" are false.
      return "TtYy1".indexOf(locValue.charAt(0)) >= 0;
   }

   public String[] readParamAsStrings(String pSection, String pKey) throws EAppConfigException {
      // A missing key throws here, before any splitting.
      return splitList(readParamAsString(pSection, pKey));
   }

   public String[] readParamAsStringsWithDefault(String pSection, String pKey, String[] pDefault) {
      String locValue = readValue(pSection, pKey);
      return locValue == null ? pDefault : splitList(locValue);
   }

   /** Rozbija listę po przecinkach poza cudzysłowami i zdejmuje cudzysłowy z elementów. */
   static String[] splitList(String pValue) {
      List<String> locItems = new ArrayList<String>();
      StringBuilder locItem = new StringBuilder();
      // A quote character toggles quoting and is dropped. A comma inside quotes stays in the item,
      // so: a, "b,c" ,d gives the items a, b,c and d.
      boolean locQuoted = false;
      for (char locChar : pValue.toCharArray()) {
         if (locChar == '"') {
            locQuoted = !locQuoted;
         } else if (locChar == ',' && !locQuoted) {
            // Items are trimmed, so spaces at item edges vanish even when they were inside quotes.
            locItems.add(locItem.toString().trim());
            locItem.setLength(0);
         } else {
            locItem.append(locChar);
         }
      }
      locItems.add(locItem.toString().trim());
      // A blank value gives an empty array instead of one empty item, while "a," still gives two
      // items, the second one empty.
      if (locItems.size() == 1 && locItems.get(0).length() == 0) {
         locItems.clear();
      }
      return locItems.toArray(new String[0]);
   }

   public synchronized void writeParamAsString(String pSection, String pKey, String pValue) throws EAppConfigException {
      // A file that failed to read is never overwritten, because its line list is empty and
      // writing it would discard the contents on disk.
      if (locReadError != null) {
         throw new EAppConfigException("Plik " + locFile + " był nieczytelny, zapis odrzucony", locReadError);
      }
      String locEntry = pKey + "=" + pValue;
      // The check covers the whole key=value line and runs before any change, so a rejected value
      // leaves both memory and the file untouched.
      if (!locCharset.newEncoder().canEncode(locEntry)) {
         throw new EAppConfigException("Wartości " + locEntry + " nie da się zapisać w kodowaniu " + locCharset + " pliku " + locFile);
      }
      int locIdx = findKey(pSection, pKey);
      if (locIdx >= 0) {
         // An existing key line is replaced whole, losing its original spacing, and the key takes
         // the caller's spelling.
         locLines.set(locIdx, locEntry);
      } else {
         // Otherwise the entry goes at the end of the first matching section's block: after its
         // header, past following lines up to the next header or the first blank line.
         int locInsert = -1;
         for (int locIter = 0; locIter < locLines.size(); locIter++) {
            String locSection = sectionOf(locLines.get(locIter));
            if (locSection != null && locSection.equalsIgnoreCase(pSection)) {
               locInsert = locIter + 1;
               // A blank line ends the block, while comment lines are stepped over. For example,
               // "[A]", "x=1", blank, "[B]" gets the new key right after x=1.
               while (locInsert < locLines.size() && sectionOf(locLines.get(locInsert)) == null
                     && locLines.get(locInsert).trim().length() > 0) {
                  locInsert++;
               }
               break;
            }
         }
         // With no such section, a new header and the entry are appended at the end of the file.
         if (locInsert < 0) {
            locLines.add("[" + pSection + "]");
            locLines.add(locEntry);
         } else {
            locLines.add(locInsert, locEntry);
         }
      }
      try {
         // A bare file name has no parent, so no directories are created.
         if (locFile.getParent() != null) {
            Files.createDirectories(locFile.getParent());
         }
         // The whole file is rewritten on each write. If this fails, the in-memory line has
         // already changed, so later reads return the new value.
         Files.write(locFile, locLines, locCharset);
      } catch (IOException e) {
         throw new EAppConfigException("Błąd zapisu pliku " + locFile, e);
      }
   }

   public void writeParamAsInt(String pSection, String pKey, int pValue) throws EAppConfigException {
      writeParamAsString(pSection, pKey, Integer.toString(pValue));
   }

   public void writeParamAsBoolean(String pSection, String pKey, boolean pValue) throws EAppConfigException {
      // Booleans are stored as T or F, which readParamAsBooleanWithDefault reads back through
      // their first character.
      writeParamAsString(pSection, pKey, pValue ? "T" : "F");
   }
}
