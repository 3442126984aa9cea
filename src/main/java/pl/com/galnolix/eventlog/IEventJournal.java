/*
 * Declares the journal contract used throughout the program. It covers plain, throwable-carrying
 * and packed messages, hex dumps of byte arrays, an optional console echo, and registration of
 * exception listeners.
 */
package pl.com.galnolix.eventlog;

import java.util.logging.Level;

/**
 * Dziennik zdarzeń aplikacji. pPackData = true każe zapisać dane zwięźle: znaki sterujące
 * i wielokrotne odstępy są ściskane do jednej spacji.
 */
public interface IEventJournal {
   void logEvent(Level pLevel, String pMessage);

   void logEvent(Level pLevel, String pMessage, Throwable pThrowable);

   void logEvent(Level pLevel, String pMessage, boolean pPackData);

   void logEvent(Level pLevel, String pMessage, Throwable pThrowable, boolean pPackData);

   void logBytes(Level pLevel, String pMessage, byte[] pBytes);

   void logBytes(Level pLevel, String pMessage, byte[] pBytes, boolean pPackData);

   void setAdditionalConsoleOutput(boolean pFlag);

   /**
    * TEventJournal notifies registered listeners only for entries that carry a throwable.
    */
   void addExceptionListener(IExceptionListener pListener);

   void removeExceptionListener(IExceptionListener pListener);
}
