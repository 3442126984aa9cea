/*
 * Builds the diagnostic JSON that the middleware reports about itself: companies, their locations
 * and each location's devices, each level serialized by its own asJson. asJsonNew produces the
 * current field names, and asJson derives the older form from it by renaming one key. A field
 * added to asJsonNew therefore appears in both forms.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Pakiet diagnostyczny programu pośredniczącego: wersje, czas, identyfikator i firmy ze sklepami i kasami.
 */
public class TMPLDiagnostics {

    private final String version;
    private final String build;
    private final IDateTime time;
    private final String mpuid;
    private final String pcmarketVersion;
    private final List<TMPLDiagnosticsCompanies> companies;

    public TMPLDiagnostics(String version, String build, IDateTime time, String mpuid, String pcmarketVersion, List<TMPLDiagnosticsCompanies> companies) {
        this.version = version;
        this.build = build;
        this.time = time;
        this.mpuid = mpuid;
        this.pcmarketVersion = pcmarketVersion;
        this.companies = companies;
    }

    /** Treść dla starszej wersji protokołu (identyfikator jako "pcmpuid"). */
    public JSONObject asJson() {
        JSONObject json = asJsonNew();
        // remove returns the stored value, so the same identifier moves to the legacy key. If
        // mpuid was null it was never stored; remove then yields null, and put with null leaves
        // the key absent.
        json.put("pcmpuid", json.remove("mpuid"));
        return json;
    }

    /** Treść dla protokołu V2 (pola jak w diagnostyce RAD3). */
    public JSONObject asJsonNew() {
        JSONArray arr = new JSONArray();
        // companies must not be null; an empty list still produces the companies key with an empty
        // array.
        for (TMPLDiagnosticsCompanies c : companies) {
            arr.put(c.asJson());
        }
        JSONObject json = new JSONObject();
        json.put("mp_vendor_code", TMPLRegistrationEntry.MP_VENDOR_CODE);
        json.put("mp_firmware_ver", version);
        json.put("mp_firmware_sub_ver", build);
        json.put("mp_ver", pcmarketVersion);
        // time must not be null; it is sent as local date and time to the second, with no time
        // zone.
        json.put("time", time.toStringFormatted("yyyy-MM-dd HH:mm:ss"));
        json.put("mpuid", mpuid);
        json.put("companies", arr);
        return json;
    }
}
