/*
 * Binds IEftServer to a native library. The constructor loads the library from the given path, and
 * the JVM then resolves the native methods against it when they are first called. If the library
 * fails to load, the object is never created, so the native methods cannot be reached without a
 * loaded library. setCallbackListener passes the callback to the native side.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Serwer UPOS EFT (EuroKARTA) w bibliotece natywnej (DLL) wskazanej kluczem DllPath; metody sa
 * realizowane przez biblioteke (JNI). Bez biblioteki serwisu nie da sie utworzyc - do pokazu sluzy
 * TUposEftDemo.
 */
class TUposEft implements IEftServer {

	TUposEft(String dllPath, IEventJournal journal) throws ECardPaymentException {
		try {
			// System.load requires an absolute file path; a relative path or a missing file fails
			// here.
			System.load(dllPath);
		} catch (Throwable e) {
			if (journal != null)
				journal.logEvent(Level.SEVERE, "Błąd ładowania biblioteki UPOS EFT: " + dllPath, e);
			throw new ECardPaymentException("Nie można załadować biblioteki UPOS EFT (" + dllPath + ")", e);
		}
	}

	@Override
	public native ISaleOutput sale(ISaleInput input) throws ECardPaymentException;

	@Override
	public native ISaleOutput refund(ISaleInput input) throws ECardPaymentException;

	@Override
	public native void report(ICardPaymentPrinter printer, IXMLHandlerCreator handlerCreator) throws ECardPaymentException;

	@Override
	public native void setCallbackListener(IUposEftCallback callback);
}
