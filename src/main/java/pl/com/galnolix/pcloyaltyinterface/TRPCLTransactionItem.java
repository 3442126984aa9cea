/*
 * Holds one transaction line (product data, quantity, amount, discounts), built by callers or from
 * a service reply via createFromXML, and written as an item XML element. Discounts added later
 * with addDiscount appear in both toXML and compareTo, in the order they were added.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Pozycja transakcji PC-Loyalty: towar, ilość, kwota (wartość pozycji) i upusty.
 */
public class TRPCLTransactionItem implements Comparable<TRPCLTransactionItem>
{
	private final UUID uuid;
	private final String barcode;
	private final String name;
	private final String group;
	private final INumber vatRate;
	private final INumber quantity;
	private final INumber amount;
	/**
	 * The item owns this list; the constructor copies the given elements into it, so later changes
	 * to the caller's list do not reach it.
	 */
	private final List<TRPCLTransactionItemDiscount> discounts = new ArrayList<TRPCLTransactionItemDiscount>();

	public TRPCLTransactionItem(UUID uuid, String barcode, String name, String group, INumber vatRate, INumber quantity, INumber amount,
			List<TRPCLTransactionItemDiscount> discounts)
	{
		this.uuid = uuid;
		this.barcode = barcode;
		this.name = name;
		this.group = group;
		this.vatRate = vatRate;
		this.quantity = quantity;
		this.amount = amount;
		if (discounts != null)
			this.discounts.addAll(discounts);
	}

	/** Pozycja z odpowiedzi serwisu (np. towar fiskalnego wydania prezentu). */
	static TRPCLTransactionItem createFromXML(IXMLElement item)
	{
		// Builds an item without discounts; a missing uuid gives null, while a malformed one makes
		// UUID.fromString throw IllegalArgumentException.
		String uuid = TPCLoyaltyXMLParser.getStringValue(item, "uuid");
		return new TRPCLTransactionItem(uuid == null ? null : UUID.fromString(uuid), TPCLoyaltyXMLParser.getStringValue(item, "barcode"),
				TPCLoyaltyXMLParser.getStringValue(item, "name"), TPCLoyaltyXMLParser.getStringValue(item, "group"),
				TPCLoyaltyXMLParser.getINumberValue(item, "vatRate"), TPCLoyaltyXMLParser.getINumberValue(item, "quantity"),
				TPCLoyaltyXMLParser.getINumberValue(item, "amount"), null);
	}

	public UUID getUuid()
	{
		return uuid;
	}

	public INumber getQuantity()
	{
		return quantity;
	}

	public INumber getAmount()
	{
		return amount;
	}

	void addDiscount(TRPCLTransactionItemDiscount discount)
	{
		discounts.add(discount);
	}

	TXMLElement toXML()
	{
		TXMLElement item = new TXMLElement("item", "");
		// String.valueOf writes a null uuid as the text "null".
		item.addSubElement("uuid", String.valueOf(uuid));
		item.addSubElement("barcode", barcode);
		item.addSubElement("name", name);
		item.addSubElement("group", group);
		item.addSubElement("vatRate", vatRate.toStringFormatted("0.00"));
		// quantity is written with three decimals, vatRate and amount with two.
		item.addSubElement("quantity", quantity.toStringFormatted("0.000"));
		item.addSubElement("amount", amount.toStringFormatted("0.00"));
		// The discounts element is written only when there is at least one discount.
		if (discounts.size() > 0)
		{
			TXMLElement d = new TXMLElement("discounts", "");
			for (TRPCLTransactionItemDiscount discount : discounts)
				d.addSubElement(discount.toXML());
			item.addSubElement(d);
		}
		return item;
	}

	/**
	 * Orders by barcode text, quantity, amount, number of discounts, then discounts pairwise;
	 * uuid, name, group and vatRate are ignored. E.g. otherwise equal lines with one and two
	 * discounts sort the one-discount line first.
	 */
	@Override
	public int compareTo(TRPCLTransactionItem other)
	{
		int r = String.valueOf(barcode).compareTo(String.valueOf(other.barcode));
		if (r == 0)
			r = quantity.compareTo(other.quantity);
		if (r == 0)
			r = amount.compareTo(other.amount);
		if (r == 0)
			r = Integer.compare(discounts.size(), other.discounts.size());
		for (int i = 0; r == 0 && i < discounts.size(); i++)
			r = discounts.get(i).compareTo(other.discounts.get(i));
		return r;
	}
}
