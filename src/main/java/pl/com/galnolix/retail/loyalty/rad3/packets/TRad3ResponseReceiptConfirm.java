/*
 * Reads a receipt-confirm reply into one isAccepted flag; a missing or unreadable value gives
 * false.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

public class TRad3ResponseReceiptConfirm {

    private boolean isAccepted;

    public TRad3ResponseReceiptConfirm( JSONObject jObject ) {

        isAccepted = jObject.optBoolean( "isAccepted" );

    }

    public boolean isAccepted() {
        return isAccepted;
    }

}
