/*
 * Builds the JSON body that sends events back. A caller sets the event list, then getJSON
 * serializes each event through that event's own getJSON and collects the results under "events".
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestEventsConfirm {

    private List<TRad3ObjectsRequest.TRad3ObjectRequestEvent> events;

    public void setEvents( List<TRad3ObjectsRequest.TRad3ObjectRequestEvent> events ) {
        this.events = events;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jObject = new JSONObject();

        JSONArray jArrayEvents = new JSONArray();
        // A null list still yields an empty array, so the "events" key is always sent.
        if ( events != null ) {
            for ( TRad3ObjectsRequest.TRad3ObjectRequestEvent event : events ) {
                JSONObject jObjectEvent = event.getJSON();
                jArrayEvents.put( jObjectEvent );
            }
        }
        jObject.put( "events", jArrayEvents );

        return jObject;
    }

}
