/*
 * Reads a four-part version number from a jar file. It loads the class named by the manifest's
 * Main-Class in a separate class loader and calls that class's static, no-argument
 * getApplicationVersion method by reflection. Any failure along the way is wrapped in
 * DynaVerCheckException.
 */
package eu.galnolix.verupdate.dynavercheck;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * Odczyt wersji programu zapisanego w pliku jar: ładuje klasę z atrybutu Main-Class manifestu
 * i wywołuje jej statyczną metodę getApplicationVersion(), zwracającą tekst "a.b.c.d".
 */
public class DynaVerCheck {
   /**
    * @param pSourceType rodzaj źródła; obsługiwany jest "file"
    * @param pLocation   ścieżka pliku jar
    * @return cztery liczby wersji
    */
   public static int[] getAnyVersion(String pSourceType, String pLocation) throws DynaVerCheckException {
      // Only the "file" source type is accepted, in any letter case. Any other value, including
      // null, fails here before the file is opened.
      if (!"file".equalsIgnoreCase(pSourceType)) {
         throw new DynaVerCheckException("Nieobsługiwane źródło wersji: " + pSourceType, null);
      }
      File locFile = new File(pLocation);
      // The null parent means classes are looked up in the jar itself, apart from platform
      // classes. Both the jar and the loader are closed when the block exits.
      try (JarFile locJar = new JarFile(locFile);
           URLClassLoader locLoader = new URLClassLoader(new URL[] {locFile.toURI().toURL()}, null)) {
         String locMainClass = locJar.getManifest().getMainAttributes().getValue("Main-Class");
         Object locVersion = locLoader.loadClass(locMainClass).getMethod("getApplicationVersion").invoke(null);
         String locParts[] = ((String) locVersion).trim().split("[.]");
         int locResult[] = new int[4];
         for (int locIter = 0; locIter < 4; locIter++) {
            locResult[locIter] = Integer.parseInt(locParts[locIter]);
         }
         return locResult;
      } catch (Exception e) {
         // This catch also covers a jar with no manifest or no Main-Class, a missing
         // getApplicationVersion method, and a version value that is not a String.
         throw new DynaVerCheckException("Nie można odczytać wersji z pliku " + pLocation, e);
      }
   }
}
