/*
 * Carries a fiscal printer error's type, native error code, message and location, fixed at
 * construction and read back through the description interface. Instances are built only within
 * this package.
 */
package pl.com.galnolix.fiscalprinter;

public class TFPErrorDescription implements EFiscalPrinterException.IFPErrorDescription {

    private EFiscalPrinterException.FPErrorType type;
    private int errNo;
    private String message;
    private EFiscalPrinterException.FPErrorLocation locLocation;

    /**
     * The location is set to UNKNOWN when none is given. msg must not be null, because copying it
     * into a new String dereferences it.
     */
    TFPErrorDescription(EFiscalPrinterException.FPErrorType type, int errNo, String msg) {
        this.type = type;
        this.errNo = errNo;
        this.message = new String(msg);
        this.locLocation = EFiscalPrinterException.FPErrorLocation.UNKNOWN;
    }

    TFPErrorDescription(EFiscalPrinterException.FPErrorType type, int errNo, String msg,
            EFiscalPrinterException.FPErrorLocation location) {
        this.type = type;
        this.errNo = errNo;
        this.message = new String(msg);
        this.locLocation = location;
    }

    // <editor-fold defaultstate="collapsed" desc="IFPErrorDescription Methods">
    @Override
    public EFiscalPrinterException.FPErrorType getType() {
        return this.type;
    }

    @Override
    public int getNativeErrorCode() {
        return errNo;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * There is no separate localized text, so this returns the same message as getMessage.
     */
    @Override
    public String geLocalizedMessage() {
        return message;
    }

    @Override
    public EFiscalPrinterException.FPErrorLocation getLocation() {
        return locLocation;
    }
    // </editor-fold>

}
