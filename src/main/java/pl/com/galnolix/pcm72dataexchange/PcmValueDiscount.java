/*
 * Computes, once in the constructor, each DocItems row's share of the receipt amount discount,
 * then answers per-row brutto values. Callers select a row with setItemKey before each
 * getTotalBrutto call; the shares array is indexed like DocItems.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rabat kwotowy paragonu (pole ValueDiscount) rozdzielony na pozycje sprzedaży (DocItems bez
 * IsReturn) proporcjonalnie do ich TotalBrutto, w groszach; ostatnia taka pozycja dostaje resztę.
 * Przykład: rabat 1.00 na pozycje 2.00 i 1.00 daje 0.67 i 0.33.
 */
public class PcmValueDiscount {

	private final INumber[] udzialy;
	private int itemKey;

	/** rozdzielaj - czy rozdzielać rabat (false - pozycje bez zmian). */
	public PcmValueDiscount(UdrStruct receipt, boolean rozdzielaj) throws UdrException {
		UdrTable items = receipt.getFieldTableValue("DocItems");
		// Every row gets a slot, returns included, so indexes match DocItems.
		udzialy = new INumber[items.getCount()];
		INumber rabat = rozdzielaj && receipt.hasNotNullField("ValueDiscount")
				? TNumbersFactory.createNumber(receipt.getFieldBigDecimalValue("ValueDiscount")) : TNumbersFactory.ZERO;
		INumber suma = TNumbersFactory.ZERO;
		int ostatnia = -1;
		for (int i = 0; i < udzialy.length; i++) {
			udzialy[i] = TNumbersFactory.ZERO;
			UdrStruct it = (UdrStruct) items.getValue(i);
			// Only non-return rows add to the sum, and the last of them is remembered to take the
			// rounding remainder.
			if (!Boolean.TRUE.equals(it.getFieldBooleanValue("IsReturn"))) {
				suma = suma.add(TNumbersFactory.createNumber(it.getFieldBigDecimalValue("TotalBrutto")));
				ostatnia = i;
			}
		}
		// No discount, splitting turned off, or a zero sum (e.g. only returns) leaves every share
		// at zero.
		if (rabat.isZero() || suma.isZero()) {
			return;
		}
		INumber rozdzielone = TNumbersFactory.ZERO;
		for (int i = 0; i <= ostatnia; i++) {
			UdrStruct it = (UdrStruct) items.getValue(i);
			if (Boolean.TRUE.equals(it.getFieldBooleanValue("IsReturn"))) {
				continue;
			}
			// Example: 1.00 over three rows of 1.00 gives 0.33, 0.33 and 1.00 - 0.66 = 0.34 for
			// the last, so the shares always add up to the discount.
			udzialy[i] = i == ostatnia ? rabat.subtract(rozdzielone)
					: rabat.multiply(TNumbersFactory.createNumber(it.getFieldBigDecimalValue("TotalBrutto"))).divideStd(suma, 2);
			rozdzielone = rozdzielone.add(udzialy[i]);
		}
	}

	/** Wybiera pozycję (indeks w DocItems), której dotyczy getTotalBrutto. */
	public void setItemKey(int index) {
		itemKey = index;
	}

	/** Wartość brutto bieżącej pozycji po jej części rabatu paragonu (stawka i ilość nie zmieniają udziału). */
	public INumber getTotalBrutto(IVatRate vatRate, INumber quantity, INumber value) {
		// An itemKey past the end of DocItems returns value unchanged.
		return itemKey < udzialy.length ? value.subtract(udzialy[itemKey]) : value;
	}
}
