/*
 * Read-only view of one receipt, as passed to IFleetDb.trSaveTransaction and
 * IFleetServerListener.transactionEndRequest. It holds the receipt id and time, card, customer and
 * vehicle data, currency and authorisation details, net, VAT, gross and discount totals, and its
 * lines as IFleetReceiptItem objects.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFleetReceiptInfo {

    /**
     * online is the only authorisation kind defined.
     */
    enum EAuthorisationType {
        online
    }

    enum ServiceType {

        Self_Service(1), Service(2);

        private final int v;

        ServiceType(int value) {
            v = value;
        }

        /**
         * Formats the stored number with a minimum width of one, so Self_Service gives "1" and
         * Service gives "2".
         */
        public String getTypeCode() {
            return String.format("%1d", v);
        }
    }

    // identyfikator paragonu w systemie
    String getIdReceiptNo();

    // data i godzina paragonu
    IDateTime getReceiptTime();

    // dane karty
    ServiceType getEntryType();

    String getCardCode();

    String getCardTrack1();

    String getCardTrack2();

    String getCardTrack3();

    String getCustomerCKU();

    String getCustomerID();

    String getCarRegNo();

    String getCarDriverCode();

    String getCarDriverName();

    int getCarCounterValue();

    // dane o autoryzacji
    String getCurrencyCode();

    INumber getCurrencyRate();

    EAuthorisationType getAuthorisationType();

    String getAuthorisationCode();

    // podsumowanie      
    INumber getValueNet();

    INumber getValueVat();

    INumber getValueBrt();

    INumber getValueDiscount();
    

    // tablica elementów paragonu
    IFleetReceiptItem[] getItems();
}
