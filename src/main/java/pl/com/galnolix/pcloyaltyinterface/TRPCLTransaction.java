/*
 * Collects one receipt or invoice with its items, discount corrections, voucher and coupon
 * emissions and redemptions, and payments, and writes it as XML for the loyalty service. Callers
 * create it with a constructor and fill the lists through the add methods; discounts attach to
 * items already added, matched by UUID. They then call toXML, or toXMLtransInfo, which also
 * appends the receipt amount. compareTo matches two transactions on identity fields, then list
 * sizes, then list elements in order.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLTransaction implements Comparable<TRPCLTransaction>
{
	private String cardCode = null;
	private String transUUid = null;
	private String receiptNo = null;
	private String sysNo = null;
	private IDateTime receiptTime = null;
	private INumber receiptAmount = null;
	private boolean isInvoiceVat = false;

	/**
	 * Each list keeps insertion order, which is the order of both the XML output and the
	 * element-wise comparison.
	 */
	private ArrayList<TRPCLTransactionItem> listTransactionItem = new ArrayList<TRPCLTransactionItem>();
	private ArrayList<TRPCLTransactionDiscountCorrection> listDiscountCorrectionItem = new ArrayList<TRPCLTransactionDiscountCorrection>();
	private ArrayList<TRPCLTransactionVoucher> voucherEmissionList = new ArrayList<TRPCLTransactionVoucher>();
	private ArrayList<TRPCLTransactionVoucher> voucherRealizationList = new ArrayList<TRPCLTransactionVoucher>();
	private ArrayList<TRPCLTransactionCoupon> couponEmissionList = new ArrayList<TRPCLTransactionCoupon>();
	private ArrayList<TRPCLTransactionCoupon> couponRealizationList = new ArrayList<TRPCLTransactionCoupon>();
	private ArrayList<TRPCLPayment> paymentList = new ArrayList<TRPCLPayment>();

	/**
	 * This constructor leaves receiptAmount null, so the object can serve toXML but not
	 * toXMLtransInfo.
	 */
	public TRPCLTransaction(String cardCode, String transUUid, String receiptNo, String sysNo, IDateTime receiptTime, boolean isInvoiceVat)
	{
		this(cardCode, transUUid, receiptNo, sysNo, receiptTime, null/*amount*/, isInvoiceVat);
	}

	public TRPCLTransaction(String cardCode, String transUUid, String receiptNo, String sysNo, IDateTime receiptTime, INumber receiptAmount, boolean isInvoiceVat)
	{
		this.cardCode = cardCode;
		this.transUUid = transUUid;
		this.receiptNo = receiptNo;
		this.sysNo = sysNo;
		this.receiptTime = receiptTime;
		this.receiptAmount = receiptAmount;
		this.isInvoiceVat = isInvoiceVat;
	}

	public TXMLElement toXMLtransInfo()
	{
		TXMLElement transactionElement = toXML();
		// receiptAmount is formatted without a null check, so this needs the constructor that
		// takes an amount. The amount lands after all other sections.
		transactionElement.addSubElement("receiptAmount", receiptAmount.toStringFormatted("0.00"));
		
		
		return transactionElement;
	}
	
	TXMLElement toXML()
	{
		// The element with an empty name and value is only a container for the transaction fields.
		TXMLElement transactionElement = new TXMLElement("", "");

		// String.valueOf writes a null cardCode as the text null instead of failing.
		transactionElement.addSubElement("cardCode", String.valueOf(cardCode));
		transactionElement.addSubElement("transUUID", transUUid);
		if (isInvoiceVat)
			transactionElement.addSubElement("docType", "invoice");				
		else
			transactionElement.addSubElement("docType", "receipt");
		transactionElement.addSubElement("receiptNo", receiptNo);
		transactionElement.addSubElement("sysNo", sysNo);
		// receiptTime must be non-null. Unlike TRPCLCoupon, which formats through the parser
		// helper, the pattern is given here, with millisecond precision.
		transactionElement.addSubElement("receiptTime", receiptTime.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));

		// The items element is always written, even with no items. Every section below it appears
		// only when its list is non-empty.
		TXMLElement transactionItemsElement = new TXMLElement("items","");
		for(TRPCLTransactionItem transatinionItem : listTransactionItem)
		{
			transactionItemsElement.addSubElement(transatinionItem.toXML());
		}
		transactionElement.addSubElement(transactionItemsElement);

		if(listDiscountCorrectionItem.size() > 0)
		{
			TXMLElement discountCorrectionItemsElement = new TXMLElement("discountCorrectionItems","");
			for(TRPCLTransactionDiscountCorrection discountCorrection : listDiscountCorrectionItem)
			{
				discountCorrectionItemsElement.addSubElement((discountCorrection.toXML()));
			}
			transactionElement.addSubElement(discountCorrectionItemsElement);
		}

		// Emission lists use toEmissionXML and realization lists use toRealizationXML from the
		// same voucher or coupon type.
		if(voucherEmissionList.size() > 0)
		{
			TXMLElement voucherEmissionItemsElement = new TXMLElement("voucherEmItems","");
			for(TRPCLTransactionVoucher voucherEmission : voucherEmissionList)
			{
				voucherEmissionItemsElement.addSubElement((voucherEmission.toEmissionXML()));
			}
			transactionElement.addSubElement(voucherEmissionItemsElement);
		}
		
		if(voucherRealizationList.size() > 0)
		{
			TXMLElement voucherRealizationItemsElement = new TXMLElement("voucherReItems","");
			for(TRPCLTransactionVoucher voucherRealization : voucherRealizationList)
			{
				voucherRealizationItemsElement.addSubElement((voucherRealization.toRealizationXML()));
			}
			transactionElement.addSubElement(voucherRealizationItemsElement);
		}		
		
		if(couponEmissionList.size() > 0)
		{
			TXMLElement couponEmissionItemsElement = new TXMLElement("couponEmItems","");
			for(TRPCLTransactionCoupon couponEmission : couponEmissionList)
			{
				couponEmissionItemsElement.addSubElement((couponEmission.toEmissionXML()));
			}
			transactionElement.addSubElement(couponEmissionItemsElement);
		}
		
		if(couponRealizationList.size() > 0)
		{
			TXMLElement couponRealizationItemsElement = new TXMLElement("couponReItems","");
			for(TRPCLTransactionCoupon couponRealization : couponRealizationList)
			{
				couponRealizationItemsElement.addSubElement((couponRealization.toRealizationXML()));
			}
			transactionElement.addSubElement(couponRealizationItemsElement);
		}		
		
		if(paymentList.size() > 0)
		{
			TXMLElement payments = new TXMLElement("paymentItems","");
			for(TRPCLPayment payment : paymentList)
			{
				payments.addSubElement((payment.toXML()));
			}
			transactionElement.addSubElement(payments);
		}		
		
		return transactionElement;
	}

	public void addTransactionItem(TRPCLTransactionItem tPCLoyaltyTransactionItem)
	{
		listTransactionItem.add(tPCLoyaltyTransactionItem);
	}

	/**
	 * Attaches the discount to the first item whose UUID equals the given one. If no item matches,
	 * the discount is silently dropped, so items must be added before their discounts.
	 */
	public void addDiscountItem(UUID uuid, TRPCLTransactionItemDiscount trpclDiscountTransactionItem)
	{
		for(TRPCLTransactionItem trpclTransactionItem : listTransactionItem)
		{
			if(trpclTransactionItem.getUuid().compareTo(uuid) == 0)
			{
				trpclTransactionItem.addDiscount(trpclDiscountTransactionItem);
				break;
			}
		}
	}

	public void addDiscountsCorrectionItems(TRPCLTransactionDiscountCorrection trpclDiscountCorrectionItem)
	{
		listDiscountCorrectionItem.add(trpclDiscountCorrectionItem);
	}

	public void addVoucherToEmission(TRPCLTransactionVoucher trpclVoucher)
	{
		voucherEmissionList.add(trpclVoucher);
	}
	
	public void addVoucherToRealization(TRPCLTransactionVoucher trpclVoucher)
	{
		voucherRealizationList.add(trpclVoucher);
	}	

	public void addCouponToEmission(TRPCLTransactionCoupon trpclTransactionCoupon)
	{
		couponEmissionList.add(trpclTransactionCoupon);
	}
	
	public void addCouponToRealization(TRPCLTransactionCoupon trpclTransactionCoupon)
	{
		couponRealizationList.add(trpclTransactionCoupon);
	}	
	
	public void addPayments(TRPCLPayment trpclPayment)
	{
		paymentList.add(trpclPayment);
	}	
	
	/**
	 * Getters return the live list, so callers can change it. Setters replace the list and must
	 * not be given null, since toXML calls size() on every list and compareTo on most.
	 */
	public ArrayList<TRPCLTransactionVoucher> getVoucherEmissionList()
	{
		return voucherEmissionList;
	}

	public void setVoucherEmissionList(ArrayList<TRPCLTransactionVoucher> voucherEmissionList)
	{
		this.voucherEmissionList = voucherEmissionList;
	}

	public ArrayList<TRPCLTransactionVoucher> getVoucherRealizationList()
	{
		return voucherRealizationList;
	}

	public void setVoucherRealizationList(ArrayList<TRPCLTransactionVoucher> voucherRealizationList)
	{
		this.voucherRealizationList = voucherRealizationList;
	}

	public ArrayList<TRPCLTransactionCoupon> getCouponEmissionList()
	{
		return couponEmissionList;
	}

	public void setCouponEmissionList(ArrayList<TRPCLTransactionCoupon> couponEmissionList)
	{
		this.couponEmissionList = couponEmissionList;
	}

	public ArrayList<TRPCLTransactionCoupon> getCouponRealizationList()
	{
		return couponRealizationList;
	}

	public void setCouponRealizationList(ArrayList<TRPCLTransactionCoupon> couponRealizationList)
	{
		this.couponRealizationList = couponRealizationList;
	}

	/**
	 * A mismatch in cardCode, transUUid or receiptNo (case-sensitive) or in a list size returns 1
	 * whichever object is larger, so a nonzero result means only that the two differ. sysNo,
	 * receiptTime, receiptAmount, the invoice flag and both coupon lists take no part.
	 */
	@Override
	public int compareTo(TRPCLTransaction other)
	{
		// sprawdzaj od najmoca znacʓcych wartosʓci
		if(!cardCode.equals(other.cardCode))
			return 1;
		if(!transUUid.equals(other.transUUid))
			return 1;
		if(!receiptNo.equals(other.receiptNo))
			return 1;
		if(listTransactionItem.size() != other.listTransactionItem.size())
			return 1;
		if(listDiscountCorrectionItem.size() != other.listDiscountCorrectionItem.size())
			return 1;
		if(voucherEmissionList.size() != other.voucherEmissionList.size())
			return 1;
		if(voucherRealizationList.size() != other.voucherRealizationList.size())
			return 1;
		if(paymentList.size() != other.paymentList.size())
			return 1;
		
		// Lists of equal size are then compared pairwise in order, returning the first nonzero
		// element result. The same items in a different order can therefore compare as different.
		int result = 0;

		for(int i = 0; i < listTransactionItem.size(); i++)
		{
			result = listTransactionItem.get(i).compareTo(other.listTransactionItem.get(i));
			if(result != 0)
				return result;
		}

		for(int i = 0; i < listDiscountCorrectionItem.size(); i++)
		{
			result = listDiscountCorrectionItem.get(i).compareTo(other.listDiscountCorrectionItem.get(i));
			if(result != 0)
				return result;
		}

		for(int i = 0; i < voucherEmissionList.size(); i++)
		{
			result = voucherEmissionList.get(i).compareTo(other.voucherEmissionList.get(i));
			if(result != 0)
				return result;
		}
		
		for(int i = 0; i < voucherRealizationList.size(); i++)
		{
			result = voucherRealizationList.get(i).compareTo(other.voucherRealizationList.get(i));
			if(result != 0)
				return result;
		}		
				
		for(int i = 0; i < paymentList.size(); i++)
		{
			result = paymentList.get(i).compareTo(other.paymentList.get(i));
			if(result != 0)
				return result;
		}	
		return 0;
	}
}
