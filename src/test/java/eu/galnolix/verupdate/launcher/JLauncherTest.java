package eu.galnolix.verupdate.launcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JLauncherTest {
   @TempDir
   Path dir;

   /** A jar of the compiled classes whose Main-Class is the launcher; its manifest has no Class-Path. */
   private Path buildJar() throws Exception {
      Path classes = Paths.get("target/classes");
      Path jar = dir.resolve("app.jar");
      Manifest mf = new Manifest();
      mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
      mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, JLauncher.class.getName());
      try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf);
           Stream<Path> files = Files.walk(classes)) {
         for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
            out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace('\\', '/')));
            Files.copy(p, (OutputStream) out);
            out.closeEntry();
         }
      }
      return jar;
   }

   private static String touchTask(int n, Path jar, Path target) {
      return "[Task" + n + "]\nClass=pl.com.galnolix.exeapp.ExeAppRunner\nMethod=startCommand\n"
            + "Arg0=java.lang.String,touch " + target + "\nClasspath=" + jar + "\n";
   }

   private static boolean appears(Path file) throws InterruptedException {
      for (int i = 0; i < 100 && !Files.exists(file); i++) {
         Thread.sleep(100);
      }
      return Files.exists(file);
   }

   @Test
   void runsStaticMethodTaskAndJarMainClassTask() throws Exception {
      Path jar = buildJar();
      Path inner = dir.resolve("inner.conf");
      Files.writeString(inner, touchTask(0, jar, dir.resolve("byJar.done")));
      Path conf = dir.resolve("launcher.conf");
      Files.writeString(conf, "[Tasks]\nTaskNum=2\n" + touchTask(0, jar, dir.resolve("byMethod.done"))
            + "[Task1]\nClass=\nMethod=jar\nArg0=java.lang.String," + inner + ",-\nClasspath=" + jar + "\n");

      JLauncher.main(new String[] {conf.toString()});

      assertTrue(appears(dir.resolve("byMethod.done")));
      assertTrue(appears(dir.resolve("byJar.done")));
   }

   @Test
   void badLaterTaskStopsLaunchBeforeFirstTaskRuns() throws Exception {
      Path jar = buildJar();
      Path conf = dir.resolve("launcher.conf");
      Files.writeString(conf, "[Tasks]\nTaskNum=2\n" + touchTask(0, jar, dir.resolve("first.done"))
            + "[Task1]\nClass=x.Y\nMethod=run\nArg0=no.such.ArgClass,1\nClasspath=" + jar + "\n");

      assertThrows(ClassNotFoundException.class, () -> JLauncher.main(new String[] {conf.toString()}));
      Thread.sleep(300);
      assertFalse(Files.exists(dir.resolve("first.done")));
   }
}
