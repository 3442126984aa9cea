/*
 * Driver built on the Delio variant that adds two protected invoice text fields, shop account and
 * comment, both starting empty. Its constructor is package-private, so only code in this package
 * can create it.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Sterownik drukarek Novitus Bono / LAN E: jak Delio, z rachunkiem sklepu i komentarzem
 * drukowanymi pod faktura.
 */
public class TFiscalPrinterNovitusBonoLanE extends TFiscalPrinterNovitusDelio403 {

    protected String invoiceShopAccount = "";
    protected String invoiceComment = "";

    TFiscalPrinterNovitusBonoLanE(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal,
            ISerialPort serialPort) throws EFiscalPrinterException {
        super(deviceConfig, presConfig, eventJournal, serialPort);
    }
}
