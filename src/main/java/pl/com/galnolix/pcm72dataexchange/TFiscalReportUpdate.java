/*
 * Wraps the parameter struct for a fiscal report already linked to a PCM document, kept as given.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Fiscal report already in PCM: "report", "pcmarketUpdateDokid" (its document),
 * "pcmarketUpdateDokiFFd" (first dependent document, when any) and "TransferAsOtherPaymentForm".
 */
public class TFiscalReportUpdate implements IFiscalReportWriter {

	private final UdrStruct params;

	public TFiscalReportUpdate(UdrStruct params) {
		this.params = params;
	}
}
