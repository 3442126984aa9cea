/*
 * Wraps a configuration-parameter controller with typed read and write accessors for the
 * application's settings, spread over four sections: local resources, the service, general
 * application flags and database. Most reads use the controller's with-default calls, so a missing
 * key yields a built-in default, and several public *Default methods expose those defaults. The
 * two log-file-name reads work differently: they catch the controller's exception and write the
 * default back. File-name defaults are built on readWorkingDir, which returns the working
 * directory with a trailing separator. The controller is set once in the constructor and every
 * accessor delegates to it.
 */
package pl.com.galnolix.mplatform;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

public class TMPlatformParamController {

   /**
    * Section names are passed verbatim to the controller, so their spelling, including the
    * capitalisation of the service section name, must match the stored configuration exactly or
    * with-default reads fall back to their defaults.
    */
   private final String sectionNameApplication = "Application";
   private final String sectionNameDatabase = "Database";
   private final String sectionNameMPlatformService = "MPLatformService";
   private final String sectionLocalResources = "LocalResources";

   /**
    * Set only in the constructor; every read and write below goes through this controller,
    * directly or through the factory's single-section view.
    */
   private IConfigParamController locCfgParamCtrl = null;

   public TMPlatformParamController(IConfigParamController locCfgParamCtrl) {
      this.locCfgParamCtrl = locCfgParamCtrl;
   }

   public IConfigParamController getCfgParamCtrl() {
      return locCfgParamCtrl;
   }

   // ==========================================================================
   // Rejestrowanie zdarzeń
   // ==========================================================================
   /*-------------------------------------------------------------------------
  PARAMETR: Zakres rejestrowanych zdarzeń
  FUNKCJA: Odczyt i zapis
      ---------------------------------------------------------------------------*/
   public Level readParamLogLevel() {
      // A missing key yields the text "FINER", which parses to Level.FINER.
      String levelText = locCfgParamCtrl.readParamAsStringWithDefault(sectionLocalResources, "EventLoggingLevel", "FINER");
      Level levelLog;
      // Level.parse accepts a level name such as "INFO" or a numeric value such as "800"; text it
      // rejects falls back to FINE, not to the FINER used for a missing key.
      try {
         levelLog = Level.parse(levelText);
      } catch (IllegalArgumentException e) {
         levelLog = Level.FINE;
      }
      return levelLog;
   }

