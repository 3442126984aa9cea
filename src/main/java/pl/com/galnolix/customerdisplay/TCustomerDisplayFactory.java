/*
 * Hands out the customer display building blocks behind their interfaces: a controller that wraps
 * a device, a queue that feeds a controller, and simple fixed messages.
 */
package pl.com.galnolix.customerdisplay;

/**
 * Tworzy kontrolery, kolejki i komunikaty wyświetlacza Customer Display.
 */
public class TCustomerDisplayFactory {

	public static ICustomerDisplayController createController( ICustomerDisplay display ) {
		return new TDisplayController( display );
	}

	public static ICustomerDisplayQueue createQueue( ICustomerDisplayController controller ) {
		return new TCustomerDisplayQueue( controller );
	}

	public static ICustomerDisplayMessage createMessage( final String text, final ICustomerDisplayMessage.JustificationType justification,
			final int logicalRow, final boolean clearLine ) {
		// The anonymous message returns the captured arguments unchanged, so its contents can
		// never change after creation.
		return new ICustomerDisplayMessage() {
			@Override
			public String getText() {
				return text;
			}
			@Override
			public int getLogicalRow() {
				return logicalRow;
			}
			@Override
			public boolean clearLine() {
				return clearLine;
			}
			@Override
			public JustificationType getJustification() {
				return justification;
			}
		};
	}
}
