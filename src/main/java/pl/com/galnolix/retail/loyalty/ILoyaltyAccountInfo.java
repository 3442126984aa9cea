/*
 * Read-only view of a customer's loyalty account as reported by one service, which is named by
 * getServiceName and typed by getServiceType. Optional data comes as a getter paired with an is*
 * flag: getPoints with isPoints, each fleet getter with the matching isFleet* flag, the photo with
 * isCustomerPhoto and the sale limit with isSaleLimitInfo. Reading the history or the photo may
 * throw ELoyaltyException.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Informacje o koncie klienta w systemie lojalnościowym (karta, punkty, dane flotowe, limity, historia).
 * Metody is* mówią, czy dana informacja jest dostępna.
 */
public interface ILoyaltyAccountInfo {

    /** Rodzaj usługi lojalnościowej, która podała informacje. */
    enum ILoyaltyServiceType {
        Nmv, Default, MPlatform
    }

    String getCustomerCardCode();

    String getCustomerName();

    ILoyaltyMessage[] getMessage();

    INumber getPoints();

    String getFleetCarDriverName();

    String getFleetCarLicencePlate();

    String getFleetCarMileage();

    String getFleetContract();

    String getFleetName();

    INumber getFleetPaymentCurrentLimit();

    boolean getIsFleetMandatoryCarCounterValue();

    boolean getIsFleetMandatoryCarDriverName();

    boolean getIsFleetMandatoryCarRegNo();

    boolean isFleetCarDriverName();

    boolean isFleetCarLicencePlate();

    boolean isFleetCarMileage();

    boolean isFleetContract();

    boolean isFleetName();

    boolean isFleetPaymentCurrentLimit();

    boolean isPoints();

    String getServiceName();

    UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException;

    JavaAwt_Image getCustomerPhoto(BlockingProgressListener progressListener) throws ELoyaltyException;

    boolean isCustomerPhoto();

    IStoreChainSaleLimitInfo getSaleLimitInfo();

    boolean isSaleLimitInfo();

    ILoyaltyServiceType getServiceType();
}
