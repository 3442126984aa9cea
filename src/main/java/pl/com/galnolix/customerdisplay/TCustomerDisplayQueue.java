/*
 * Holds display messages, each with a delay counted from the moment the queue is started. A
 * background thread polls every 100 ms, takes the first message whose delay has passed and passes
 * it alone to the controller's displayMessages. The thread ends when the queue is empty, when it
 * is interrupted, or on any other exception, and then clears the thread field so that isActive
 * turns false and start can launch a new thread. Messages should be added before start, because an
 * empty queue ends the thread at its first poll.
 */
package pl.com.galnolix.customerdisplay;

import java.util.LinkedList;

// ----------------------------------------------
/**
 * Kolejka komunikatów do wyświetlacza Customer Display.
 * 
 *
 */
class TCustomerDisplayQueue implements ICustomerDisplayQueue {
	private final ICustomerDisplayController controller;
	private final LinkedList< TDelayedMessage > messages = new LinkedList< TCustomerDisplayQueue.TDelayedMessage >();
	/**
	 * Base for every message delay. It is set only when start creates a thread, so messages added
	 * later still count from that moment.
	 */
	private long startTime = 0; //czas startu outputu
	private volatile TTimerThrd thread = null;
	
	/**
	 * Kontruktor.
	 * 
	 * @param controller Kontroler wyświetlacza.
	 */
	TCustomerDisplayQueue(ICustomerDisplayController controller) {
		super();
		this.controller = controller;
	}
	
	@Override
	public synchronized void addMessage( ICustomerDisplayMessage msg, long timeDelayMsec ) {
		messages.addLast( new TDelayedMessage( msg, timeDelayMsec ) ); 
	}
	/**
	 * Returns the first due message in insertion order, not the one with the smallest delay.
	 * Example: startTime 1000, delays [500, 200], now 1250: the first is not due (1250 < 1500), so
	 * the second is returned. Returns null when nothing is due, and throws on an empty queue,
	 * which the timer thread takes as its signal to stop.
	 */
	private synchronized TDelayedMessage getNextMessage() throws ECustomerDisplayException {
		if( messages.size() == 0 )
			throw new ECustomerDisplayException( "Kolejka komunikatów jest pusta" );
		long t = System.currentTimeMillis();
		for( TDelayedMessage msg : messages ) {
			if( t >= startTime + msg.delayMsec ) { //Flushuj komunikat jeśli czas mu podszedł 
				// The method returns at once after removing, so the loop never advances past the
				// removed element.
				messages.remove( msg );
				return msg;
			}
		}
		return null;
	}
	@Override
	public void start() {
		if( thread == null ) {
			startTime = System.currentTimeMillis(); //Ustaw czas startu kolejki 
			thread = new TTimerThrd();
		}
	}
	@Override
	public void stop() {
		if( thread != null )
			thread.interrupt();
	}
	@Override
	public boolean isActive() {
		return thread != null;
	}
	
	// ----------------------------------------------
	/**
	 * Element kolejki.
	 *
	 */
	private class TDelayedMessage {
		private final ICustomerDisplayMessage message;
		private final long delayMsec;
		private TDelayedMessage(ICustomerDisplayMessage message, long delayMsec) {
			super();
			this.message = message;
			this.delayMsec = delayMsec;
		}
	}

	private class TTimerThrd extends Thread {
		private TTimerThrd() {
			super();
			setName( "TCustomerDisplayQueue.TTimerThrd" );
			start();
		}
		@Override
		public void run() {
			try {
				while( true ) {
					// The sleep sets the polling granularity. An interrupt during the sleep raises
					// InterruptedException, which leaves the loop.
					Thread.sleep( 100 ); //uśpij wątek
					TDelayedMessage msg = getNextMessage();
					if( msg != null )
						controller.displayMessages( new ICustomerDisplayMessage[]{ msg.message } ); 
						
					if( Thread.currentThread().isInterrupted() )
						break;
				}
			} catch( ECustomerDisplayException e ) {
				//pusta kolejka kończy wątek
			} catch( InterruptedException e ) {
				//przerwanie kończy wątek
			} catch( Exception e ) {
				e.printStackTrace();
			} finally {
				// Clearing the field lets start create a fresh thread later.
				thread = null;
			}
		}
	}
}
