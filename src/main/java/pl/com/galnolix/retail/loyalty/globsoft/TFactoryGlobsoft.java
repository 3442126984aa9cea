/*
 * Makes sure the serial port is open, then wraps it in a Globsoft service. The port is opened only
 * when it is not already active, using the "Port" setting with "COM1" as the default. A port that
 * is already open keeps its current target. Errors while opening surface as ESerialPortException
 * before any service exists.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Tworzy usługę lojalnościową Globsoft: zakończone paragony trafiają przez port szeregowy do
 * systemu Globsoft.
 */
public class TFactoryGlobsoft {

    /**
     * @param dataProv     dostawca danych kasy (może być null)
     * @param dir          katalog danych kasy (usługa nie zapisuje w nim danych)
     * @param serialPort   port do systemu Globsoft; nieotwarty jest otwierany pod nazwą z ustawienia
     *                     "Port" ("host:port" - połączenie TCP)
     * @param params       sekcja "GlobsoftLoyaltyService" ustawień
     * @param eventJournal dziennik zdarzeń
     */
    public static ILoyaltyService createService(IDefaultLoyaltyServiceDataProvider dataProv, String dir, ISerialPort serialPort,
            ISIngleSectionConfigParams params, IEventJournal eventJournal) throws ESerialPortException {
        // serialPort and params must be non-null. From here on the returned service owns the port
        // and closes it in dispose.
        if (!serialPort.isActive()) {
            serialPort.open(params.readParamAsStringWithDefault("Port", "COM1"));
        }
        return new TGlobsoftLoyaltyService(dataProv, serialPort, eventJournal);
    }
}
