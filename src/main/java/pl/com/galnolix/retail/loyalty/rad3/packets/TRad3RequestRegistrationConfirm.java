/*
 * Builds the JSON body for confirming a registration, using the same three snake_case keys as the
 * registration request.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestRegistrationConfirm {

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
        // Null fields drop out of the object because put with null removes the key; nothing is
        // checked before serializing.
        JSONObject jObject = new JSONObject();
        jObject.put( "mp_vendor_code", mp_vendor_code );
        jObject.put( "mpuid", mpuid );
        jObject.put( "location_id", location_id );
        return jObject;
    }

}
