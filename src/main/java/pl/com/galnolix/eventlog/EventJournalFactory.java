/*
 * Builds IEventJournal instances over java.util.logging: each one configures a logger with a
 * single handler at one level, and the type-dependent variant wraps an existing journal.
 */
package pl.com.galnolix.eventlog;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Tworzy dzienniki zdarzeń: plikowy (rotowany), konsolowy i zależny od typu urządzenia.
 */
public class EventJournalFactory {
   /**
    * Dziennik w plikach pFilePrefix + "N.log" (N = 0..pCount-1), każdy do pLimitBytes bajtów.
    * Gdy pliku nie da się otworzyć, wpisy trafiają na konsolę.
    */
   public static IEventJournal createEventJournal(String pLoggerName, String pFilePrefix, int pLimitBytes, int pCount, Level pLevel) {
      Logger locLogger = Logger.getLogger(pLoggerName);
      Handler locHandler;
      try {
         // Parent directories are created first because FileHandler does not create them; a
         // relative prefix resolves against the working directory.
         File locParent = new File(pFilePrefix).getAbsoluteFile().getParentFile();
         if (locParent != null) {
            locParent.mkdirs();
         }
         // %g is the rotation generation number; entries are appended to existing files, and a
         // count below 1 becomes 1.
         locHandler = new FileHandler(pFilePrefix + "%g.log", pLimitBytes, Math.max(1, pCount), true);
      } catch (IOException e) {
         locHandler = new ConsoleHandler();
      }
      return createJournal(locLogger, locHandler, pLevel);
   }

   public static IEventJournal createEventJournalConsole() {
      return createJournal(Logger.getAnonymousLogger(), new ConsoleHandler(), Level.ALL);
   }

   /** Dziennik dopisujący znacznik typu (np. "PT3") przed każdym wpisem do dziennika bazowego. */
   public static IEventJournal createTypeDependentEventJournal(String pTag, IEventJournal pBase) {
      return new TEventJournal(pTag, pBase);
   }

   private static IEventJournal createJournal(Logger pLogger, Handler pHandler, Level pLevel) {
      pHandler.setFormatter(new SimpleFormatter());
      pHandler.setLevel(pLevel);
      // Entries go only to this handler and are not passed to parent loggers' handlers.
      pLogger.setUseParentHandlers(false);
      pLogger.setLevel(pLevel);
      // Logger.getLogger returns the same logger for the same name, so creating two journals with
      // one name adds two handlers to that logger.
      pLogger.addHandler(pHandler);
      return new TEventJournal(pLogger);
   }
}
