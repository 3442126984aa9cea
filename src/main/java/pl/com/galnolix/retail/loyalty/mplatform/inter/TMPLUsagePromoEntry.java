/*
 * Collects the promotion usages of one receipt and turns them into one JSON object. The
 * constructor fixes the receipt data, and addUsage may be called any number of times before
 * asJson. Each call appends one usage, with its weights per EAN, to the shared array that asJson
 * embeds.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Informacja o użyciu promocji (standardowych albo PromoMix) na jednym dokumencie.
 */
public class TMPLUsagePromoEntry {

    private final String radId;
    private final String receiptNumber;
    private final IDateTime receiptDate;
    private final boolean standard;
    private final JSONArray usages = new JSONArray();

    public TMPLUsagePromoEntry(String radId, String receiptNumber, IDateTime receiptDate, boolean standard) {
        this.radId = radId;
        this.receiptNumber = receiptNumber;
        this.receiptDate = receiptDate;
        this.standard = standard;
    }

    /**
     * @param promotionId identyfikator promocji M/platform
     * @param count liczba użyć
     * @param weights wagi (ilości) użyte wg kodów EAN - dla PromoMix
     */
    public void addUsage(String promotionId, int count, Map<String, INumber> weights) {
        JSONArray w = new JSONArray();
        for (Map.Entry<String, INumber> e : weights.entrySet()) {
            // Weights are written as text with at most four decimals and no trailing zeros. An
            // empty map gives an empty weights array, while a null map or a null weight fails.
            w.put(new JSONObject().put("ean", e.getKey()).put("weight", e.getValue().toStringFormattedNoTrailingZeros(4)));
        }
        usages.put(new JSONObject().put("promotionId", promotionId).put("count", count).put("weights", w));
    }

    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        json.put("radId", radId);
        json.put("receiptNumber", receiptNumber);
        // Date and time go out as separate fields taken from the same receipt timestamp, and
        // promoMix is the inverse of the standard flag.
        json.put("timestampDate", receiptDate.toStringFormatted("yyyy-MM-dd"));
        json.put("timestampTime", receiptDate.toStringFormatted("HH:mm:ss"));
        json.put("promoMix", !standard);
        json.put("usages", usages);
        return json;
    }
}
