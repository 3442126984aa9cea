/*
 * Implements the collector data-exchange interface so that every operation fails. Each send,
 * export and report method throws a new ESqlDbException built by getError, so no document is
 * processed and nothing is returned.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrStruct;

class TCollectorPcmPremiumDataExchangeSpoof implements ICollectorPcmPremiumDataExchange {

	/**
	 * Builds a fresh exception on each call, so callers never share one instance.
	 */
	private ESqlDbException getError() {
		return new ESqlDbException("Metoda nie zostałą zaimplementowana.");
	}

	@Override
	public void receiptSend(UdrStruct doc) throws ESqlDbException {
		throw getError();

	}

	@Override
	public void receiptRefundSend(IReceiptRefundDesc refund) throws ESqlDbException {
		throw getError();

	}

	@Override
	public UdrStruct exportCompleted(boolean success) throws ESqlDbException {
		throw getError();
	}

	@Override
	public void payInOutSend(UdrStruct payInOut) throws ESqlDbException {
		throw getError();
	}

	@Override
	public void billSend(UdrStruct bill) throws ESqlDbException {
		throw getError();
	}

	@Override
	public UdrStruct fiscalReportDailySend(UdrStruct fiscalReportDaily) throws ESqlDbException {
		throw getError();
	}

}
