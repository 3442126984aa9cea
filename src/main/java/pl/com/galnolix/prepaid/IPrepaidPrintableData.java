package pl.com.galnolix.prepaid;

/** Dane doladowania (prepaid) do wydruku. */
public interface IPrepaidPrintableData {
}
