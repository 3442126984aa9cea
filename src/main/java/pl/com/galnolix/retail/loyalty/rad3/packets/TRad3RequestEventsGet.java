/*
 * Builds a one-field JSON request carrying the radId set beforehand.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestEventsGet {

    private String radId;

    public void setRadId( String radId ) {
        this.radId = radId;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jObject = new JSONObject();
        // If setRadId was never called, put with a null value removes the key and leaves an empty
        // object.
        jObject.put( "radId", this.radId );
        return jObject;
    }

}
