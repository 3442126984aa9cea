/*
 * Holds one transaction line in immutable fields named after the JSON keys they produce.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Pozycja transakcji wysyłanej do NMV (pola serializowane przez Gson pod swoimi nazwami).
 */
class TNmvTransactionProduct {

    private final String product_id;
    private final INumber quantity;
    private final String unit_name;
    private final INumber gross_value;
    private final boolean is_excise;
    private final INumber vat_rate;

    TNmvTransactionProduct(String product_id, INumber quantity, String unit_name, INumber gross_value, boolean is_excise, IVatRate vat) {
        this.product_id = product_id;
        this.quantity = quantity;
        this.unit_name = unit_name;
        this.gross_value = gross_value;
        this.is_excise = is_excise;
        // Only the numeric value of the VAT rate is kept, and vat must not be null.
        this.vat_rate = vat.getNumericValue();
    }
}
