/*
 * Holds the last fiscal gift transaction together with the request number it was sent under, so a
 * repeated send can reuse that number. The two values are set independently, and isLastFiscalGift
 * looks only at the transaction, not at the number.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.pcloyaltyinterface.TRPCLTransaction;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Ostatni pakiet fiskalnego wydania prezentu i jego numer - ponowna wysyłka tego samego prezentu idzie pod tym samym numerem.
 */
public class TPCLoyaltyPackageBuffer {

    private TRPCLTransaction lastFiscalGift = null;
    private INumber lastFiscalGiftRequestId = null;

    public boolean isLastFiscalGift() {
        return lastFiscalGift != null;
    }

    public TRPCLTransaction getLastFiscalGift() {
        return lastFiscalGift;
    }

    public void setLastFiscalGift(TRPCLTransaction lastFiscalGift) {
        this.lastFiscalGift = lastFiscalGift;
    }

    public INumber getLastFiscalGiftRequestId() {
        return lastFiscalGiftRequestId;
    }

    public void setLastFiscalGiftRequestId(INumber lastFiscalGiftRequestId) {
        this.lastFiscalGiftRequestId = lastFiscalGiftRequestId;
    }
}
