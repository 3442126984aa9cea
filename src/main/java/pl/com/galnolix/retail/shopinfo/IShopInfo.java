/*
 * Read-only seller details printed on documents: name, street, ZIP code, city, NIP, bank account,
 * BDO, and the getMiastoPoczta and getUlicaDomLokal values.
 */
package pl.com.galnolix.retail.shopinfo;

/**
 * Dane sklepu (sprzedawcy) drukowane na dokumentach.
 */
public interface IShopInfo {

	public String getName();

	public String getStreet();

	public String getZIPCode();

	public String getCity();

	public String getNip();

	public String getBankAccount();

	public String getBDO();

	public String getMiastoPoczta();

	public String getUlicaDomLokal();
}
