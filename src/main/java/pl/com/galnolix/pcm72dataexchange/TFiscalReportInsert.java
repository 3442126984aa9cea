/*
 * Wraps the POS fiscal report struct, kept as given, for a report that has no PCM document yet.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Fiscal report with no PCM document yet (no link key FR found): the report as received from the POS.
 */
public class TFiscalReportInsert implements IFiscalReportWriter {

	private final UdrStruct report;

	public TFiscalReportInsert(UdrStruct report) {
		this.report = report;
	}
}
