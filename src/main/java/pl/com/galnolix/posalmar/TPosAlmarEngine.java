/*
 * Embeds a Jetty server on one port, maps request servlets under /scoapi, and registers a
 * catch-all servlet for every other path. The constructor calls enable, so creating an engine
 * starts the server on a background thread; disable stops it. The server sits in a static field,
 * so a second engine replaces the instance that every engine's disable stops.
 */
package pl.com.galnolix.posalmar;

import java.util.logging.Level;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import pl.com.galnolix.eventlog.IEventJournal;

public class TPosAlmarEngine {
		
	protected static final String SERVLET_PATH_PREFIX="/scoapi";
	protected static final String SERVLET_PATH_PREFIX_CONTRACTOR="/contractor";
	protected static final String SERVLET_PATH_PREFIX_PRODUCT="/product";
	protected static final String SERVLET_PATH_PREFIX_PRINTER="/printer";
	protected static final String SERVLET_PATH_PREFIX_ORDER="/order";
	protected static final String SERVLET_PATH_PREFIX_ALL="/*";

	private final IEventJournal a_log;

	/**
	 * Static and reassigned by every constructor, so all instances share the most recently created
	 * server.
	 */
	private static Server server;
    
    TPosAlmarEngine(IEventJournal logger, IPOSAlmarApplication posApplication, int port){
    	a_log=logger;
    	a_log.logEvent(Level.FINE, "Inicjalizacja serwera.");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        server.setConnectors(new Connector[] {connector}); 
    	ServletHandler servletHandler=new ServletHandler();
        server.setHandler(servletHandler);
        ServletHolder servletHolderNotSupported = new ServletHolder(new TPosAlmarServletNotSupported(a_log));
        ServletHolder servletHolderContractor = new ServletHolder(new TPosAlmarServletContractor(posApplication,a_log));
        ServletHolder servletHolderProduct = new ServletHolder(new TPosAlmarServletProduct(posApplication,a_log));
        ServletHolder servletHolderPrinter = new ServletHolder(new TPosAlmarServletPrinter(posApplication,a_log));
        ServletHolder servletHolderOrder = new ServletHolder(new TPosAlmarServletOrder(posApplication,a_log));
        // every path not mapped below is answered as not supported
        servletHandler.addServletWithMapping(servletHolderNotSupported, SERVLET_PATH_PREFIX_ALL);
        // The servlet handler picks the longest matching path, so "/scoapi/contractor/nip/123"
        // reaches the contractor servlet with path info "/nip/123" instead of the catch-all.
        servletHandler.addServletWithMapping(servletHolderContractor, SERVLET_PATH_PREFIX+SERVLET_PATH_PREFIX_CONTRACTOR+"/*");
        servletHandler.addServletWithMapping(servletHolderProduct, SERVLET_PATH_PREFIX+SERVLET_PATH_PREFIX_PRODUCT+"/*");
        servletHandler.addServletWithMapping(servletHolderPrinter, SERVLET_PATH_PREFIX+SERVLET_PATH_PREFIX_PRINTER+"/*");
        servletHandler.addServletWithMapping(servletHolderOrder, SERVLET_PATH_PREFIX+SERVLET_PATH_PREFIX_ORDER+"/*");
        enable();
    }

	/**
	 * start and join run on a separate named thread so the constructor returns at once; join keeps
	 * that thread alive until the server stops. Startup failures are only logged, never reported
	 * to the caller.
	 */
	public void enable() {
		Thread runnableThread = new Thread(new Runnable() {
			@Override
			public void run() {
				a_log.logEvent(Level.FINE, "Start serwera");
				try {
					server.start();
					server.join();
				} catch (Exception e) {
					a_log.logEvent(Level.SEVERE, "Błąd uruchomienia serwera",e);
				}
			}
		},"TPosAlmarEngine - ServerRunnable");
		runnableThread.start();
	}
    
	/**
	 * Stopping the server lets the join in the enable thread return, ending that thread; failures
	 * are logged.
	 */
	public void disable() {
		try {
			server.stop();
		} catch (Exception e) {
			a_log.logEvent(Level.SEVERE, "Błąd zamykania serwera",e);
		}
	}

	
}
