package pl.com.galnolix.retail.customersui;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Sprawdza, czy klienta wskazanego na liście klientów wolno wybrać.
 */
public interface ICheckChooseCustomer {

	/**
	 * @param toolkit    do pokazania powodu odmowy
	 * @param customerId wskazany klient
	 * @return true, gdy wybór jest dozwolony
	 */
	boolean isChooseAllowed(IUiToolkit toolkit, UdrIdentifier customerId);
}
