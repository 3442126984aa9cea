/*
 * Enumerated property whose value is read and set as an index into its domain list.
 */
package pl.com.galnolix.retail.enumproperty;

/**
 * Właściwość wyliczeniowa: wartość wybrana jako indeks w dziedzinie.
 */
public interface IPropertyEnumDef {

	IEnumValueList getPropertyDomain();

	int getValueAsDomainIndex();

	void setValueAsDomainIndex(int index);
}
