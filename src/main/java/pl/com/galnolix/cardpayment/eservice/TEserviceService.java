/*
 * Serves two terminal kinds, selected by subType: eService and pep. The constructor picks a
 * parameter prefix ("ESV" or "PEP") and reads every setting under that prefix. Connection type,
 * TID, Ethernet IP and broadcast, and the contactless flag are read only for pep.
 * createTransaction returns a TEserviceTransaction or a TPePTransaction bound to this service,
 * which gives it the settings and the serial port. The name and description also depend on
 * subType. dispose closes the serial port when it is open.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Serwis usługi obsługi kart płatniczych, za pomocą terminali z dostawcą usługi eService.
 * <p>
 * Przykładowe definicje parametrów konfiguracyjnych:
 * ESV_TimeoutSec		    60
 * ESV_RS232ConnectString	(domyślne)
 */
class TEserviceService implements ICardPaymentService {

    /**
     * Used as the serial connection string when <prefix>_RS232ConnectString is missing.
     */
    static private String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    final ISIngleSectionConfigParams configParams;
    final IEventJournal eventLog;
    final String cfgRs232ConnectString;
    final int cfgTimeoutSec;
    final boolean cfgUseContactless;
    /**
     * 0 means RS232 and 1 means any other connection type; it is always 0 for eService.
     */
    final int cfgMedium;
    final String cfgTID;
    final ISerialPort serialPort;
    final boolean isCashBackAvailable;
    final EServiceSubType subType;
    /**
     * These start empty and are assigned only in the pep branch, so for eService they stay "".
     */
    String cfgIP = "";
    String cfgBroadcast = "";

    /**
     * Konstruktor serwisu.
     *
     * @param configParams - parametry konfiguracji
     * @param eventLog - interface logu zdarzeń.
     */
    TEserviceService(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog, EServiceSubType subType, boolean isCashBackAvailable) {
        String configPrefix;
        switch(subType) {
            case eService: {
                configPrefix = "ESV";
                cfgMedium = 0;
                cfgTID = "";
                break;
            }
            case pep: {
                configPrefix = "PEP";
                // The test is a case-sensitive equals against "RS232", which is also the default.
                // For example, "ETH" or "rs232" both give 1.
                cfgMedium = configParams.readParamAsStringWithDefault(configPrefix+"_TypeConnection", "RS232").equals("RS232") ? 0 : 1;
                cfgTID = configParams.readParamAsStringWithDefault(configPrefix+"_TID", "00000001");
                cfgIP = configParams.readParamAsStringWithDefault(configPrefix+"_EthIP", "");
                cfgBroadcast = configParams.readParamAsStringWithDefault(configPrefix+"_EthBroadcast", "");
                break;
            }
            // Cannot be reached with the two enum constants. The default branch is still needed so
            // that configPrefix, cfgMedium and cfgTID are definitely assigned, because Java does
            // not treat a switch statement over an enum as exhaustive.
            default: {
                configPrefix = "???";
                cfgMedium = 0;
                cfgTID = "";
                break;
            }
        }
        this.configParams = configParams;
        // Journal entries are tagged with the chosen prefix, or "???" for an unmatched subtype.
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal(configPrefix, eventLog);

        // The key is built from the prefix, for example "ESV_RS232ConnectString" or
        // "PEP_RS232ConnectString".
        cfgRs232ConnectString = configParams.readParamAsStringWithDefault(configPrefix + "_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
        // Kept in seconds, with 60 as the default.
        cfgTimeoutSec = configParams.readParamAsIntWithDefault(configPrefix + "_TimeoutSec", 60);
        if(subType == EServiceSubType.pep) {
            // Contactless can be switched on only for pep; for eService it is always false.
            cfgUseContactless = TTools.isTrueValue(configParams.readParamAsStringWithDefault(configPrefix + "_UseContactless", "F"));
        } else {
            cfgUseContactless = false;
        }
        this.serialPort = serialPort;
        this.subType = subType;
        this.isCashBackAvailable = isCashBackAvailable;
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditorListener) {
        switch(subType) {
            case eService: return new TEserviceTransaction(visualEditorListener, this);
            case pep: return new TPePTransaction(visualEditorListener, this);
        }
        // Reached only for a subtype that has no case above, in which case no transaction is
        // created.
        return null;
    }


    @Override
    public void dispose() {
        // Zamkyamy jeśli otwarte.
        if(serialPort != null) {
            // A null port is allowed, and close is called only when the port reports itself
            // active.
            if(serialPort.isActive()) serialPort.close();
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getDescription() {
        switch(subType) {
            case eService: return "Terminal eService";
            case pep: return "Terminal Polskie ePłatności";
        }
        // For a subtype with no case, the enum name followed by "?" is returned.
        return subType.toString() + "?";
    }

    @Override
    public String getName() {
        switch(subType) {
            case eService: return "eService";
            case pep: return "pep";
        }
        return subType.toString() + "?";
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return false;
    }

    @Override
    public boolean isDailyReportAvailable() {
        return false;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }

    @Override
    public boolean isParingAvailable() {
        return false;
    }

    /**
     * Selects the parameter prefix, the transaction class and the texts that the service reports.
     */
    enum EServiceSubType {
        eService,
        pep
    }

}
