/*
 * Holds a mutable record of one transaction item taking part in a rule: its current item index,
 * the quantity counted, its UUID, and for weighed goods its weight and per-unit weight rate.
 * Splitting rewrites the index and quantity while the UUID stays fixed and serves as the lookup
 * key.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPozycjaDoRabWyzw {
	private int index=0;
	private INumber quantity=TNumbersFactory.ZERO;
	private UUID uuid;
	
	/**
	 * With the three-argument constructor, both weight and rateWeight stay zero.
	 */
	private INumber weight=TNumbersFactory.ZERO;
	private INumber rateWeight=TNumbersFactory.ZERO;
	
	public TPozycjaDoRabWyzw(int index, INumber quantity, UUID uuid, INumber weight, INumber rateWeight) {
		this(index, quantity, uuid);
		this.weight = weight;
		this.rateWeight = rateWeight;
	}

	public TPozycjaDoRabWyzw(int index, INumber quantity, UUID uuid) {
		this.index=index;
		this.quantity=quantity;
		this.uuid=uuid;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	public INumber getQuantity() {
		return quantity;
	}
	public void setQuantity(INumber quantity) {
		this.quantity=quantity;
	}

	public void setWeight(INumber weight) {
		this.weight = weight;
	}

	public UUID getUuid() {
		return uuid;
	}
	
	public INumber getWeight() {
		return weight;
	}

	public INumber getRateWeight() {
		return rateWeight;
	}

	public void debug(String msg) {
		System.out.println(msg+"index ="+index+" quantity="+quantity+" uuid ="+uuid);
	}

}
