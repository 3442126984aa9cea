/*
 * Thermal driver variant that supplies its own payment-forms command and its own way of extracting
 * the buyer's tax number from the receipt's extra information. Framing, checksums and the
 * send-and-check cycle all come from TFiscalPrinterThermal102.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Sterownik drukarek Epson TM-810 (protokol Thermal): formy platnosci z gotowka w tej samej
 * liscie ($x) i NIP nabywcy z informacji dodatkowych paragonu.
 */
public class TFiscalPrinterEpson810 extends TFiscalPrinterThermal102 {

    public TFiscalPrinterEpson810(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal,
            ISerialPort serialPort) throws EFiscalPrinterException {
        super(deviceConfig, presConfig, eventJournal, serialPort);
    }

    /** Formy platnosci (0 gotowka, 1 karta, 2 czek...): ESC P n;typy $x nazwy kwoty. */
    protected void sendPayments(String types, String names, String values) throws EFiscalPrinterException {
        // The form count is one less than the number of words TTools.countWords finds in the
        // ';'-separated types. A count of zero or less sends nothing at all.
        int count = TTools.countWords(types, ";") - 1;
        if (count <= 0) {
            return;
        }
        // The last character of types is cut off before formatting, so types must end with its
        // separator. names and values are appended exactly as given, after the literal $x.
        sendAndCheck(calculateChecksum(String.format("%cP%d;%s$x%s%s", ESC, count, types.substring(0, types.length() - 1), names, values)));
    }

    /** NIP nabywcy z informacji dodatkowych (null - brak lub dluzszy niz maxLen); digitsOnly - same cyfry. */
    protected String getCustomerNIP(IFPTransactionExtInfo[] extInfos, int maxLen, boolean digitsOnly) {
        if (extInfos == null) {
            return null;
        }
        for (IFPTransactionExtInfo e : extInfos) {
            if (e.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.NIP_NUMBER && e.getInfo() != null) {
                // With digitsOnly everything but 0-9 is removed, so "PL 123-456" becomes "123456";
                // otherwise only surrounding whitespace goes. Only the first NIP entry with
                // non-null info is examined. If that text ends up empty or longer than maxLen,
                // null is returned without looking at later entries.
                String nip = digitsOnly ? e.getInfo().replaceAll("[^0-9]", "") : e.getInfo().trim();
                return nip.isEmpty() || nip.length() > maxLen ? null : nip;
            }
        }
        return null;
    }
}
