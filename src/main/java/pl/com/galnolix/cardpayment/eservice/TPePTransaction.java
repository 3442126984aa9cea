/*
 * Adds nothing to TEserviceTransaction; it only forwards both constructor arguments, so payments
 * run through the inherited executePayment unchanged.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * Platnosc karta na terminalu Polskich ePlatnosci w usludze eService (podtyp pep): ta sama wymiana co
 * TEserviceTransaction; przy PEP_TypeConnection innym niz RS232 port otwierany jest opisem PEP_EthIP.
 */
class TPePTransaction extends TEserviceTransaction {

	TPePTransaction(ICardPaymentVisualEditorListener listener, TEserviceService service) {
		super(listener, service);
	}
}
