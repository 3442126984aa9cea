/*
 * Middle level of the promotion-save confirmation: one promotion id, an EAN count, and the
 * individual EAN entries appended with addEan.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Potwierdzenie zapisu jednej promocji z listą kodów EAN, których zapis się nie udał.
 */
public class TMPLPromosConfirmPromotionEntry {

    private final String promotionId;
    /**
     * Stored as passed in and never compared with the eans list, so the count and the number of
     * entries are independent.
     */
    private final int eansCount;
    private final List<TMPLPromosConfirmEanEntry> eans = new ArrayList<>();

    public TMPLPromosConfirmPromotionEntry(String promotionId, int eansCount) {
        this.promotionId = promotionId;
        this.eansCount = eansCount;
    }

    public void addEan(TMPLPromosConfirmEanEntry ean) {
        eans.add(ean);
    }

    /**
     * Serializes the entries in the order they were added; later addEan calls do not affect JSON
     * already produced.
     */
    public JSONObject asJson() {
        JSONArray arr = new JSONArray();
        for (TMPLPromosConfirmEanEntry e : eans) {
            arr.put(e.asJson());
        }
        JSONObject json = new JSONObject();
        json.put("promotionId", promotionId);
        json.put("eansCount", eansCount);
        // eans is always present, as an empty array when no entry was added.
        json.put("eans", arr);
        return json;
    }
}
