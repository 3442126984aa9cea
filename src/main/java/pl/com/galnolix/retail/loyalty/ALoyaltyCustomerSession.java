/*
 * Keeps the state of one identified loyalty customer: card, name, acceptance flag, default price
 * level, the whole-receipt discount from the loyalty service, and the manual whole-receipt and
 * per-item discounts entered at the till. Getters such as getDefaultDiscountRate,
 * isAdditionalDiscountAllowed and getCardInfo derive their answers from these fields.
 * notifyPaymentFormUsed checks a reported payment form against the configured payment restrictions
 * and, when a rate discount is forbidden for it, calls the session's calculateDiscount on the
 * setter. receiptCompleted sends a completed receipt to the receipt service when a client instance
 * exists, then records through the data provider whether it was accepted.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcparagon.TPCParagonPosReceiptModel;
import pl.com.galnolix.retail.loyalty.pcparagon.TPCParagonServiceClient;
import pl.com.galnolix.retail.loyalty.pcparagon.TPcParagonVerifyPacketException;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Abstrakcyjna implementacja sesji identyfikacji klienta.
 */
public abstract class ALoyaltyCustomerSession implements ILoyaltyCustomerSession {

    // obiekt implementujący komunikację z oknem programu kasowego (GUI)
    protected ILoyaltyUserInterface locLoyaltyUserInterface = null;
    // log systemowy
    protected IEventJournal locLog = null;
    // dostawca danych usługi lojalnościowej
    protected IDefaultLoyaltyServiceDataProvider locDataProv = null;
    // obiekt odpowiedzialny za drukowanie kuponów promocyjnych
    protected ICouponsPmtPrinter locCouponPrinter = null;
    // forma płatności nie dozwolone dla rabatowania PROMOCJI (tzn. programem LS)
    protected IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] locForbiddenPaymentTypes = null;
    // domyślny poziom cen klienta
    protected int locDefaultPriceLevel = -1;
    // czy jest obsługa PLc
    protected boolean locCzyObslugaPoziomuCen = false;
    // imie i nazwisko (nazwa firmy) klienta
    protected String locName = "";
    // informacja czy ręczny rabat moze nadpisać naliczony rabat
    protected boolean locIsManualDiscountOverride = true;
    // czy rabaty mogą jeszcze zostać wyczyszczone (wyłączane po wyczyszczeniu rabatów procentowych)
    protected boolean locEnableClearDiscount = true;
    // ręczny rabat dla produktu
    protected HashMap<String, ILoyaltyDiscountSetter.IDiscountWithFrom> locManualItemDiscount = new HashMap<>();
    // ręczny domyślny rabat dla cały paragonu
    // jeśli jest zdefinowany (nie jest równy 0), to ma pierwszeństwo przed rabatem dla całego paragonu przyznawanym przez usługę
    protected ILoyaltyDiscountSetter.IDiscountWithFrom locManualDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED);
    // rabat nałożony na cały paragon przyznawany przez usługę
    protected ILoyaltyDiscountSetter.IDiscountWithFrom locDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED);
    // karta klienta
    protected ICustomerCard locCard = null;
    /**
     * Validity date passed with the card codes by getCardInfo when a card is present.
     */
    protected IDateTime locValidUntil = null;
    // czy klient zaakceptowany do pracy z programem LS
    protected boolean locAccepted = false;
    // jakiś wyjątek, który uniemożliwia kontynuowanie szukania informacji o rabacie
    protected Exception locE = null;
    protected boolean isCardDiscountDisabled = false;
    /**
     * Read by isDiscountRulesDisabled, and when true makes isCalculateRule return false whatever
     * the subtotal flag says.
     */
    protected boolean isPCLRuleDisabled = false;
    /**
     * When true, isCalculateRule allows rule calculation only for calls made at subtotal.
     */
    protected boolean isRuleCalculateOnSubtotal = false;
    protected boolean isReadRule = false;
    // sposób odczytu reguł rabatowych
    protected IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locPCLoyaltyDiscountRuleRead = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE;
    protected AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead ruleSourceRead = AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ALL_WITHOUT_LOYALTY_POINT;

    /**
     * Tworzy sesję dla klienta
     *
     * @param loyaltyUserInterface obiekt odpowiedzialny za komunikację z GUI
     * kasy
     * @param poProg log systemowy
     * @param poDataProv dostawca danych usługi lojalnościowej
     * @param aCouponPrinter obiekt drukujący kupony promocyjne
     * @param poP3Zab rekordy zabronionych płatności
     * @param aCzyObslugaPoziomuCen czy jest włączona obsługa poziomów cen
     * @param aIsManualDiscountOverride czy ręczny rabat może nadpisać naliczony rabat
     * @param ex wyjątek uniemożliwiający dalszą obsługę klienta lub null
     * @param lstPLReadType sposób odczytu reguł rabatowych
     */
    public ALoyaltyCustomerSession(
            ILoyaltyUserInterface loyaltyUserInterface,
            IEventJournal poProg,
            IDefaultLoyaltyServiceDataProvider poDataProv,
            ICouponsPmtPrinter aCouponPrinter,
            IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] poP3Zab,
            boolean aCzyObslugaPoziomuCen,
            boolean aIsManualDiscountOverride,
            Exception ex,
            IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType lstPLReadType) {
        // A non-null ex makes getRejectionReason return its message chain. The forbidden payment
        // types array must not be null, because notifyPaymentFormUsed reads its length without a
        // check; an empty array means no restrictions.
        locLoyaltyUserInterface = loyaltyUserInterface;
        locLog = poProg;
        locDataProv = poDataProv;
        locCouponPrinter = aCouponPrinter;
        locForbiddenPaymentTypes = poP3Zab;
        locCzyObslugaPoziomuCen = aCzyObslugaPoziomuCen;
        locIsManualDiscountOverride = aIsManualDiscountOverride;
        locE = ex;
        locPCLoyaltyDiscountRuleRead = lstPLReadType;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        return isPCLRuleDisabled;
    }

    @Override
    public void setDiscountRulesDisabled(boolean bIsPCLRuleDisabled) {
        isPCLRuleDisabled = bIsPCLRuleDisabled;
    }

    @Override
    public void setIsCardDiscountDisabled(boolean bIsCardDiscountDisabled) {
        isCardDiscountDisabled = bIsCardDiscountDisabled;
    }

    @Override
    public INumber getDefaultDiscountRate()
            throws ELoyaltyException {
        // A manual discount wins only when it is a nonzero rate. For example, a manual rate of 5
        // returns 5. A manual value discount of 10, or a manual rate of 0, falls through to the
        // service discount's value, which is returned whatever its type.
        if (locManualDiscount.getType() == IDiscount.DiscountType.RATE) {
            if (!locManualDiscount.getValue().isZero()) {
                return locManualDiscount.getValue();
            }
        }
        return locDiscount.getValue();
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        // With price-level handling off, this returns -1, the same as the field's unset default,
        // so callers cannot tell the two cases apart.
        if (locCzyObslugaPoziomuCen) {
            return locDefaultPriceLevel;
        } else {
            return -1;
        }
    }

    @Override
    public boolean isCustomerInfo() {
        // A customer counts as identified only once a card has been stored.
        if (locCard == null) {
            return false;
        }
        return true;
    }

    @Override
    public String getCustomerName()
            throws ELoyaltyException {
        return locName;
    }

    @Override
    public boolean isAccepted() {
        return locAccepted;
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discountType, INumber number) {
        // With override disabled, no additional discount is ever allowed. Otherwise it is allowed
        // when no per-item manual discount exists, no whole-receipt manual discount exists, or the
        // requested type matches the manual one. For example, with item discounts and a manual
        // rate present, a value request returns false.
        if (!locIsManualDiscountOverride) {
            return false;
        } else if (locManualItemDiscount.isEmpty()
                || locManualDiscount.getType() == IDiscount.DiscountType.NONE
                || locManualDiscount.getType() == discountType) {
            return true;
        }
        return false;
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        if (locCard == null) {
            // Without a card, the result carries empty card and customer codes and a newly created
            // date instead of a validity date.
            return TCustomersFactory.createCustomerCardInfo("", "", TDateTimeFactory.createDateTime());
        } else {
            return TCustomersFactory.createCustomerCardInfo(locCard.getCardCode(), locCard.getCustomerCode(), locValidUntil);
        }
    }

    @Override
    public void setManualItemDiscount(String itemUniqueId, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom discountFrom)
            throws ELoyaltyException {
        // Keyed by the item's unique id, so a second call for the same item replaces the first
        // discount.
        locManualItemDiscount.put(itemUniqueId, TDiscountFactory.createDiscountAdapter(discount, discountFrom));
    }

    @Override
    public void setManualDiscount(IDiscount discount)
            throws ELoyaltyException {

        // A NONE-type or zero manual discount also removes every per-item manual discount.
        if (discount.getType() == IDiscount.DiscountType.NONE || discount.getValue().isZero()) {
            locManualItemDiscount.clear();
        }
        // The source stays NOT_DEFINED unless the value is positive and the type is VALUE or RATE.
        // For example, a rate of 10 gets the percentage-on-whole-receipt source, while a zero or
        // negative value keeps NOT_DEFINED.
        ILoyaltyDiscountSetter.DefaultDiscountFrom from = ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
        if (discount.getValue().isPositive()) {
            if (discount.getType() == IDiscount.DiscountType.VALUE) {
                from = ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KWOTOWY_NA_CALY_PARAGON;
            } else if (discount.getType() == IDiscount.DiscountType.RATE) {
                from = ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_PROCENTOWY_NA_CALY_PARAGON;
            }
        }
        locManualDiscount = TDiscountFactory.createDiscountAdapter(discount, from);
    }

    @Override
    public void setRabatProcKDR(INumber number)
            throws ELoyaltyException {
    }

    @Override
    public IDiscount getManualDiscount() {
        return locManualDiscount;
    }

    @Override
    public boolean isManualDiscountOverride() {
        return locIsManualDiscountOverride;
    }

    @Override
    public boolean isManualDiscountSet() {
        // Decided by the value alone, so any nonzero value counts as set whatever the discount
        // type.
        if (locManualDiscount.getValue().isZero()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getRejectionReason() {
        // Joins the exception message with each nested cause message, outermost first and
        // separated by newlines. For example, "A" caused by "B" gives "A\nB". Without an exception
        // the result is empty.
        String reason = "";
        if (locE != null) {
            reason = locE.getMessage();
            Throwable t = locE.getCause();
            while (t != null) {
                reason += "\n" + t.getMessage();
                t = t.getCause();
            }
        }
        return reason;
    }

    @Override
    public void receiptCompleted(boolean completed, ISaleTransactionInfo transactionStateInfo) {
        // Only a completed receipt is sent, and only if a receipt service client instance is
        // available.
        TPCParagonServiceClient pcParagonServiceClient = TPCParagonServiceClient.getInstanceTPCParagonServiceClient();
        if (pcParagonServiceClient != null) {
            if (completed) {
                sendReceiptToPcParagon(pcParagonServiceClient, transactionStateInfo);
            }
        }
    }

    private void sendReceiptToPcParagon(TPCParagonServiceClient pcParagonServiceClient, ISaleTransactionInfo aSaleTransactionStateInfo) {
        // The receipt model is built from the transaction state and the loyalty data provider.
        TPCParagonPosReceiptModel posReceiptModel = new TPCParagonPosReceiptModel(aSaleTransactionStateInfo, locDataProv);
        boolean isSendedToPcParagonService = false;
        try {
            // Only response code 201 counts as delivered. Any other code, or either caught
            // exception, leaves the flag false.
            if (pcParagonServiceClient.sendReceipt(posReceiptModel).respCode == 201) {
                isSendedToPcParagonService = true;
            } else {
                isSendedToPcParagonService = false;
            }
        } catch (EJsonCommException ex) {
            isSendedToPcParagonService = false;
            ex.printStackTrace();
        } catch (TPcParagonVerifyPacketException ex) {
            isSendedToPcParagonService = false;
            ex.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the outcome is always recorded. The till and
            // system numbers arrive as strings; a non-numeric one makes Integer.parseInt throw
            // NumberFormatException from here.
            markReceiptIsSendedToPcParagonService(isSendedToPcParagonService, Integer.parseInt(aSaleTransactionStateInfo.getEcrNumber()), Integer.parseInt(aSaleTransactionStateInfo.getSystemNumber()));
        }
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter discountSetter) {
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter discountSetter)
            throws ELoyaltyException {
        // Storno lines keep their discount; every other line is reset through the setter.
        for (int i = 0; i < discountSetter.getItemsCount(); i++) {
            if (discountSetter.isItemStorno(i)) {
                continue;
            }
            discountSetter.resetDiscount(i);
        }
        // Records that percentage discounts have already been cleared for this session.
        locEnableClearDiscount = false;
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType pft, String formName, ILoyaltyDiscountSetter setter) {
        // The first restriction matching the payment type that forbids rate discounts decides the
        // outcome. If the form name is not among its exceptions, discounts are recalculated. A
        // matching type that does not forbid rates does not stop the scan.
        boolean pCanClearDiscount = false;
        for (int i = 0; i < locForbiddenPaymentTypes.length; i++) {
            IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction f = locForbiddenPaymentTypes[i];
            if (pft == f.getType()) {
                if (f.isDiscountRateForbidden()) {
                    if (!isPfException(formName, f.getExceptionsFromForbidden())) {
                        pCanClearDiscount = true;
                    }
                    break;
                }
            }
        }
        if (pCanClearDiscount) {
            try {
                // A recalculation failure is logged and not passed on to the caller.
                calculateDiscount(setter);
            } catch (ELoyaltyException e) {
                locLog.logEvent(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    protected boolean isPfException(String pfName, String[] pfExceptions) {
        // Uses substring matching, so the form name "Karta VISA" matches the exception "VISA". An
        // empty exception list matches nothing.
        for (int i = 0; i < pfExceptions.length; i++) {
            if (pfName.contains(pfExceptions[i])) {
                return true;
            }
        }
        return false;
    }

    public void setRuleCalculateOnSubtotal(boolean bIsRuleCalculateOnSubtotal) {
        isRuleCalculateOnSubtotal = bIsRuleCalculateOnSubtotal;
    }

    protected boolean isCalculateRule(boolean bIsSubtotal) {
        // Disabled rules take priority. In subtotal-only mode, a call made outside subtotal is
        // rejected.
        if (isPCLRuleDisabled == true) {
            return false;
        }
        if (isRuleCalculateOnSubtotal == true && bIsSubtotal == false) {
            return false;
        }
        return true;
    }

    protected ArrayList<IPCLRuleUsed> createNewRulesFromTransaction(ILoyaltyDiscountSetter discountSetter) {
        ArrayList<IPCLRuleUsed> lstNewRules = new ArrayList<>();
        // Keeps the rules already used on the transaction whose type is in the shared platform
        // rule type set, in their original order.
        HashSet<?> mPlatformRuleTypeSet = AWebLoyaltyDiscountRule.getMPlatformRuleTypeSet();
        for (IPCLRuleUsed uR : discountSetter.getUsedRules()) {
            if (mPlatformRuleTypeSet.contains(uR.getRuleType())) {
                lstNewRules.add(uR);
            }
        }
        return lstNewRules;
    }

    protected void markReceiptIsSendedToPcParagonService(boolean bIsSendedToPcParagonService, int nEcr, int nSystemNumber) {
        // Delegates to the data provider with the till and system numbers of the receipt.
        locDataProv.markReceiptIsSendedToPcParagonService(bIsSendedToPcParagonService, nEcr, nSystemNumber);
    }
}
