/*
 * Globsoft service that owns one serial port. Sessions call sendReceipt, which writes the whole
 * receipt as one message and then reads until a newline arrives or five seconds pass. Sending is
 * synchronized, so two receipts never interleave on the port. Customers without a card are
 * rejected, and pinpad sessions reuse the card PAN. dispose closes the port before calling the
 * base class's dispose.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import java.nio.charset.StandardCharsets;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Usługa Globsoft: wysyła zakończony paragon przez port szeregowy liniami tekstu (UTF-8, pola
 * rozdzielone ';', każda linia zakończona CR LF):
 * <pre>
 * R;numer systemowy;numer kasy;numer kasjera;karta;yyyy-MM-dd HH:mm:ss;wartość;liczba pozycji
 * I;lp;kod kreskowy;nazwa;ilość;wartość       (pozycje bez stornowanych)
 * E;numer systemowy
 * </pre>
 * i czeka na odpowiedź "OK;numer systemowy" albo "ER;opis błędu".
 */
class TGlobsoftLoyaltyService extends ALoyaltyServiceBase {

    static final String NAME = "Globsoft";
    private static final long ANSWER_TIMEOUT_MS = 5000;

    private final ISerialPort port;

    TGlobsoftLoyaltyService(IDefaultLoyaltyServiceDataProvider dataProv, ISerialPort port, IEventJournal eventLog) {
        super(null, dataProv, null, null, null, false, false, eventLog, 0);
        this.port = port;
    }

    /** Wysyła paragon; zwraca odpowiedź systemu Globsoft (pusta, gdy jej nie było). */
    synchronized String sendReceipt(ISaleTransactionInfo rcpt, String cardCode) throws ELoyaltyException, ESerialPortException {
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (int i = 0; i < rcpt.getItemsCount(); i++) {
            if (!rcpt.isItemStorno(i)) {
                items.append(line("I", String.valueOf(++count), rcpt.getItemProductDefaultBarcode(i), rcpt.getItemProductName(i),
                        number(rcpt.getItemQuantity(i)), number(rcpt.getItemValue(i))));
            }
        }
        // The header is built after the items because it needs their count. The R line, the item
        // lines and the E line then go out as a single write.
        String msg = line("R", rcpt.getSystemNumber(), rcpt.getEcrNumber(), rcpt.getCashierNumber(), cardCode,
                rcpt.getTransactionTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), number(rcpt.getTransactionValue()), String.valueOf(count))
                + items + line("E", rcpt.getSystemNumber());
        port.write(msg.getBytes(StandardCharsets.UTF_8), true);

        StringBuilder answer = new StringBuilder();
        long end = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
        // The deadline is checked only between reads, so how long a single readBytes blocks
        // depends on the port. trim removes the closing CR LF, so a timely answer looks like "OK;"
        // followed by the system number.
        while (answer.indexOf("\n") < 0 && System.currentTimeMillis() < end) {
            answer.append(new String(port.readBytes(256), StandardCharsets.UTF_8));
        }
        return answer.toString().trim();
    }

    private static String line(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            // Separators and line breaks inside a field become spaces, and null becomes empty. For
            // example, a name "A;B" is sent as "A B" and cannot split the record into extra
            // fields.
            sb.append(sb.length() > 0 ? ";" : "").append(f == null ? "" : f.replaceAll("[;\r\n]", " "));
        }
        return sb.append("\r\n").toString();
    }

    private static String number(INumber n) {
        // toPlainString avoids exponent notation, so a value of 1E+3 is sent as 1000.
        return n.asBigDecimal().toPlainString();
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() {
        return new TGlobsoftCustomerSession(this, locLog, null);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean requireAuthentication) {
        return new TGlobsoftCustomerSession(this, locLog, cardCode);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
        // Cardless customers are not supported, so this always throws.
        throw new ELoyaltyException("Serwis Globsoft nie obsługuje klientów bez karty.");
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean requireAuthentication) {
        return createCustomerSession(pinpadVerifyInfo.getCardPAN(), requireAuthentication);
    }

    @Override
    public String getNameUnique() {
        return NAME;
    }

    @Override
    public String getNameTitle() {
        return "System lojalno\u015bciowy Globsoft";
    }

    @Override
    public void dispose() {
        // The port is closed first, then the base class releases its own resources.
        port.close();
        super.dispose();
    }
}
