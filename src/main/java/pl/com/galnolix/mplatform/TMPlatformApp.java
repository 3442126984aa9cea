/*
 * Starts and stops the document-exchange application. main passes to initialize, which creates the
 * singleton and then builds, in a fixed order, the parameter controller, the event log, the
 * service log, the memory reporter, the database objects and the service client. After that it may
 * start the exchange thread, the local resources server and the Swing window. Later steps rely on
 * earlier ones: the database objects receive locLog, and the service client receives
 * locServiceLog. On shutdown, closeMPlatformApp asks the TMPlatformMainRun thread to stop and
 * waits up to 10 seconds, then closes both database objects and the memory reporter. The listener
 * field starts as a logging-only default until a window registers its own through addListener.
 */
package pl.com.galnolix.mplatform;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.swing.UIManager;

import pl.com.galnolix.appbasegui.TBlockingProgressDialog;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.TMemoryReporter;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.mplatform.ui.TMPlatformMainFrame;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TToolsCryptoMPlatform;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;

public class TMPlatformApp
{

   /**
    * Written to both logs at startup and shutdown, and handed to the resources server as its
    * version.
    */
   private static pl.com.galnolix.appversioncontrol.IAppVersion appversion = TAppVersionFactory.createAppVersion( 7, 6, 62, 136 );
   /**
    * Wskaźnik obiektu aplikacji (singleton)
    */
   private static TMPlatformApp Application = null;
   /**
    * Kept static so that initializeDatabase can pass the silent flag to testConnection.
    */
   private static boolean locIsSillentMode;
   private IEventJournal locLog = null;
   private IEventJournal locServiceLog = null;
   private Thread locThreadMPlatform = null;
   private TMPlatformMainRun locRunMPlatform = null;
   private TMPLatformDb locDb = null;
   /**
    * Second database object, which is the one handed to TMPlatformMainRun. locDb serves the
    * startup connection test, writing the default parameters and the availability check in
    * startMPlatform.
    */
   private TMPLatformDb locDbForExchange = null;
   private TMPlatformParamController locParamController = null;
   private TMemoryReporter locMemReporter = null;
   private TMPlatformServiceClient locMplatformClient = null;
   /**
    * Default listener until addListener replaces it; it drops every notification except
    * setTextWithLog, which it writes to the event log.
    */
   private IMPlatformProgressListener locListener = new TLocProgressEmptyListener();
   private TMPlatformMainFrame locMainWindow;

   /**
    * Udostępnia istniejącą instancję aplikacji.
    *
    * Do użytku po wywołaniu metody initialize.
    *
    * @return aktualnie istniejąca instancja aplikacji
    */
   public static TMPlatformApp getApp()
   {
      return Application;
   }

   /**
    * Udostępnia log zdarzeń.
    *
    * @return demon zarządzający logiem zdarzeń
    */
   public IEventJournal getLogger()
   {
      return locLog;
   }

   public IEventJournal getServiceLog()
   {
      return locServiceLog;
   }

   /**
    * @return the appversion
    */
   public static pl.com.galnolix.appversioncontrol.IAppVersion getAppversion()
   {
      return appversion;
   }

   public TMPlatformParamController getParamController()
   {
      return locParamController;
   }

   public TMPLatformDb getDb()
   {
      return locDb;
   }

   /**
    * Uruchomienie programu wymiany: args[0] - plik konfiguracji (domyślnie conf/mplatform.conf),
    * args[1] = "silent" - praca bez okna (wymiana startuje od razu).
    */
   public static void main( String[] args ) throws Exception
   {
      // With no arguments this uses conf/mplatform.conf in windowed mode, and "silent" is matched
      // case-insensitively. Because locExe is always false here, the local server is always
      // started.
      initialize( args.length > 0 ? args[0] : "conf/mplatform.conf", args.length > 1 && args[1].equalsIgnoreCase( "silent" ), false );
   }

