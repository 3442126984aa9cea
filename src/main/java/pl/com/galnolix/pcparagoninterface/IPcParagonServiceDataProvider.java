/*
 * Contract for the source of receipts to send to the receipt service: list the unconfirmed
 * receipts, record each send result by posId and receiptId, then close the connection.
 */
package pl.com.galnolix.pcparagoninterface;

import java.util.List;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Dostawca danych paragonów do wysyłki do serwisu PC-Paragon.
 */
public interface IPcParagonServiceDataProvider {

    /** Paragony bez potwierdzenia przyjęcia przez PC-Paragon (pola posId, receiptId i dane paragonu). */
    List<UdrStruct> getNotSendedReceipts();

    /** Zapisuje wynik wysyłki paragonu. */
    void markReceiptIsSendedToPcParagonService(boolean isSended, int posId, int receiptId);

    void closeConnection();
}
