/*
 * Supplies an export with the products assigned to one scale, and with per-device text properties
 * that TExpBuf reads and writes to remember what it has sent.
 */
package pl.com.galnolix.labelscale;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane dla eksportu do wagi: towary przypisane do wagi i właściwości wagi (np. LastExportTime).
 */
public interface ILabelScaleDataSource {

    /** Towar wagi. */
    interface ILabelScaleProduct {
        int getId();
        String getName();
        INumber getPrice();
        String getBarcode();
        /**
         * Compared with the stored export time to decide whether an already exported product has
         * changed.
         */
        IDateTime getModificationTime();
    }

    ILabelScaleProduct[] getProducts(int deviceId) throws ELabelScaleException;

    /** @return Wartość właściwości albo null. */
    String readProperty(int deviceId, String key) throws ELabelScaleException;

    void writeProperty(int deviceId, String key, String value) throws ELabelScaleException;
}
