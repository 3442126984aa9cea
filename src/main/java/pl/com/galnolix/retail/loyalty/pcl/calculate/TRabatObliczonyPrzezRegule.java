/*
 * Holds one discount computed by a rule: the discount with its type and value, the positions it
 * applies to, the quantity to split off, and an optional position text. The discount calculator
 * reads it, and item splitting replaces its position list and rewrites the indices in place.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.ArrayList;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRabatObliczonyPrzezRegule{

	private IDiscount discount=null;
	/**
	 * The list passed to the constructor and returned by the getter is the same object, so changes
	 * made through either are seen by every holder.
	 */
	private ArrayList<TPozycjaDoRabWyzw> pozycjaDoRabatu=new ArrayList<>();
	/**
	 * Zero means no split; a positive value makes splitting cut off that quantity, and for VALUE
	 * discounts it narrows the positions to the part with that quantity.
	 */
	private INumber iloscDoRozbicia=TNumbersFactory.ZERO;
	/**
	 * An empty or null text leaves the rule's own discount text in use.
	 */
	private String positionTextRule="";
	
	public TRabatObliczonyPrzezRegule(IDiscount discount, ArrayList<TPozycjaDoRabWyzw> poz){
		this.discount=discount;
		this.pozycjaDoRabatu=poz;
	}

	public TRabatObliczonyPrzezRegule(IDiscount discount, ArrayList<TPozycjaDoRabWyzw> poz, String positionTextRule){
		this.discount=discount;
		this.pozycjaDoRabatu=poz;
		this.positionTextRule = positionTextRule;
	}

	/**
	 * @return the discount
	 */
	public IDiscount getDiscount() {
		return discount;
	}

	/**
	 * @return the pozycjaDoRabatu
	 */
	public ArrayList<TPozycjaDoRabWyzw> getPozycjaDoRabatu() {
		return pozycjaDoRabatu;
	}

	/**
	 * @param pozycjaDoRabatu the pozycjaDoRabatu to set
	 */
	public void setPozycjaDoRabatu(ArrayList<TPozycjaDoRabWyzw> pozycjaDoRabatu) {
		this.pozycjaDoRabatu = pozycjaDoRabatu;
	}

	/**
	 * @return the iloscDoRozbicia
	 */
	public INumber getIloscDoRozbicia() {
		return iloscDoRozbicia;
	}

	/**
	 * @param iloscDoRozbicia the iloscDoRozbicia to set
	 */
	public void setIloscDoRozbicia(INumber iloscDoRozbicia) {
		this.iloscDoRozbicia = iloscDoRozbicia;
	}

	/**
	 * @return the positionTextRule
	 */
	public String getPositionTextRule() {
		return positionTextRule;
	}

	/**
	 * @param positionTextRule the positionTextRule to set
	 */
	public void setPositionTextRule(String positionTextRule) {
		this.positionTextRule = positionTextRule;
	}

}
