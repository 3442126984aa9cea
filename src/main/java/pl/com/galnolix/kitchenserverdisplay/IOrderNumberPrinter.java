/*
 * Contract for printing an order number slip with its announce symbol and invoice number; failures
 * raise EOrderNumberException.
 */
package pl.com.galnolix.kitchenserverdisplay;

/**
 * Drukarka numerków zamówień.
 */
public interface IOrderNumberPrinter {
	void printOrderNumber( int orderNumber, String announceNumberSymbol, String invoiceNo ) throws EOrderNumberException;
}
