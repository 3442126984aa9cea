/*
 * Callback interface for the M/platform exchange. TMPLatformDb.testConnection uses it to report
 * the database connection state, a missing RegulaKod table, and that M/platform is unavailable.
 */
package pl.com.galnolix.mplatform;

import java.util.logging.Level;

/**
 * Odbiorca postępu i stanu wymiany danych z M/platform (okno programu albo log).
 */
public interface IMPlatformProgressListener
{
   void setText( String label );

   void setTextWithLog( String message, Level locLevel );

   void notifyStopClicked();

   void notifyDbConnectionOk();

   void notifyDbConnectionError();

   void notifyNotExistTableRegulaKod();

   void notifyNotAvailableSerialMPLatform();

   void notifySendDocument( int itemOk, int itemError );

   void notifySendUsage( int count );

   void notifySaveRule( int rowLenght );

   void notifyMPLatformConnectionOk();

   void notifyMPLatformConnectionNo();

   void notifyMcuIdsException( String text );
}
