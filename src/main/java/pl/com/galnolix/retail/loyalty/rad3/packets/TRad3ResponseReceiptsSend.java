/*
 * Reads a receipts-send reply into its isAccepted flag, which is false if the key is missing or
 * unreadable.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

public class TRad3ResponseReceiptsSend {

    private boolean isAccepted;

    public TRad3ResponseReceiptsSend( JSONObject jObject ) {

        isAccepted = jObject.optBoolean( "isAccepted" );

    }

    public boolean isAccepted() {
        return isAccepted;
    }

}
