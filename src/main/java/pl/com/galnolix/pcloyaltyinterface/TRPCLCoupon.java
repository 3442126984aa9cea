/*
 * Holds one coupon's identity and amount and turns it into an XML element for the loyalty service.
 * The constructor sets every field once. toXml then writes the fields as child elements in a fixed
 * order, choosing the document type from the invoice flag, formatting the time through the shared
 * parser helper and formatting the amount with a two-decimal pattern.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Coupon record sent to the loyalty service as XML. compareTo returns 0 when cardCode, transUUID
 * and receiptNo match ignoring case and nom compares equal, and otherwise orders by the first of
 * these that differs.
 */
public class TRPCLCoupon implements Comparable<TRPCLCoupon>
{

	private String cardCode = null;
	private String transUUID = null;
	private String receiptNo = null;
	private String sysNo = null;
	private IDateTime receiptTime = null;
	private INumber nom = null;
	private boolean isInvoiceVat = false;

	public TRPCLCoupon(String cardCode, String transUUID, String receiptNo, String sysNo, IDateTime receiptTime, INumber nom, boolean isInvoiceVat)
	{
		this.cardCode = cardCode;
		this.transUUID = transUUID;
		this.receiptNo = receiptNo;
		this.sysNo = sysNo;
		this.receiptTime = receiptTime;
		this.nom = nom;
		this.isInvoiceVat = isInvoiceVat;
	}
	
	/**
	 * Child order is cardCode, transUUID, docType, receiptNo, sysNo, receiptTime, nom. nom must be
	 * non-null because it is formatted without a check.
	 */
	TXMLElement toXml()
	{
		// The element with an empty name and value serves only as a container for the fields added
		// below.
		TXMLElement result = new TXMLElement("","");
		result.addSubElement(new TXMLElement("cardCode", cardCode));
		result.addSubElement(new TXMLElement("transUUID", transUUID));
		if (isInvoiceVat)
			result.addSubElement("docType", "invoice");				
		else
			result.addSubElement("docType", "receipt");		
		result.addSubElement(new TXMLElement("receiptNo",  receiptNo));
		result.addSubElement(new TXMLElement("sysNo", sysNo));
		result.addSubElement(new TXMLElement("receiptTime", TPCLoyaltyXMLParser.parseDateTimeToString(receiptTime)));
		result.addSubElement(new TXMLElement("nom", nom.toStringFormatted("0.00")));
		
		return result;
	}

	@Override
	public int compareTo(TRPCLCoupon other)
	{
		// sprawdzaj od najmoca znacʓcych wartosʓci
		int c = cardCode.compareToIgnoreCase(other.cardCode);
		if(c != 0)
			return c;
		c = transUUID.compareToIgnoreCase(other.transUUID);
		if(c != 0)
			return c;
		c = receiptNo.compareToIgnoreCase(other.receiptNo);
		if(c != 0)
			return c;

		return nom.compareTo(other.nom);
	}
}
