/*
 * Holds one payment form in plain fields, filled either from a UdrStruct read from storage or by
 * copying another form through duplicate. asUdr turns the fields back into a UdrStruct for
 * writing, and setWriteResult then takes the stored identifier and deleted flag from the write
 * result. The card and coupon service names share one UDR field, PaymentServiceName, and the
 * payment type decides which of the two it maps to, both on reading and on writing.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * 	Reprezentuje forme płatności
 * 
 */
class TPaymentForm implements IPaymentForm {
	private UdrIdentifier DbId = null;
	private String Name = "";
	private PaymentType typ = PaymentType.CASH;
	private boolean locIsChangeAllowed = true;
	private boolean locRequiredAuthorization = false;
	private boolean Deleted = false;
	private boolean ReadOnly = false;
	private String locExternalId = null;
	private String locPaymentServiceName = "";
	private String locCouponServiceName = "";
	private Integer ordinal = null;
	
	/**
	 * 	@param udr - 	na podstawie struktury tworzony jest obiekt formy płatności
	 */
	TPaymentForm(UdrStruct udr) {
		// Required fields are read first and optional ones only when present. A UdrException is
		// printed and swallowed, so fields read before the failure keep their values and the rest
		// keep their defaults.
		try {
			DbId = udr.getFieldIdentifierValue("PaymentFormId");
			Name = udr.getFieldStringValue("Name");
			locIsChangeAllowed = udr.getFieldBooleanValue("IsChangeAllowed");
			// The stored integer code is mapped to PaymentType by the factory; asUdr uses the
			// reverse mapping.
			typ = TRetailPaymentFormFactory.convertPaymentType(udr.getFieldIntegerValue("Type").intValue());
			Deleted = udr.getFieldBooleanValue("IsDeleted");
			ReadOnly = udr.getFieldBooleanValue("IsReadOnly");
			if (udr.hasField("ExternalId"))
				locExternalId = udr.getFieldStringValue("ExternalId");
			if (udr.hasField("PaymentServiceName")) {
				// Only CARD and COUPON keep the value. For example, a COUPON row with
				// PaymentServiceName "X" sets the coupon name to "X" and leaves the card name
				// empty; for any other type the value is dropped.
				if (typ==PaymentType.CARD)
					locPaymentServiceName = udr.getFieldStringValue("PaymentServiceName");
				else if (typ==PaymentType.COUPON)
					locCouponServiceName = udr.getFieldStringValue("PaymentServiceName");
			}
			if (udr.hasField("IsAuthorization")) locRequiredAuthorization = udr.getFieldBooleanValue("IsAuthorization");
			if (udr.hasNotNullField("ordinal")) this.ordinal = UdrFactory.getValueAsInteger(udr.getFieldObjectValue("ordinal"));
			
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}

	/**
	 *  pusty konstruktor na potrzeby duplikowania
	 */
	TPaymentForm(){
		// Starts with a null identifier, so a copy made by duplicate(false) counts as not yet
		// stored until setWriteResult supplies one.
		DbId = UdrFactory.createNullIdentifier();
		Deleted = false;
		ReadOnly = false;
	}
	
	public IPaymentForm duplicate(boolean b) {
		TPaymentForm p = new TPaymentForm();
		p.Deleted = Deleted;
		p.ReadOnly = ReadOnly;		
		p.Name = Name;
		p.typ = typ;
		p.locIsChangeAllowed = locIsChangeAllowed;
		if (locExternalId!=null)
			p.locExternalId = new String(locExternalId);
		p.locPaymentServiceName = new String(locPaymentServiceName);
		p.locCouponServiceName = new String(locCouponServiceName);
		// With b false the copy keeps the null identifier from the no-arg constructor.
		if (b) {
			p.DbId = DbId.duplicateUdr();
		}
		p.locRequiredAuthorization = locRequiredAuthorization;
		p.ordinal = this.ordinal;
		return p;
	}

	public String getName() {
		return new String(Name);
	}

	public void setName(String name) {
		Name = name;
	}

	public PaymentType getType() {
		return typ;
	}

	public void setType(PaymentType cash) {
		typ = cash;		
	}
	
	public boolean isChangeAllowed() {
		return locIsChangeAllowed;
	}

	public void setChangeAllowed(boolean b) {
		locIsChangeAllowed = b;
	}
	
	/**
	 * Returns duplicateUdr() of the stored identifier rather than the field itself.
	 */
	public UdrIdentifier getId() {	
		return DbId.duplicateUdr();
	}

	public boolean isDeleted() {
		return Deleted;
	}
	
	public boolean isReadOnly() {
		return ReadOnly;
	}

	
	/**
	 * 	po modyfikacji przerabiamy obiekt typu IPaymentForm na UdrStruct
	 */
	public UdrStruct asUdr() {
		TBasicUdrStruct udr = new TBasicUdrStruct();
		udr.addIdentifierValue("PaymentFormId", DbId.duplicateUdr());
		udr.addStringValue("Name", new String(Name));
		udr.addBooleanValue("IsChangeAllowed", new Boolean( locIsChangeAllowed));
		udr.addIntegerValue("Type", new Integer(TRetailPaymentFormFactory.convertPaymentType(typ)));
		udr.addBooleanValue("IsDeleted", new Boolean(Deleted));
		// IsReadOnly is written as false whatever the field holds.
		udr.addBooleanValue("IsReadOnly", new Boolean(false));
		if (locExternalId!=null)
			udr.addStringValue("ExternalId", new String(locExternalId));
		// Mirrors the constructor: the single PaymentServiceName field gets the coupon name for
		// COUPON, the card name for CARD, and an empty string otherwise.
		if (typ==PaymentType.COUPON)
			udr.addStringValue("PaymentServiceName", locCouponServiceName);
		else if (typ==PaymentType.CARD)
			udr.addStringValue("PaymentServiceName", locPaymentServiceName);
		else
			udr.addStringValue("PaymentServiceName", "");
		udr.addBooleanValue("IsAuthorization", locRequiredAuthorization);
		// ordinal is left out entirely when null, and the constructor reads that absence back as
		// null through hasNotNullField.
		if (ordinal!=null)
			udr.addIntegerValue("ordinal", ordinal);
		
		return udr;
	}

	/**
	 *  ustawiamy id tego obiektu na to ktore wygneroweano w bazie danych
	 */
	public void setWriteResult(UdrStruct udr) throws UdrException {
		// The identifier is replaced only while it is still null, so an already stored form keeps
		// its own id; the deleted flag is refreshed on every call.
		if (DbId.isNull())
			DbId = udr.getFieldIdentifierValue("PaymentFormId").duplicateUdr();
		Deleted = udr.getFieldBooleanValue("IsDeleted");
	}
	
	public String getExternalId() {
		return locExternalId;
	}
	
	public void setExternalId(String externalId) {
		locExternalId = (externalId!=null) ? new String(externalId) : null;
	}

	public String getPaymentServiceName() {
		return locPaymentServiceName;
	}

	public void setPaymentServiceName(String serviceName) {
		locPaymentServiceName = new String(serviceName);
	}
	
	public String getCouponServiceName() {
		return locCouponServiceName;
	}

	public void setCouponServiceName(String serviceName) {
		locCouponServiceName = serviceName;
	}

	public boolean isRequiredAuthorization() {
		return locRequiredAuthorization;
	}

	public void setRequiredAuthorization(boolean b) {
		locRequiredAuthorization = b;
	}

	@Override
	public Integer getOrdinal() {
		return this.ordinal;
	}

	public void setOrdinal(Integer ordinal) {
		this.ordinal = ordinal;
	}


}
