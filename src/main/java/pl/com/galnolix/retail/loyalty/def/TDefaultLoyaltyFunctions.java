/*
 * Handles the fiscal gift-issue rule for a receipt whose only line is at index 0. The method walks
 * the rules and finds the gift product matching the line's barcode or product code. It turns the
 * line quantity into a whole number of at least one, caps it at the pieces the card points pay
 * for, sets the gift price and records the used rule with the points spent. The returned enum
 * value reports which of these adjustments took place.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Funkcje domyślnej obsługi lojalnościowej: fiskalne wydanie prezentu za punkty.
 * Towar reguły 'Fiskalne wydanie prezentu': Price - cena prezentu na paragonie, Param1 - punkty za 1 szt.
 */
public class TDefaultLoyaltyFunctions {

	/** Wynik obsługi reguł wydania prezentu (zmiany ilości i ceny pozycji prezentu). */
	public enum FiscalPresentChanged {
		BRAK_NIE_ZAAKCEPTOWANY_PREZENT,
		ZAAKCEPTOWANY_BEZ_ZMIAN,
		ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL,
		ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO,
		ILOSC_NIE_CALKOWITA_ZAOKRAGLONO_LUB_OBNIZONO,
		ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE,
		ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE_I_ZAOKRAGLONO
	}

	/**
	 * Dopasowuje jedyną pozycję paragonu (indeks 0) do towaru reguły prezentu: ilość całkowita (min. 1),
	 * obniżona do liczby sztuk, na które starcza punktów klienta; cena = cena prezentu z reguły.
	 * Użyta reguła (rabat = wykorzystane punkty) trafia do usedRules.
	 */
	public static FiscalPresentChanged obslugaRegulDlaWydaniaPrezentuFiskalnego(ILoyaltyDiscountSetter setter,
			ArrayList<IWebLoyaltyDiscountRule> rules, ArrayList<IPCLRuleUsed> usedRules, UdrIdentifier accountId,
			IEventJournal log) throws ELoyaltyException {
		// Rules are tried in order. The first rule whose gift product has a positive Param1
		// decides the result, and later rules are never examined.
		for (IWebLoyaltyDiscountRule rule : rules) {
			String code = rule.useCode() ? setter.getItemProductDefaultBarcode(0) : setter.getItemProductCode(0).toString();
			TWebProductDiscountRule gift = rule.getProductByCode(code);
			if (gift == null || gift.getParam1() == null || !gift.getParam1().isPositive()) {
				continue;
			}
			INumber qty = setter.getItemQuantity(0);
			INumber whole = qty.round(0, INumber.ROUNDING_MODE.DOWN);
			// rounded is true when the quantity had a fraction or was not positive. For example,
			// 2.5 becomes 2, and 0.4 becomes 0, which is then raised to 1.
			boolean rounded = whole.compareTo(qty) != 0 || !whole.isPositive();
			if (!whole.isPositive()) {
				whole = TNumbersFactory.ONE;
			}
			INumber points = setter.getLoyaltyCardPoints();
			// Affordable pieces are points divided by Param1, rounded down, with null points
			// treated as zero. For example, 250 points at 100 per piece gives 2.
			INumber affordable = (points == null ? TNumbersFactory.ZERO : points)
					.divide(gift.getParam1(), 0, INumber.ROUNDING_MODE.DOWN);
			if (!affordable.isPositive()) {
				log.logEvent(Level.INFO, "Za mało punktów na prezent reguły " + rule.getRuleId());
				return FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT;
			}
			// Example: a quantity of 3 with 2 affordable is reduced to 2, and 2 × 100 = 200 points
			// are recorded as the rule's discount.
			boolean reduced = whole.compareTo(affordable) > 0;
			if (reduced) {
				whole = affordable;
			}
			// The quantity is written back only when it changed, so an already whole, affordable
			// quantity leaves the line untouched.
			if (whole.compareTo(qty) != 0) {
				setter.setQuanatity(0, whole);
			}
			if (gift.getPrice() != null && gift.getPrice().compareTo(setter.getItemBasePrice(0)) != 0) {
				setter.setPrice(0, gift.getPrice());
			}
			usedRules.add(TWebLoyaltyFactory.createRuleDescFiscalPresent(rule.getRuleId(), whole.multiply(gift.getParam1()),
					IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu, accountId));
			if (rounded) {
				return reduced ? FiscalPresentChanged.ILOSC_NIE_CALKOWITA_ZAOKRAGLONO_LUB_OBNIZONO
						: FiscalPresentChanged.ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO;
			}
			return reduced ? FiscalPresentChanged.ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL : FiscalPresentChanged.ZAAKCEPTOWANY_BEZ_ZMIAN;
		}
		// An empty rule list, or no rule whose product matches the line, also ends as not
		// accepted.
		return FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT;
	}
}
