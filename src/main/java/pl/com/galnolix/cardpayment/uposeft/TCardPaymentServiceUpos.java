/*
 * Adapts an IEftServer to the ICardPaymentService contract. The constructor stores the server,
 * printer, print container, config and XML handler creator. Each createTransaction call passes all
 * of them, plus the caller's listener, to a new TCardPaymentTransactionUpos, so every transaction
 * shares these collaborators. The name, the description and whether a daily report is available
 * depend on the runtime type of the server.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

class TCardPaymentServiceUpos implements ICardPaymentService {

	private final ICardPaymentPrinter eftPrinter;
	private final ICardPaymentPrintContainer eftPrintContainer;
	private final IEftServer eftServer;
	private final ISIngleSectionConfigParams cfgParams;
	private IXMLHandlerCreator handlerCreator;

	// -----------------------------------------------------------------------------
	TCardPaymentServiceUpos(
			IEftServer eftServer,
			ICardPaymentPrinter eftPrinter, 
			ICardPaymentPrintContainer eftPrintContainer,
			ISIngleSectionConfigParams cfgParams,
			IXMLHandlerCreator handlerCreator
			) {
		this.eftPrinter = eftPrinter;
		this.eftPrintContainer = eftPrintContainer;
		this.eftServer = eftServer;
		this.cfgParams = cfgParams;
		this.handlerCreator = handlerCreator;
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener management) {
		return new TCardPaymentTransactionUpos(eftServer, eftPrinter, eftPrintContainer, management, cfgParams,
				handlerCreator);
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return true;
	}

	@Override
	public String getDescription() {
		// Only a TUposEft server gets the plain label. Any other IEftServer, not just the demo
		// one, is labelled as demo.
		if (eftServer instanceof TUposEft)
			return "UPOS, EuroKARTA";
		return "UPOS, EuroKARTA (demo)";
	}

	@Override
	public String getName() {
		if (eftServer instanceof TUposEft)
			return "UposEft";
		return "UposDemo";
	}

	@Override
	public boolean isDailyReportAvailable() {
		// Only a TUposEftDemo server offers the daily report, so a TUposEft or any other server
		// returns false.
		if (eftServer instanceof TUposEftDemo)
			return true;
		return false;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}

	@Override
	public boolean isParingAvailable() {
		return false;
	}
}
