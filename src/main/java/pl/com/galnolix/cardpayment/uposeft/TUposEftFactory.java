package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TUposEftFactory {  
    
    /**
     * Egzemplarz demonstracyjnego serwisu obsługującego urządzenie płatnicze.
     * @param cfgParams Parametry konfiguracji programu nadrzędnego.
     * @param printer Drukarka wydruków potwierdzeń.
     * @param printContainer Kontener wydruków.
     * @param handlerCreator Kreator obsługi XML.
     * @return Nowy egzemplarz serwisu obsługującego urządzenie płatnicze.
     */
    public static ICardPaymentService createServiceUposEftDemo(
            ISIngleSectionConfigParams cfgParams,
            ICardPaymentPrinter printer,
            ICardPaymentPrintContainer printContainer,
            IXMLHandlerCreator handlerCreator) throws ECardPaymentException {

        // The demo server takes no DLL path or journal.
        TUposEftDemo EftDemoServer = new TUposEftDemo();
        
        return new TCardPaymentServiceUpos(EftDemoServer, printer, printContainer, cfgParams, handlerCreator);
    }
    
    /**
     * Egzemplarz serwisu obsługującego urządzenie płatnicze.
     * @param cfgParams Parametry konfiguracji programu nadrzędnego.
     * @param printer Drukarka wydruków potwierdzeń.
     * @param printContainer Kontener wydruków.
     * @param journal Dziennik zdarzeń.
     * @param handlerCreator Kreator obsługi XML.
     * @return Nowy egzemplarz serwisu obsługującego urządzenie płatnicze.
     */
    public static ICardPaymentService createServiceUposEft(
            ISIngleSectionConfigParams cfgParams,
            ICardPaymentPrinter printer,
            ICardPaymentPrintContainer printContainer,
            IEventJournal journal,
            IXMLHandlerCreator handlerCreator) 
         throws ECardPaymentException {
    	
    	// Read from the DllPath key, defaulting to an empty string, and passed to TUposEft as is.
    	String dllPath = cfgParams.readParamAsStringWithDefault("DllPath","");

    	TUposEft eft = new TUposEft(dllPath, journal);
        return new TCardPaymentServiceUpos(eft, printer, printContainer, cfgParams, handlerCreator);
    }

    /**
     * Tworzy konfigurator serwisu obsługującego urządzenie płatnicze.
     * @param cfgController kontroler modyfikacji parametrów.
     * @return Nowy egzemplarz konfiguratora.
     */
    public static IConfigurableDevice createConfigurable( IConfigParamController cfgController ) {
        // The configurator is independent of the services above and takes only the parameter
        // controller.
        return new TUposEtfConfigurableDevice( cfgController );
    }
    
}
