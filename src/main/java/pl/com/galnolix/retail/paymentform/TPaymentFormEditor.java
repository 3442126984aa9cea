/*
 * Edits a working copy of a payment form and writes its values back to the original only when
 * acceptChanges is called. Length limits are checked in the setters. Lazily created enum
 * definitions let a property editor read and set the payment type and the card or coupon service
 * as indices, either into a fixed label list or into the supplied service arrays. Flags passed to
 * the constructor decide whether the external id and the card service name are copied on accept.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * 	Edytuje formę płatności - nie operuje na buforze
 * 
 */
class TPaymentFormEditor implements IPaymentFormEditor {

	//obiekt do edycji
	private IPaymentForm pf = null;
	//obiekt oryginalny
	private IPaymentForm orgpf = null;
	//flaga informująca, że coś się zmieniło
	private boolean Modified = false;
	
	private IPropertyEnumDef precDef = null;	
	private boolean locIsExternalIdSupported = false;
	private boolean locIsServiceNameSupported = false;
	private ICardPaymentServiceInfo[] locCardSrvInfo = null;
	private IServiceInfo[] locCouponSrvInfo = null;
	private IPropertyEnumDef locCardSrvNameDef = null;
	private IPropertyEnumDef locCouponSrvNameDef = null;
		

	TPaymentFormEditor(IPaymentForm orgpf, 
			boolean isExternalIdSupported, boolean isServiceNameSupported, 
			ICardPaymentServiceInfo[] cardSrvInfo, IServiceInfo[] couponSrvInfo	) {
		
		this.orgpf = orgpf;
		locIsExternalIdSupported = isExternalIdSupported;
		locIsServiceNameSupported = isServiceNameSupported;
		locCardSrvInfo = cardSrvInfo;
		locCouponSrvInfo = couponSrvInfo;
		
		// The copy keeps the identifier, so getId reports the original's id.
		pf = this.orgpf.duplicate(true);
	}

	public UdrIdentifier getId() {
		return pf.getId();
	}
	
	public String getName() {
		return pf.getName();
	}
	
	public void setName(String name) throws EPaymentFormEditingException {
		// Null is accepted; anything over 60 characters is rejected and the working copy is left
		// unchanged.
		if ((name!=null) && (name.length()>60))
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.TOO_LONG_NAME);
		
