package pl.com.galnolix.businfo;

/**
 * Dane podmiotu pobrane z usługi informacji gospodarczej (ICustomerEditor.fillFieldsFromWS).
 */
public interface IBIDataRecord {
}
