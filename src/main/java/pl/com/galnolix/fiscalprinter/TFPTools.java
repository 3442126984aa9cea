/*
 * Static helpers that turn a shift's open and close times into report strings: a receipts-per-hour
 * rate and a shift length formatted as hours, minutes and seconds.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFPTools {

    /**
     * Computes 3600000 / elapsed ms to four decimals, then multiplies by the receipt count.
     * Example: 30 receipts over 7200000 ms gives 0.5 × 30, formatted as "15.00".
     */
    public static String calculateReceiptPerHour(int receiptCount, IDateTime openShift, IDateTime closeShift){
        long open = openShift.getCalendar().getTimeInMillis();
        INumber ms = TNumbersFactory.createNumber(closeShift.getCalendar().getTimeInMillis() - open);
        INumber hourToMs = TNumbersFactory.createNumber(3600000);
        INumber timeConvert = hourToMs.divideStd(ms, 4);
        return TNumbersFactory.createNumber(receiptCount).multiply(timeConvert).toStringFormatted("0.00");
    }
    
    /**
     * Splits the elapsed milliseconds into whole hours, minutes and seconds by integer division.
     * Example: 3725000 ms gives "1h 02m 05s". Hours are not padded.
     */
    public static String calculateShiftLengthTime(IDateTime openShift, IDateTime closeShift){
        long open = openShift.getCalendar().getTimeInMillis();
        long time = closeShift.getCalendar().getTimeInMillis() - open;
        long hours = time/(1000*60*60);
        long minutes = (time-(hours*1000*60*60))/(1000*60);
        long seconds = (time-(hours*1000*60*60)-(minutes*1000*60))/1000;

        return String.format("%dh %02dm %02ds", hours, minutes, seconds);
    }
    
}
