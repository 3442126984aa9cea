/*
 * Keeps a self-healing link to the self-checkout side. enable starts a connection thread that
 * retries creating a TPosHTSCCommunication on portNumber until it succeeds. It then hands that
 * communication to a polling thread, which passes each non-empty request to TPosHTSCProtocol. Any
 * polling error, any send error, or 10 s without a non-empty request triggers restart, which is
 * disable followed by enable. The communication and runnable fields are shared between the
 * caller's thread and both worker threads.
 */
package pl.com.galnolix.poshtsc;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

public class TPosHTSCEngine {
	/**
	 * The value is in milliseconds and is compared with the time elapsed since lastData.
	 */
	final int REQUEST_RECIVE_TIMEOUT = 10000;

	private final IEventJournal log;
	private final TPosHTSCProtocol protocol;
	private TPosHTSCCommunication communication;

	private ConnectionRunnable connectionRunnable = null;
	private CommunicationRunnable communicationRunnable = null;

	private HTSCUILanguage customerLanguage = HTSCUILanguage.POLISH;
	private HTSCUILanguage cashierLanguage = HTSCUILanguage.POLISH;

	private final int portNumber;
	private final boolean trace;
	/**
	 * This is the moment, from System.currentTimeMillis, of the last non-empty request or of the
	 * start of the polling thread.
	 */
	private long lastData;

	TPosHTSCEngine(IEventJournal log, IPOSHTSCApplication application, int portNumber, boolean trace) {
		this.log = log;
		protocol = new TPosHTSCProtocol(this.log, application, this);
		this.portNumber = portNumber;
		this.trace = trace;
	}

	public void enable() {
		connectionRunnable = new ConnectionRunnable();
		new Thread(connectionRunnable, "TPosHTSCEngine - ConnectionRunnable").start();
	}

	/**
	 * Both loops are stopped through their flags before the communication is terminated. The
	 * fields are then nulled, so sendMessage drops messages until a reconnect succeeds.
	 */
	public void disable() {
		if (connectionRunnable != null)
			connectionRunnable.terminate();
		if (communicationRunnable != null)
			communicationRunnable.terminate();
		if (communication != null)
			communication.terminate();

		communicationRunnable = null;
		connectionRunnable = null;
		communication = null;
	}

	public enum HTSCUILanguage {
		POLISH, ENGLISH,
	}

	public HTSCUILanguage getCustomerLanguage() {
		return customerLanguage;
	}

	public void setCustomerLanguage(HTSCUILanguage customerLanguage) {
		this.customerLanguage = customerLanguage;
	}

	public HTSCUILanguage getCashierLanguage() {
		return cashierLanguage;
	}

	public void setCashierLanguage(HTSCUILanguage cashierLanguage) {
		this.cashierLanguage = cashierLanguage;
	}

	/**
	 * Sending is synchronized so that calls from several threads go out one at a time. When a send
	 * fails, the whole link is restarted.
	 */
	public synchronized void sendMessage(TPosHTSCMessage message) {
		if (communication != null) {
			try {
				communication.sendResponse(message);
			} catch (Exception e) {
				restart();
				e.printStackTrace();
			}
		}
	}

	/**
	 * These overloads differ only in whether a caption and a break listener are passed on; a
	 * missing one is sent to the protocol as null.
	 */
	public Object sendMessageRequest(TPosHTSCData.ENUM_TYPE type, TPosHTSCData.ENUM_INPUTTYPE inputtype,
			TPosHTSCData.ENUM_RECIEVER reciever, String text, boolean cancellable,
			ICardPaymentVisualEditorListener.IVEShouldBreakListener listener) {
		return protocol.handelMessageRequest(type, inputtype, reciever, text, null, cancellable, listener);
	}

	public Object sendMessageRequest(TPosHTSCData.ENUM_TYPE type, TPosHTSCData.ENUM_INPUTTYPE inputtype,
			TPosHTSCData.ENUM_RECIEVER reciever, String text, boolean cancellable) {
		return protocol.handelMessageRequest(type, inputtype, reciever, text, null, cancellable, null);
	}

	public Object sendMessageRequest(TPosHTSCData.ENUM_TYPE type, TPosHTSCData.ENUM_INPUTTYPE inputtype,
			TPosHTSCData.ENUM_RECIEVER reciever, String text, String caption, boolean cancellable) {
		return protocol.handelMessageRequest(type, inputtype, reciever, text, caption, cancellable, null);
	}

	private void restart() {
		disable();
		enable();
	}

	protected void lastRequestTime() {
		lastData = System.currentTimeMillis();
	}

	/**
	 * For example, with lastData at 1000 and the clock at 11000 the difference is 10000, which is
	 * not below the limit, so this throws. Otherwise it sleeps 50 ms, which sets the pace of the
	 * polling loop.
	 */
	private void processTimeouts() throws Exception {
		if ((System.currentTimeMillis() - lastData) >= REQUEST_RECIVE_TIMEOUT)
			throw new Exception("Timeout oczekiwania na dane.");
		TTools.sleep(50);
	}

	private class ConnectionRunnable implements Runnable {
		private volatile boolean execute = true;

		public ConnectionRunnable() {
		}

		public void terminate() {
			execute = false;
		}

		@Override
		public void run() {
			log.logEvent(Level.FINE, "Start wątku nawiązania komunikacji z SCO");
			// Retries every 2 s until a TPosHTSCCommunication is created, then stops. The new
			// CommunicationRunnable takes over from there.
			while (execute) {
				try {
					// The previous instance is terminated before a new one is built on the same
					// port.
					if (communication != null)
						communication.terminate();

					communication = new TPosHTSCCommunication(log, portNumber, trace);

					// The old polling thread is stopped first so that only one thread reads
					// requests.
					if (communicationRunnable != null)
						communicationRunnable.terminate();
					communicationRunnable = new CommunicationRunnable(communication);
					new Thread(communicationRunnable, "TPosHTSCEngine - CommunicationRunnable").start();

					// Once the handoff succeeds, the loop exits and this thread ends.
					execute = false;

				} catch (Throwable e) {
					log.logEvent(Level.FINE, "Błąd nawiązania komunikacji z SCO: " + e.getMessage());
					TTools.sleep(2000);
				}
			}
		}
	}

	private class CommunicationRunnable implements Runnable {
		private volatile boolean execute = true;
		private TPosHTSCCommunication communication;

		public CommunicationRunnable(TPosHTSCCommunication communication) {
			this.communication = communication;
		}

		public void terminate() {
			execute = false;
		}

		@Override
		public void run() {
			log.logEvent(Level.FINE, "Start wątku komunikacji z SCO");
			// The timer is reset so that a fresh polling thread gets the full 10 s before it can
			// time out.
			lastRequestTime();
			while (execute) {
				try {
					processTimeouts();
					TPosHTSCMessage request = communication.getRequest();
					// EMPTY means nothing arrived. It does not refresh lastData, so only real
					// requests keep the link from timing out.
					if (request.getType() != TPosHTSCData.DATA_TYPE.EMPTY) {
						lastRequestTime();
						protocol.handelMessage(request);
					}
				} catch (Throwable e) {
					// A cleared flag means disable caused the exception, so the loop exits quietly
					// instead of restarting.
					if (!execute)
						break;
					log.logEvent(Level.FINE, "Przerwano komunikację z SCO: " + e.getMessage());
					TTools.sleep(2000);
					// The flag is checked again because disable may have run during the sleep.
					// restart itself terminates this runnable through the communicationRunnable
					// field, which ends this loop.
					if (execute)
						restart();
				}
			}
		}
	}
}
