/*
 * Builds the JSON body sent to register, or confirm registration of, this intermediary program at
 * a store location. The body holds the fixed vendor code plus the serial identifier and location
 * number given to the constructor.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

/**
 * Pakiet rejestracji (i potwierdzenia rejestracji) programu pośredniczącego w lokalizacji M/platform.
 */
public class TMPLRegistrationEntry {

    /** Kod producenta programu pośredniczącego (jak w RAD3). */
    public static final String MP_VENDOR_CODE = "INSFT";

    private final String mpuid;
    private final String locationId;

    /**
     * @param mpuid identyfikator programu pośredniczącego (numer seryjny)
     * @param locationId numer sklepu M/platform
     */
    public TMPLRegistrationEntry(String mpuid, String locationId) {
        this.mpuid = mpuid;
        this.locationId = locationId;
    }

    /**
     * Creates a new object on each call. A null mpuid or locationId leaves its key out, because
     * org.json put with a null value removes the key.
     */
    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        json.put("mp_vendor_code", MP_VENDOR_CODE);
        json.put("mpuid", mpuid);
        json.put("location_id", locationId);
        return json;
    }
}
