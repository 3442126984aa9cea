package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyDiscountCalculator;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa zastepuje sesje systemu lojalnosciowego; transakcja pozostaje
 * bez zmian.
 */
abstract class TNmvXCustomerSessionSpoof extends ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {

    /**
     * This is the card code given at session start. Card info returns it both as the card number
     * and as the customer code.
     */
    protected final String cardCode;

    public TNmvXCustomerSessionSpoof(IEventJournal logger, String cardCode) {
        super(logger);
        this.cardCode = cardCode;
    }

    /**
     * Metoda: zwraca nazwę klienta na karcie rabatowej
     */
    @Override
    public String getCustomerName() {
        return ""; // brak nazwy klienta
    }

    /**
     * Metoda: zwraca domyślny cennik dla klienta
     */
    @Override
    public int getCustomerDefaultPriceLevel() {
        return -1; // brak domyślnego cennika
    }

    /**
     * Metoda: zwraca flagę przyjęcia karty do obsługi.
     */
    @Override
    public boolean isAccepted() {
        // Every card is accepted and no rejection reason is ever given, so nothing is checked when
        // the card is entered.
        return true; // zawsze OK !
    }

    /**
     * Metoda: zwraca uzasadnienie odmowy przyjęcia karty do obsługi.
     */
    @Override
    public String getRejectionReason() {
        return ""; // bez uzasadnienia
    }

    /**
     * Metoda: definiuje, czy komunikat został wygenerowany na podstawie zwrotu
     * informacji o klienturze
     *
     */
    @Override
    public boolean isCustomerInfo() {
        return false;
    }

