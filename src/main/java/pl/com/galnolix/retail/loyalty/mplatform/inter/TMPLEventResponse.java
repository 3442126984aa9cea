/*
 * Parses one event object from the service's event list into an id and a name.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

/**
 * Jedno zdarzenie odebrane z serwisu M/platform.
 */
public class TMPLEventResponse {

    private final String eventId;
    private final String name;

    public TMPLEventResponse(JSONObject json) {
        // String.valueOf accepts the id as a number or a string, e.g. 17 becomes "17". A missing
        // eventId or a missing name throws JSONException.
        this.eventId = String.valueOf(json.get("eventId"));
        this.name = json.getString("name");
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }
}
