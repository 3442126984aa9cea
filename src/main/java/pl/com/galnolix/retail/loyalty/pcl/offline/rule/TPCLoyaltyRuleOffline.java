/*
 * Static entry points for each offline loyalty rule type: check methods forward straight to the
 * rule class, and calculation methods forward to its calculate and contain failures. A failed
 * calculation is logged at SEVERE through the given IEventJournal. It then yields null, or for the
 * Wielopak and receipt-value rules a new empty TLoyaltyRuleCalculated. Callers must therefore
 * treat null or an empty result as the rule giving nothing, not expect an exception. No state is
 * kept between calls.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;

/**
 * Klasa realizująca regułu w PCL pewnych z nich jest usła realizacja tj. tylko sprawdzeni czy wystapily spełnienie warunków
 * druga to realizacja puł i udział ktury rabat ma uczestniczyc w zakupie. 
 */
public class TPCLoyaltyRuleOffline {
        
    // Promocja Ilosc
    // Norma realizacja to sprawdzenie czy sprzedaledzy sa uczestniczy w promocji o daysm rabacie
    // Rozbudowalsymi obliczeniami
    public static boolean checkRabatOdIlosci(IWebLoyaltyDiscountRule rule, IEventJournal scribe) {
        // Check methods are not wrapped, so exceptions from a rule check reach the caller.
        return TRuleRabatOdIlosci.check(rule, scribe);
    }

