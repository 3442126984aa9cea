/*
 * Stopwatch based on wall-clock milliseconds. Creating the object already starts it, start()
 * restarts it and clears the stop mark, and stop() fixes the end. All the count getters derive
 * from getTimeDiffMilisec.
 */
package pl.com.galnolix.utilities.datetime;

/**
 * ITimeMeasure na System.currentTimeMillis(); skladowe min/sek/ms licza od start() do stop() (albo do teraz).
 */
class TTimeMeasure implements ITimeMeasure {

   private long startTime = System.currentTimeMillis();
   /**
    * -1 means not stopped; getTimeDiffMilisec then measures up to the current time.
    */
   private long stopTime = -1;

   public void start() {
      startTime = System.currentTimeMillis();
      stopTime = -1;
   }

   public void stop() {
      stopTime = System.currentTimeMillis();
   }

   public long getTimeDiffMilisec() {
      return (stopTime < 0 ? System.currentTimeMillis() : stopTime) - startTime;
   }

   public long getElapsedMilisec() {
      return System.currentTimeMillis() - startTime;
   }

   /** Milisekundy ponad pelne sekundy (0-999). */
   public long getMilisecCount() {
      return getTimeDiffMilisec() % 1000;
   }

   /** Sekundy ponad pelne minuty (0-59). */
   public long getSecondsCount() {
      return getTimeDiffMilisec() / 1000 % 60;
   }

   public long getMinutesCount() {
      // Example: 125300 ms gives 2 minutes here, 5 from getSecondsCount and 300 from
      // getMilisecCount.
      return getTimeDiffMilisec() / 60000;
   }
}
