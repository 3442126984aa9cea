/*
 * Reads an events-confirm reply into its requestAccepted flag.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

public class TRad3ResponseEventsConfirm {

    private boolean requestAccepted;

    public TRad3ResponseEventsConfirm(JSONObject jObject) {

        // A missing or unreadable flag counts as false, so a malformed reply looks like a
        // rejection.
        requestAccepted = jObject.optBoolean( "requestAccepted" );

    }

    public boolean isRequestAccepted() {
        return requestAccepted;
    }

}
