/*
 * Search criteria for finding documents: document number, customer identifier and external id,
 * selection filter data and nrSklepu. Only the document number and nrSklepu can change after
 * construction; the other three are fixed by the constructor. nrSklepu is a boxed Integer, so,
 * unlike a primitive, it can hold null.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.udr.UdrIdentifier;

public class TFindDocumentFilter {
	private String docNumber = null;
	private UdrIdentifier customerId = null;
	private String customerExternalId = null;
	private TSelectFiltrData selectFiltrData = null;
	private Integer nrSklepu = null;
	
	public TFindDocumentFilter(String docNumber,
			UdrIdentifier customerId,
			String customerExternalId,
			TSelectFiltrData selectFiltrData,
			Integer nrSklepu) {
		super();
		this.docNumber = docNumber;
		this.customerId = customerId;
		this.customerExternalId = customerExternalId;
		this.selectFiltrData = selectFiltrData;
		this.nrSklepu = nrSklepu;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public UdrIdentifier getCustomerId() {
		return customerId;
	}

	public String getCustomerExternalId() {
		return customerExternalId;
	}

	public TSelectFiltrData getSelectFiltrData() {
		return selectFiltrData;
	}

	public Integer getNrSklepu() {
		return nrSklepu;
	}

	public void setNrSklepu(Integer nrSklepu) {
		this.nrSklepu = nrSklepu;
	}
}
