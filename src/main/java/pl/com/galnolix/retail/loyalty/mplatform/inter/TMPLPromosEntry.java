/*
 * Request body for fetching a store's promotion rules; a single flag chooses between the two rule
 * sets.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

/**
 * Zapytanie o reguły promocyjne sklepu: standardowe albo PromoMix.
 */
public class TMPLPromosEntry {

    private final String radId;
    private final boolean standard;

    /**
     * @param radId MCUID sklepu (z pierwszą kasą)
     * @param standard <code>true</code> - reguły standardowe, <code>false</code> - reguły PromoMix
     */
    public TMPLPromosEntry(String radId, boolean standard) {
        this.radId = radId;
        this.standard = standard;
    }

    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        json.put("radId", radId);
        // The flag is inverted on output: standard true sends promoMix false, and standard false
        // sends promoMix true.
        json.put("promoMix", !standard);
        return json;
    }
}
