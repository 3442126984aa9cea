/*
 * Request body asking for pending events; the same identifier is sent under a different key
 * depending on the protocol version.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

/**
 * Zapytanie o zdarzenia programu pośredniczącego (PCMP).
 */
public class TMPLEventEntry {

    private final String pcmpuid;

    /**
     * @param pcmpuid identyfikator programu pośredniczącego (numer seryjny)
     */
    public TMPLEventEntry(String pcmpuid) {
        this.pcmpuid = pcmpuid;
    }

    /** Treść dla starszej wersji protokołu. */
    public JSONObject asJson() {
        return new JSONObject().put("pcmpuid", pcmpuid);
    }

    /** Treść dla protokołu V2 (nazwy pól jak przy rejestracji). */
    public JSONObject asJsonNew() {
        // Same value as asJson under the other key; each method builds a fresh object per call, so
        // callers may modify the result freely.
        return new JSONObject().put("mpuid", pcmpuid);
    }
}