    /**
     * Metoda: zwraca kupon promocyjny
     */
    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        return new ICouponsPmtCoupon[0];
    }

    /**
     * Metoda: zwraca lista kuponów i voucherów pobranych online
     */
    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[0];
    }

    /**
     * Metoda: zwraca obiekt informacji o karcie rabatowej klienta.
     */
    @Override
    public ICustomerCardInfo getCardInfo() {
        // A new object is built on each call. Its only data is cardCode.
        return new TNmvCustomerCardInfo();
    } // getCardInfo()

    private class TNmvCustomerCardInfo implements ICustomerCardInfo {

        @Override
        public UdrIdentifier getCustomerAccountId() {
            // The session has no account ids, so both getters return null.
            return null;
        }

        @Override
        public UdrIdentifier getCustomerAccountMotherId() {
            return null;
        }

        @Override
        /**
         * Metoda: zwraca numer karty rabatowej klienta
         */
        public String getCardCode() {
            return cardCode;
        }

        @Override
        /**
         * Metoda: zwraca numer klienta
         */
        public String getCustomerCode() {
            // The card number doubles as the customer code.
            return cardCode;
        }

        @Override
        /**
         * Metoda: zwraca datę wanżności karty rabatowej
         */
        public IDateTime getValidUntil() {
            // There is no expiry date. isValidUntil returns false alongside this null.
            return null;
        }

        @Override
        /**
         * Metoda: zwraca true, jeśli jest podana data nważności
         */
        public boolean isValidUntil() {
            return false;
        }

    } // TNmvCustomerCardInfo

    /**
     * Metoda: zwraca domyślną wartość rabatu, jaką system rabatowy proponuje
     * dla danego klienta.
     *
     * @return : wartość rabatu
     */
    @Override
    public INumber getDefaultDiscountRate() {
        // The session never proposes a discount.
        return TNumbersFactory.ZERO;
    } // getDefaultDiscountRate()

    /**
     * Zwraca sesję zbierania punktów przy transakcji.
     *
     */
    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier LoyaltyAccountId, ISaleTransactionInfo rcpt1) {
        // Both arguments are ignored. The points session reports zero points and ends at once.
        return new TNmvPointsSession();
    } // createPointsSession()

    /**
     * Metoda: zwraca informację o punktach klienta
     *
     */
    @Override
    public ILoyaltyAccountInfo getAccountInfo() {
        return new TNmvAccountInfo();
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter ds) {
        // The discount setter is not used, so the transaction stays as it is.
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    } // receiptSubtotal()

    /**
     * Sesja zbierania punktów
     *
     *
     */
    private class TNmvPointsSession implements ILoyaltyPointsSession {

        /**
         * Metoda: wywoływana w sytuacji, gdy transakcja przerwana lub
         * zakończona i zapamiętana w systemie sprzedaży.
         */
        @Override
        public void completed() {
        }

        /**
         * Metoda: w przypadku pracy synchronicznej zwraca punkty niezależnie
         * od czasu oczekiwania.
         *
         */
        @Override
        public ILoyaltyPointsInfo getPoints() {
            // A new all-zero points object is returned on each call. waitForAnswer returns
            // immediately and never throws.
            return new TNmvPoints();
        }

        /**
         * Metoda: oczekuje na zakończenie procesu przekazywania punktów.
         */
        @Override
        public void waitForAnswer(long timeout_ms) throws ELoyaltyException {
        }

        @Override
        public boolean isSavePointsLocal() {
            // Points are never saved locally.
            return false;
        }

    } // class TNmvPointsSession

    /**
     * Metoda: weryfikacja transakcji; w tej klasie nic nie robi
     *
     *
     */
    @Override
    public void transactionVerify(ISaleTransactionInfo rcpt, ISaleDocumentUiInteraction ui) {
        // nic nie robi
    }

    @Override
    /**
     * Metoda: usunięcie specyficznych dla wybranego rodzaju płatności danych
     */
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter ds) {
        // nic
    } // clearUsedPaymentFormInfo()

    @Override
    /**
     * Metoda: usunięcie wszystkich zastosowanych rabatów transakcji
     */
    public void clearRateDiscounts(ILoyaltyDiscountSetter ds) throws ELoyaltyException {
        // nic
    }

    @Override
    /**
     * Metoda: zwraca informaję określającą, czy system lojalnościowy zezwala na
     * zewnętrzne zastosowanie rabatu danego typu i o podanej wartości w stosunku do transakcji
     *
     */
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType DiscountType, INumber DiscountValue) {
        // Any external discount is allowed, since this session applies none of its own.
        return true;
    }

    @Override
    /**
     * Metoda: notyfikuje system lojalnościowy o użyciu do płatności za
     * transakcję formy płatności zdefiniowanej w globalnym słowniku form
     *
     * @param pflId - identyfikator rodzaju płatności
     */
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType PaymentType, String pflId, ILoyaltyDiscountSetter ds) {
        // nic
    }

    /**
     * Metoda: zwraca true, jeśli reguły rabatowe systemu lojalnościowego są wyłączone.
     *
     */
    @Override
    public boolean isDiscountRulesDisabled() {
        // This always returns false, even after setDiscountRulesDisabled(true), because that
        // setter does nothing.
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean flag) {
        // nic
    }

    @Override
    /**
     * Metoda: zwraca flagę, czy reguła rabatowa nie zmieniła się w stosunku do
     * stanu  pierwotnego obsługiwanej transakcji.
     *
     */
    public boolean isTheSameDiscountRule() {
        // The discount rule never changes here. This returns true, and reloadDiscountRule returns
        // false.
        return true;
    } // isTheSameDiscountRule()

    @Override
    /**
     * Metoda: zwraca flagę, czy nastąpiła zmiana reguły rabatowej w stosunku do
     * stanu transakcji bezpośrednio po imporcie.
     */
    public boolean reloadDiscountRule() {
        return false;
    } // reloadDiscountRule()

    /**
     * These setters ignore their arguments.
     */
    @Override
    public void setIsCardDiscountDisabled(boolean b) {
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo client_discount_info) {
    }

    @Override
    public void setRabatProcKDR(INumber value) {
    }

    /**
     * All point values are zero, yet isCalculatedZeroPoints still returns false.
     */
    private class TNmvPoints implements ILoyaltyPointsInfo {

        @Override
        public INumber getAccountBalance() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionPoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[0];
        }

        @Override
        public UdrStruct getTransactionPointsDetails() {
            return new TBasicUdrStruct();
        }

        @Override
        public boolean isCalculatedZeroPoints() {
            return false;
        }

        @Override
        public INumber getTransactionPointsOnAccountMother() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionIncomePoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionOutcomePoints() {
            return TNumbersFactory.ZERO;
        }
    }

    /**
     * Account info has empty strings, zero amounts and every availability flag false. Only the
     * service name and service type identify NMV.
     */
    private class TNmvAccountInfo implements ILoyaltyAccountInfo {

        @Override
        public String getCustomerCardCode() {
            // This card code is empty, unlike the session's cardCode returned by getCardInfo.
            return "";
        }

        @Override
        public String getCustomerName() {
            return "";
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[0];
        }

        @Override
        public INumber getPoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public String getFleetCarDriverName() {
            return "";
        }

        @Override
        public String getFleetCarLicencePlate() {
            return "";
        }

        @Override
        public String getFleetCarMileage() {
            return "";
        }

        @Override
        public String getFleetContract() {
            return "";
        }

        @Override
        public String getFleetName() {
            return "";
        }

        @Override
        public INumber getFleetPaymentCurrentLimit() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public boolean getIsFleetMandatoryCarCounterValue() {
            return false;
        }

        @Override
        public boolean getIsFleetMandatoryCarDriverName() {
            return false;
        }

        @Override
        public boolean getIsFleetMandatoryCarRegNo() {
            return false;
        }

        @Override
        public boolean isFleetCarDriverName() {
            return false;
        }

        @Override
        public boolean isFleetCarLicencePlate() {
            return false;
        }

        @Override
        public boolean isFleetCarMileage() {
            return false;
        }

        @Override
        public boolean isFleetContract() {
            return false;
        }

        @Override
        public boolean isFleetName() {
            return false;
        }

        @Override
        public boolean isFleetPaymentCurrentLimit() {
            return false;
        }

        @Override
        public boolean isPoints() {
            return false;
        }

        @Override
        public String getServiceName() {
            return "NMVLoyaltyService";
        }

        @Override
        public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
            // The history is an empty iterator, never null.
            return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
        }

        @Override
        public JavaAwt_Image getCustomerPhoto(BlockingProgressListener progressListener) throws ELoyaltyException {
            // A photo is never available. This always throws, while isCustomerPhoto returns false.
            throw new ELoyaltyException();
        }

        @Override
        public boolean isCustomerPhoto() {
            return false;
        }

        @Override
        public IStoreChainSaleLimitInfo getSaleLimitInfo() {
            // Returns null, together with isSaleLimitInfo false.
            return null;
        }

        @Override
        public boolean isSaleLimitInfo() {
            return false;
        }

        @Override
        public ILoyaltyAccountInfo.ILoyaltyServiceType getServiceType() {
            return ILoyaltyAccountInfo.ILoyaltyServiceType.Nmv;
        }

    }

} // class TNmvXCustomerSessionSpoof
