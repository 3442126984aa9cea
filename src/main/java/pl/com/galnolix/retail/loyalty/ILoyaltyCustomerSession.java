package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyConnectionException;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

////////////////////////////////////////////////////////////////////////////////////////////////

public interface ILoyaltyCustomerSession
{

    /**
     * Zwraca nazwę klienta
     *
     * @return
     * @throws ELoyaltyException
     */
    public String getCustomerName() throws ELoyaltyException;

    public int getCustomerDefaultPriceLevel();

    public boolean isAccepted(); // czy kod klienta rozpoznany

    public String getRejectionReason();

    public boolean isCustomerInfo();

    /**
     * Returns an array. Online coupons and vouchers have their own getter on the next method.
     */
    public ICouponsPmtCoupon[] getCoupon();

    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline();

    /**
     * Zwraca informacje o karcie klienta
     *
     * @return
     */
    public ICustomerCardInfo getCardInfo();

    /**
     * Zwraca wartosc procentowego rabatu ogolnego (globalnego) dla konkretnego kontrahenta
     *
     * @return
     * @throws ELoyaltyException
     */
    public INumber getDefaultDiscountRate() throws ELoyaltyException;

    //---------------------------------------------------- wywolania przy zmianie pozycji analiza reguly rabatowej
    /**
     * Wywolywane za kazdym razem, gdy zmianie ulegnie pozycja paragonu.
     * Powoduje przeliczenie stanu i naliczenie rabatow na konkretne pozycje
     * lub na pozycje i paragon jako calosc.
     *
     * @param discountSetter
     * @param operationId
     * @throws ELoyaltyException
     */
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter discountSetter, int[] operationId) throws ELoyaltyException;

    /**
     * Wywolywane w momencie otwarcia paragonu, umozliwia decyzje o przeprowadzeniu sesji w tym typie operacji
     *
     * @param discountSetter
     * @throws ELoyaltyException
     */
    public void calculateDiscount(ILoyaltyDiscountSetter discountSetter) throws ELoyaltyException;

    /**
     * Sesja zleca kalkulacje punktów lojalnościowych
     *
     * @param pointsRuleId
     * @param doc
     * @return
     */
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier pointsRuleId, ISaleTransactionInfo doc);

    /**
     * Metoda zwraca informacje, do wyświetlenia dotyczące zachowania się serwisu lojalności, który jest obsługiwany przez daną sesje.
     *
     * @return
     */
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException;

    /**
     * Gets the finished transaction together with the acceptRabat flag from the caller. Unlike
     * most calls here, it declares no checked exception, so an implementation has to handle
     * ELoyaltyException itself.
     */
    public void receiptCompleted(boolean acceptRabat, ISaleTransactionInfo sto);

    /**
     * Wywolywane przed uzyciem widoku "Podsumowania" pozwala sesji dokonac ostatnich modyfikacji paragonu
     * przed wyswietleniem sumy, obliczeniem reszty itd.
     *
     * @param discountSetter
     * @return
     */
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter discountSetter);

    /**
     * Wywołane przed przekazaniem transakcji na zewnętrzny serwer.
     * Umożliwia sesji lojalności modyfikację paragonu, lub jego augmentację.
     *
     * @param sto
     * @param ui
     * @throws ELoyaltyException
     * @throws EPCLoyaltyConnectionException
     */
    public void transactionVerify(ISaleTransactionInfo sto, ISaleDocumentUiInteraction ui) throws ELoyaltyException, EPCLoyaltyConnectionException;

    /**
     * Gets the payment type and name together with the discount setter, so a session can change
     * receipt discounts as soon as a payment form is chosen.
     */
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType ft, String name, ILoyaltyDiscountSetter discountSetter);

    /**
     * Reset counterpart of notifyPaymentFormUsed. It also gets the setter, so anything applied on
     * the strength of a payment form can be withdrawn on the receipt.
     */
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter discountSetter);

    /**
     * Usunięcie rabatów procentowych (nie liniowych)
     *
     * @param discountSetter
     * @throws ELoyaltyException
     */
    public void clearRateDiscounts(ILoyaltyDiscountSetter discountSetter) throws ELoyaltyException;

    /**
     * Sprawdzenie czy dany rabat mozna dac ( czy nie ma juz jakis rabatow na danej pozycji lub calym
     * paragonie)
     *
     * @param dt
     * @param value
     * @return
     */
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType dt, final INumber value);

    public boolean isDiscountRulesDisabled();

    /**
     * Declares no checked exception. The card-discount switch below has a setter only, with no
     * matching getter in this interface.
     */
    public void setDiscountRulesDisabled(final boolean discountRulesDisabled);

    /* wyłączenie rabatów kartowych */
    public void setIsCardDiscountDisabled(final boolean set);

    /**
     * uzupełnia listę dostępnych kuponów
     *
     * @param loyaltyCouponList
     */
    public void setCouponsList(final ISaleTransactionInfo.ILoyaltyCouponInfo loyaltyCouponList);

    /**
     * Zwraca informacje, czy ręcznie ustawione rabaty na dokumencie i na pozycjach dokumentu
     * nadpisują rabaty systemowe.
     *
     * @return
     */
    public boolean isManualDiscountOverride();

    /*Wywoływane przez okno ustawien rabatu, gdy zostanie ustawiony rabat manualny.
     Ustawiony wcześniej rabat nie zostanie usunięty tylko zmieniony.*/
    public void setManualDiscount(IDiscount discount) throws ELoyaltyException;

    /**
     * Returns the IDiscount stored by setManualDiscount. isManualDiscountSet is the plain boolean
     * test for it.
     */
    public IDiscount getManualDiscount();

    public boolean isManualDiscountSet();

    /**
     * ILoyaltyDiscountSetter addresses receipt lines by an int index, but this method names the
     * item by the orderNo string. rt is an IDiscountFrom, so a DefaultDiscountFrom value or a
     * WebLoyaltyRuleType can be passed.
     */
    public void setManualItemDiscount(String orderNo, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom rt) throws ELoyaltyException;

    /**
     * Takes the value as an INumber and may throw ELoyaltyException, the same as the other manual
     * discount setters.
     */
    public void setRabatProcKDR(INumber res) throws ELoyaltyException;

    /**
     * Metoda zwraca informacje na temat czy reguła pobrana z serwera dla paragonu jest taka sama jak
     * bieżąca reguła rabatu.
     * Jeśli tak to metoda zwraca true. W przypadku, gdy paragon nie posiada reguły zwraca false.
     *
     * @return
     */
    public boolean isTheSameDiscountRule();

    /*Metoda wywoływana przed ponownym otwarciem paragonu.
     Informuje ponownie system, o pobraniu przez paragon odpowiedniej reguły rabatowej.*/
    public boolean reloadDiscountRule();

    /**
     * Ustawia reguły rabatowe stosowane w sesji
     *
     * @param rules
     */
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] rules);
    

}