   public static void initialize( String configPath, boolean IsSillentMode, boolean locExe ) throws Exception
   {
      // This runs first, before any object that could use the crypto tools is built.
      TToolsCryptoMPlatform.changeAESKeySize();

      // The singleton is assigned before any initialisation step, because the default listener
      // reaches the logger through getApp(); a second call to initialize replaces it.
      Application = new TMPlatformApp();

      // zapamiętanie trybu pracy głównej
      locIsSillentMode = IsSillentMode;

      // inicjalizacja kontrolera parametrów (konfiguracji)
      
      Application.locParamController = 
              new TMPlatformParamController( AppConfigFactory.createConfigParamController(configPath, "LocalResources", "UserConfigPath") );

      // Both logs need the parameter controller. locLog must exist before initializeDatabase
      // passes it on, and locServiceLog must exist before initializeMPLatform gives it to the
      // client.
      Application.initializeLog( locExe );

      Application.initializeLogService( locExe );

      // inicjalizacja monitora pamięci
      Application.initializeMemoryReporter();

      // inicjalizacja dostępu do bazy danych
      Application.initializeDatabase();

      Application.initializeMPLatform();

      if ( IsSillentMode )
      {
         // In silent mode the exchange starts immediately with autoRun false and no UI listener.
         Application.startMPlatform( false, null );
      }

      if ( !locExe )
      {
         // When locExe is true the resources server is skipped, so closing a server cannot end
         // this process.
         Application.initializeLocalServer();
      }

      // inicjalizacja interfejsu użytkownika
      if ( !IsSillentMode )
      {
         Application.initializeUI( locExe );
      }

   }

   private void initializeDatabase() throws EAppConfigException
   {
      // The connection test reports to whatever listener is set at this point, which at startup is
      // always the logging-only default.
      locDb = new TMPLatformDb( locParamController, locLog );
      locDb.testConnection( locIsSillentMode, locListener );
      locDb.writeDefaultParams( locParamController );

      // Only the first database object is tested and receives the default parameters; the exchange
      // one is just constructed.
      locDbForExchange = new TMPLatformDb( locParamController, locLog );
   }

   private void initializeMemoryReporter()
   {
      locMemReporter = new TMemoryReporter( 600, 3600, locLog, "", "" );
   }

   public void initializeMPLatform() throws EJsonCommException
   {

      String locmPlatformServiceHost = locParamController.readParamMPlatformServiceHost();
      // Both timeouts are read in seconds and converted to milliseconds, e.g. 30 becomes 30000.
      int locconnectTimeoutMs = locParamController.readParamConnectTimeoutSec() * 1000;
      int locreadTimeoutMs = locParamController.readParamReadTimeoutSec() * 1000;
      locMplatformClient = new TMPlatformServiceClient(
              locmPlatformServiceHost,
              locconnectTimeoutMs,
              locreadTimeoutMs,
              locServiceLog, new TXMLHandlerCreator() );
   }

   public void startMPlatform( boolean locAutoRun, TUiBlockingListener locListener )
   {
      // When the database reports the service unavailable, no thread is created and
      // locRunMPlatform keeps its earlier value, which is null on first start.
      if ( !locDb.isAvailableMPlatform() )
      {
         return;
      }

      // The transmission delay is converted from seconds to milliseconds, while the diagnostic
      // interval is passed unconverted.
      int locTransmissionDelay = locParamController.readParamTransmissionDelaySec() * 1000;
      boolean locMPlatformChangePriceType = locParamController.readParamMPlatformChangePriceType();
      int locDiagnosticInterval = locParamController.readParamDiagnosticInterval();

      // The parameter locListener hides the field: this.locListener (the window's progress
      // listener) and the blocking UI listener passed by the caller are both handed to the run
      // object.
      locRunMPlatform = new TMPlatformMainRun( locAutoRun, locMplatformClient, locDbForExchange, locTransmissionDelay, locDiagnosticInterval, locMPlatformChangePriceType, locLog, this.locListener, locListener );
      // uruchomienie wysyłania dokumentów
      locThreadMPlatform = new Thread( locRunMPlatform );
      locThreadMPlatform.setName( "Wątek PcmPlatform" );
      locThreadMPlatform.start();
   }

