/*
 * Queue entry for the background print thread: the raw record text to send, how it is sent, and
 * the product name used in error messages.
 */
package pl.com.galnolix.fiscalprinter;

class TFSRecItem {

    /**
     * fs_RecItem is sent with an ENQ check and fs_RecPackage with a timed check.
     */
    enum EFSType {fs_RecItem, fs_RecPackage};

    final String rec; 
    final EFSType type;
    final String productName;
    
    boolean isSent = false;
    private EFiscalPrinterException exc = null;

    TFSRecItem(EFSType type, String rec, String productName) {
        this.type = type;
        this.rec = rec;
        this.productName = productName;
    }

}
