package pl.com.galnolix.retail.customers;

/** Poziom rabatowy klienta. */
public interface ICustomerDiscountLevel {
}
