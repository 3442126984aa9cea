/*
 * Builds the JSON registration request from three strings. It keeps the snake_case keys
 * mp_vendor_code, mpuid and location_id as the names on the wire.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestRegistration {

    private String mp_vendor_code;
    private String mpuid;
    private String location_id;

    public void setMpVendorCode( String mp_vendor_code ) {
        this.mp_vendor_code = mp_vendor_code;
    }

    public void setMpuid( String mpuid ) {
        this.mpuid = mpuid;
    }

    public void setLocationId( String location_id ) {
        this.location_id = location_id;
    }

    public JSONObject getJSON() throws JSONException {
        // Any field left null is removed by put, so an unset value shortens the object instead of
        // sending null.
        JSONObject jaObject = new JSONObject();
        jaObject.put( "mp_vendor_code", mp_vendor_code );
        jaObject.put( "mpuid", mpuid );
        jaObject.put( "location_id", location_id );
        return jaObject;
    }

}
