/*
 * Callback that TEventJournal invokes for each written entry that carries a throwable.
 */
package pl.com.galnolix.eventlog;

import java.util.logging.Level;

/**
 * Słuchacz powiadamiany o wyjątkach zapisywanych w dzienniku zdarzeń.
 */
public interface IExceptionListener {
   void exceptionLogged(Level pLevel, String pMessage, Throwable pThrowable);
}
