/*
 * Carries the outcome of evaluating one rule: discounts to apply, the receipt positions that
 * triggered it, and how many times it fired against its limit. Besides plain access it offers two
 * derived views: trigger positions merged per receipt line, and a single common percentage when
 * every discount shares one.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wynik obliczenia reguły: rabaty do nałożenia, pozycje wyzwalające, ile razy reguła zadziałała
 * i jej limit zadziałań.
 */
public class TDaneObliczonePrzezRegule {

	private final ArrayList<TRabatObliczonyPrzezRegule> rabatList;
	private ArrayList<TPozycjaDoRabWyzw> pozycjeDoWyzwalaczaList;
	private final int iloscZadzialanReguly;
	private final int limitZadzialanReguly;
	private ArrayList<IPCLRuleUsed> wykorzystaneKuponyKwotowe = new ArrayList<>();

	public TDaneObliczonePrzezRegule(List<TRabatObliczonyPrzezRegule> rabatList,
			List<TPozycjaDoRabWyzw> pozycjeDoWyzwalaczaList, int iloscZadzialanReguly, int limitZadzialanReguly) {
		// An ArrayList argument is kept by reference, not copied, so later changes made by the
		// caller or through the getters are seen on both sides; other List types are copied.
		this.rabatList = rabatList instanceof ArrayList ? (ArrayList<TRabatObliczonyPrzezRegule>) rabatList : new ArrayList<>(rabatList);
		this.pozycjeDoWyzwalaczaList = pozycjeDoWyzwalaczaList instanceof ArrayList
				? (ArrayList<TPozycjaDoRabWyzw>) pozycjeDoWyzwalaczaList : new ArrayList<>(pozycjeDoWyzwalaczaList);
		this.iloscZadzialanReguly = iloscZadzialanReguly;
		this.limitZadzialanReguly = limitZadzialanReguly;
	}

	public ArrayList<TRabatObliczonyPrzezRegule> getRabatList() {
		return rabatList;
	}

	public ArrayList<TPozycjaDoRabWyzw> getPozycjeDoWyzwalaczaList() {
		return pozycjeDoWyzwalaczaList;
	}

	public void setPozycjeDoWyzwalaczaList(ArrayList<TPozycjaDoRabWyzw> pozycjeDoWyzwalaczaList) {
		this.pozycjeDoWyzwalaczaList = pozycjeDoWyzwalaczaList;
	}

	/**
	 * Pozycje wyzwalające wg UUID pozycji paragonu; ilości tej samej pozycji są sumowane.
	 */
	public LinkedHashMap<String, TPozycjaDoRabWyzw> getPozycjeDoWyzwalaczaAsMap() {
		LinkedHashMap<String, TPozycjaDoRabWyzw> map = new LinkedHashMap<>();
		for (TPozycjaDoRabWyzw p : pozycjeDoWyzwalaczaList) {
			String key = p.getUuid().toString();
			TPozycjaDoRabWyzw s = map.get(key);
			if (s == null) {
				// The first entry for a UUID is copied, so summing later entries changes the copy
				// and leaves the list element untouched; index and rate weight come from that
				// first entry. Example: entries with the same UUID and quantities 1 and 2 give one
				// map entry with quantity 3.
				map.put(key, new TPozycjaDoRabWyzw(p.getIndex(), p.getQuantity(), p.getUuid(), p.getWeight(), p.getRateWeight()));
			} else {
				s.setQuantity(s.getQuantity().add(p.getQuantity()));
				s.setWeight(s.getWeight().add(p.getWeight()));
			}
		}
		return map;
	}

	/**
	 * Stopa rabatu, gdy wszystkie rabaty reguły są procentowe o tej samej stopie, inaczej zero.
	 */
	public INumber getTakiSamRabatProcentowy() {
		INumber rate = null;
		for (TRabatObliczonyPrzezRegule r : rabatList) {
			IDiscount d = r.getDiscount();
			// Any non-percentage discount, or a rate differing from the previous one, ends the
			// scan with zero; compareTo makes 10 and 10.00 count as equal. Example: rates 10, 10
			// give 10; rates 10, 15 give zero.
			if (d.getType() != IDiscount.DiscountType.RATE || (rate != null && rate.compareTo(d.getValue()) != 0)) {
				return TNumbersFactory.ZERO;
			}
			rate = d.getValue();
		}
		// An empty discount list also yields zero.
		return rate != null ? rate : TNumbersFactory.ZERO;
	}

	public int getIloscZadzialanReguly() {
		return iloscZadzialanReguly;
	}

	public int getLimitZadzialanReguly() {
		return limitZadzialanReguly;
	}

	/** Opisy kuponów kwotowych zrealizowanych przez regułę (po jednym na kupon). */
	public void setWykorzystaneKuponyKwotowe(ArrayList<IPCLRuleUsed> wykorzystaneKuponyKwotowe) {
		this.wykorzystaneKuponyKwotowe = wykorzystaneKuponyKwotowe;
	}
}
