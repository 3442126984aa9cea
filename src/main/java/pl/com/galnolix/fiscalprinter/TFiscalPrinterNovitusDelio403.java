/*
 * Novitus Delio variant of the Thermal driver. It adds an enum naming what the optional extra item
 * line shows, and a payment-forms command that appends the cash amount after the other forms.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Sterownik drukarek Novitus Delio (protokol Thermal z rozszerzeniami Novitus): formy platnosci
 * przed zakonczeniem paragonu ($x) i dodatkowa linia opisu pozycji.
 */
public class TFiscalPrinterNovitusDelio403 extends TFiscalPrinterThermal102 {

    /** Co drukowac w dodatkowej linii pozycji: opis 1-5, kod jako tekst lub jako kod kreskowy. */
    public enum ADD_LINE {NONE, DESC1, DESC2, DESC3, DESC4, DESC5, TEXT, CODE}

    /**
     * Package-private, so only code in this package, such as the reflective lookup in
     * TFiscalPrinterFactory, can create this driver.
     */
    TFiscalPrinterNovitusDelio403(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal,
            ISerialPort serialPort) throws EFiscalPrinterException {
        super(deviceConfig, presConfig, eventJournal, serialPort);
    }

    /**
     * Formy platnosci: types - rodzaje zakonczone ';' (1 karta, 2 czek, 3 bon, 4 przelew/inne, 5 kredyt),
     * names - nazwy zakonczone CR, values - kwoty zakonczone '/'; cash - gotowka.
     * Rozkaz ESC P n;typy $x nazwy kwoty gotowka/.
     */
    protected void sendPayments(String types, String names, String values, INumber cash) throws EFiscalPrinterException {
        // The form count is one less than the number of ';'-separated words. With no other forms
        // the command is skipped, and the cash amount is then not sent either.
        int count = TTools.countWords(types, ";") - 1;
        if (count <= 0) {
            return;
        }
        // The last character of types is dropped. Cash is appended with two decimals and a closing
        // '/', so cash 12.5 adds "12.50/" straight after values, which must already end with '/'.
        sendAndCheck(calculateChecksum(String.format("%cP%d;%s$x%s%s%s/", ESC, count, types.substring(0, types.length() - 1), names, values,
                cash.toStringFormatted("0.00"))));
    }
}
