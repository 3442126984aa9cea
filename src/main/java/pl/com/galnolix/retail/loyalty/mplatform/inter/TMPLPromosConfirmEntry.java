/*
 * Top level of the promotion-save confirmation: the store identifier plus one
 * TMPLPromosConfirmPromotionEntry per promotion, each of which holds its own EAN entries. Add
 * promotions with addPromos before calling asJson, because serialization reads the list as it is
 * at that moment.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Potwierdzenie zapisania reguł promocyjnych sklepu (promos_response).
 */
public class TMPLPromosConfirmEntry {

    private final String radId;
    private final List<TMPLPromosConfirmPromotionEntry> promos = new ArrayList<>();

    public TMPLPromosConfirmEntry(String radId) {
        this.radId = radId;
    }

    /**
     * No duplicate check: the same promotion added twice is sent twice.
     */
    public void addPromos(TMPLPromosConfirmPromotionEntry promo) {
        promos.add(promo);
    }

    public JSONObject asJson() {
        JSONArray arr = new JSONArray();
        for (TMPLPromosConfirmPromotionEntry p : promos) {
            arr.put(p.asJson());
        }
        JSONObject json = new JSONObject();
        json.put("radId", radId);
        // promos is always present, as an empty array when nothing was added.
        json.put("promos", arr);
        return json;
    }
}
