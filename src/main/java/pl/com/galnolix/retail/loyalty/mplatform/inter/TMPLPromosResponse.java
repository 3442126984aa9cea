/*
 * Parses the promotions response into a list of TMPlatformRule objects and the printout text. Both
 * are fixed at construction and exposed through getters; the list getter returns the internal list
 * itself.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reguły promocyjne ("promos") i tekst wydruku tabeli promocji ("printout") odebrane z serwisu.
 */
public class TMPLPromosResponse {

    private final List<TMPLatformRule> mplatformRuleList = new ArrayList<>();
    private final String promotionTableStr;

    public TMPLPromosResponse(JSONObject json) {
        // A missing promos array leaves the list empty; each element is handed whole to the
        // TMPlatformRule constructor.
        JSONArray promos = json.optJSONArray("promos");
        if (promos != null) {
            for (int i = 0; i < promos.length(); i++) {
                mplatformRuleList.add(new TMPLatformRule(promos.getJSONObject(i)));
            }
        }
        // Defaults to an empty string and is never null, even when the key holds JSON null, so
        // callers can print it without a check.
        this.promotionTableStr = json.optString("printout", "");
    }

    public List<TMPLatformRule> getMplatformRuleList() {
        return mplatformRuleList;
    }

    public String getPromotionTableStr() {
        return promotionTableStr;
    }
}
