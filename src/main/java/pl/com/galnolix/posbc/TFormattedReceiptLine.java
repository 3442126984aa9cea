/*
 * Immutable record of one formatted receipt line: its alignment, whether it belongs to the header,
 * item lines or trailer, what kind of line it is, whether it is bold, and its text. The
 * constructor takes bold before text.
 */
package pl.com.galnolix.posbc;

public final class TFormattedReceiptLine {
	
	public static enum ELineAlign {
		center, left, right
	}
	
	public static enum ELineCategory {
		Header, LineItem, Trailer
	}
	
	public static enum ELineType {
		StoreHeader, TransactionTotal, Tender, ItemSale, ItemVoid, ItemCancel, VoidTransaction,
		Change, AutoCoupon, TotalItemCount, LoyaltyMessages, WorkstationInfo, SuspendBarcode,
		ProcedureEnd
	}
	
	public final ELineAlign align;
	public final ELineCategory category;
	public final ELineType type;
	public final String text;
	public final boolean bold;
	
	public TFormattedReceiptLine(ELineAlign align,ELineCategory category,ELineType type,
			boolean bold,String text)
	{
		this.align = align;
		this.category = category;
		this.type = type;
		this.text = text;
		this.bold = bold;
	}
	
}
