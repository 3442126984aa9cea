package pl.com.galnolix.retail.customers;

/** Wybór poziomu rabatowego klienta. */
public interface IPropertyDiscountLevelDef {
}
