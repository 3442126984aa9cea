/*
 * Queues messages, each with a delay in milliseconds counted from start, for later display.
 */
package pl.com.galnolix.customerdisplay;

/**
 * Kolejka komunikatów wyświetlanych po zadanym czasie od startu kolejki.
 */
public interface ICustomerDisplayQueue {
	void addMessage( ICustomerDisplayMessage msg, long timeDelayMsec );
	void start();
	void stop();
	boolean isActive();
}
