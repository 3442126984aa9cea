/*
 * Contract for printing a delivery order confirmation from customer data, invoice number, remarks
 * and the priority and fixed-time flags, reporting failures as ETransportOrderException.
 */
package pl.com.galnolix.kitchenserverdisplay;

import pl.com.galnolix.retail.customers.IPropertyCustomerDef;

/**
 * Drukarka potwierdzeń zamówień z dowozem.
 */
public interface ITransportOrderPrinter {
	void printTransportOrder( IPropertyCustomerDef customer, String invoiceNo, String remarks, boolean isPriority, boolean fixedTime )
			throws ETransportOrderException;
}