		pf.setName(name);
	}

	public IPropertyEnumDef getTypeDefinition() {
		// Created once and cached; its methods read and write pf at call time, so the cached
		// object follows later edits.
		if (precDef==null) {
			precDef = new IPropertyEnumDef() {
			
				// The label order defines the domain indices: 0 CASH, 1 CREDIT, 2 CARD, 3 CHECK, 4
				// COUPON, 5 MONEY_TRANSFER, 6 OTHER, matching both switches below.
				String tabPrec[] =  		{	Messages.getInstance().getString("TPaymentFormEditor.gotowka"), //$NON-NLS-1$
													Messages.getInstance().getString("TPaymentFormEditor.karta_kredytowa"), //$NON-NLS-1$
													Messages.getInstance().getString("TPaymentFormEditor.karta_platnicza"), //$NON-NLS-1$
													Messages.getInstance().getString("TPaymentFormEditor.czek"), //$NON-NLS-1$
													Messages.getInstance().getString("TPaymentFormEditor.bon"), //$NON-NLS-1$
													Messages.getInstance().getString("TPaymentFormEditor.przelew"), //$NON-NLS-1$
													Messages.getInstance().getString("TPaymentFormEditor.inny_sposob_platnosci")}; //$NON-NLS-1$
	
				public IEnumValueList getPropertyDomain() {
					return new IEnumValueList() {
					
						public int getCount() {
							return tabPrec.length;
						}
					
						public String getValueAt(int index) {
							return tabPrec[index];
						}
					};
				}
			
				public int getValueAsDomainIndex() {
					int out = 0;
					IPaymentForm.PaymentType paymentType = pf.getType();
					switch (paymentType) {
						case CASH:
							out = 0;
							break;
						case CREDIT:
							out = 1;
							break;
						case CARD:
							out = 2;
							break;
						case CHECK:
							out = 3;
							break;
						case COUPON:
							out = 4;
							break;
						case MONEY_TRANSFER:
							out = 5;
							break;
						case OTHER:
							out = 6;
							break;
						default:
							out = 0;
					}
					return out;
				}
			
				// Any index outside 0 to 6, such as -1 or 7, sets CASH.
				public void setValueAsDomainIndex(int index) {
					switch (index) {
						case 0:
							pf.setType(IPaymentForm.PaymentType.CASH);
							break;
						case 1:
							pf.setType(IPaymentForm.PaymentType.CREDIT);
							break;
						case 2:
							pf.setType(IPaymentForm.PaymentType.CARD);
							break;
						case 3:
							pf.setType(IPaymentForm.PaymentType.CHECK);
							break;
						case 4:
							pf.setType(IPaymentForm.PaymentType.COUPON);
							break;
						case 5:
							pf.setType(IPaymentForm.PaymentType.MONEY_TRANSFER);
							break;
						case 6:
							pf.setType(IPaymentForm.PaymentType.OTHER);
							break;
						default:
							pf.setType(IPaymentForm.PaymentType.CASH);
							break;
					}
				}
			
			};
		}
		return precDef;
	}

	public void cancelChanges() {
		// Only clears the flag; edits already made to the working copy remain and would be written
		// by a later acceptChanges.
		Modified = false;
	}

	public void acceptChanges() throws EPaymentFormEditingException {
		orgpf.setName(pf.getName());
		orgpf.setType(pf.getType());
		orgpf.setChangeAllowed(pf.isChangeAllowed());
		
		// When external ids are unsupported, the original keeps its own value.
		if (isExternalIdSupported()) {
			orgpf.setExternalId(pf.getExternalId());
		}

		// For CARD the card service name is copied only if supported and cleared otherwise. For
		// COUPON the coupon name is copied. For other types the card name is cleared and the
		// coupon name is left as it was.
		if (pf.getType()==IPaymentForm.PaymentType.CARD) {
			if (isPaymentServiceNameSupported()) {
				orgpf.setPaymentServiceName(pf.getPaymentServiceName());
			}
			else {
				orgpf.setPaymentServiceName("");				
			}
		}
		else if (pf.getType()==IPaymentForm.PaymentType.COUPON) {
			orgpf.setCouponServiceName(pf.getCouponServiceName());
		}
		else {
			orgpf.setPaymentServiceName("");			
		}
		
		orgpf.setRequiredAuthorization(pf.isRequiredAuthorization());
		
		// Set only after every field has been copied, and it stays true until cancelChanges.
		Modified = true;
	}
	
	public boolean isModified() {
		return Modified;
	}

	public boolean isChangeAllowed() {
		return pf.isChangeAllowed();
	}

	public void setChangeAllowed(boolean b) {
		pf.setChangeAllowed(b);		
	}

	public String getExternalId() {
		return pf.getExternalId();
	}
	
	public boolean isExternalIdSupported() {
		return locIsExternalIdSupported;
	}
	
	public void setExternalId(String externalId) throws EPaymentFormEditingException {
		// Null is accepted; more than 20 characters is rejected before the copy is touched.
		if ((externalId!=null) && (externalId.length()>20))
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.TOO_LONG_EXT_ID);
		
		pf.setExternalId(externalId);
	}

	public boolean isPaymentServiceNameSupported() {
		// True only when the constructor flag is set and the working copy's type is currently
		// CARD, so changing the type changes the answer.
		if (locIsServiceNameSupported && (pf.getType()==IPaymentForm.PaymentType.CARD)) {
			return true;
		}
		return false;
	}
	
	public boolean isCouponServiceNameSupported()
	{
		return pf.getType()==IPaymentForm.PaymentType.COUPON;
	}

	public boolean isRequiredAuthorization() {
		return pf.isRequiredAuthorization();
	}

	public void setRequiredAuthorization(boolean b) {
		pf.setRequiredAuthorization(b);
	}

	public IPropertyEnumDef getPaymentServiceDef() {
		if (locCardSrvNameDef==null) {
			locCardSrvNameDef = new TLocPaymentServiceEnumDef();
		}
		return locCardSrvNameDef; 
	}
	
	public IPropertyEnumDef getCouponServiceDef()
	{
		if (locCouponSrvNameDef==null)
			locCouponSrvNameDef = new TLocCouponServiceEnumDef();
		return locCouponSrvNameDef;
	}



	
	private class TLocPaymentServiceEnumDef implements IPropertyEnumDef {

		public IEnumValueList getPropertyDomain() {
			return new IEnumValueList() {
				
				public int getCount() {
					return locCardSrvInfo.length;
				}
			
				public String getValueAt(int index) {
					return locCardSrvInfo[index].getDescription();
				}
			};
		}

		/**
		 * Matches the current card service name case-insensitively. With no match it falls back to
		 * the first service, and it returns -1 only when the array is empty.
		 */
		public int getValueAsDomainIndex() {
			int srvIndex = -1;
			for (int i1=0; i1<locCardSrvInfo.length; i1++) {
				if (locCardSrvInfo[i1].getName().equalsIgnoreCase(pf.getPaymentServiceName())) {
					srvIndex = i1;
					break;
				}
			}
			if ((srvIndex==-1) && (locCardSrvInfo.length>0)) {
				srvIndex = 0;
			}
			return srvIndex;
		}

		public void setValueAsDomainIndex(int index) {
			// A negative index, as returned for an empty array, leaves the name unchanged.
			if (index>=0)
				pf.setPaymentServiceName(locCardSrvInfo[index].getName());
		}
	}
	
	private class TLocCouponServiceEnumDef implements IPropertyEnumDef {

		public IEnumValueList getPropertyDomain() {
			return new IEnumValueList() {
				
				public int getCount() {
					return locCouponSrvInfo.length;
				}
			
				public String getValueAt(int index) {
					return locCouponSrvInfo[index].getDescription();
				}
			};
		}

		public int getValueAsDomainIndex() {
			int srvIndex = -1;
			String couponServiceName = pf.getCouponServiceName();
			// An empty coupon name is looked up as "Spoof". If no service matches, the first
			// service is chosen, or -1 is returned when the array is empty.
			if (couponServiceName.length()==0) {
				couponServiceName = "Spoof";
			}
			for (int i1=0; i1<locCouponSrvInfo.length; i1++) {
				if (locCouponSrvInfo[i1].getName().equalsIgnoreCase(couponServiceName)) {
					srvIndex = i1;
					break;
				}
			}
			if ((srvIndex==-1) && (locCouponSrvInfo.length>0)) {
				srvIndex = 0;
			}
			return srvIndex;
		}

		public void setValueAsDomainIndex(int index) {
			// A negative index leaves the coupon name unchanged.
			if (index>=0)
				pf.setCouponServiceName(locCouponSrvInfo[index].getName());
		}
	}
	
}
