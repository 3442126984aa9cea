/*
 * Runs a loyalty customer session against RAD3. Discount calculation sends the receipt through
 * TRad3Engine, converts the reply into discounts applied through the rule manager's RAD3 rule, and
 * appends the advertisement texts. On completion the receipt is confirmed or cancelled through the
 * same engine. After a confirm, a background thread stores the online request id and marks the
 * receipt as sent. Coupon, verification, points and rule-reload hooks are empty or return fixed
 * values, and the whole session depends on the engine and data provider given to the constructor.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import java.util.ArrayList;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyConnectionException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformAccountInfo;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsResponse;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptCalculate;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TRad3CustomerSession extends ALoyaltyCustomerSession implements ILoyaltyCustomerSession {

  protected IRuleManager locRuleManager = null;
  private TRad3Engine rad3Engine = null;
  private IDefaultLoyaltyServiceDataProvider dataProv = null;

  public TRad3CustomerSession(IEventJournal locLogi, IDefaultLoyaltyServiceDataProvider dataProv,
          IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] paymentsRestrictions,
          boolean customerCodeNumerical, boolean rabatCodeNumerical, Exception locInitializationException,
          IRuleManager locRuleManager, TRad3Engine rad3Engine) {
    // Card, discount, validity and default price level start empty in the base class. The second
    // constructor fills them in afterwards.
    super(null, locLogi, dataProv, null, paymentsRestrictions, customerCodeNumerical, rabatCodeNumerical, locInitializationException, null);
    this.locRuleManager = locRuleManager;
    this.rad3Engine = rad3Engine;
    this.dataProv = dataProv;
  }

  public TRad3CustomerSession(ICustomerCard locCard,
          ILoyaltyDiscountSetter.IDiscountWithFrom locDiscount, IRuleManager locRuleManager, IDateTime locValidUntil, int locDefaultPriceLevel,
          IEventJournal locLogi, IDefaultLoyaltyServiceDataProvider dataProv,
          IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] paymentsRestrictions,
          boolean customerCodeNumerical, boolean readCustomerName, boolean rabatCodeNumerical, TRad3Engine rad3Engine) {
    // The session is always marked accepted. The customer name is looked up only when
    // readCustomerName is set and the card has a non-empty code. A failed lookup is printed and
    // leaves the name unset.
    this(locLogi, dataProv, paymentsRestrictions, customerCodeNumerical, rabatCodeNumerical, null, locRuleManager, rad3Engine);
    this.locDefaultPriceLevel = locDefaultPriceLevel;

    this.locCard = locCard;
    this.locDiscount = locDiscount;
    this.locAccepted = true;
    this.locValidUntil = locValidUntil;
    if (readCustomerName && locCard != null && locCard.getCustomerCode().length() > 0) {
      try {
        ICustomer locCustomer = locDataProv.readCustomerByCard(locCard);
        if (locCustomer != null) {
          this.locName = locCustomer.getName();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  }

  @Override
  public ICouponsPmtCoupon[] getCoupon() {
    // Both coupon methods always return an empty array, never null.
    ArrayList<ICouponsPmtCoupon> couponList = new ArrayList<>();

    return couponList.toArray(new ICouponsPmtCoupon[couponList.size()]);
  }

  @Override
  public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
    ArrayList<ICouponsPmtCoupon> couponList = new ArrayList<>();

    return couponList.toArray(new ICouponsPmtCoupon[couponList.size()]);
  }

  @Override
  public void calculateDiscountChangedLines(ILoyaltyDiscountSetter discSetter, int[] changedLines) throws ELoyaltyException {
    //do nothing
  }

  @Override
  public void calculateDiscount(ILoyaltyDiscountSetter setter) throws ELoyaltyException {
    calculateDiscountWithRad3(setter);
  }

  @Override
  public ILoyaltyPointsSession createPointsSession(UdrIdentifier onlineTransactionId, ISaleTransactionInfo transactionInfo) {
    return null;
  }

  @Override
  public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
    return new TMPlatformAccountInfo(locCard, locName, locDataProv);
  }

  /**
   * An empty receipt returns an empty list before any reset and without calling setUsedRules.
   * Otherwise discounts are cleared on every non-storno line, so earlier results don't remain, and
   * the receipt is sent to the engine. The reply fills the receipt base and yields the rule data,
   * and each line's quantity is loaded into the used-product controller. Any failure here is
   * rethrown as ELoyaltyException after the resets have already happened.
   */
  public ArrayList<IPCLRuleUsed> calculateDiscountWithRad3(ILoyaltyDiscountSetter setter) throws ELoyaltyException {

    ArrayList<IPCLRuleUsed> locUsedRules = new ArrayList<>();
    if (setter.getItemsCount() == 0) {
      return locUsedRules;
    }
    TRad3PrepareReceiptData prepareReceiptData = new TRad3PrepareReceiptData();

    TDaneObliczonePrzezRegule locRabatyZReguly = null;
    TRad3ResponseReceiptCalculate calcResponse = null;
    TPCLPruductUsedController productUsedController = null;
    try {
      for (int i = 0; i < setter.getItemsCount(); i++) {
        if (!setter.isItemStorno(i)) {
          setter.resetDiscount(i);
        }
      }

      //wywołujemy request
      calcResponse = rad3Engine.processReceiptCalculate2(prepareReceiptData.getReceiptCalculate(setter, dataProv, false));
      prepareReceiptData.calculateReceiptBase(setter, calcResponse);
      //wywołujemy logikę deklaracji naliczenia na bazie theRequest i theResponse
      locRabatyZReguly = TMplatformRad3RuleCalculate.calculateWithDataFromRad3(calcResponse, setter);

      productUsedController = new TPCLPruductUsedController();
      for (int i = 0; i <  setter.getItemsCount(); i++) {
        productUsedController.setAvailableQuantity(i, setter.getItemQuantity(i));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new ELoyaltyException(e.getMessage());
    }

    // Discounts are applied only when RAD3 returned at least one. A Regula_MPlatform_RAD3 rule
    // must then exist: if none does, the method returns early without setUsedRules; otherwise the
    // first such rule is used.
    if (locRabatyZReguly != null && locRabatyZReguly.getRabatList().size() > 0) {
      boolean broadlyRuleViaCardPriority = true;
      IWebLoyaltyDiscountRule[] rules = locRuleManager.getRulesByRulesType(new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[]{IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_MPlatform_RAD3});
      if (rules.length == 0) {
        return locUsedRules;
      }
      locUsedRules.addAll(TNarzucanieRabatowZReguly.narzucRabaty(locRabatyZReguly,
              setter, broadlyRuleViaCardPriority, rules[0], productUsedController));

      // Each advertisement is followed by a newline. advertisements can never be null, so the text
      // is appended whenever this branch runs, even with no advertisements.
      String advertisements = "";
      for (TRad3ObjectsResponse.TRad3ObjectResponseAdvertisement rad3Ads : calcResponse.getReceipt().getAdvertisements()) {
        advertisements += rad3Ads.getAdvertisementText() + "\n";
      }
      if (advertisements != null) {
        setter.addAdditionalTextEnd( advertisements);
      }
    }
    // Reached with an empty list too, so the setter always receives the current result unless an
    // early return happened.
    setter.setUsedRules(locUsedRules);
    return locUsedRules;
  }

  /**
   * Any failure during calculation is printed and reported through a subtotal info whose first
   * flag is false instead of being thrown; success sets it to true.
   */
  @Override
  public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter discSetter) {
    try {
      calculateDiscountWithRad3(discSetter);
      return new TLoyaltyReceiptSubtotalInfo(true, false, "");
    } catch (Exception e) {
      e.printStackTrace();
      return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    }
  }

  /**
   * For an accepted receipt, confirm runs on the caller's thread, and a confirm failure is printed
   * and skips the background work. With a receipt id, a new thread splits it into two ints, stores
   * the online request id and marks the receipt as sent; a UdrException there is only printed. A
   * rejected receipt is cancelled outside any try.
   */
  @Override
  public void receiptCompleted(boolean paragonZaakceptowany, final ISaleTransactionInfo transactionInfo) {
    TRad3PrepareReceiptData prepareReceiptData = new TRad3PrepareReceiptData();
    if (paragonZaakceptowany) {
      try {
        rad3Engine.processReceiptConfirm(prepareReceiptData.getReceiptConfirm(transactionInfo, dataProv));
        if (transactionInfo.getReceiptId() != null) {
          Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                int[] tableId = TUdrIdFactory.createIdFactory().getIntTabFromId(transactionInfo.getReceiptId());
                rad3Engine.storeOnlineRequestIdRad3( tableId[0], tableId[1], String.valueOf(transactionInfo.getOnlineRequestIdRad3() ));
                rad3Engine.markReceiptIsSendedToRAD3(tableId[0], tableId[1]);
              } catch (UdrException e) {
                e.printStackTrace();
              }
            }
          });
          thread.start();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      rad3Engine.processReceiptCancel( transactionInfo.getOnlineRequestIdRad3() );
    }
  }

  @Override
  public void transactionVerify(ISaleTransactionInfo transactionInfo, ISaleDocumentUiInteraction sdvIntf) throws ELoyaltyException, EPCLoyaltyConnectionException {
    //do nothing
  }

  @Override
  public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo docCoupons) {
    //do nothing
  }

  /**
   * Fixed answers: the rule always counts as the same one, and reloading it always returns false.
   */
  @Override
  public boolean isTheSameDiscountRule() {
    return true;
  }

  @Override
  public boolean reloadDiscountRule() {
    return false;
  }

  @Override
  public void setWebRuleTab(IWebLoyaltyDiscountRule[] webRulesTab) {
    //do nothing
  }


}
