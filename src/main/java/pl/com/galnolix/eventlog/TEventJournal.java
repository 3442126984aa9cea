/*
 * Implements the journal in one of two ways: directly on a java.util.logging Logger, or as a
 * tagged wrapper that forwards every entry to another journal with a prefix. Every public entry
 * point funnels into write. Packing and hex formatting are done before that call. write chooses
 * the sink, optionally echoes to standard output and then notifies exception listeners. The
 * listener list and the console flag may be changed from other threads while logging runs.
 */
package pl.com.galnolix.eventlog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dziennik zdarzeń na java.util.logging. Opcjonalny znacznik (pTag) poprzedza każdy wpis, tak jak
 * w dziennikach zależnych od typu urządzenia; wtedy wpisy trafiają do dziennika bazowego, którym
 * może być dowolny IEventJournal (także własny dziennik wywołującego).
 */
class TEventJournal implements IEventJournal {
   private final Logger                   locLogger;
   private final IEventJournal            locBase;
   private final String                   locTag;
   /**
    * A copy-on-write list lets listeners be added or removed while write iterates over it, without
    * any locking.
    */
   private final List<IExceptionListener> locListeners = new CopyOnWriteArrayList<IExceptionListener>();
   /**
    * Volatile so that a console toggle made on one thread is seen by logging calls on other
    * threads.
    */
   private volatile boolean               locConsole;

   TEventJournal(Logger pLogger) {
      locLogger = pLogger;
      locBase   = null;
      locTag    = "";
   }

   TEventJournal(String pTag, IEventJournal pBase) {
      locLogger = null;
      locBase   = pBase;
      // The tag and separator are joined once here, so a tag "dev" yields entries such as "dev:
      // message" in the base journal.
      locTag    = pTag + ": ";
   }

   private void write(Level pLevel, String pMessage, Throwable pThrowable) {
      if (locBase != null) {
         // If the base is another TEventJournal, it applies its own tag, console echo and
         // listeners as well, so nested wrappers stack their prefixes.
         locBase.logEvent(pLevel, locTag + pMessage, pThrowable);
      } else {
         locLogger.log(pLevel, pMessage, pThrowable);
      }
      if (locConsole) {
         // The echo omits the throwable. It includes the tag, which is empty when writing straight
         // to the Logger.
         System.out.println(pLevel + ": " + locTag + pMessage);
      }
      // Listeners receive the untagged message, not the prefixed one sent to the base.
      if (pThrowable != null) {
         for (IExceptionListener locListener : locListeners) {
            locListener.exceptionLogged(pLevel, pMessage, pThrowable);
         }
      }
   }

   private static String pack(String pMessage) {
      // Any run of whitespace or control characters becomes one space and both ends are trimmed,
      // so "a\t\n  b " becomes "a b". A null message passes through as null.
      return pMessage == null ? null : pMessage.replaceAll("[\\s\\p{Cntrl}]+", " ").trim();
   }

   public void logEvent(Level pLevel, String pMessage) {
      write(pLevel, pMessage, null);
   }

   public void logEvent(Level pLevel, String pMessage, Throwable pThrowable) {
      write(pLevel, pMessage, pThrowable);
   }

   public void logEvent(Level pLevel, String pMessage, boolean pPackData) {
      write(pLevel, pPackData ? pack(pMessage) : pMessage, null);
   }

   public void logEvent(Level pLevel, String pMessage, Throwable pThrowable, boolean pPackData) {
      write(pLevel, pPackData ? pack(pMessage) : pMessage, pThrowable);
   }

   public void logBytes(Level pLevel, String pMessage, byte[] pBytes) {
      logBytes(pLevel, pMessage, pBytes, false);
   }

   /** Bajty zapisywane szesnastkowo; przy pPackData bez odstępów między bajtami. */
   public void logBytes(Level pLevel, String pMessage, byte[] pBytes, boolean pPackData) {
      StringBuilder locHex = new StringBuilder();
      if (pBytes != null) {
         for (byte locByte : pBytes) {
            // The separator goes only between bytes, so {0x0A, 0xFF} gives "0A FF" unpacked and
            // "0AFF" packed.
            if (!pPackData && locHex.length() > 0) {
               locHex.append(' ');
            }
            // Masking with 0xFF maps the signed byte to 0..255, so -1 prints as FF.
            locHex.append(String.format("%02X", locByte & 0xFF));
         }
      }
      // A null array yields empty brackets "[]". The message text itself is never packed on this
      // path.
      write(pLevel, pMessage + " [" + locHex + "]", null);
   }

   public void setAdditionalConsoleOutput(boolean pFlag) {
      locConsole = pFlag;
   }

   public void addExceptionListener(IExceptionListener pListener) {
      locListeners.add(pListener);
   }

   public void removeExceptionListener(IExceptionListener pListener) {
      locListeners.remove(pListener);
   }
}
