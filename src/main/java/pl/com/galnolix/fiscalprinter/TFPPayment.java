/*
 * Mutable set of amounts for one receipt payment, one pair per payment form: the amount in the
 * default currency and the amount in the payment currency. Every amount starts at zero and the
 * rate starts at one. Each BigDecimal setter replaces the stored value with an INumber built by
 * TNumbersFactory. The Thermal driver's endFiscalReceipt adds getCash() of every payment whose
 * isDefaultCurrency() is true. The ByCashier getters read the same fields as the InCurrency
 * getters, so they need no setters of their own.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Platnosc paragonu w jednej walucie (kwoty w walucie domyslnej i w walucie platnosci). Kwoty
 * "ByCashier" to kwoty w walucie wpisane przez kasjera, tu rowne kwotom w walucie.
 */
public class TFPPayment implements IFiscalPrinter.IFPPayment {

    /**
     * Every amount starts at TNumbersFactory.ZERO rather than null. A payment that only had
     * setCash called still reports zero, not null, for card, check, credit and the other forms.
     */
    private INumber cash = TNumbersFactory.ZERO;
    private INumber cashInCurrency = TNumbersFactory.ZERO;
    private INumber moneyTransfer = TNumbersFactory.ZERO;
    private INumber moneyTransferInCurrency = TNumbersFactory.ZERO;
    private INumber card = TNumbersFactory.ZERO;
    private INumber cardInCurrency = TNumbersFactory.ZERO;
    private INumber check = TNumbersFactory.ZERO;
    private INumber checkInCurrency = TNumbersFactory.ZERO;
    private INumber credit = TNumbersFactory.ZERO;
    private INumber creditInCurrency = TNumbersFactory.ZERO;
    private INumber coupon = TNumbersFactory.ZERO;
    private INumber couponInCurrency = TNumbersFactory.ZERO;
    private INumber residual = TNumbersFactory.ZERO;
    private INumber residualInCurrency = TNumbersFactory.ZERO;
    private INumber total = TNumbersFactory.ZERO;
    private INumber totalInCurrency = TNumbersFactory.ZERO;
    private INumber change = TNumbersFactory.ZERO;
    private INumber changeInCurrency = TNumbersFactory.ZERO;
    /**
     * The rate defaults to ONE and isDefaultCurrency to true, so a freshly built payment counts as
     * a default-currency payment. Nothing in this class converts one amount into the other with
     * the rate; both amounts of each pair are set independently.
     */
    private INumber currencyRate = TNumbersFactory.ONE;
    /**
     * Codes and numbers start as empty strings, not null. The setters store whatever they are
     * given, null included.
     */
    private String currencyCode = "";
    private String cardCode = "";
    private String checkNumber = "";
    private String creditCardCode = "";
    private boolean isDefaultCurrency = true;
    /**
     * Both description arrays start with length zero, so an untouched payment can be iterated
     * without a null check.
     */
    private IFiscalPrinter.IFPExtPaymentDescription[] cardDescription = new IFiscalPrinter.IFPExtPaymentDescription[0];
    private IFiscalPrinter.IFPExtPaymentDescription[] couponDescription = new IFiscalPrinter.IFPExtPaymentDescription[0];

