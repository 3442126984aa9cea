/*
 * Builds the JSON request that confirms a receipt: the ids, the onlineRequestId, a fiscalization
 * string, the receipt header and its detail lines. Callers fill it through setters, may read back
 * the receipt and details through the getters, and call getJSON last to serialize everything.
 * Nested objects are produced by their own getJSON.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestReceiptConfirm {

    private String radId;
    private String terminalUniqueNumber;
    /**
     * This is a primitive int, so it is always written; if never set, it goes out as 0.
     */
    private int onlineRequestId;
    private String fiscalization;
    private TRad3ObjectsRequest.TRad3ObjectRequestReceipt receipt;
    private List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> receiptDetails;

    public void setRadId( String radId ) {
        this.radId = radId;
    }

    public void setTerminalUniqueNumber( String terminalUniqueNumber ) {
        this.terminalUniqueNumber = terminalUniqueNumber;
    }

    public void setOnlineRequestId( int onlineRequestId ) {
        this.onlineRequestId = onlineRequestId;
    }

    public void setFiscalization( String fiscalization ) {
        this.fiscalization = fiscalization;
    }

    public void setReceipt( TRad3ObjectsRequest.TRad3ObjectRequestReceipt receipt ) {
        this.receipt = receipt;
    }

    public void setReceiptDetails( List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> receiptDetails ) {
        this.receiptDetails = receiptDetails;
    }

    /**
     * Returns the stored reference itself, so changes made through it show up in a later getJSON.
     */
    public TRad3ObjectsRequest.TRad3ObjectRequestReceipt getReceipt() {
        return receipt;
    }
    
    public List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> getReceiptDetails() {
        return receiptDetails;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jObject = new JSONObject();

        // String fields that are null are removed by put, so radId, terminalUniqueNumber or
        // fiscalization may be absent from the output.
        jObject.put( "radId", this.radId );
        jObject.put( "terminalUniqueNumber", this.terminalUniqueNumber );
        jObject.put( "onlineRequestId", this.onlineRequestId );
        jObject.put( "fiscalization", this.fiscalization );

        // The receipt goes out as a one-element array and is omitted entirely when null.
        if ( this.receipt != null ) {
            JSONArray jArrayReceipt = new JSONArray();
            JSONObject jObjectReceipt = this.receipt.getJSON();
            jArrayReceipt.put( jObjectReceipt );
            jObject.put( "receipt", jArrayReceipt );
        }

        // Details always appear as an array, empty when the list is null, in the list's order.
        JSONArray jArrayReceiptDetails = new JSONArray();
        if ( this.receiptDetails != null ) {
            for ( TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail receiptDetail : this.receiptDetails ) {
                JSONObject jObjectReceiptDetail = receiptDetail.getJSON();
                jArrayReceiptDetails.put( jObjectReceiptDetail );
            }
        }
        jObject.put( "receiptDetails", jArrayReceiptDetails );

        return jObject;
    }

}
