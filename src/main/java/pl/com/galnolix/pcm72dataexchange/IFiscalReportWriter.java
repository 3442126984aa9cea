package pl.com.galnolix.pcm72dataexchange;

/**
 * Fiscal report prepared for the back office: a new one (TFiscalReportInsert) or one already
 * linked to a PCM document (TFiscalReportUpdate), as chosen by TPcmWymianaPomocnicze.searchForFR.
 */
public interface IFiscalReportWriter {
}
