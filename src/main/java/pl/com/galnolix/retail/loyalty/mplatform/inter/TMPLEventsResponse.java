/*
 * Parses the event list response into TMPLEventResponse objects, kept in arrival order. The list
 * is created eagerly and returned directly, so callers see and can change the same instance.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lista zdarzeń ("events") odebrana z serwisu M/platform; brak listy oznacza brak zdarzeń.
 */
public class TMPLEventsResponse {

    private final List<TMPLEventResponse> mplEvents = new ArrayList<>();

    public TMPLEventsResponse(JSONObject json) {
        // optJSONArray returns null for a missing or non-array key, which leaves the list empty
        // instead of failing.
        JSONArray events = json.optJSONArray("events");
        if (events != null) {
            for (int i = 0; i < events.length(); i++) {
                // A single malformed element throws and aborts the whole parse.
                mplEvents.add(new TMPLEventResponse(events.getJSONObject(i)));
            }
        }
    }

    public List<TMPLEventResponse> getMplEvents() {
        return mplEvents;
    }
}
