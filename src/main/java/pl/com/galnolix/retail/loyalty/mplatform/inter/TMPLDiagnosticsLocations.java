/*
 * Serializes one location for the diagnostics packet, with the JSON of each of its devices in list
 * order.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dane diagnostyczne sklepu (lokalizacji M/platform) z listą kas.
 */
public class TMPLDiagnosticsLocations {

    private final String id;
    private final List<TMPLDiagnosticsDevices> devices;

    public TMPLDiagnosticsLocations(String id, List<TMPLDiagnosticsDevices> devices) {
        this.id = id;
        this.devices = devices;
    }

    public JSONObject asJson() {
        JSONArray arr = new JSONArray();
        for (TMPLDiagnosticsDevices d : devices) {
            arr.put(d.asJson());
        }
        // devices must not be null; an empty list still yields the devices key with an empty
        // array.
        return new JSONObject().put("id", id).put("devices", arr);
    }
}
