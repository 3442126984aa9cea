/*
 * Parses a receipt-calculation reply into its ids, one receipt header and a list of receipt detail
 * lines. The receipt is read from either an array form or an object form, and each detail element
 * is handed to the detail type's JSON constructor.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.retail.loyalty.rad3.TRad3Tools;

public class TRad3ResponseReceiptCalculate {

    /**
     * This is kept as a String here, while the request packets in this package send
     * onlineRequestId as an int.
     */
    private String onlineRequestId;
    private String radId;
    private String terminalUniqueNumber;
    private TRad3ObjectsResponse.TRad3ObjectResponseReceipt receipt;
    private List<TRad3ObjectsResponse.TRad3ObjectResponseReceiptDetail> receiptDetails;

    public TRad3ResponseReceiptCalculate( JSONObject jObject ) {

        onlineRequestId = TRad3Tools.parseJSONString( jObject, "onlineRequestId" );
        radId = TRad3Tools.parseJSONString( jObject, "radId" );
        terminalUniqueNumber = TRad3Tools.parseJSONString( jObject, "terminalUniqueNumber" );

        // "receipt" is either a one-element array or a plain object
        JSONArray jArrEvents = jObject.optJSONArray( "receipt" );
        // When "receipt" is not an array, optJSONArray yields null and the length call throws a
        // NullPointerException. That case and an array whose length is not one both land in the
        // catch.
        try {
            if ( jArrEvents.length() != 1 ) {
                throw new Exception();
            }
            receipt = new TRad3ObjectsResponse.TRad3ObjectResponseReceipt( jArrEvents.getJSONObject( 0 ) );
        } catch ( Exception ex ) {
            // The fallback reads "receipt" as an object and passes whatever optJSONObject returns,
            // null included, straight to the receipt constructor.
            receipt = new TRad3ObjectsResponse.TRad3ObjectResponseReceipt( jObject.optJSONObject( "receipt" ) );
        }

        // The list is always non-null; a missing or non-array "receiptDetails" value leaves it
        // empty.
        receiptDetails = new ArrayList<>();
        JSONArray jArrReceiptDetails = jObject.optJSONArray( "receiptDetails" );
        if ( jArrReceiptDetails != null ) {
            for ( int i = 0; i < jArrReceiptDetails.length(); i++ ) {
                // An element that is not a JSON object is skipped silently, so the list may hold
                // fewer entries than the array.
                try {
                    JSONObject jObjReceiptDetail = jArrReceiptDetails.getJSONObject( i );
                    TRad3ObjectsResponse.TRad3ObjectResponseReceiptDetail receiptDetail = new TRad3ObjectsResponse.TRad3ObjectResponseReceiptDetail( jObjReceiptDetail );
                    receiptDetails.add( receiptDetail );
                } catch ( JSONException ex ) {
                }
            }
        }

    }

    public String getOnlineRequestId() {
        return onlineRequestId;
    }

    public String getRadId() {
        return radId;
    }

    public String getTerminalUniqueNumber() {
        return terminalUniqueNumber;
    }

    public TRad3ObjectsResponse.TRad3ObjectResponseReceipt getReceipt() {
        return receipt;
    }

    public List<TRad3ObjectsResponse.TRad3ObjectResponseReceiptDetail> getReceiptDetails() {
        return receiptDetails;
    }

}
