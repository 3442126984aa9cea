/*
 * Read-only view of one receipt line, as returned in the array from IFleetReceiptInfo.getItems. It
 * covers product ids, barcode and names, VAT rate, price modifier and product type, group, unit
 * and precision. It also holds a purchase net price, four numbered gross prices and the line's own
 * gross price, the quantity, net, VAT, gross and discount values, and spot-price details.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFleetReceiptItem {

    /**
     * Open and Closed are the only two price-modifier states.
     */
    enum EPriceModifier {
        Open,
        Closed
    }

    enum EProductType {
        Item,
        Fuel,
        Prepaid,
        Package,
        Service
    }

    String getCKU();

    String getID();

    String getBarcode();

    String getAcceptorCode();

    String getNameLong();

    String getNameShort();

    INumber getVatRate();

    EPriceModifier getPriceModifier();

    // dane o produkcie
    EProductType getProductType();

    String getGroupCKU();

    String getGroupID();

    String getGroupName();

    String getUnitName();

    int getPrecision();

    INumber getPricePurchaseNet();

    INumber getPrice1Brt();

    INumber getPrice2Brt();

    INumber getPrice3Brt();

    INumber getPrice4Brt();

    INumber getLinePriceBrt();

    //dane sprzedaży
    INumber getLineQuantity();

    INumber getLineValueNet();

    INumber getLineValueVat();

    INumber getLineValueBrt();

    INumber getLineValueDiscountBrt();

    // dane ceny spot
    String getSpotCode();

    IDateTime getSpotDateTime();

    INumber getSpotBaseNet();

    INumber getSpotPriceAddBrt();
}
