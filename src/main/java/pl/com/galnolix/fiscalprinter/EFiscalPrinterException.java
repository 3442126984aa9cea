/*
 * Signals fiscal printer failures and may carry an IFPErrorDescription giving type, location,
 * native code and messages. Constructors without a description keep a default one.
 * getErrorDescription therefore returns a non-null object unless null is passed explicitly.
 */
package pl.com.galnolix.fiscalprinter;

public class EFiscalPrinterException extends Exception
{
	private static final long serialVersionUID = 1L;

	
	/**
	 * The default has type OPERATION_NOT_POSSIBLE, location UNKNOWN, native code 0 and empty
	 * messages.
	 */
	private IFPErrorDescription ErrorDesc = new TFPEmptyErrorDescription();
	
	
    public enum FPErrorType {
    	IO_ERROR,
    	LINE_ERROR,
    	TRANSACTION_ERROR,
    	OPERATION_NOT_POSSIBLE
    }
    
    public enum FPErrorLocation {
    	UNKNOWN,
    	RECEIPT_START,
    	RECEIPT_ITEM,
    	RECEIPT_END
    }
    
    public interface IFPErrorDescription {
		FPErrorType getType();
		
		FPErrorLocation getLocation();
		
		int getNativeErrorCode();
		
		String getMessage();
		
		String geLocalizedMessage();
	}
    
	/**
	 * This is a non-static inner class, so each default description is tied to its own exception
	 * instance.
	 */
	private class TFPEmptyErrorDescription implements IFPErrorDescription {

		@Override
		public String geLocalizedMessage() {
			return "";
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public int getNativeErrorCode() {
			return 0;
		}

		@Override
		public FPErrorType getType() {
			return FPErrorType.OPERATION_NOT_POSSIBLE;
		}
		
		@Override
		public FPErrorLocation getLocation() {
			return FPErrorLocation.UNKNOWN;
		}
		
	}
	
 
	public EFiscalPrinterException(String _message,	IFPErrorDescription errorDesc) {
		super(_message);
		// Replaces the default description, so a null errorDesc makes getErrorDescription return
		// null.
		this.ErrorDesc = errorDesc;
	}
	
	public EFiscalPrinterException(String _message,	IFPErrorDescription errorDesc, Exception ex) {
		super(_message, ex);
		this.ErrorDesc = errorDesc;
	}	
    
    public EFiscalPrinterException(String _message) {
    	super(_message);
    }
 
    public EFiscalPrinterException(String _message, Throwable _cause) {
    	super(_message, _cause);
    }
 
    
    
    public IFPErrorDescription getErrorDescription()
    {
    	return ErrorDesc;
    }
}
