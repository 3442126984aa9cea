/*
 * Verifies that createTypeDependentEventJournal returns a journal that forwards every call to the
 * given IEventJournal, with the type tag and a colon in front of each message. The anonymous
 * journal records each call as level plus message and collects throwables. One list therefore
 * shows exactly what text each overload passed on.
 */
package pl.com.galnolix.eventlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

/** L15: a type-dependent journal writes through the caller's own IEventJournal (as test/TTestDocumentPrinting has). */
class EventJournalFactoryTest {

   @Test
   void typeDependentJournalTagsLinesIntoTheCallersOwnJournal() {
      List<String> lines = new ArrayList<String>();
      List<Throwable> errors = new ArrayList<Throwable>();
      // Every overload ends in the two-argument logEvent. Flags and byte arrays can only show up
      // in the lines if the wrapper folds them into the message text.
      IEventJournal own = new IEventJournal() {
         public void logEvent(Level pLevel, String pMessage) { lines.add(pLevel + " " + pMessage); }
         public void logEvent(Level pLevel, String pMessage, Throwable pThrowable) { logEvent(pLevel, pMessage); if (pThrowable != null) errors.add(pThrowable); }
         public void logEvent(Level pLevel, String pMessage, boolean pPackData) { logEvent(pLevel, pMessage); }
         public void logEvent(Level pLevel, String pMessage, Throwable pThrowable, boolean pPackData) { logEvent(pLevel, pMessage, pThrowable); }
         public void logBytes(Level pLevel, String pMessage, byte[] pBytes) { logEvent(pLevel, pMessage); }
         public void logBytes(Level pLevel, String pMessage, byte[] pBytes, boolean pPackData) { logEvent(pLevel, pMessage); }
         public void setAdditionalConsoleOutput(boolean pFlag) { }
         public void addExceptionListener(IExceptionListener pListener) { }
         public void removeExceptionListener(IExceptionListener pListener) { }
      };
      IEventJournal fel = EventJournalFactory.createTypeDependentEventJournal("FEL", own);
      RuntimeException error = new RuntimeException("x");
      // The CR LF and the spaces after it must collapse into one space, giving "start druku".
      fel.logEvent(Level.INFO, "start\r\n  druku", true);
      fel.logEvent(Level.SEVERE, "blad", error);
      // The bytes 0x02 and 0x1c must come out as uppercase hex pairs in brackets after the
      // message: [02 1C].
      fel.logBytes(Level.FINE, "ramka", new byte[] {0x02, 0x1c});

      assertEquals(List.of("INFO FEL: start druku", "SEVERE FEL: blad", "FINE FEL: ramka [02 1C]"), lines);
      // The throwable itself must reach the caller's journal, not only its message.
      assertEquals(List.of(error), errors);
   }
}