   /**
    * Inicjalizacja logu zdarzeń.
    *
    * @throws Exception jeżeli zgłoszono błąd inicjalizacji logu zdarzeń
    */
   private void initializeLog( boolean locExe ) throws Exception
   {
      try
      {
         // odczytanie maksymalnego rozmiaru i liczby plików historii
         // odczytanie poziomu raportowania
         Level locLevel = locParamController.readParamLogLevel();
         // The first element is the size of one log file in megabytes, and the second is the
         // number of history files. The size becomes bytes through locSize[0] * 1024 * 1024, so 5
         // gives 5242880; int overflow begins at 2048.
         int[] locSize = locParamController.getLogSize( "LocalResources", "EventLogSize" );
         String locLogName = locParamController.readParamLogFileName();
         if ( locExe )
         {
            // In locExe mode the log name gets a suffix, e.g. "x" becomes "xlocalconf_".
            locLogName = locLogName + "localconf_";
         }

         // inicjalizacja logu zdarzeń
         locLog = EventJournalFactory.createEventJournal(
                 "pl.com.galnolix.mplatform", locLogName, locSize[ 0 ] * 1024 * 1024, locSize[ 1 ], locLevel );

         // Raport informacyjny o uruchomieniu
         locLog.logEvent( Level.INFO, "Rozpoczęcie pracy, wersja: " + appversion.toStringFormatted() );

         locLog.logEvent( Level.INFO, "Wersja JVM: " + System.getProperty( "java.vendor" ) + " " + System.getProperty( "java.version" ) );
         locLog.logEvent( Level.INFO, "System operacyjny: " + System.getProperty( "os.name" ) + " " + System.getProperty( "os.arch" ) );

      } catch ( Throwable locEx )
      {
         // Every Throwable is rethrown as a checked Exception, so initialize stops before the
         // database or the UI is touched.
         locEx.printStackTrace();
         // przejęcie wyjątku dla zapewnienia zakończenia inicjalizacji
         throw new java.lang.Exception( "Błąd inicjalizacji logu zdarzeń", locEx );
      }
   }

   /**
    * Works like initializeLog but with the service log level and file name. It reads the same
    * EventLogSize key and uses a separate logger name.
    */
   private void initializeLogService( boolean locExe ) throws Exception
   {
      try
      {
         // odczytanie maksymalnego rozmiaru i liczby plików historii
         // odczytanie poziomu raportowania
         int[] locSize = locParamController.getLogSize( "LocalResources", "EventLogSize" );
         Level locLevel = locParamController.readParamMPlatformServiceLogLevel();
         String locLogName = locParamController.readParamMPlatformServiceLogFileName();
         if ( locExe )
         {
            locLogName = locLogName + "localconf_";
         }

         // inicjalizacja logu zdarzeń
         locServiceLog = EventJournalFactory.createEventJournal(
                 "pl.com.galnolix.mplatformservice", locLogName, locSize[ 0 ] * 1024 * 1024, locSize[ 1 ], locLevel );

         // Raport informacyjny o uruchomieniu
         locServiceLog.logEvent( Level.INFO, "Rozpoczęcie pracy, wersja: " + appversion.toStringFormatted() );

         locServiceLog.logEvent( Level.INFO, "Wersja JVM: " + System.getProperty( "java.vendor" ) + " " + System.getProperty( "java.version" ) );
         locServiceLog.logEvent( Level.INFO, "System operacyjny: " + System.getProperty( "os.name" ) + " " + System.getProperty( "os.arch" ) );

      } catch ( Throwable locEx )
      {
         locEx.printStackTrace();
         // przejęcie wyjątku dla zapewnienia zakończenia inicjalizacji
         throw new java.lang.Exception( "Błąd inicjalizacji logu zdarzeń", locEx );
      }
   }

