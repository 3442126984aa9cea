/*
 * Collects a document's header data and its line entries and serializes them into the upload body.
 * The constructor reads only the document type from the Pcm72Dok; items are appended afterwards
 * with addReceiptItem. asJson must be called after the last item, because the total value and the
 * position count are computed from the items present at that moment. Each call recomputes
 * everything and rewrites the totalPositions key inside the item objects.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Dokument (paragon - typ 21, faktura VAT - typ 33) wysyłany do M/platform; wartość = suma wartości pozycji.
 */
public class TMPLReceiptEntry {

    private final int docType;
    private final String radId;
    private final String surname;
    private final String nip;
    private final String dailyReport;
    private final String currency;
    private final INumber currencyValue;
    private final IDateTime receiptDate;
    private final String receiptNumber;
    private final int pcmarketId;
    private final List<TMPLReceiptItemEntry> items = new ArrayList<>();

    /**
     * @param dokument nagłówek dokumentu
     * @param radId MCUID kasy
     * @param surname nazwisko klienta
     * @param nip NIP klienta
     * @param dailyReport numer raportu dobowego
     * @param currency kod waluty
     * @param currencyValue kwota w walucie
     * @param receiptDate data i czas transakcji
     * @param receiptNumber numer dokumentu
     * @param pcmarketId identyfikator dokumentu w PC-Market (wiązanie z użyciem reguł)
     */
    public TMPLReceiptEntry(Pcm72Dok dokument, String radId, String surname, String nip, String dailyReport, String currency,
            INumber currencyValue, IDateTime receiptDate, String receiptNumber, int pcmarketId) {
        // dokument must not be null; only getTypDok is read from it, and the rest of the header
        // comes from the separate parameters.
        this.docType = dokument.getTypDok();
        this.radId = radId;
        this.surname = surname;
        this.nip = nip;
        this.dailyReport = dailyReport;
        this.currency = currency;
        this.currencyValue = currencyValue;
        this.receiptDate = receiptDate;
        this.receiptNumber = receiptNumber;
        this.pcmarketId = pcmarketId;
    }

    public int getDocType() {
        return docType;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public IDateTime getReceiptDate() {
        return receiptDate;
    }

    /**
     * No duplicate check: adding the same item twice counts its value twice and sends it twice.
     */
    public void addReceiptItem(TMPLReceiptItemEntry item) {
        items.add(item);
    }

    public JSONObject asJson() {
        JSONArray details = new JSONArray();
        // Starts from zero, so a document without items is sent with value 0 and totalPositions
        // "0".
        INumber value = TNumbersFactory.ZERO;
        for (TMPLReceiptItemEntry item : items) {
            // item.asJson returns the item's own object, so this put writes totalPositions into
            // the item itself; with three items, every detail carries "3".
            details.put(item.asJson().put("totalPositions", String.valueOf(items.size())));
            // value is the sum of the items' own values, e.g. items of 10.00 and 5.50 give 15.50;
            // currencyValue plays no part in it.
            value = value.add(item.getValue());
        }
        JSONObject receipt = new JSONObject();
        receipt.put("docType", docType);
        receipt.put("receiptNumber", receiptNumber);
        // The document id is sent as a string under printoutNumber, not as a number.
        receipt.put("printoutNumber", String.valueOf(pcmarketId));
        receipt.put("dailyReportNumber", dailyReport);
        // Date and time are split into two fields taken from the same receiptDate, which must not
        // be null.
        receipt.put("timestampDate", receiptDate.toStringFormatted("yyyy-MM-dd"));
        receipt.put("timestampTime", receiptDate.toStringFormatted("HH:mm:ss"));
        receipt.put("totalPositions", String.valueOf(items.size()));
        receipt.put("value", value.toStringFormattedNoTrailingZeros(2));
        receipt.put("currency", currency);
        receipt.put("currencyValue", currencyValue.toStringFormattedNoTrailingZeros(2));
        receipt.put("surname", surname);
        receipt.put("nip", nip);
        JSONObject json = new JSONObject();
        json.put("radId", radId);
        // receipt is a one-element array even though a body carries one document; the details sit
        // beside it, not inside it.
        json.put("receipt", new JSONArray().put(receipt));
        json.put("receiptDetails", details);
        return json;
    }
}
