/*
 * Holds one product set of a mix rule: its weight, its price, the param type it was built from,
 * and the product rules that belong to it. The rule parser builds it from a weight|price param,
 * and callers can read the set members or look up one product's quantity by its code.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;

public class TWebProductDiscountSet {
	
	private int znaczenie;
	
	private INumber price;
	
	private INumber weight;
	
	private List<TWebProductDiscountRule> list = new ArrayList<TWebProductDiscountRule>();

	public TWebProductDiscountSet(INumber weight, INumber price, int znaczenie, List<TWebProductDiscountRule> list) {
		this.weight = weight;
		this.price = price;
		this.znaczenie = znaczenie;
		this.list = list;
	}

	public INumber getWeight() {
		return weight;
	}

	public INumber getPrice() {
		return price;
	}

	public int getZnaczenie() {
		return znaczenie;
	}

	public List<TWebProductDiscountRule> getList() {
		return list;
	}

	/**
	 * Returns the quantity of the first member whose product code equals productCode, or null when
	 * no member matches.
	 */
	public INumber getProductWeight(String productCode) {
	
		for (TWebProductDiscountRule prod : list) {
			if (prod.getProductCode().compareTo(productCode) == 0) {
				return prod.getQuantity();
			}
		}
		return null;
	}

}
