/*
 * Serializes one device, the innermost level of the diagnostics tree, as three string fields.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

/**
 * Dane diagnostyczne kasy: MCUID, numer ostatniego paragonu, wersja programu kasy.
 */
public class TMPLDiagnosticsDevices {

    private final String mcuid;
    private final String lastReceiptNo;
    private final String posVer;

    public TMPLDiagnosticsDevices(String mcuid, String lastReceiptNo, String posVer) {
        this.mcuid = mcuid;
        this.lastReceiptNo = lastReceiptNo;
        this.posVer = posVer;
    }

    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        json.put("mcuid", mcuid);
        json.put("pos_ver", posVer);
        // Any field that is null is left out of the object entirely, because org.json removes a
        // key that is put with null.
        json.put("last_receipt_no", lastReceiptNo);
        return json;
    }
}
