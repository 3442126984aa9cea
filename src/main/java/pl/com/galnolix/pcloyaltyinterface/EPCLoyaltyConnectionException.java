/*
 * Checked exception that holds a message and, optionally, the cause of a loyalty connection
 * failure.
 */
package pl.com.galnolix.pcloyaltyinterface;

public class EPCLoyaltyConnectionException extends java.lang.Exception {

   private static final long serialVersionUID = 1L;
   
    public EPCLoyaltyConnectionException(String message) {
        super(message);
    }  
    /**
     * Passes the cause to the superclass so the original stack trace stays attached.
     */
    public EPCLoyaltyConnectionException(String message, Throwable ex) {
        super(message, ex);
    }  
}