    public INumber getCash() {return cash;}
    /**
     * Each setter replaces the value; nothing accumulates. Calling setCash(10) and then setCash(5)
     * leaves 5.
     */
    public void setCash(BigDecimal v) {cash = TNumbersFactory.createNumber(v);}
    public INumber getCashInCurrency() {return cashInCurrency;}
    public void setCashInCurrency(BigDecimal v) {cashInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getMoneyTransfer() {return moneyTransfer;}
    public void setMoneyTransfer(BigDecimal v) {moneyTransfer = TNumbersFactory.createNumber(v);}
    public INumber getMoneyTransferInCurrency() {return moneyTransferInCurrency;}
    public void setMoneyTransferInCurrency(BigDecimal v) {moneyTransferInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getCard() {return card;}
    public void setCard(BigDecimal v) {card = TNumbersFactory.createNumber(v);}
    public INumber getCardInCurrency() {return cardInCurrency;}
    public void setCardInCurrency(BigDecimal v) {cardInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getCheck() {return check;}
    public void setCheck(BigDecimal v) {check = TNumbersFactory.createNumber(v);}
    public INumber getCheckInCurrency() {return checkInCurrency;}
    public void setCheckInCurrency(BigDecimal v) {checkInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getCredit() {return credit;}
    public void setCredit(BigDecimal v) {credit = TNumbersFactory.createNumber(v);}
    public INumber getCreditInCurrency() {return creditInCurrency;}
    public void setCreditInCurrency(BigDecimal v) {creditInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getCoupon() {return coupon;}
    public void setCoupon(BigDecimal v) {coupon = TNumbersFactory.createNumber(v);}
    public INumber getCouponInCurrency() {return couponInCurrency;}
    public void setCouponInCurrency(BigDecimal v) {couponInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getResidual() {return residual;}
    public void setResidual(BigDecimal v) {residual = TNumbersFactory.createNumber(v);}
    public INumber getResidualInCurrency() {return residualInCurrency;}
    public void setResidualInCurrency(BigDecimal v) {residualInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getTotal() {return total;}
    public void setTotal(BigDecimal v) {total = TNumbersFactory.createNumber(v);}
    public INumber getTotalInCurrency() {return totalInCurrency;}
    public void setTotalInCurrency(BigDecimal v) {totalInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getChange() {return change;}
    public void setChange(BigDecimal v) {change = TNumbersFactory.createNumber(v);}
    public INumber getChangeInCurrency() {return changeInCurrency;}
    public void setChangeInCurrency(BigDecimal v) {changeInCurrency = TNumbersFactory.createNumber(v);}
    public INumber getCurrencyRate() {return currencyRate;}
    /**
     * Only stored; no amount in this class is derived from the rate.
     */
    public void setCurrencyRate(BigDecimal v) {currencyRate = TNumbersFactory.createNumber(v);}
    public String getCurrencyCode() {return currencyCode;}
    public void setCurrencyCode(String v) {currencyCode = v;}
    public String getCardCode() {return cardCode;}
    public void setCardCode(String v) {cardCode = v;}
    public String getCheckNumber() {return checkNumber;}
    public void setCheckNumber(String v) {checkNumber = v;}
    public String getCreditCardCode() {return creditCardCode;}
    public void setCreditCardCode(String v) {creditCardCode = v;}
    public boolean isDefaultCurrency() {return isDefaultCurrency;}
    /**
     * False excludes this payment's cash from the cash total that the Thermal driver sends when
     * closing a receipt.
     */
    public void setIsDefaultCurrency(boolean v) {isDefaultCurrency = v;}
    public IFiscalPrinter.IFPExtPaymentDescription[] getCardDescription() {return cardDescription;}
    /**
     * The setter keeps the caller's array reference as it is.
     */
    public void setCardDescription(IFiscalPrinter.IFPExtPaymentDescription[] v) {cardDescription = v;}
    public IFiscalPrinter.IFPExtPaymentDescription[] getCouponDescription() {return couponDescription;}
    public void setCouponDescription(IFiscalPrinter.IFPExtPaymentDescription[] v) {couponDescription = v;}
    /**
     * The ByCashier getters return the InCurrency fields. For example, setCardInCurrency(5) makes
     * both getCardInCurrency() and getCardByCashierInCurrency() return 5.
     */
    public INumber getCardByCashierInCurrency() {return cardInCurrency;}
    public INumber getMoneyTransferByCashierInCurrency() {return moneyTransferInCurrency;}
    public INumber getCashByCashierInCurrency() {return cashInCurrency;}
    public INumber getCreditByCashierInCurrency() {return creditInCurrency;}
    public INumber getCouponByCashierInCurrency() {return couponInCurrency;}
    public INumber getCheckByCashierInCurrency() {return checkInCurrency;}
    public INumber getResidualByCashierInCurrency() {return residualInCurrency;}
}
