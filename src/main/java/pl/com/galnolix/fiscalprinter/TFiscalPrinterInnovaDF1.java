/*
 * Thermal-protocol driver that changes one answer of its base: it reports VAT invoice support. It
 * also declares two invoice-related strings, payment form and customer name signature, both
 * starting empty and open to subclasses. All commands and receipt handling come from
 * TFiscalPrinterThermal102.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Sterownik drukarek Innova DF-1 (protokol Thermal). Faktura: forma platnosci i skrot nazwy
 * nabywcy zapamietane przy otwarciu faktury.
 */
public class TFiscalPrinterInnovaDF1 extends TFiscalPrinterThermal102 implements IFiscalPrinter {

    protected String invoicePaymentForm = "";
    protected String vatInvoiceCustomerNameSignature = "";

    public TFiscalPrinterInnovaDF1(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal,
            ISerialPort serialPort) throws EFiscalPrinterException {
        super(deviceConfig, presConfig, eventJournal, serialPort);
    }

    /**
     * Replaces the base class answer of false.
     */
    @Override
    public boolean isVatInvoiceSupported() {
        return true;
    }
}
