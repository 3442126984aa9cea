/*
 * Contract for printing a kitchen order document; failures are reported as EKitchenDocException.
 */
package pl.com.galnolix.kitchenserverdisplay;

/**
 * Drukarka zamówień kuchennych.
 */
public interface IKitchenDocPrinter {
	void printKitchenDoc( IDocDisplay doc ) throws EKitchenDocException;
}
