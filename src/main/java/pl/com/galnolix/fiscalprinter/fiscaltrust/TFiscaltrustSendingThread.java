/*
 * Runs a background loop that, once per configured interval, pulls unsent receipt documents from
 * an IFiscaltrustServiceDataProvider. It sends each one through the shared
 * TFiscaltrustServiceClient and records the returned identification and signatures back in the
 * provider. start launches the loop on a new named thread, and dispose stops the loop, waits for
 * the thread and then closes the provider's connection.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;

public class TFiscaltrustSendingThread {

	private IFiscaltrustServiceDataProvider fiscaltrustServiceDataProvider;
	private Long lenghtOfSleepingThreadTimeMs;
	private TFiscaltrustServiceClient instanceTFiscaltrustServiceClient;

	public TFiscaltrustSendingThread(IFiscaltrustServiceDataProvider fiscaltrustServiceDataProvider,int interwalCzasowyDokumentWysylanychDoFiskaltrustWServiceMins, TFiscaltrustServiceClient instanceTFiscaltrustServiceClient) {
		this.fiscaltrustServiceDataProvider = fiscaltrustServiceDataProvider;
		// Converts the interval from minutes to milliseconds: 5 minutes gives 5*60*1000 = 300000
		// ms. The multiplication is done in int before the cast to long.
		lenghtOfSleepingThreadTimeMs = (long) (interwalCzasowyDokumentWysylanychDoFiskaltrustWServiceMins*60 * 1000);
		this.instanceTFiscaltrustServiceClient = instanceTFiscaltrustServiceClient;
	}

	private Thread currentThread = null;
	private TRunnableFiscaltrustSendingThread currentRunnable = null;

	/**
	 * Each call creates a new runnable and thread and replaces the references that dispose uses.
	 */
	public synchronized void start() {
		currentRunnable = new TRunnableFiscaltrustSendingThread();
		currentThread = new Thread(currentRunnable, "TFiscaltrustSendingThread");
		currentThread.start();
	}

	/**
	 * The connection is closed only after the loop has been told to stop and joined, so no batch
	 * is still using the provider.
	 */
	public synchronized void dispose() {
		if (currentRunnable != null)
			currentRunnable.stop();
		if ((currentThread != null) && (currentThread.isAlive())) {
			TTools.join(currentThread);
		}
		fiscaltrustServiceDataProvider.closeConnection();
	}

	private void sendReceiptToFiscaltrust(UdrStruct dokument, int posId, int docNo) {
		String ftReceiptIdentification = "";
		TFiscaltrustReceiptModel receiptModel = new TFiscaltrustReceiptModel(dokument,false);
		List<String> ftSignatures = new ArrayList<>();
		try {
			// Sends the receipt model with the second argument set to true. On HTTP 200 the
			// response body is parsed for the receipt identification and the signature list.
			TJsonCommClient.THTTPResponse response = instanceTFiscaltrustServiceClient.sendPackage(receiptModel,true);
			if (response.respCode == 200) {
		        JSONObject json = new JSONObject(response.body);

		        ftReceiptIdentification = json.getString("ftReceiptIdentification");
		        
				JSONArray ftSignaturesJson = json.getJSONArray("ftSignatures");
	
				for (int i = 0; i < ftSignaturesJson.length(); i++) {
					Long ftSignatureFormat = ftSignaturesJson.getJSONObject(i).getLong("ftSignatureFormat");
					// Each signature is flattened to "type;format;caption;data", for example type
					// 1, format 2, caption "A" and data "B" give "1;2;A;B".
					ftSignatures.add(ftSignaturesJson.getJSONObject(i).getLong("ftSignatureType")+";"+ftSignatureFormat+";"
							+ ftSignaturesJson.getJSONObject(i).getString("Caption") + ";" 
							+ ftSignaturesJson.getJSONObject(i).getString("Data"));
				}
			}else {
				// A null identification is what gets recorded for a rejected or failed send.
				ftReceiptIdentification = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ftReceiptIdentification = null;
		}finally {
			// Runs on success, non-200 response and exception alike, so every attempted document
			// is marked, with a null identification and possibly an empty or partial signature
			// list when it failed.
			fiscaltrustServiceDataProvider.markReceiptIsSendedToFiscaltrustService(ftReceiptIdentification, posId, docNo);
			fiscaltrustServiceDataProvider.storeFtSignatures(ftSignatures, posId, docNo);
		}
	}

	private class TRunnableFiscaltrustSendingThread implements Runnable {

		/**
		 * Volatile so that the flag set by dispose on another thread is seen by the loop.
		 */
		private volatile boolean isStopped = false;

		@Override
		public void run() {
			// The clock starts at launch, so the first batch runs only after one full interval.
			Long timerStarted = System.currentTimeMillis();
			while (isStopped == false) {
				if ((System.currentTimeMillis() - timerStarted) >= lenghtOfSleepingThreadTimeMs) {
					for (UdrStruct dokument : fiscaltrustServiceDataProvider.getNotSendedReceipts()) {
						try {
							TFiscaltrustReceiptModel receiptModel = new TFiscaltrustReceiptModel(dokument,false);
							// Documents of docType 6 are sent through sendDailyClosingReceipt with
							// the reference, user and an id built from posId and receiptId, and
							// are skipped by the regular send.
							if (dokument.getFieldIntegerValue("docType") == 6) {
								instanceTFiscaltrustServiceClient.sendDailyClosingReceipt(receiptModel.getCbReceiptReference(),receiptModel.getCbUser(), TUdrIdFactory.createIdFactory().createFromTwoInt(dokument.getFieldIntegerValue("posId"), dokument.getFieldIntegerValue("receiptId")));
								continue;
							}
							sendReceiptToFiscaltrust(dokument, dokument.getFieldIntegerValue("posId"), dokument.getFieldIntegerValue("receiptId"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The timer is reset after the batch, so the interval is measured from the end
					// of one batch to the start of the next.
					timerStarted = System.currentTimeMillis();
				}
				// The short sleep lets a stop request take effect within about 200 ms once no
				// batch is running.
				TTools.sleep(200); // Lets wake up with every 200 ms
			}
		}

		void stop() {
			isStopped = true;
		}

	}
}
