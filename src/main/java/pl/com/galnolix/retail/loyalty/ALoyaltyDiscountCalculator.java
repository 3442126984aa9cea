/*
 * Applies only manually entered discounts to receipt lines. Per-item discounts are keyed by item
 * unique id, and one manual discount covers the whole sale; a whole-sale rate is spread over
 * lines, while a value is handed to the transaction. setManualDiscount and setManualItemDiscount
 * store the inputs. calculateDiscount then walks every line, while calculateDiscountChangedLines
 * walks only the given line indices.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public abstract class ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {

    // ręczny rabat dla produktu
    private final HashMap<String, IDiscount> locManualItemDiscount;
    // ręczny rabat dla całej sesji sprzedaży
    private IDiscount locManualDiscount;
    // log systemowy
    private final IEventJournal log;

    /**
     * The manual discount starts as NONE with zero. Until one is set, calculations give every
     * eligible line a zero rate.
     */
    public ALoyaltyDiscountCalculator(IEventJournal alog) {
        locManualItemDiscount = new HashMap<>();
        locManualDiscount = null;
        log = alog;
        locManualDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
    }

    @Override
    public final void calculateDiscount(ILoyaltyDiscountSetter discountSetter)
            throws ELoyaltyException {
        if (locManualDiscount != null) {
            for (int i = 0; i < discountSetter.getItemsCount(); i++) {
                try {
                    INumber discountRate = TNumbersFactory.ZERO;
                    IDiscount discount = discountSetter.getItemDiscount(i);
                    // Return and storno lines are left untouched.
                    if (discountSetter.isItemReturn(i) || discountSetter.isItemStorno(i)) {
                        continue;
                    }
                    // A per-item rate beats a positive whole-sale rate; otherwise the rate stays
                    // zero. For example, an item rate of 5 with a sale rate of 10 gives 5, and no
                    // item entry gives 10. A sale value discount gives 0 to each line.
                    IDiscount itemDiscount = locManualItemDiscount.get(discountSetter.getItemUniqueId(i));
                    if (itemDiscount != null && itemDiscount.getType() == IDiscount.DiscountType.RATE) {
                        discountRate = itemDiscount.getValue();
                    } else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE && locManualDiscount.getValue().isPositive()) {
                        discountRate = locManualDiscount.getValue();
                    }
                    IDiscount pDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRate);
                    // The setter is called only when the line does not already carry exactly this
                    // rate, so unchanged lines are not rewritten.
                    if (discount.getType() != IDiscount.DiscountType.RATE || discount.getValue().compareTo(discountRate) != 0) {
                        discountSetter.setDiscount(i, pDiscount);
                    }
                } catch (ELoyaltyException ex) {
                    // A failure on one line is logged and the loop moves on to the next line.
                    log.logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            // A value discount is passed once to the whole transaction after the lines have
            // received zero rates.
            if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
                discountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
            }
        }
    }

    @Override
    public final void calculateDiscountChangedLines(ILoyaltyDiscountSetter discountSetter, int[] lines)
            throws ELoyaltyException {
        if (locManualDiscount != null) {
            for (int i = 0; i < lines.length; i++) {
                try {
                    INumber discountRate = TNumbersFactory.ZERO;
                    if (!discountSetter.isItemReturn(lines[i]) && !discountSetter.isItemStorno(lines[i])) {
                        IDiscount itemDiscount = locManualItemDiscount.get(discountSetter.getItemUniqueId(lines[i]));
                        if (itemDiscount != null && itemDiscount.getType() == IDiscount.DiscountType.RATE) {
                            discountRate = itemDiscount.getValue();
                        } else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE && locManualDiscount.getValue().isPositive()) {
                            discountRate = locManualDiscount.getValue();
                        }
                        IDiscount pDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRate);
                        // Unlike calculateDiscount, this writes the rate even when the line
                        // already has it.
                        discountSetter.setDiscount(lines[i], pDiscount);
                    }
                } catch (ELoyaltyException ex) {
                    log.logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
        // Applied after the listed lines, as in calculateDiscount.
        if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
            discountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
        }
    }

    @Override
    public final void setManualDiscount(IDiscount discount)
            throws ELoyaltyException {
        locManualDiscount = discount;
        // A NONE-type or zero discount also clears all per-item discounts.
        if (discount.getType() == IDiscount.DiscountType.NONE || discount.getValue().isZero()) {
            locManualItemDiscount.clear();
        }
    }

    @Override
    public final IDiscount getManualDiscount() {
        return locManualDiscount;
    }

    @Override
    public final void setManualItemDiscount(String itemUniqueId, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom discountFrom)
            throws ELoyaltyException {
        // Replaces any earlier entry for the same item. Only RATE entries affect the calculations.
        locManualItemDiscount.put(itemUniqueId, discount);
    }

    @Override
    public final boolean isManualDiscountOverride() {
        // Manual discounts may always override in this implementation.
        return true;
    }

    @Override
    public final boolean isManualDiscountSet() {
        // Any nonzero value counts as set, regardless of the discount type.
        if (locManualDiscount.getValue().isZero()) {
            return false;
        } else {
            return true;
        }
    }
}
