/*
 * Builds a JSON request that reports events for one radId. The id is written as a plain field, and
 * each event is serialized by its own getJSON into the "events" array in list order.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestEventsResult {

    private String radId;
    private List<TRad3ObjectsRequest.TRad3ObjectRequestEvent> events;

    public void setRadId( String radId ) {
        this.radId = radId;
    }

    public void setEvents( List<TRad3ObjectsRequest.TRad3ObjectRequestEvent> events ) {
        this.events = events;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jObject = new JSONObject();

        jObject.put( "radId", this.radId );

        JSONArray jArrayEvents = new JSONArray();
        // A null list is written as an empty array rather than left out. A JSONException from any
        // event's getJSON aborts the whole build.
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
