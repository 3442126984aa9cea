/*
 * One entry of the promotion-save confirmation, describing a single EAN with its price, a numeric
 * status and a message.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Potwierdzenie zapisu jednego kodu EAN reguły (status i komunikat, np. "NoEanInDb").
 */
public class TMPLPromosConfirmEanEntry {

    private final String ean;
    private final INumber price;
    private final int status;
    private final String message;

    public TMPLPromosConfirmEanEntry(String ean, INumber price, int status, String message) {
        this.ean = ean;
        this.price = price;
        this.status = status;
        this.message = message;
    }

    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        json.put("ean", ean);
        // price must not be null; it is sent as a string from toStringFormattedNoTrailingZeros
        // with two decimals. status goes out as a JSON number, and a null message is left out.
        json.put("price", price.toStringFormattedNoTrailingZeros(2));
        json.put("status", status);
        json.put("message", message);
        return json;
    }
}
