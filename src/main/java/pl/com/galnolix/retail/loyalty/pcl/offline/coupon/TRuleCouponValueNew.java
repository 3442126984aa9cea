/*
 * Redeems offline value coupons against a loyalty rule. realization filters the supplied coupons
 * with checkCouponToRealization, which checks the code format and prefix, reads the value from the
 * code and sorts largest first. It then checks the threshold transaction value against
 * rule.getNumber1(), caps how many coupons fit and passes their summed face value to
 * realizationRule. realizationRule spreads that amount over the qualifying sale positions as
 * per-position value discounts, corrects the split cent by cent, and assigns the amount back to
 * the coupons in order. Coupon status, value, type and verified flag are changed in place on the
 * caller's objects.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRuleCouponValueNew {
    
    /**
     * Returns null in three cases: no coupon matches the rule, the threshold value is below
     * rule.getNumber1(), or the chosen coupons sum to zero or less. Otherwise it returns the
     * result of realizationRule. Only the filtered list is sorted, never the input array.
     */
    static TDaneObliczonePrzezRegule realization(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter transakcja,
            boolean rabatyLojalnoscioweSaPriorytetowe,
            TPCLPruductUsedController pruductUsedController,
            TPCLCouponCalculated[] coupon,
            IEventJournal scribe) throws ELoyaltyException {

        // The list comes back sorted by face value, highest first, so when the cap below trims it,
        // the smallest coupons are the ones dropped.
        ArrayList<TPCLCouponCalculated> listCoupon = checkCouponToRealization(coupon, rule);

        // jeżeli nie istnieją odpowiednie kupony to kończymy
        if (listCoupon.size() == 0) {
            return null;
        }

       // Krok 1. liczymy wartosc transakcji
        INumber wartoscTransakcji = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(
                transakcja,
                TPCLProductCheck.createCheckerTreshold(rule),
                true);

        // Krok 2. Sprawdzamy czy wartoc wartosc transakcji jest >= minimum regulowego w regule
        if (wartoscTransakcji.compareTo(rule.getNumber1()) == -1) {
            // wartosc transakcji nei spelnia minimalnego pogu -> wyjscie z komunikatem
            for (TPCLCouponCalculated coupon1 : listCoupon) {
                // Every matching coupon gets the too-low status, because the transaction cannot
                // carry even one; e.g. a minimum of 100 with a threshold value of 80 rejects all
                // of them.
                coupon1.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
            }
            return null;
        }

        // Krok 3.
        /*
         obliczamy maksymalna liczbe bonow, ktore beda mozna wykoynac:
         wartoscTransaji/minimum z reguly == liczba bonow mozliwa do wykorzystania
         */
        int maxCountCouponForThisTransaction = listCoupon.size();
        // With a zero minimum the division is skipped and every matching coupon stays allowed.
        if (!rule.getNumber1().isZero()) {
            // Only whole coupons count: the quotient is rounded down, e.g. 250 / 100 gives 2.
            INumber liczbaKuponowNaTransakcji = wartoscTransakcji.divide(rule.getNumber1(),0,INumber.ROUNDING_MODE.DOWN);
            // The quotient can only lower the count: with 3 matching coupons a quotient of 2 sets
            // the limit to 2, while a quotient of 5 leaves it at 3.
            if (liczbaKuponowNaTransakcji.asInt() <= maxCountCouponForThisTransaction) {
                maxCountCouponForThisTransaction = liczbaKuponowNaTransakcji.asInt();
            }
        }

        INumber isValueToUse = TNumbersFactory.ZERO;
        int i = 0;
        // anulujemy realizacje kuponow nie zmiescacyh sie
        ArrayList<TPCLCouponCalculated> couponToUse = new ArrayList<TPCLCouponCalculated>();
        for (TPCLCouponCalculated xCoupon : listCoupon) {
            // Coupons are taken in sorted order, so the largest ones up to the limit are used and
            // the rest are marked too low.
            if (i < maxCountCouponForThisTransaction) {
                String codeForNumber=xCoupon.getCoupon().getCouponCode();
                // The face value is read from the five characters just before the last one of the
                // 13-character code (indices 7 to 11), the same slice checkCouponToRealization
                // stored with setValue.
                isValueToUse = isValueToUse.add(TNumbersFactory.createNumber(codeForNumber.substring(codeForNumber.length()-6, codeForNumber.length()-1)));
                couponToUse.add(xCoupon);
            } else {
                xCoupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
            }
            i++;
        }

        // Reached when the used coupons sum to zero or less, e.g. all encode zero; nothing is
        // discounted and the coupons keep the statuses set so far.
        if (!isValueToUse.isPositive()) {
            // teoretycznie nie powinno tu zajsc, ale tak na wszelki wypadek
            return null;
        }
        // Prawidlowa sciezka
        // WYLICZENIE
        // najpierw musimy uzyskac odpowiedz na pytanie ktore towary uczestnicza
        IPCLProductCheck prodCheck = TPCLProductCheck.createChecker(rule, true);
        // The positions built here with pruductUsedController and rule.useCode() are the ones the
        // coupon total gets spread across.
        ArrayList<TWebLoyalty.TProductPosition> salePositions = TPCLoyaltyRuleTools.prepareProductListFromTransaction(
            transakcja,
            pruductUsedController,
            rule.useCode(),
            prodCheck);
        // Only the coupons that fit are passed on, together with their summed face value as the
        // amount to spread.
        return realizationRule(
                rule,
                transakcja,
                prodCheck,
                salePositions,
                pruductUsedController,
                couponToUse,
                isValueToUse);
    }

    /**
     * Splits isValueToUse into value discounts on single positions, then records per coupon how
     * much of the amount it covers. The coupons in listToRealization get their final status and
     * used value here.
     */
    private static TDaneObliczonePrzezRegule realizationRule(IWebLoyaltyDiscountRule rule,
        ILoyaltyDiscountSetter transakcja,
        IPCLProductCheck prodCheck,
        ArrayList<TWebLoyalty.TProductPosition> salePositions,
        TPCLPruductUsedController pruductUsedController,
        ArrayList<TPCLCouponCalculated> listToRealization,
        INumber isValueToUse) throws ELoyaltyException {

        // uloz liste pozycji do rabatowania kwotowego
        // pozycja prezentuje ile sztuk produktu może być użyte na
        // zestawie
        ArrayList<TPositionDiscount> rablist = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
            TPCLoyaltyRuleTools.ustalPozycjeDoRabatuKwotowego(salePositions), 
                new ArrayList<TPositionDiscount>(), isValueToUse, 
                transakcja.getValueDiscountPriceRoundupMethod(),
                true);

        // kontrola czy udzialy obliczone przez PCL sa ok
        INumber dif = TNumbersFactory.ZERO;
            // dif is the total the per-position split actually produced, which can differ from
            // isValueToUse.
            for (TPositionDiscount xRabat : rablist) {
                dif = dif.add(xRabat.getDiscountValueCalculated());
            }

        // Stop limit for the correction loop: one cent per position, e.g. 4 positions give 0.04.
        INumber maxPruduct = TNumbersFactory.createNumber(rablist.size() * 0.01);
        TRabatObliczonyPrzezRegule rabat = null;

        // When the split does not add up, the difference is worked off one cent at a time,
        // round-robin across the positions.
        if (dif.compareTo(isValueToUse) != 0) {
            INumber mimustPLus = isValueToUse.subtract(dif);

            // zabezpiecznie gdyn nie udajezb zrobic strzal miedzu produktami
            // lub przy braku mozliwosci dalszego obnizenia
            INumber marginSum = TNumbersFactory.ZERO;
            // Runs until the remainder rounds to zero, or until marginSum rounds above the limit.
            // marginSum grows on every visit by the position's headroom, its basePriceMin minus
            // its discount.
            while (!mimustPLus.round(2).isZero() &&
                          marginSum.round(2).compareTo(maxPruduct) != 1 ) {
                for (TPositionDiscount xRabat : rablist) {
                    if (mimustPLus.round(2).isZero()) {
                        break;
                    }

                    // A negative remainder means the discounts overshoot. Each step lowers one
                    // position's discount by 0.01 and moves the remainder 0.01 toward zero, so
                    // -0.02 takes two positions.
                    if (mimustPLus.isNegative()) {
                        // do obcinam bo obniza mi do zera
                        xRabat.setValueDiscountInPrice(xRabat.getDiscountValueCalculated().subtract(TNumbersFactory.createNumber(0.01)));
                        mimustPLus = mimustPLus.add(TNumbersFactory.createNumber(0.01));
                        marginSum = marginSum.add(
                            xRabat.getBasePriceMin().subtract(xRabat.getValueDiscount()));
                        continue;
                    }
                    // A cent is added only where the position's headroom is above 0.01, so the
                    // discount is kept below the minimum base price.
                    if (xRabat.getBasePriceMin().subtract(xRabat.getValueDiscount()).compareTo(TNumbersFactory.createNumber(0.01)) > 0) {
                        xRabat.setValueDiscountInPrice(xRabat.getDiscountValueCalculated().add(TNumbersFactory.createNumber(0.01)));
                        mimustPLus = mimustPLus.subtract(TNumbersFactory.createNumber(0.01));
                        marginSum = marginSum.add(
                            xRabat.getBasePriceMin().subtract(xRabat.getValueDiscount()));
                    } else {
                        // Positions without enough headroom take no cent but still add to
                        // marginSum.
                        marginSum = marginSum.add(
                            xRabat.getBasePriceMin().subtract(xRabat.getValueDiscount()));
                    }
                }
            }

        }

        // --- POMOCNICZE     
        ArrayList<TRabatObliczonyPrzezRegule> listaRabatow = new ArrayList<TRabatObliczonyPrzezRegule>();
        // Each position becomes its own value discount, with a single-element position list
        // holding its index, quantity and uuid.
        for (TPositionDiscount xRabat : rablist) {
            IDiscount discount = TDiscountFactory.createDiscountAdapter(
                        IDiscount.DiscountType.VALUE,
                        xRabat.getDiscountValueCalculated());		
             TPozycjaDoRabWyzw xPo = new TPozycjaDoRabWyzw(xRabat.getIndex(),xRabat.getQuantity(),xRabat.getUuid());
             ArrayList<TPozycjaDoRabWyzw> boTylkoJedna = new ArrayList<TPozycjaDoRabWyzw>();
              boTylkoJedna.add(xPo);              
             listaRabatow.add(new TRabatObliczonyPrzezRegule(
                     discount, boTylkoJedna));
        }
        
        TDaneObliczonePrzezRegule dane = new TDaneObliczonePrzezRegule(listaRabatow, new ArrayList<>(), listToRealization.size(), 0);
        ArrayList<IPCLRuleUsed> listUsedRule = new ArrayList<IPCLRuleUsed>();
        // Coupons absorb dif in descending order, each up to its face value; e.g. dif 70 with
        // coupons of 50 and 30 gives 50, then 20.
        INumber isValueToFill = dif;
        for (TPCLCouponCalculated xCoupon : listToRealization) {
            INumber forCoupon;
            // A coupon worth less than what remains is used in full; otherwise it takes all that
            // remains, and later coupons get zero.
            if (xCoupon.getValue().compareTo(isValueToFill) == -1) {
                forCoupon = xCoupon.getValue();
                isValueToFill = isValueToFill.subtract(xCoupon.getValue());                
            } else {
                forCoupon = isValueToFill;
                isValueToFill = TNumbersFactory.ZERO;             
            }
            IPCLRuleUsed ruleUsed = TWebLoyaltyFactory.createRuleDescDiscount(
                rule, forCoupon,
                xCoupon.getValue(), TNumbersFactory.ZERO, TNumbersFactory.ZERO,
                rule.getType(), new ArrayList<>(),                
                listToRealization.size(),
                10);
            ruleUsed.setCouponCode(xCoupon.getCoupon().getCouponCode());
            ruleUsed.setCouponValue(xCoupon.getValue());
            // OK when the coupon was covered in full (forCoupon at least its value), otherwise
            // OK_NOT_FULL_USED; in the 70 example the 30 coupon ends OK_NOT_FULL_USED with 20
            // used.
            if (forCoupon.compareTo(xCoupon.getValue()) >- 1) {
                xCoupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK);
            } else {
                xCoupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK_NOT_FULL_USED);
            }
            xCoupon.setValueUsed(forCoupon);
            
            listUsedRule.add(ruleUsed);
        }
        dane.setWykorzystaneKuponyKwotowe(listUsedRule);
        return dane;        
    }

    /**
     * Builds the list of coupons this rule can redeem from the caller's array, setting each
     * coupon's status, value, type or verified flag along the way. Coupons already verified or
     * already marked WRONG_CODE are left untouched.
     */
    private static ArrayList<TPCLCouponCalculated> checkCouponToRealization(TPCLCouponCalculated[] coupon, IWebLoyaltyDiscountRule rule) {
        // Sprawdzenie czy pierwsze trzy znaki oraz kolejne 4 zgadzaja sie z
        // tym co zwraca metoda emisji
        TPCLRuleCouponEmission emisja = new TPCLRuleCouponEmission(rule);
        ArrayList<TPCLCouponCalculated> list = new ArrayList<TPCLCouponCalculated>();
        for (TPCLCouponCalculated coupon1 : coupon) {
            if (!coupon1.isCouponVerified() && coupon1.getStatus() != ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.WRONG_CODE) {

                ISaleTransactionInfo.ILoyaltyDiscountCoupon xCoupon = coupon1.getCoupon();
                // Only 13-character codes pass, which also keeps the substrings below inside the
                // string.
                if (xCoupon.getCouponCode().length() != 13) {
                    coupon1.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.WRONG_CODE);
                    continue;
                } else {
                    // The first three characters must match the emission prefix and the next four
                    // its code, ignoring case; a well-formed code that fails this is marked
                    // RULE_NOT_FIND.
                    if (xCoupon.getCouponCode().substring(0, 3).equalsIgnoreCase(emisja.getPrefix()) && 
                        xCoupon.getCouponCode().substring(3, 7).equalsIgnoreCase(emisja.getKod())) {
                        String codeForNumber = coupon1.getCoupon().getCouponCode();
                        coupon1.setValue(TNumbersFactory.createNumber(codeForNumber.substring(codeForNumber.length()-6, codeForNumber.length()-1)));                        
                        coupon1.setCouponType(ILoyaltyCouponCalculated.TPCLoyaltyCouponType.OFFLINE_VALUE);
                        // Once verified, the coupon is skipped by later calls, whichever rule they
                        // use.
                        coupon1.setCouponVerified(true);
                        list.add(coupon1);
                    } else {
                        coupon1.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.RULE_NOT_FIND);
                    }
                }

            }
        }
        // im wieksze wartosci tym bardziej wiodace w wykorzystaniu
        Collections.sort(list, new TListCouponValueComparator());
        return list;
    }

    /**
     * Orders coupons by the value parsed again from their code, largest first, because it compares
     * v2 to v1; listed coupons all passed the 13-character check, so the substring stays in range.
     */
    private static class TListCouponValueComparator implements Comparator<TPCLCouponCalculated> {

        @Override
        public int compare(TPCLCouponCalculated o1, TPCLCouponCalculated o2) {

            INumber v1 = TNumbersFactory.createNumber(o1.getCoupon().getCouponCode().substring(o1.getCoupon().getCouponCode().length()-6, o1.getCoupon().getCouponCode().length()-1));
            INumber v2 = TNumbersFactory.createNumber(o2.getCoupon().getCouponCode().substring(o2.getCoupon().getCouponCode().length()-6, o2.getCoupon().getCouponCode().length()-1));
            return v2.compareTo(v1);
        }
    }
}
