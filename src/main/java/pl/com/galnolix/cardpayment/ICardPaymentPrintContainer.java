package pl.com.galnolix.cardpayment;

import pl.com.galnolix.progress.ProgressListener;

/**
 * Extends the per-receipt printer, so a container offers every printRTxx call and can also print
 * collected receipts in one batch.
 */
public interface ICardPaymentPrintContainer extends ICardPaymentPrinter {

	/* rodzaje wydrukow ZIKT */
	public enum RTType {
		rt_rtap,
		rt_rtas,
		rt_rtan,
		rt_rtc,
		rt_rtd,
		rt_rte
	};

	/**
	 * Interfejs kontenera dla implementacji sterownika ZIKT
	 * @param copy
	 * @param handler
	 * @return Overall number of collected pages to print 
	 * @throws ECardPaymentPrinterException
	 */
	public int printAllCollectedReceipts(boolean copy, ProgressListener handler) throws ECardPaymentPrinterException;

	/**
	 * Interfejs dla obiektu wydruku dostepny w kontenerze terminala ZIKT   
	 *
	 */
	public interface IEFTPrintableDataEx {
		/**
		 * Says which kind of receipt the stored printable is; each RTType value pairs with one
		 * printRTxx method of ICardPaymentPrinter.
		 */
		public RTType getType();
		public IEFTPrintableData getPrintable();
		public boolean isCopy();
	}
	
}
