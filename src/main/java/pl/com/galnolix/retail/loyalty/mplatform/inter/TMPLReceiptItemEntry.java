/*
 * Builds one document line for upload by reading named fields from a UdrStruct row once, in the
 * constructor, and storing the finished JSON. A field that is missing or unreadable throws
 * UdrException from the constructor, so no partial entry is ever created. TMPLReceiptEntry later
 * sums getValue across the items and adds totalPositions to the stored object.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Pozycja dokumentu (PozDok) wysyłana do M/platform; ilość = IloscMinus - IloscPlus (ujemna dla zwrotu).
 */
public class TMPLReceiptItemEntry {

    /**
     * Returned directly by asJson, so changes made by callers, such as the totalPositions key,
     * land in this object.
     */
    private final JSONObject json = new JSONObject();
    private final INumber value;

    /**
     * @param position numer pozycji (od 1)
     * @param item wiersz pozycji dokumentu
     * @param currency kod waluty
     * @param receiptNumber numer dokumentu
     * @param date data i czas transakcji
     * @param usedPromotion identyfikator użytej promocji M/platform ("0" - brak)
     */
    public TMPLReceiptItemEntry(int position, UdrStruct item, String currency, String receiptNumber, IDateTime date, String usedPromotion) throws UdrException {
        // For example, IloscMinus 2 and IloscPlus 0 give 2, while IloscMinus 0 and IloscPlus 1
        // give -1.
        INumber quantity = UdrGetter.getFieldAsNumber(item, "IloscMinus").subtract(UdrGetter.getFieldAsNumber(item, "IloscPlus"));
        INumber price = UdrGetter.getFieldAsNumber(item, "CenaPoRab");
        // Kept as a field because TMPLReceiptEntry adds it into the document total.
        value = UdrGetter.getFieldAsNumber(item, "Wartosc");
        json.put("receiptNumber", receiptNumber);
        json.put("timestampDate", date.toStringFormatted("yyyy-MM-dd"));
        json.put("timestampTime", date.toStringFormatted("HH:mm:ss"));
        json.put("position", String.valueOf(position));
        json.put("quantity", quantity.toStringFormattedNoTrailingZeros(4));
        json.put("price", price.toStringFormattedNoTrailingZeros(2));
        json.put("value", value.toStringFormattedNoTrailingZeros(2));
        json.put("prodBarcode", UdrGetter.getFieldAsString(item, "Kod"));
        json.put("prodName", UdrGetter.getFieldAsString(item, "Nazwa"));
        // The VAT rate is read as an integer and sent as a string.
        json.put("vat", String.valueOf(UdrGetter.getFieldAsInt(item, "Stawka")));
        json.put("currency", currency);
        // Depends only on the sign of quantity; a zero quantity is not marked as a return.
        json.put("isReturn", quantity.isNegative());
        // null maps to the same "0" used for no promotion, so the key is always present.
        json.put("promotionId", usedPromotion == null ? "0" : usedPromotion);
    }

    public INumber getValue() {
        return value;
    }

    public JSONObject asJson() {
        return json;
    }
}
