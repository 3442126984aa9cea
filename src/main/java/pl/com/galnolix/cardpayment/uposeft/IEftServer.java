/*
 * Declares a payment terminal backend: sale and refund each turn an ISaleInput into an
 * ISaleOutput, report prints through a given printer, and setCallbackListener registers an
 * IUposEftCallback.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

interface IEftServer {

	ISaleOutput sale(ISaleInput input) throws ECardPaymentException;

	ISaleOutput refund(ISaleInput input) throws ECardPaymentException;

	void report(ICardPaymentPrinter needed_by_demo, IXMLHandlerCreator handlerCreator) throws ECardPaymentException;

	void setCallbackListener(IUposEftCallback cardHolderInfo);
}
