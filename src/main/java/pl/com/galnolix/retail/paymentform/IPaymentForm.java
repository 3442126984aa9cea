/*
 * Declares the contract for a payment form record. Such a record can be built from and turned back
 * into a UdrStruct, duplicated, and updated with the identifier and deleted flag returned after a
 * write. It also defines two type enums: one for the application's kinds of payment and one that
 * carries integer codes.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface IPaymentForm {

	/**
	 * 	jakie są formy płatności
	 */
	public enum PaymentType {
		CASH, CREDIT, CARD, CHECK, COUPON, MONEY_TRANSFER, OTHER
	}

	public UdrIdentifier getId();
	public boolean isDeleted();
	public boolean isReadOnly();
	public IPaymentForm duplicate(boolean b);

	public String getName();
	public void setName(String name);
	
	public PaymentType getType();
	public void setType(PaymentType cash);
	
	public boolean isChangeAllowed();
	public void setChangeAllowed(boolean b);

	public UdrStruct asUdr();
	public void setWriteResult(UdrStruct udr) throws UdrException;

	public String getExternalId();
	public void setExternalId(String externalId);

	public String getPaymentServiceName();
	public void setPaymentServiceName(String serviceName);

	public String getCouponServiceName();
	public void setCouponServiceName(String serviceName);

	public boolean isRequiredAuthorization();
	public void setRequiredAuthorization(boolean b);

	public Integer getOrdinal();
	
	/**
	 * 	typy forma płatności ze względu na protokół
	 * 
	 */
	public enum PCMPaymentType 
	{
		/**
		 * Each constant carries a fixed integer code that getTyp returns; this enum has no CREDIT
		 * or COUPON constant, and UNKNOWN uses -1.
		 */
		CASH(0), MONEY_TRANSFER(1), CHECK(2), CARD(3), OTHER(4),UNKNOWN(-1);
		
		private int typ;
		
		private PCMPaymentType(int typ)
		{
			this.typ=typ;
		}
		
		public int getTyp()
		{
			return typ;
		}
	}

}