   /**
    * Inicjalizacja lokalnego serwera zasobów. Przy zamykaniu serwera
    * aplikacja jest zamykana (najdłużej po 60 sekundach).
    *
    */
   private void initializeLocalServer() throws Exception
   {
      // Tag placed in front of the log entries written by this method.
      final String locMethodName = " [initializeServerThread] ";
      try
      {
         // inicjalizacja serwera

         int locLocalPort = locParamController.readParamServerLocalPort();
         final boolean locCompressed = false;
         final boolean serverRestart = false;
         final boolean useJson = false;

         IResourcesServerController.ServerCtrlParams ctrlParams = new IResourcesServerController.ServerCtrlParams();

         ctrlParams.port = locLocalPort;
         ctrlParams.eventJournal = locLog;
         ctrlParams.version = appversion;
         ctrlParams.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
         ctrlParams.compressed = locCompressed;
         ctrlParams.serverRestart = serverRestart;
         ctrlParams.useJson = useJson;

         // The closing action runs closeMPlatformApp on its own thread and polls every 200 ms. It
         // stops waiting once 60000 ms have passed or the sleep throws, and it always ends the
         // process with System.exit(0).
         TResourcesServerFactory.createResourcesServerController( ctrlParams ).addActionOnClosing( new IResourcesServerController.IActionOnClosing()
         {
            @Override
            public void close()
            {
               Runnable runn = new Runnable()
               {
                  @Override
                  public void run()
                  {
                     closeMPlatformApp();
                  }
               };

               Thread t = new Thread( runn, "TRunCloseDataExchange" );
               t.start();
               long startTime = TDateTimeFactory.createDateTime().getTime().getTime();

               while ( t.isAlive() )
               {
                  try
                  {
                     Thread.sleep( 200 );
                     if ( TDateTimeFactory.createDateTime().getTime().getTime() - startTime > 60000 )
                     {
                        break;
                     }

                  } catch ( Throwable ex )
                  {
                     break;
                  }
               }

               System.exit( 0 );

            }
         } );

      } catch ( IOException ex )
      {

         System.out.println( "Wybrany port IP jest już zajęty sprawdź czy aplikacja nie jest już włączona!!!!" );
         if ( locLog != null )
         {
            locLog.logEvent( Level.SEVERE, locMethodName, ex );
         }

         throw ex;

      } catch ( Exception ex )
      {

         System.out.println( ex.getMessage() );
         if ( locLog != null )
         {
            locLog.logEvent( Level.SEVERE, locMethodName, ex );
         }
         throw ex;
      }
   }

