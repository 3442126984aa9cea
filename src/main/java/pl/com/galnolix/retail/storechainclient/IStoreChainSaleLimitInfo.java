/*
 * Each period has a limit getter paired with a sale getter: the daily limit with today's sale, the
 * weekly limit with this week's, and the monthly limit with this month's.
 */
package pl.com.galnolix.retail.storechainclient;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Limity sprzedaży klienta w sieci sklepów i dotychczasowa sprzedaż w ich okresach (limit zero -
 * brak limitu).
 */
public interface IStoreChainSaleLimitInfo {

	INumber getDailyLimit();

	INumber getTodaysSale();

	INumber getWeeklyLimit();

	INumber getThisWeekSale();

	INumber getMonthlyLimit();

	INumber getThisMonthSale();

	/** Czy obowiązuje miesięczny limit ilości towaru. */
	boolean isProductQuantityLimit();

	/**
	 * Read together with getMonthlyProductQuantitySale for the same product id.
	 */
	INumber getMonthlyProductQuantityLimit(UdrIdentifier productId);

	INumber getMonthlyProductQuantitySale(UdrIdentifier productId);
}
