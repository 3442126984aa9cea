/*
 * Checks the conf-file controller that AppConfigFactory builds over INI-style sections of
 * key=value lines, read by section and key. The first case covers names read without regard to
 * case, quoted and plain comma lists, defaults and the missing-key error. The second covers a main
 * file that names a per-user file: the user file's values win and it receives the writes. The
 * third covers windows-1250 text kept through rewrites, and files that can't be read being left
 * exactly as they were.
 */
package pl.com.galnolix.appconfig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppConfigFactoryTest {
   @TempDir
   Path dir;

   @Test
   void readsListsDefaultsAndFailsOnMissingKey() throws Exception {
      Path file = dir.resolve("a.conf");
      // A ; comment, the Logs section, a quoted list, an unquoted list with spaces, the flag T and
      // a non-numeric Num.
      Files.writeString(file, "; comment\n[Logs]\nSize=\"128\",\"4\"\nJars = a.jar, b.jar\nFlag=T\nNum=x\n");
      IConfigParamController ctrl = AppConfigFactory.createConfigParamController(file.toString());

      // Lookups ignore case, so logs/size finds Logs/Size, and the quotes are stripped from each
      // list item.
      assertArrayEquals(new String[] {"128", "4"}, ctrl.readParamAsStrings("logs", "size"));
      // Spaces around the commas are dropped.
      assertArrayEquals(new String[] {"a.jar", "b.jar"}, ctrl.readParamAsStrings("Logs", "Jars"));
      assertArrayEquals(new String[] {"1"}, ctrl.readParamAsStringsWithDefault("Logs", "None", new String[] {"1"}));
      // T reads as true.
      assertTrue(ctrl.readParamAsBooleanWithDefault("Logs", "Flag", false));
      // x is not a number, so the default 7 comes back instead of an error.
      assertEquals(7, ctrl.readParamAsIntWithDefault("Logs", "Num", 7));
      // A section that doesn't exist still gives a params object, and its reads fall back to their
      // defaults.
      assertEquals("d", AppConfigFactory.createSingleSectionParams(ctrl, "Other").readParamAsStringWithDefault("K", "d"));
      // Without a default, a missing key throws EAppConfigException.
      assertThrows(EAppConfigException.class, () -> ctrl.readParamAsString("Logs", "Missing"));
   }

   @Test
   void writesPersistAndPerUserFileOverridesMain() throws Exception {
      Path main = dir.resolve("main.conf");
      Path user = dir.resolve("user.conf");
      // The main file points to the user file through LocalResources/UserConfigPath, the same two
      // names passed to the factory below.
      Files.writeString(main, "[LocalResources]\nUserConfigPath=" + user + "\n[App]\nName=main\nPort=1\n");
      Files.writeString(user, "[App]\nName=user\n");
      IConfigParamController ctrl = AppConfigFactory.createConfigParamController(main.toString(), "LocalResources", "UserConfigPath");

      // The user value wins over main, while a key held only in main is still read.
      assertEquals("user", ctrl.readParamAsString("App", "Name"));
      assertEquals(1, ctrl.readParamAsIntWithDefault("App", "Port", 0));
      // Writes go to the user file, even for a key that only main held; main keeps Port=1.
      ctrl.writeParamAsInt("App", "Port", 2);
      ctrl.writeParamAsString("New", "Key", "v");

      IConfigParamController reread = AppConfigFactory.createConfigParamController(user.toString());
      assertEquals(2, reread.readParamAsIntWithDefault("App", "Port", 0));
      assertEquals("v", reread.readParamAsString("New", "Key"));
      assertEquals(1, AppConfigFactory.createConfigParamController(main.toString()).readParamAsIntWithDefault("App", "Port", 0));
   }

   @Test
   void windows1250FileIsReadAndKeptAndUnreadableFileIsNotOverwritten() throws Exception {
      Charset cp1250 = Charset.forName("windows-1250");
      Path file = dir.resolve("pl.conf");
      // File written in windows-1250 with Polish letters outside ASCII.
      Files.write(file, "[Sklep]\nNazwa=Sklep Żółw\nPort=5\n".getBytes(cp1250));
      IConfigParamController ctrl = AppConfigFactory.createConfigParamController(file.toString());
      assertEquals("Sklep Żółw", ctrl.readParamAsString("Sklep", "Nazwa"));
      ctrl.writeParamAsInt("Sklep", "Port", 6);
      // Rewriting one value keeps the other lines and their encoding; \r is removed so the
      // line-ending style doesn't matter.
      assertEquals("[Sklep]\nNazwa=Sklep Żółw\nPort=6\n", new String(Files.readAllBytes(file), cp1250).replace("\r", ""));
      // a value windows-1250 cannot hold is refused before the file or the controller change
      byte[] kept = Files.readAllBytes(file);
      // ✓ has no windows-1250 byte, so the write throws and the file stays the same byte for byte.
      assertThrows(EAppConfigException.class, () -> ctrl.writeParamAsString("Sklep", "Nazwa", "Sklep ✓"));
      assertArrayEquals(kept, Files.readAllBytes(file));
      // A later write still works and Nazwa on disk keeps the old value, so the refused value
      // never reached the controller's data either.
      ctrl.writeParamAsInt("Sklep", "Port", 7);
      assertEquals("Sklep Żółw", AppConfigFactory.createConfigParamController(file.toString()).readParamAsString("Sklep", "Nazwa"));

      Path broken = dir.resolve("broken.conf");
      byte[] content = {'[', 'A', ']', '\n', 'K', '=', (byte) 0x81, (byte) 0x98, '\n'};
      Files.write(broken, content);
      IConfigParamController unreadable = AppConfigFactory.createConfigParamController(broken.toString());
      // Writing to this file throws, and its bytes stay exactly as they were written.
      assertThrows(EAppConfigException.class, () -> unreadable.writeParamAsString("A", "Other", "v"));
      assertArrayEquals(content, Files.readAllBytes(broken));
   }
}
