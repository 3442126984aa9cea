package pl.com.galnolix.prepaid;

/** Dane oplaty rachunku do wydruku. */
public interface IBillPrintableData {
}
