/*
 * Sends unsent receipts to the Pc-Paragon service on a background worker at a fixed interval.
 * start creates the worker thread. Each cycle asks the data provider for unsent receipts, builds a
 * receipt model for each, posts it through the shared service client and records the outcome back
 * in the provider. dispose stops the worker, waits for it and only then closes the provider's
 * connection.
 */
package pl.com.galnolix.retail.loyalty.pcparagon;

import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.pcparagoninterface.IPcParagonServiceDataProvider;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;

public class TPCParagonSendingThread {
	private IPcParagonServiceDataProvider pcParagonServiceDataProvider;
	private Long lenghtOfSleepingThreadTimeMs;
	/**
	 * Does the HTTP posting; its sendReceipt throws on any response code other than 201.
	 */
	private TPCParagonServiceClient instanceTPCParagonServiceClient;

	/**
	 * start sets these and dispose reads them; both methods are synchronized, so they see the same
	 * thread and runnable.
	 */
	private Thread currentThread = null;
	private TRunnablePCParagonSendingThread currentRunnable = null;
	
	
	
	/**
	 * 
	 * @param pcParagonServiceDataProvider	provider dostarczający dane do wysyłki
	 * @param waitTimeMinutesBetweenAttempInteger	<code>int</code>: przerwa czasowa między kolejnymi próbami wysłania danych(paragonów), w minutach
	 */
	public TPCParagonSendingThread(IPcParagonServiceDataProvider pcParagonServiceDataProvider, 
			int waitTimeMinutesBetweenAttempInteger,
			TPCParagonServiceClient instanceTPCParagonServiceClient){
		this.pcParagonServiceDataProvider = pcParagonServiceDataProvider;
		// Converts minutes to milliseconds, e.g. 5 minutes gives 5 * 60 * 1000 = 300000 ms.
		this.lenghtOfSleepingThreadTimeMs = (long) (waitTimeMinutesBetweenAttempInteger * 60 *1000);
		this.instanceTPCParagonServiceClient = instanceTPCParagonServiceClient;
	}

	/**
	 * Metoda rozpoczynająca działanie wątku (wysyłanie danych do Pc-Paragon).
	 */
	public synchronized void start(){
		currentRunnable = new TRunnablePCParagonSendingThread();
		currentThread = new Thread(currentRunnable, "TPCParagonSendingThread"); //$NON-NLS-1$
		currentThread.start();
	}

	public synchronized void dispose(){
		// The stop flag is set before the join, otherwise the join would wait on a loop that never
		// ends.
		if (currentRunnable != null)
			currentRunnable.stop();
		if (currentThread != null && currentThread.isAlive() )
			TTools.join(currentThread);
		// Closed after the join, so a worker that was still running has finished with the provider
		// before its connection goes.
		pcParagonServiceDataProvider.closeConnection();
	}

	private void sendReceiptToPcParagon(TPCParagonPosReceiptModel pCParagonPosReceiptModel, int posId, int receiptId) {

		// Stays false unless the post returns 201, so a caught exception leaves the receipt marked
		// as not received.
		boolean isReceiptSendedAndReceived = false;
		
		try {
			TJsonCommClient.THTTPResponse response = instanceTPCParagonServiceClient.sendReceipt(pCParagonPosReceiptModel);

			// sukces
			if (response.respCode == 201)
				isReceiptSendedAndReceived = true;
		} catch (EJsonCommException | TPcParagonVerifyPacketException e) {
			isReceiptSendedAndReceived = false;
			e.printStackTrace();
		} finally {
			// Placed in finally so the result is recorded both on success and on caught failures.
			pcParagonServiceDataProvider.markReceiptIsSendedToPcParagonService(isReceiptSendedAndReceived,
					 posId,  receiptId);
		}
	}
	

	/**
	 * Wątek odpowiedzialny za wysyłanie danych o paragonach do programu Pc-Paragon. Pobiera paragony z udr,
	 * dla których nie uzyskał potwierdzenia przetworzenia. Dla każdego paragonu tworzony jest obiekt typu <code>TPCParagonPosReceiptModel</code>,
	 * który wykorzystywany jest później do serializowania i wysłania <i>json</i> do API Pc-Paragon.
	 */
	private class TRunnablePCParagonSendingThread implements Runnable {

		/**
		 * Volatile because dispose writes it from another thread while run polls it.
		 */
		private volatile boolean isStopped = false;
		
		@Override
		public void run() {
			// Counting from the start time means the first batch goes out only after one full
			// interval, not at once.
			Long lastRunMs = System.currentTimeMillis();
			while (!isStopped) {
				if (System.currentTimeMillis() - lastRunMs >= lenghtOfSleepingThreadTimeMs) {
					
					List<UdrStruct> receiptList = pcParagonServiceDataProvider.getNotSendedReceipts();
					
					for (Iterator<UdrStruct> iterator = receiptList.iterator(); iterator.hasNext();) {
						UdrStruct udrStruct = iterator.next();
						// An UdrException while building the model or reading posId or receiptId
						// skips only that receipt, leaves it unmarked, and lets the loop move on.
						try {
							TPCParagonPosReceiptModel posReceiptModel = new TPCParagonPosReceiptModel(udrStruct);
							sendReceiptToPcParagon(posReceiptModel, udrStruct.getFieldIntegerValue("posId"), udrStruct.getFieldIntegerValue("receiptId"));
						} catch (UdrException e) {
							e.printStackTrace();
						}
					}
					
					// Taken after the batch, so the interval counts from the end of one batch to
					// the start of the next.
					lastRunMs = System.currentTimeMillis();
				}
				// The short 200 ms sleep lets the loop notice the stop flag quickly instead of
				// sleeping through the whole interval. A stop requested during a batch takes
				// effect after the batch ends.
				TTools.sleep(200);
			}
		}
		
		void stop(){
			isStopped = true;
		}
	}

}
