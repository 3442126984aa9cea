/*
 * Parses an events reply into a firmware id and a list of event objects. Each event is built by
 * the event type's JSON constructor, and getters expose both results.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.retail.loyalty.rad3.TRad3Tools;

public class TRad3ResponseEventsGet {

    private String firmwareId;
    private List<TRad3ObjectsResponse.TRad3ObjectResponseEvent> events;

    public TRad3ResponseEventsGet(JSONObject jObject) {

        firmwareId = TRad3Tools.parseJSONString( jObject, "firmwareId" );

        // The list is created before parsing, so getEvents never returns null. A missing or
        // non-array "events" value leaves the list empty.
        events = new ArrayList<>();
        JSONArray jArrEvents = jObject.optJSONArray( "events" );
        if ( jArrEvents != null ) {
            for ( int i = 0; i < jArrEvents.length(); i++ ) {
                // An element that is not a JSON object makes getJSONObject throw and is skipped
                // silently, so the list can be shorter than the array.
                try {
                    JSONObject jObjEvent = jArrEvents.getJSONObject( i );
                    TRad3ObjectsResponse.TRad3ObjectResponseEvent event = new TRad3ObjectsResponse.TRad3ObjectResponseEvent( jObjEvent );
                    events.add( event );
                } catch ( JSONException ex ) {
                }
            }
        }
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public List<TRad3ObjectsResponse.TRad3ObjectResponseEvent> getEvents() {
        return events;
    }

}
