package pl.com.galnolix.retail.customers;

/** Widok listy poziomów rabatowych. */
public interface IDiscountLevelTableView {
}
