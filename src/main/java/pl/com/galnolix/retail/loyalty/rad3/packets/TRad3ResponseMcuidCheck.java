/*
 * Parses an mcuid check reply into mpuid and location_id strings. Both are read through the shared
 * parseJSONString helper and exposed by getters.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

import pl.com.galnolix.retail.loyalty.rad3.TRad3Tools;

public class TRad3ResponseMcuidCheck {

    private String mpuid;
    private String location_id;

    public TRad3ResponseMcuidCheck( JSONObject jObject ) {

        mpuid = TRad3Tools.parseJSONString( jObject, "mpuid" );
        location_id = TRad3Tools.parseJSONString( jObject, "location_id" );

    }

    public String getMpuid() {
        return mpuid;
    }

    public String getLocationId() {
        return location_id;
    }

}
