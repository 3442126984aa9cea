/*
 * Immutable discount built from an integer type code and a BigDecimal value. Codes map to
 * FPDiscountType by ordinal position in both directions.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Rabat: rodzaj (0 brak, 1 procentowy, 2 kwotowy) i wartosc. */
public class TFPDiscount implements IFiscalPrinter.IFPDiscount {

    private final IFiscalPrinter.FPDiscountType type;
    private final INumber value;

    public TFPDiscount(int type, BigDecimal value) {
        // The int indexes FPDiscountType.values(), so 1 maps to the second constant. An index
        // outside the enum throws ArrayIndexOutOfBoundsException.
        this.type = IFiscalPrinter.FPDiscountType.values()[type];
        this.value = TNumbersFactory.createNumber(value);
    }

    /** Numer rodzaju rabatu (kolejnosc FPDiscountType). */
    public static int discountType2Int(IFiscalPrinter.FPDiscountType type) {
        // Inverse of the constructor mapping; reordering the enum constants changes both
        // directions at once.
        return type.ordinal();
    }

    public INumber getValue() {return value;}
    public IFiscalPrinter.FPDiscountType getType() {return type;}
    /**
     * The name is always the empty string.
     */
    public String getName() {return "";}
}
