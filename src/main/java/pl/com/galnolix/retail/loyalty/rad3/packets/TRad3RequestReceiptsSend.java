/*
 * Builds the JSON request that sends a receipt with its detail lines under a radId and terminal
 * number. getJSON writes the ids, wraps the single receipt in a one-element array when present,
 * and lists the details in order. Each nested object is serialized by its own getJSON.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRad3RequestReceiptsSend {

    private String radId;
    private String terminalUniqueNumber;
    private TRad3ObjectsRequest.TRad3ObjectRequestReceipt receipt;
    private List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> receiptDetails;
    /**
     * posId and receiptId are only stored and read back through their accessors. getJSON does not
     * write them, so they never reach the JSON body.
     */
    private Integer posId;
    private Integer receiptId;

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

    public Integer getPosId() {
        return posId;
    }

    public void setPosId( Integer posId ) {
        this.posId = posId;
    }

    public Integer getReceiptId() {
        return receiptId;
    }

    public void setReceiptId( Integer receiptId ) {
        this.receiptId = receiptId;
    }

    public JSONObject getJSON() throws JSONException {
        JSONObject jObject = new JSONObject();

        // A null radId or terminalUniqueNumber is dropped from the object by put rather than sent
        // as null.
        jObject.put( "radId", this.radId );
        jObject.put( "terminalUniqueNumber", this.terminalUniqueNumber );

        // With no receipt set, the "receipt" key is absent, while "receiptDetails" below is always
        // written, as an empty array for a null list.
        if ( receipt != null ) {
            JSONArray jArrayReceipt = new JSONArray();
            JSONObject jObjectReceipt = receipt.getJSON();
            jArrayReceipt.put( jObjectReceipt );
            jObject.put( "receipt", jArrayReceipt );
        }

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
