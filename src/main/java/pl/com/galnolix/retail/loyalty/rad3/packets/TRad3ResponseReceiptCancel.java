/*
 * Reads a cancel reply into one isCanceled flag, which is false when the key is absent or not
 * readable as a boolean.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

public class TRad3ResponseReceiptCancel {

    private boolean isCanceled;

    public TRad3ResponseReceiptCancel( JSONObject jObject ) {

        isCanceled = jObject.optBoolean( "isCanceled" );

    }

    public boolean isCanceled() {
        return isCanceled;
    }

}
