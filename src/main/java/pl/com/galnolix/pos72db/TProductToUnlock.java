/*
 * Holds a product identifier and a quantity. The constructor overwrites the field defaults with
 * its arguments exactly as given, null included, and nothing changes them afterwards.
 */
package pl.com.galnolix.pos72db;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TProductToUnlock {
	
	private UdrIdentifier a_id=null;
	private INumber a_quantity = TNumbersFactory.ZERO;

	public TProductToUnlock(UdrIdentifier id,INumber quantity) {
		a_id=id;
		a_quantity=quantity;
	}
	
	public UdrIdentifier getProductId(){
		return a_id;
	}
	
	public INumber getQuantity(){
		return a_quantity;
	}

}
