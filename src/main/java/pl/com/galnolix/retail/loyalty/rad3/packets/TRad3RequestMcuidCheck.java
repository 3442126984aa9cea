/*
 * Wraps the mcuid given to setMcuid in a single-key JSON object. A null mcuid leaves the object
 * empty, because put with null removes the key.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestMcuidCheck {

    private String mcuid;

    public void setMcuid( String mcuid ) {
        this.mcuid = mcuid;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jaObject = new JSONObject();
        jaObject.put( "mcuid", mcuid );
        return jaObject;
    }

}
