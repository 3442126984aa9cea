/*
 * Indexed list of value names, with count given by getCount.
 */
package pl.com.galnolix.retail.enumproperty;

/**
 * Dziedzina właściwości wyliczeniowej: lista nazw wartości.
 */
public interface IEnumValueList {

	int getCount();

	String getValueAt(int index);
}
