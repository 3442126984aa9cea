package pl.com.galnolix.retail.customers;

/**
 * Okres rozliczeniowy klienta (ICustomer.getSettlementPeriod).
 */
public class TCustomerSettlementPeriod {
}
