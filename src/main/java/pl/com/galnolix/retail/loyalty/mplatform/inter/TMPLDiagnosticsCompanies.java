/*
 * Serializes one company for the diagnostics packet: its tax number plus the JSON of every
 * location, in list order.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dane diagnostyczne firmy (NIP) z listą jej sklepów.
 */
public class TMPLDiagnosticsCompanies {

    private final String nip;
    private final List<TMPLDiagnosticsLocations> locations;

    public TMPLDiagnosticsCompanies(String nip, List<TMPLDiagnosticsLocations> locations) {
        this.nip = nip;
        this.locations = locations;
    }

    public JSONObject asJson() {
        JSONArray arr = new JSONArray();
        for (TMPLDiagnosticsLocations l : locations) {
            arr.put(l.asJson());
        }
        // Chained puts return the same object. A null nip drops the key, because org.json removes
        // a key that is put with null; locations must not be null.
        return new JSONObject().put("nip", nip).put("locations", arr);
    }
}