   public void writeParamLogLevel(String levelLog) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsString(sectionLocalResources, "EventLoggingLevel", levelLog);
   }

   /*-------------------------------------------------------------------------
  PARAMETR: Nazwa pliku z rejestrem
  FUNKCJA: Odczyt i zapis
      ---------------------------------------------------------------------------*/
   public String readParamLogFileName() throws Exception {
      try {
         // When this read throws EAppConfigException, the default name is computed and written
         // back, so later reads find a stored value; an exception from that write propagates to
         // the caller.
         return locCfgParamCtrl.readParamAsString(sectionLocalResources, "EventLogFile");
      } catch (EAppConfigException e) {
         String logFileName = readParamLogFileNameDefault();
         writeParamLogFileName(logFileName);
         return logFileName;
      }
   }

   public String readParamLogFileNameDefault() throws EAppConfigException {
      // The relative part is appended with a literal backslash to a directory that already ends in
      // the platform separator; e.g. a working directory "work" with separator "\" gives
      // "work\log\MPlatform_Log_".
      return readWorkingDir() + "log\\MPlatform_Log_";
   }

   public void writeParamLogFileName(String logFileName) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsString(sectionLocalResources, "EventLogFile", logFileName);
   }

   /*-------------------------------------------------------------------------
  PARAMETR: Zakres rejestrowanych zdarzeń serwisu komunikacyjnego
  FUNKCJA: Odczyt i zapis
      ---------------------------------------------------------------------------*/
   public Level readParamMPlatformServiceLogLevel() {
      // Both a missing key and unparsable text give FINEST here, unlike the local log level, whose
      // two cases differ.
      String levelText = locCfgParamCtrl.readParamAsStringWithDefault(sectionNameMPlatformService, "EventLoggingLevel", "FINEST");
      Level levelLog;
      try {
         levelLog = Level.parse(levelText);
      } catch (IllegalArgumentException e) {
         levelLog = Level.FINEST;
      }
      return levelLog;
   }

   public void writeParamMPlatformServiceLogLevel(String levelLog) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsString(sectionNameMPlatformService, "EventLoggingLevel", levelLog);
   }

   /*-------------------------------------------------------------------------
  PARAMETR: Nazwa pliku z rejestrem serwisu
  FUNKCJA: Odczyt i zapis
      ---------------------------------------------------------------------------*/
   public String readParamMPlatformServiceLogFileName() throws EAppConfigException {
      try {
         // Same write-back-on-failure pattern as readParamLogFileName, but against the service
         // section and its own default.
         return locCfgParamCtrl.readParamAsString(sectionNameMPlatformService, "EventLogFile");
      } catch (EAppConfigException e) {
         String logFileName = readParamMPlatformServiceLogFileNameDefault();
         writeParamMPlatformServiceLogFileName(logFileName);
         return logFileName;
      }
   }

   public String readParamMPlatformServiceLogFileNameDefault() throws EAppConfigException {
      return readWorkingDir() + "log\\Service_Log_";
   }

   public void writeParamMPlatformServiceLogFileName(String logFileName) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsString(sectionNameMPlatformService, "EventLogFile", logFileName);
   }

   // ==========================================================================
   // Ustawienia programu (TAG: Application) 
   // ==========================================================================
   public void writeParamMPlatformChangePriceType(boolean change) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsBoolean(sectionNameApplication, "ChangePriceType", change);
   }

   public boolean readParamMPlatformChangePriceType() {
      // A missing key yields readParamMPlatformChangePriceTypeDefault(), i.e. true, so changing
      // that method changes both the exposed default and this read.
      return locCfgParamCtrl.readParamAsBooleanWithDefault(sectionNameApplication, "ChangePriceType", readParamMPlatformChangePriceTypeDefault());
   }

   public void writeParamShowCentralWarehouse(boolean change) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsBoolean(sectionNameApplication, "ShowCentralWarehouse", change);
   }

   public boolean readParamShowCentralWarehouse() {
      // A missing key yields readParamShowCentralWarehouseDefault(), i.e. false.
      return locCfgParamCtrl.readParamAsBooleanWithDefault(sectionNameApplication, "ShowCentralWarehouse", readParamShowCentralWarehouseDefault());
   }

   public boolean readParamMPlatformChangePriceTypeDefault() {
      return true;
   }

   public boolean readParamShowCentralWarehouseDefault() {
      return false;
   }

   // ==========================================================================
   // Parametry bazodanowe
   // ==========================================================================
   public String readParamDatabaseDrivers() throws EAppConfigException {
      // Each call builds a fresh single-section view of the Database section through the factory;
      // a missing key yields the empty string, so "" cannot be told apart from a value stored
      // empty.
      return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, sectionNameDatabase)
            .readParamAsStringWithDefault("Drivers", "");
   }

   public String readParamDatabaseUserName() throws EAppConfigException {
      return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, sectionNameDatabase)
            .readParamAsStringWithDefault("UserName", "");
   }

   public String readParamDatabaseConnectString() throws EAppConfigException {
      return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, sectionNameDatabase)
            .readParamAsStringWithDefault("ConnectString", "");
   }

   public String readParamDatabaseSerialNo() throws EAppConfigException {
      return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, sectionNameDatabase)
            .readParamAsStringWithDefault("SerialNo", "");
   }

   /*-------------------------------------------------------------------------
    * Numer portu połączenia dla serwera
    **OUT: Numer portu
    ---------------------------------------------------------------------------*/
   public int readParamServerLocalPort() {
      // 59998 is only the fallback; it is replaced by LocalPortNumber when that key is present.
      int portLokalny = 59998;
      portLokalny = locCfgParamCtrl.readParamAsIntWithDefault(sectionLocalResources, "LocalPortNumber", portLokalny);
      return portLokalny;
   }

   public String readParamMPlatformServiceHost() {
      // A missing COM_Host yields readParamMPlatformServiceHostDefault().
      return locCfgParamCtrl.readParamAsStringWithDefault(sectionNameMPlatformService, "COM_Host", readParamMPlatformServiceHostDefault());
   }

   public String readParamMPlatformServiceHostDefault() {
      return "https://edge-api.platform.example/";
   }

   public void writeParamMPlatformServiceHost(String host) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsString(sectionNameMPlatformService, "COM_Host", host);
   }

   public int readParamConnectTimeoutSec() {
      // A missing key yields 30 from readParamConnectTimeoutSecDefault.
      return locCfgParamCtrl.readParamAsIntWithDefault(sectionNameMPlatformService, 
              "COM_ConnectTimeoutSec", readParamConnectTimeoutSecDefault());
   }

   public int readParamConnectTimeoutSecDefault() {
      return 30;
   }

   public void writeParamConnectTimeoutSec(int timeoutSec) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsInt(sectionNameMPlatformService, 
              "COM_ConnectTimeoutSec", timeoutSec);
   }

   public int readParamReadTimeoutSec() {
      // A missing key yields 30 from readParamReadTimeoutSecDefault.
      return locCfgParamCtrl.readParamAsIntWithDefault(sectionNameMPlatformService, 
              "COM_ReadTimeoutSec", readParamReadTimeoutSecDefault());
   }

   public int readParamReadTimeoutSecDefault() {
      return 30;
   }

   public void writeParamReadTimeoutSec(int timeoutSec) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsInt(sectionNameMPlatformService, 
              "COM_ReadTimeoutSec", timeoutSec);
   }

   public int readParamTransmissionDelaySec() {
      // A missing key yields 300 from readParamTransmissionDelaySecDefault.
      return locCfgParamCtrl.readParamAsIntWithDefault(sectionNameMPlatformService, 
              "TransmissionDelaySec", readParamTransmissionDelaySecDefault());
   }

   public int readParamTransmissionDelaySecDefault() {
      return 300;
   }

   public void writeParamTransmissionDelaySec(int delaySec) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsInt(sectionNameMPlatformService, 
              "TransmissionDelaySec", delaySec);
   }

   public int readParamDiagnosticInterval() {
      // A missing key yields 10 from readParamDiagnosticIntervalDefault; the unit is not stated in
      // the key name.
      return locCfgParamCtrl.readParamAsIntWithDefault(sectionNameMPlatformService, 
              "DiagnosticInterval", readParamDiagnosticIntervalDefault());
   }

   public int readParamDiagnosticIntervalDefault() {
      return 10;
   }

   public void writeParamDiagnosticInterval(int diagnosticInterval) throws EAppConfigException {
      locCfgParamCtrl.writeParamAsInt(sectionNameMPlatformService, 
              "DiagnosticInterval", diagnosticInterval);
   }

   // ==========================================================================
   // Logi
   // ==========================================================================
   public int[] getLogSize(String section, String name) {
      // Reads a two-element list stored as [size, count] and returns it as {count, size}. Defaults
      // are 64 for size and 2 for count; they apply when the key is missing or the list does not
      // have exactly two elements, giving {2, 64}.
      int defSize = 64;
      int defCount = 2;
      String[] tabBuf = locCfgParamCtrl.readParamAsStringsWithDefault(section, name, new String[]{String.valueOf(defSize), String.valueOf(defCount)});
      int ilosc = defCount;
      int wielkosc = defSize;
      int buf[] = new int[]{ilosc, wielkosc};


      if (tabBuf.length == 2) {
         try {
            // Size is parsed first, so if it fails both values keep their defaults; if only the
            // count fails, the parsed size survives, e.g. ["100","x"] gives {2, 100}.
            wielkosc = Integer.parseInt(tabBuf[0]);
            ilosc = Integer.parseInt(tabBuf[1]);
         } catch (NumberFormatException e) {
         }

         // Size outside 32..512 and count outside 1..64 are each reset to their own default
         // independently, e.g. ["1024","5"] gives {5, 64}.
         if (wielkosc < 32) {
            wielkosc = defSize;
         }
         if (wielkosc > 512) {
            wielkosc = defSize;
         }

         if (ilosc < 1) {
            ilosc = defCount;
         }

         if (ilosc > 64) {
            ilosc = defCount;
         }
      }
      // Index 0 holds the count and index 1 the size, the reverse of the stored order; e.g.
      // ["128","10"] gives {10, 128}.
      buf[0] = ilosc;
      buf[1] = wielkosc;
      return buf;
   }

   public String readWorkingDir() {
      // A missing WorkingDir falls back to the JVM's current directory from user.dir.
      String workingDir = locCfgParamCtrl.readParamAsStringWithDefault(sectionLocalResources, "WorkingDir", System.getProperty("user.dir"));

      // Końcówka z ukośnikiem zawsze
      String filesep = System.getProperty("file.separator");
      // The trailing separator lets callers append relative paths directly, as the log-file-name
      // defaults do.
      if (!workingDir.endsWith(filesep)) {
         workingDir = workingDir + filesep;
      }

      return workingDir;
   }
}
