/*
 * Contract for an editor of a single payment form. Setters and acceptChanges may reject values
 * with EPaymentFormEditingException, and cancelChanges drops all pending edits at once. The
 * is...Supported queries tell the caller whether the external id and service-name fields apply to
 * this form.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Edytor formy płatności: zmiany trafiają do kopii i przechodzą na oryginał w acceptChanges.
 */
public interface IPaymentFormEditor {

	UdrIdentifier getId();

	String getName();

	void setName(String name) throws EPaymentFormEditingException;

	IPropertyEnumDef getTypeDefinition();

	void cancelChanges();

	void acceptChanges() throws EPaymentFormEditingException;

	boolean isModified();

	boolean isChangeAllowed();

	void setChangeAllowed(boolean b);

	String getExternalId();

	boolean isExternalIdSupported();

	void setExternalId(String externalId) throws EPaymentFormEditingException;

	boolean isPaymentServiceNameSupported();

	boolean isCouponServiceNameSupported();

	boolean isRequiredAuthorization();

	void setRequiredAuthorization(boolean b);

	IPropertyEnumDef getPaymentServiceDef();

	IPropertyEnumDef getCouponServiceDef();
}