    // Promocja Ilosc
    // Metoda ktura wykona obliczenia
    public static TDaneObliczonePrzezRegule rabatOdIlosci(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter data,
            TPCLPruductUsedController pruductUsedController,
            boolean rabatyLojalnoscioweSaPriorytetowe,
            IEventJournal scribe) {
        // Any exception, checked or runtime, is caught, so a failing quantity rule yields null
        // instead of aborting the whole calculation.
        try {
          return TRuleRabatOdIlosciNew.calculate(rule, data, pruductUsedController, rabatyLojalnoscioweSaPriorytetowe, scribe);
        } catch (Exception ex) {
            // ex.getMessage() may be null, e.g. for a NullPointerException; the exception itself
            // is still passed to the journal.
            scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }
    
    // Wielopak
    public static boolean checkWielopak(IWebLoyaltyDiscountRule rule, IEventJournal scribe) {
        return TRuleWielopak.check(rule, scribe);
    }
    // Wielopak
    public static TLoyaltyRuleCalculated calculateWielopak(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter data,
            TPCLPruductUsedController pruductUsedController,
            boolean rabatyLojalnoscioweSaPriorytetowe,
            IEventJournal scribe) {
        try {
            return TRuleWielopak.calculate(rule, data, pruductUsedController, rabatyLojalnoscioweSaPriorytetowe, scribe);
        } catch (Exception ex) {
            scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            // Failure here gives a new empty TLoyaltyRuleCalculated rather than null.
            return new TLoyaltyRuleCalculated();
        }
    }

    // Norma realizacja to sprawdzenie czy wartosc transakcji jest wieksza
    // Rozbudowalsymi obliczeniami
    public static boolean checkRabatOdWartosciParagonu(
            IWebLoyaltyDiscountRule rule) {
        return TRuleRabatOdWartosciParagonu.check(rule);
    }

    // Metoda ktura wykona obliczenia
    public static TLoyaltyRuleCalculated rabatOdWartosciParagonu(
        IWebLoyaltyDiscountRule rule,
        ILoyaltyDiscountSetter data,
        boolean rabatyLojalnoscioweSaPriorytetowe,
        TPCLPruductUsedController pruductUsedController,
        IEventJournal scribe) {
        // Only ELoyaltyException is caught here, so runtime exceptions from
        // TRuleRabatOdWartosciParagonu.calculate reach the caller, unlike in the other calculation
        // methods.
        try {
            // Argument order differs between methods: here the priority flag comes before the
            // controller, while rabatOdIlosci and calculateWielopak take the controller first.
            return TRuleRabatOdWartosciParagonu.calculate(rule, data, 
                rabatyLojalnoscioweSaPriorytetowe, pruductUsedController, scribe);
        } catch (ELoyaltyException ex) {
             scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            return new TLoyaltyRuleCalculated();
        }
    }

    // Zesatw za kwleraliza kwota
    // Norma realizacja to sprawdzenie czy sprzedaledzy sa uczestniczy w promocji o daysm rabacie
    // Rozbudowalsymi obliczeniami
    public static boolean checkZestawZaKwote(
        IWebLoyaltyDiscountRule rule) {
         return TRuleZestawZaKwoteNew.check(rule);
    }

    // Zesatw za kwleraliza kwota
    // Metoda ktura wykona obliczenia
    public static TDaneObliczonePrzezRegule zestawZaKwote(
        IWebLoyaltyDiscountRule rule,
        ILoyaltyDiscountSetter data,
        TPCLPruductUsedController pruductUsedController,
        ArrayList<IPCLRuleUsed> listWykorzystanychPromocji,
        IEventJournal scribe) {
        try {
            // Same log-and-return-null handling as the quantity rule; the delegate gets the rule,
            // data, controller and journal.
            return TRuleZestawZaKwoteNew.calculate(
                rule, data, pruductUsedController, scribe);
        } catch (Exception ex) {
             scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }

    // Rabat na n-np towar
    // Norma realizacja to sprawdzenie czy sprzedaledzy sa uczestniczy w promocji o daysm rabacie
    // Rozbudowalsymi obliczeniami
    public static boolean checkRabatNaNajtansze(
        IWebLoyaltyDiscountRule rule, IEventJournal scribe) {
      return TRuleRabatNaNajtansze.check(rule, scribe);
    }

    // Rabat na n-np towar
    // Metoda ktura wykona obliczenia
    public static TDaneObliczonePrzezRegule rabatNaNajtansze(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter data,
            boolean rabatyLojalnoscioweSaPriorytetowe,
            TPCLPruductUsedController pruductUsedController,
            IEventJournal scribe) {
        try {
            // Like rabatOdWartosciParagonu, the priority flag is passed before the controller.
            return TRuleRabatNaNajtansze.calculate(rule, data, rabatyLojalnoscioweSaPriorytetowe, pruductUsedController, scribe);
        } catch (Exception ex) {
            scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }

    // Towarai plus gratis
    // Norma realizacja to sprawdzenie czy sprzedaledzy sa uczestniczy w promocji o daysm rabacie
    // Rozbudowalsymi obliczeniami
    public static boolean checkTowaryPlusGratis(
            IWebLoyaltyDiscountRule rule, IEventJournal scribe) {
        return TRuleTowaryPlusGratis.check(rule, scribe);
    }

    // Towarai plus gratis
    // Metoda ktura wykona obliczenia
    public static TDaneObliczonePrzezRegule towaryPlusGratis(
            IWebLoyaltyDiscountRule rule, 
            ILoyaltyDiscountSetter data,
            TPCLPruductUsedController uzyteProduktyDoGeneracjiKuponow,
             boolean ruleLoyaltyAreImportant,
            IEventJournal scribe) {
        try {
            // The controller passed here is named for the products used to generate coupons; it is
            // forwarded unchanged.
            return TRuleTowaryPlusGratis.calculate(rule, data, 
                uzyteProduktyDoGeneracjiKuponow, ruleLoyaltyAreImportant, scribe);
        } catch (Exception ex) {
            scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }
    
    // Komunikat na ekran dla kasjera i klienta
    public static IUsedNotifyRuleDesc komunikatDlaKasjera(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter dataInput,
            ArrayList<IPCLRuleUsed> listWykorzystanychPromocji,
            IEventJournal scribe) {
        try {
            // Unlike the customer message, the cashier message also receives the list of
            // promotions already used.
            return TRuleKomunikatDlaKasjera.komunikatDlaKasjera(
                rule, dataInput, 
                listWykorzystanychPromocji);
        } catch (Exception ex) {
            scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }      
    }
    
    public static IPCLRuleUsed komunikatDlaKlienta(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter dataInput,
            ArrayList<IPCLRuleUsed> listWykorzystanychPromocji,
            IEventJournal scribe) {
        try {
            // Only the rule and transaction are forwarded; null means the value bounds or the
            // item-sum condition failed, or the call threw and was logged.
            return TRuleKomunikatDlaKlienta.komunikatDlaKlienta(rule, dataInput);
        } catch (Exception ex) {
            scribe.logEvent(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }    
    }
}
