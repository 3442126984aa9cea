/*
 * Builds the JSON request to cancel a receipt identified by radId and onlineRequestId.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestReceiptCancel {

    private String radId;
    /**
     * This field stays 0 unless setOnlineRequestId is called, and 0 is then sent as a real value,
     * whereas a null radId drops its key.
     */
    private int onlineRequestId;

    public void setRadId( String radId ) {
        this.radId = radId;
    }

    public void setOnlineRequestId( int onlineRequestId ) {
        this.onlineRequestId = onlineRequestId;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jObject = new JSONObject();

        jObject.put( "radId", this.radId );
        jObject.put( "onlineRequestId", this.onlineRequestId );

        return jObject;
    }

}
