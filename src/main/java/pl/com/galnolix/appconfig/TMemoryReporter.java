/*
 * Logs JVM memory use on a background timer until close cancels it. Each report takes used memory
 * as total minus free, and shows used, total and maximum in kilobytes using integer division by
 * 1024.
 */
package pl.com.galnolix.appconfig;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Zapisuje do dziennika zajętość pamięci maszyny wirtualnej: pierwszy raport po pFirstDelaySec
 * sekundach, następne co pPeriodSec sekund, aż do close(). Tekst raportu ujmują pPrefix i pSuffix.
 */
public class TMemoryReporter {
   /**
    * A daemon timer, so a reporter that is never closed does not keep the JVM from exiting.
    */
   private final Timer locTimer = new Timer("TMemoryReporter", true);

   /**
    * Seconds are converted to milliseconds as long. Timer.schedule throws IllegalArgumentException
    * for a negative first delay or a period of zero or less.
    */
   public TMemoryReporter(int pFirstDelaySec, int pPeriodSec, final IEventJournal pLog, final String pPrefix, final String pSuffix) {
      locTimer.schedule(new TimerTask() {
         public void run() {
            Runtime locRt = Runtime.getRuntime();
            long locUsed = (locRt.totalMemory() - locRt.freeMemory()) / 1024;
            pLog.logEvent(Level.INFO, pPrefix + "Pamięć: zajęta " + locUsed + " kB, przydzielona "
                  + locRt.totalMemory() / 1024 + " kB, maksymalna " + locRt.maxMemory() / 1024 + " kB" + pSuffix);
         }
      }, pFirstDelaySec * 1000L, pPeriodSec * 1000L);
   }

   public void close() {
      locTimer.cancel();
   }
}
