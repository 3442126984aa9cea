/*
 * Reads a diagnostics reply and keeps only its requestAccepted flag.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

public class TRad3ResponseDiagnostics {

    private boolean requestAccepted;

    public TRad3ResponseDiagnostics( JSONObject jObject ) {

        // optBoolean gives false when the key is absent or cannot be read as a boolean.
        requestAccepted = jObject.optBoolean( "requestAccepted" );

    }

    public boolean isRequestAccepted() {
        return requestAccepted;
    }

}
