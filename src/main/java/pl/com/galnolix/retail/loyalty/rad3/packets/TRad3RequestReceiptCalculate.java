/*
 * Assembles the JSON request for calculating a receipt. Setters fill in the two ids, one receipt
 * header and its detail lines, and getJSON then serializes them in one pass. Each nested object is
 * produced by its own getJSON.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestReceiptCalculate {

    private String radId;
    private String terminalUniqueNumber;
    private TRad3ObjectsRequest.TRad3ObjectRequestReceipt receipt;
    private List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> receiptDetails;

    public void setRadId( String radId ) {
        this.radId = radId;
    }

    public void setTerminalUniqueNumber( String terminalUniqueNumber ) {
        this.terminalUniqueNumber = terminalUniqueNumber;
    }

    public void setReceipt( TRad3ObjectsRequest.TRad3ObjectRequestReceipt receipt ) {
        this.receipt = receipt;
    }

    public void setReceiptDetails( List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> receiptDetails ) {
        this.receiptDetails = receiptDetails;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jObject = new JSONObject();

        // Null string fields are dropped by put, so radId or terminalUniqueNumber can be missing
        // from the output.
        jObject.put( "radId", this.radId );
        jObject.put( "terminalUniqueNumber", this.terminalUniqueNumber );

        // The single receipt is sent wrapped in a one-element array. When no receipt was set, the
        // "receipt" key is left out entirely.
        if ( receipt != null ) {
            JSONArray jArrayReceipt = new JSONArray();
            JSONObject jObjectReceipt = receipt.getJSON();
            jArrayReceipt.put( jObjectReceipt );
            jObject.put( "receipt", jArrayReceipt );
        }

        // Unlike "receipt", "receiptDetails" is always present: a null list gives an empty array.
        // Details keep their list order.
        JSONArray jArrayReceiptDetails = new JSONArray();
        if ( receiptDetails != null ) {
            for ( TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail receiptDetail : receiptDetails ) {
                JSONObject jObjectReceiptDetail = receiptDetail.getJSON();
                jArrayReceiptDetails.put( jObjectReceiptDetail );
            }
        }
        jObject.put( "receiptDetails", jArrayReceiptDetails );

        return jObject;
    }

}