   /**
    * Inicjalizacja interfejsu użytkownika.
    *
    */
   private void initializeUI( boolean locExe )
   {

      // Failures here are printed but not rethrown, so initialize still completes even without a
      // window.
      try
      {
         // ustawienie standardowego wyglądu UI
         UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );

         TCommonIconResource.initIcons( "/pl/com/galnolix/resources/", 60 );
         locMainWindow = new TMPlatformMainFrame( locExe );

         // showGui runs later on the Swing event thread, not on the thread that called initialize.
         EventQueue.invokeLater( new Runnable()
         {
            @Override
            public void run()
            {
               locMainWindow.showGui();
            }
         } );

      } // try
      catch ( Throwable locEx )
      {
         System.err.println( "Błąd modyfikacji Look&Feel:" );
         locEx.printStackTrace( System.err );
      }
   }

   public void startMPlatformServiceAndDatabase( boolean withDb ) throws EAppConfigException, EJsonCommException
   {
      // With withDb true both database objects are replaced by new ones; the service client is
      // always rebuilt, and the exchange restarts with autoRun false and no UI listener.
      if ( withDb )
      {
         initializeDatabase();
      }
      initializeMPLatform();
      startMPlatform( false, null );
   }

   /**
    * Metoda zamykająca połączenie z bazą danych, oraz wysyłanie dokumentów.
    */
   public void closeMPlatformApp()
   {
      // The exchange thread is stopped before the connections close, so it is asked to stop while
      // its database is still open.
      closeMPlatformService();
      closeDatabase();
      if ( locMemReporter != null )
      {
         locMemReporter.close();
      }
      if ( locLog != null )
      {
         locLog.logEvent( Level.INFO, "Koniec pracy, wersja: " + appversion.toStringFormatted() );
      }

   }

   public void closeDatabase()
   {
      if ( locDb != null )
      {
         locDb.closeConnection();
      }
      if ( locDbForExchange != null )
      {
         locDbForExchange.closeConnection();
      }
   }

   public void closeMPlatformService()
   {
      long startTime;

      if ( locRunMPlatform == null )
      {
         return;
      }

      // After requestStop this polls every 100 ms for at most 10000 ms. dispose then runs whether
      // or not the thread has ended, and an interrupted sleep is only printed before polling goes
      // on.
      locRunMPlatform.requestStop();
      // Oczekiwanie na rzeczywiste zatrzymanie się wątku
      // albo upłyniecie 10 sekund.
      startTime = System.currentTimeMillis();
      while ( locThreadMPlatform.isAlive() )
      {
         if ( System.currentTimeMillis() - startTime > 10000 )
         {
            break;
         }
         try
         {
            Thread.sleep( 100 );
         } catch ( InterruptedException e )
         {
            e.printStackTrace();
         }
      }

      // Zwolnienie zasobów
      locRunMPlatform.dispose();

      // Odłączenie obiektu
      locRunMPlatform = null;
   }

   /**
    * Metoda dodaje listener z okienka
    *
    * @param location IMPlatformProgressListener z okienka
    */
   public void addListener( IMPlatformProgressListener location )
   {
      // The new listener replaces the field and is passed to a running exchange; later calls to
      // startMPlatform pass it on as well.
      this.locListener = location;

      if ( locRunMPlatform != null )
      {
         locRunMPlatform.setListener( location );
      }
   }

   /**
    * @return the listener
    */
   public IMPlatformProgressListener getListener()
   {
      return locListener;
   }

   /**
    * Metoda sprawdza czy usługa wysyłania dokumentów jest lub nie uruchomiona.
    *
    * @return true - uruchomiona, false - nie uruchomiona
    */
   public boolean isRunning()
   {
      if ( locRunMPlatform == null )
      {
         return false;
      }

      return locRunMPlatform.isRunning();
   }

   public Exception getExceptionRunMplatform()
   {
      // Requires a run object, meaning startMPlatform has created one and closeMPlatformService
      // has not yet cleared it.
      return locRunMPlatform.getException();
   }

   /**
    * @return the locMainWindow
    */
   public TMPlatformMainFrame getMainWindow()
   {
      return locMainWindow;
   }

   public void closeMPLatformWithBlock( boolean ck )
   {
      TBlockingProgressDialog dialog = new TBlockingProgressDialog( null, "Progress", "", "" );
      final TUiBlockingListener ll = new TUiBlockingListener( dialog, 0L, false, 0 );
      ll.setOperationMainDescription( "Trwa zatrzymywanie" );
      final boolean closedb = ck;

      // The stop work runs on one worker thread while startOperation is called on the calling
      // thread. The task's release ends the blocking operation, and shutdown lets the submitted
      // task finish without taking new ones.
      ExecutorService run = Executors.newSingleThreadExecutor();
      run.execute( new Runnable()
      {
         @Override
         public void run()
         {
            // Progress is set to 50 percent before stopping begins, and no other value is
            // reported.
            ll.setOperationProgress( ProgressListener.ProgressValueType.PERCENT, 50 );
            getApp().closeMPlatformService();
            if ( closedb )
            {
               getApp().closeDatabase();
            }
            ll.release();
         }
      } );

      ll.startOperation();

      run.shutdown();
   }

   public void reimportRule()
   {
      
   }
   
   /**
    * Holds no state. Every notification is ignored except setTextWithLog.
    */
   private class TLocProgressEmptyListener implements IMPlatformProgressListener
   {
      @Override
      public void setText( String label )
      {

      }

      @Override
      public void setTextWithLog( String message, Level locLevel )
      {
         // Goes through the singleton, so it needs initialize to have assigned Application and
         // initializeLog to have created locLog.
         getApp().getLogger().logEvent( locLevel, message );
      }

      @Override
      public void notifyStopClicked()
      {

      }
      
      @Override
      public void notifyDbConnectionOk()
      {
         
      }
      
      @Override
      public void notifyDbConnectionError()
      {
         
      }
      
      @Override
      public void notifyNotExistTableRegulaKod()
      {
         
      }
      
      @Override
      public void notifyNotAvailableSerialMPLatform()
      {
         
      }
      
      @Override
      public void notifySendDocument(int itemOk, int itemError)
      {
         
      }
      
      @Override
      public void notifySendUsage(int dniWstecz)
      {
         
      }
      
      @Override
      public void notifySaveRule(int rowLenght)
      {
         
      }

      @Override
      public void notifyMPLatformConnectionOk()
      {
         
      }
      
      @Override
      public void notifyMPLatformConnectionNo()
      {
         
      }
      
      @Override
      public void notifyMcuIdsException(String text)
      {
         
      }

   }
}
