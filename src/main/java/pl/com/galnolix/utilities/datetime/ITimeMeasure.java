/*
 * Stopwatch contract; getMinutesCount, getSecondsCount and getMilisecCount split the measured span
 * into its minute, second and millisecond parts.
 */
package pl.com.galnolix.utilities.datetime;

/**
 * Pomiar czasu wykonania.
 */
public interface ITimeMeasure {

   void start();

   void stop();

   /** Czas miedzy start() i stop() w ms. */
   long getTimeDiffMilisec();

   /** Czas od start() do teraz w ms. */
   long getElapsedMilisec();

   long getMilisecCount();

   long getSecondsCount();

   long getMinutesCount();
}
