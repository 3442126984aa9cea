/*
 * Turns one sale receipt into a serializable snapshot of header values, line items, payments and
 * VAT totals. It builds this either from a live sale transaction with its loyalty data provider or
 * from a UdrStruct whose field names match the property names. Both constructors sort items into a
 * sale list and a storno list by the sign of the quantity. They then drop each sale item that a
 * storno item exactly cancels. asJson turns the result into an org.json object through Jackson,
 * which reads the public getters, and the nested private classes hold the item, payment and VAT
 * rows of an outer instance.
 */
package pl.com.galnolix.retail.loyalty.pcparagon;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.com.galnolix.retail.document.sale.shared.ICurrencyPaymentEditor;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.paymentform.TRetailPaymentFormFactory;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TPCParagonPosReceiptModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The first constructor builds this as the provider's serial database number, a slash, then
	 * the transaction's ECR number; the UdrStruct constructor reads it as stored.
	 */
	private String posCode;
	/**
	 * Neither constructor sets shopNo or posNo, so they stay 0 unless the setters are called;
	 * their getters still put them into the JSON.
	 */
	private int shopNo;
	private int posNo;
	private String transUUID;
	private String operationDateTime;
	private String customerCode;
	private String fiscalUniqueNo;
	private String receiptSysNo;
	private String customerNip;
	private Integer printerNumber;
	private String docNo;
	private String cashier;
	/**
	 * Receipt-level gross, net and discount amounts, copied from the transaction or struct and not
	 * recalculated from the items.
	 */
	private BigDecimal totalBrutto;
	private BigDecimal totalNetto;
	private BigDecimal totalDiscount;

	/**
	 * Items with a positive quantity that no storno item cancelled.
	 */
	private List<TPCParagonPosReceiptItemModel> receiptItemList;
	/**
	 * Items with zero or negative quantity; they are kept after cancellation and, having no
	 * getter, are left out of the JSON written by asJson.
	 */
	private List<TPCParagonPosReceiptItemModel> receiptStornoItemList;
	private List<TPCParagonPosReceiptPaymentModel> receiptPaymentList;
	private List<TPCParagonPosReceiptVATModel> receiptVatList;

	/**
	 * Copies header values from the transaction, then builds the item, payment and VAT lists in
	 * that order. Failures while reading the cashier, a single item or a payment are printed and
	 * skipped, so the rest of the receipt is still built. Exceptions from the other calls are not
	 * caught here.
	 */
	public TPCParagonPosReceiptModel(ISaleTransactionInfo paramSaleTransactionInfo, IDefaultLoyaltyServiceDataProvider paramILoyaltyServiceDataProvider) {
		posCode = paramILoyaltyServiceDataProvider.readSerialDatabaseNumber() + "/" + paramSaleTransactionInfo.getEcrNumber();
		// Formats the time as year-month-day, a literal T, then 24-hour time to the second, with
		// no zone or fraction.
		operationDateTime = paramSaleTransactionInfo.getTransactionTime().toStringFormatted("yyyy-MM-dd'T'HH:mm:ss");
		customerCode = paramSaleTransactionInfo.getCustomerCard();
		fiscalUniqueNo = paramSaleTransactionInfo.getFiscalUniqueNumber();
		receiptSysNo = paramSaleTransactionInfo.getSystemNumber();
		printerNumber = paramSaleTransactionInfo.getFiscalReceiptNumber();
		docNo = paramSaleTransactionInfo.getFormattedNumber();
		customerNip = paramSaleTransactionInfo.getCustomerNip();
		transUUID = paramSaleTransactionInfo.getTransactionUUID().toString();
		// A failed cashier lookup is printed and leaves cashier null instead of aborting the
		// receipt.
		try {
			cashier = paramSaleTransactionInfo.getCashierName();
		} catch (ELoyaltyException e) {
			e.printStackTrace();
		}
		totalBrutto = paramSaleTransactionInfo.getTransactionValue().asBigDecimal();
		totalNetto = paramSaleTransactionInfo.getTotalNetto().asBigDecimal();
		totalDiscount = paramSaleTransactionInfo.getValueDiscount().asBigDecimal();

		receiptItemList = new ArrayList<TPCParagonPosReceiptItemModel>();
		receiptStornoItemList = new ArrayList<TPCParagonPosReceiptItemModel>();
		TPCParagonPosReceiptItemModel receiptItemModel;
		// Each item is read in its own try block; an ELoyaltyException drops only that item,
		// because adding it to a list is the last step inside the block.
		for (int idx = 0; idx < paramSaleTransactionInfo.getItemsCount(); idx++) {
			receiptItemModel = new TPCParagonPosReceiptItemModel();
			try {
				receiptItemModel.setBarcode(paramSaleTransactionInfo.getItemBarcode(idx));
				receiptItemModel.setProductName(paramSaleTransactionInfo.getItemProductName(idx));
				// Product type here, and payment form further down, are stored as the integer
				// codes the factories return, not as enums.
				receiptItemModel.setProductType(TRetailProductFactory.convertType(paramSaleTransactionInfo.getItemProductType(idx)));
				// The return flag is stored as 1 for true and 0 for false.
				receiptItemModel.setIsReturn(paramSaleTransactionInfo.isItemReturn(idx) ? 1 : 0);
				receiptItemModel.setPrice(paramSaleTransactionInfo.getItemBasePrice(idx).asBigDecimal());
				receiptItemModel.setQuantity(paramSaleTransactionInfo.getItemQuantity(idx).asBigDecimal());
				receiptItemModel.setTotalBrutto(paramSaleTransactionInfo.getItemValue(idx).asBigDecimal());
				receiptItemModel.setTotalNetto(paramSaleTransactionInfo.getItemValueNet(idx).asBigDecimal());
				receiptItemModel.setVatRate(paramSaleTransactionInfo.getItemProductVatRate(idx).getNumericValue().asBigDecimal());
				// This constructor always sets the VAT letter empty, here and for each VAT row;
				// only the UdrStruct constructor carries a stored value.
				receiptItemModel.setVatChar("");
				receiptItemModel.setDiscountValue(paramSaleTransactionInfo.getItemDiscount(idx).getValue().asBigDecimal());
				// A discount equal to zero in any scale, such as 0.00, gives type 0. A null or
				// non-zero value is mapped from the discount kind: rate 1, value 2, markup rate 3,
				// markup value 4, anything else 0.
				if (receiptItemModel.getDiscountValue() != null && receiptItemModel.getDiscountValue().compareTo(BigDecimal.ZERO) == 0) {
					receiptItemModel.setDiscountType(0);
				} else {
					int discountType = 0;
					switch(paramSaleTransactionInfo.getItemDiscount(idx).getType()) {
						case RATE:
							discountType = 1;
							break;
						case VALUE:
							discountType = 2;
							break;
						case MARKUP_RATE:
							discountType = 3;
							break;
						case MARKUP_VALUE:
							discountType = 4;
							break;
						default:
							break;
					}
					receiptItemModel.setDiscountType(discountType);
				}
				receiptItemModel.setTotalDiscount(paramSaleTransactionInfo.getItemTotalDiscount(idx).asBigDecimal());
				// Positive quantities go to the sale list; zero and negative ones, such as -1, go
				// to the storno list.
				if (receiptItemModel.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
					receiptItemList.add(receiptItemModel);
				} else {
					receiptStornoItemList.add(receiptItemModel);
				}
			} catch (ELoyaltyException e) {
				e.printStackTrace();
			}
		}

		//remove sale items cancelled by a storno item with the same barcode and opposite quantity
		int idxToRemove = -1;
		// Each storno item removes at most one sale item: the first with an equal barcode whose
		// quantity sums with it to zero. For example, sales of barcode A with 2 and 2 plus a
		// storno of A with -2 leave one sale of A with 2, while a storno of -1 against a sale of 2
		// removes nothing. Storno items stay in their own list.
		for (TPCParagonPosReceiptItemModel stornoItemModel : receiptStornoItemList) {
			// Reset for each storno item so an earlier match is not removed twice.
			idxToRemove = -1;
			for (int idx = 0; idx < receiptItemList.size(); idx++) {
				TPCParagonPosReceiptItemModel saleItemgModel = receiptItemList.get(idx);
				// compareTo ignores scale, so 2.000 and -2 still sum to a match.
				if (saleItemgModel.getBarcode().equals(stornoItemModel.getBarcode())
						&& stornoItemModel.getQuantity().add(saleItemgModel.getQuantity()).compareTo(BigDecimal.ZERO) == 0) {
					idxToRemove = idx;
					break;
				}
			}
			// Removing only after the inner loop has ended keeps the index scan from running over
			// a list that shrinks under it.
			if (idxToRemove > -1)
				receiptItemList.remove(idxToRemove);
		}

		ICurrencyPaymentEditor currencyPaymentEditor = null;
		TPCParagonPosReceiptPaymentModel receiptPaymentModel = null;
		ICurrencyPaymentEditor.ISinglePaymentValueEditor paymentValueEditor;
		receiptPaymentList = new ArrayList<TPCParagonPosReceiptPaymentModel>();
		// Payments are grouped by currency: the outer loop walks the currencies and the inner loop
		// the payments in each. A UdrException drops one payment, while any other exception drops
		// the remaining payments of that currency and moves on to the next.
		for (int currPaymentIdx = 0; currPaymentIdx < paramSaleTransactionInfo.getPaymentListProperty().getCurrencyPaymentCount(); currPaymentIdx++) {
			try {
				currencyPaymentEditor = paramSaleTransactionInfo.getPaymentListProperty().getCurrencyPaymentEditor(currPaymentIdx);
				paymentValueEditor = null;
				for (int paymentIdx = 0; paymentIdx < currencyPaymentEditor.getPaymentCount(); paymentIdx++) {
					receiptPaymentModel = new TPCParagonPosReceiptPaymentModel();
					try {
						paymentValueEditor = currencyPaymentEditor.getPaymentValueEditor(paymentIdx);
						receiptPaymentModel.setPaymentForm(TRetailPaymentFormFactory.convertPaymentType(paymentValueEditor.getPaymentForm().getType()));
						receiptPaymentModel.setCurrency(currencyPaymentEditor.getCurrencyCode());
						receiptPaymentModel.setValueRef(paymentValueEditor.getValue().asBigDecimal());
						receiptPaymentModel.setValueInCurrency(paymentValueEditor.getValueInCurrency().asBigDecimal());
						// Each cash payment takes the whole change total of its currency editor;
						// every other payment form gets 0 for both change values.
						if (paymentValueEditor.getPaymentForm().getType() == IPaymentForm.PaymentType.CASH) {
							receiptPaymentModel.setChangeRef(currencyPaymentEditor.getChange().asBigDecimal());
							receiptPaymentModel.setChangeInCurrency(currencyPaymentEditor.getChangeInCurrency().asBigDecimal());
						} else {
							receiptPaymentModel.setChangeRef(new BigDecimal(0));
							receiptPaymentModel.setChangeInCurrency(new BigDecimal(0));
						}
						// Payments with a zero value are built but not listed.
						if (!paymentValueEditor.getValue().isZero()) {
							receiptPaymentList.add(receiptPaymentModel);
						}
					} catch (UdrException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		TPCParagonPosReceiptVATModel receiptVatModel = null;
		receiptVatList = new ArrayList<TPCParagonPosReceiptVATModel>();
		// One VAT row is added per entry of the transaction's VAT list, in that order; nothing
		// here catches exceptions, so a failure ends construction.
		ISingleVatRateInfo[] vatList = paramSaleTransactionInfo.getVatList();
		for (int vatIdx = 0; vatIdx < vatList.length; vatIdx++) {
			receiptVatModel = new TPCParagonPosReceiptVATModel();
			receiptVatModel.setVatRate(vatList[vatIdx].getVatRate().getNumericValue().asBigDecimal());
			receiptVatModel.setVatChar("");
			receiptVatModel.setTotalBrutto(vatList[vatIdx].getBrutto().asBigDecimal());
			receiptVatModel.setTotalVat(vatList[vatIdx].getVat().asBigDecimal());
			receiptVatList.add(receiptVatModel);
		}
	}

	/**
	 * Rebuilds the model from a UdrStruct, keeping stored codes such as discountType and
	 * paymentForm as they are. A UdrException at any field is printed and stops reading there, so
	 * fields and lists not yet reached stay null or 0.
	 */
	public TPCParagonPosReceiptModel(UdrStruct receiptStruct) {
		try {
			posCode = receiptStruct.getFieldStringValue("posCode");
			operationDateTime = receiptStruct.getFieldStringValue("operationDateTime");
			customerCode = receiptStruct.getFieldStringValue("customerCode");
			fiscalUniqueNo = receiptStruct.getFieldStringValue("fiscalUniqueNo");
			receiptSysNo = receiptStruct.getFieldStringValue("receiptSysNo");
			printerNumber = receiptStruct.getFieldIntegerValue("printerNumber");
			docNo = receiptStruct.getFieldStringValue("docNo");
			customerNip = receiptStruct.getFieldStringValue("customerNip");
			cashier = receiptStruct.getFieldStringValue("cashier");
			transUUID = receiptStruct.getFieldStringValue("transUUID");
			totalBrutto = receiptStruct.getFieldBigDecimalValue("totalBrutto");
			totalNetto = receiptStruct.getFieldBigDecimalValue("totalNetto");
			totalDiscount = receiptStruct.getFieldBigDecimalValue("totalDiscount");

			TPCParagonPosReceiptItemModel receiptItemModel;
			receiptItemList = new ArrayList<TPCParagonPosReceiptItemModel>();
			receiptStornoItemList = new ArrayList<TPCParagonPosReceiptItemModel>();
			UdrTable receiptItemTable = receiptStruct.getFieldTableValue("receiptItemList");
			for (int idx = 0; idx < receiptItemTable.getCount(); idx++) {
				// Rows are expected to be UdrStruct; the cast throws on any other value.
				UdrStruct receiptItem = (UdrStruct)receiptItemTable.getValue(idx);
				receiptItemModel = new TPCParagonPosReceiptItemModel();
				receiptItemModel.setBarcode(receiptItem.getFieldStringValue("barcode"));
				receiptItemModel.setProductName(receiptItem.getFieldStringValue("productName"));
				receiptItemModel.setProductType(receiptItem.getFieldIntegerValue("productType"));
				receiptItemModel.setIsReturn(receiptItem.getFieldIntegerValue("isReturn"));
				receiptItemModel.setPrice(receiptItem.getFieldBigDecimalValue("price"));
				receiptItemModel.setQuantity(receiptItem.getFieldBigDecimalValue("quantity"));
				receiptItemModel.setTotalBrutto(receiptItem.getFieldBigDecimalValue("totalBrutto"));
				receiptItemModel.setTotalNetto(receiptItem.getFieldBigDecimalValue("totalNetto"));
				receiptItemModel.setVatRate(receiptItem.getFieldBigDecimalValue("vatRate"));
				receiptItemModel.setVatChar(receiptItem.getFieldStringValue("vatChar"));
				receiptItemModel.setDiscountValue(receiptItem.getFieldBigDecimalValue("discountValue"));
				receiptItemModel.setDiscountType(receiptItem.getFieldIntegerValue("discountType"));
				receiptItemModel.setTotalDiscount(receiptItem.getFieldBigDecimalValue("totalDiscount"));
				// Uses the same quantity-sign split as the transaction constructor.
				if (receiptItemModel.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
					receiptItemList.add(receiptItemModel);
				} else {
					receiptStornoItemList.add(receiptItemModel);
				}
			}
			//remove sale items cancelled by a storno item with the same barcode and opposite quantity
			int idxToRemove = -1;
			// Matching and removal follow the transaction constructor exactly, with at most one
			// sale item removed per storno item.
			for (TPCParagonPosReceiptItemModel stornoItemModel : receiptStornoItemList) {
				idxToRemove = -1;
				for (int idx = 0; idx < receiptItemList.size(); idx++) {
					TPCParagonPosReceiptItemModel saleItemgModel = receiptItemList.get(idx);
					if (saleItemgModel.getBarcode().equals(stornoItemModel.getBarcode())
							&& stornoItemModel.getQuantity().add(saleItemgModel.getQuantity()).compareTo(BigDecimal.ZERO) == 0) {
						idxToRemove = idx;
						break;
					}
				}
				if (idxToRemove > -1)
					receiptItemList.remove(idxToRemove);
			}

			TPCParagonPosReceiptPaymentModel receiptPaymentModel;
			UdrTable receiptPaymentTable = receiptStruct.getFieldTableValue("receiptPaymentList");
			receiptPaymentList = new ArrayList<TPCParagonPosReceiptPaymentModel>();
			// Unlike the transaction constructor, every stored payment row is kept, including
			// zero-valued ones, and change values are taken as stored.
			for (int idx = 0; idx < receiptPaymentTable.getCount(); idx++) {
				UdrStruct receiptItem = (UdrStruct)receiptPaymentTable.getValue(idx);
				receiptPaymentModel = new TPCParagonPosReceiptPaymentModel();
				receiptPaymentModel.setPaymentForm(receiptItem.getFieldIntegerValue("paymentForm"));
				receiptPaymentModel.setCurrency(receiptItem.getFieldStringValue("currency"));
				receiptPaymentModel.setValueRef(receiptItem.getFieldBigDecimalValue("valueRef"));
				receiptPaymentModel.setValueInCurrency(receiptItem.getFieldBigDecimalValue("valueInCurrency"));
				receiptPaymentModel.setChangeRef(receiptItem.getFieldBigDecimalValue("changeRef"));
				receiptPaymentModel.setChangeInCurrency(receiptItem.getFieldBigDecimalValue("changeInCurrency"));
				receiptPaymentList.add(receiptPaymentModel);
			}

			TPCParagonPosReceiptVATModel receiptVatModel;
			UdrTable receiptVatTable = receiptStruct.getFieldTableValue("receiptVatList");
			receiptVatList = new ArrayList<TPCParagonPosReceiptVATModel>();
			// VAT rows are copied field by field, including the stored VAT letter.
			for (int idx = 0; idx < receiptVatTable.getCount(); idx++) {
				UdrStruct receiptItem = (UdrStruct)receiptVatTable.getValue(idx);
				receiptVatModel = new TPCParagonPosReceiptVATModel();
				receiptVatModel.setVatRate(receiptItem.getFieldBigDecimalValue("vatRate"));
				receiptVatModel.setVatChar(receiptItem.getFieldStringValue("vatChar"));
				receiptVatModel.setTotalBrutto(receiptItem.getFieldBigDecimalValue("totalBrutto"));
				receiptVatModel.setTotalVat(receiptItem.getFieldBigDecimalValue("totalVat"));
				receiptVatList.add(receiptVatModel);
			}
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}

	public String getPosCode() {
		return posCode;
	}

	public void setPosCode(String posCode) {
		this.posCode = posCode;
	}

	public String getOperationDateTime() {
		return operationDateTime;
	}

	public void setOperationDateTime(String operationDateTime) {
		this.operationDateTime = operationDateTime;
	}

	public int getShopNo() {
		return shopNo;
	}

	public void setShopNo(int shopNo) {
		this.shopNo = shopNo;
	}

	public int getPosNo() {
		return posNo;
	}

	public void setPosNo(int posNo) {
		this.posNo = posNo;
	}

	public String getTransUUID() {
		return transUUID;
	}

	public void setTransUUID(String transUUID) {
		this.transUUID = transUUID;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getCustomerNip() {
		return customerNip;
	}

	public void setCustomerNip(String customerNip) {
		this.customerNip = customerNip;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getFiscalUniqueNo() {
		return fiscalUniqueNo;
	}

	public void setFiscalUniqueNo(String fiscalUniqueNo) {
		this.fiscalUniqueNo = fiscalUniqueNo;
	}

	public String getReceiptSysNo() {
		return receiptSysNo;
	}

	public void setReceiptSysNo(String receiptSysNo) {
		this.receiptSysNo = receiptSysNo;
	}

	public Integer getPrinterNumber() {
		return printerNumber;
	}

	public void setPrinterNumber(Integer printerNumber) {
		this.printerNumber = printerNumber;
	}

	public String getDocNo() {
		return docNo;
	}

	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}

	public String getCashier() {
		return cashier;
	}

	public void setCashier(String cashier) {
		this.cashier = cashier;
	}

	public BigDecimal getTotalBrutto() {
		return totalBrutto;
	}

	public void setTotalBrutto(BigDecimal totalBrutto) {
		this.totalBrutto = totalBrutto;
	}

	public BigDecimal getTotalNetto() {
		return totalNetto;
	}

	public void setTotalNetto(BigDecimal totalNetto) {
		this.totalNetto = totalNetto;
	}

	public BigDecimal getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(BigDecimal totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	/**
	 * Static, so Jackson's bean serialization in asJson does not treat it as a property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<TPCParagonPosReceiptItemModel> getReceiptItemList() {
		return receiptItemList;
	}

	/**
	 * Stores the passed list itself, so later changes the caller makes to it show up in this
	 * model.
	 */
	public void setReceiptItemList(List<TPCParagonPosReceiptItemModel> receiptItemList) {
		this.receiptItemList = receiptItemList;
	}

	public List<TPCParagonPosReceiptPaymentModel> getReceiptPaymentList() {
		return receiptPaymentList;
	}

	public void setReceiptPaymentList(List<TPCParagonPosReceiptPaymentModel> receiptPaymentList) {
		this.receiptPaymentList = receiptPaymentList;
	}

	public List<TPCParagonPosReceiptVATModel> getReceiptVatList() {
		return receiptVatList;
	}

	public void setReceiptVatList(List<TPCParagonPosReceiptVATModel> receiptVatList) {
		this.receiptVatList = receiptVatList;
	}
	
	/**
	 * Jackson writes the object to a JSON string through its public getters, and org.json then
	 * parses that string; the storno list, having no getter, is left out. On a
	 * JsonProcessingException the trace is printed and null is returned, so callers must expect
	 * null.
	 */
	public JSONObject asJson() {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			return new JSONObject(objectMapper.writeValueAsString(this));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes the given receipt as JSON to a fixed path on the local disk, replacing any file
	 * there; errors are printed, not thrown.
	 */
	public static void asJsonTest(TPCParagonPosReceiptModel paragon) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			objectMapper.writeValue(new File("c:\\Projects\\ReceiptPCL.json"), paragon);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One payment row: the integer form code, the currency code, and the value and change both as
	 * valueRef/changeRef and in the payment's currency.
	 */
	private class TPCParagonPosReceiptPaymentModel {
		private Integer paymentForm;
		private String currency;
		private BigDecimal valueRef;
		private BigDecimal valueInCurrency;
		private BigDecimal changeRef;
		private BigDecimal changeInCurrency;
		public Integer getPaymentForm() {
			return paymentForm;
		}
		public void setPaymentForm(Integer paymentForm) {
			this.paymentForm = paymentForm;
		}
		public String getCurrency() {
			return currency;
		}
		public void setCurrency(String currency) {
			this.currency = currency;
		}
		public BigDecimal getValueRef() {
			return valueRef;
		}
		public void setValueRef(BigDecimal valueRef) {
			this.valueRef = valueRef;
		}
		public BigDecimal getValueInCurrency() {
			return valueInCurrency;
		}
		public void setValueInCurrency(BigDecimal valueInCurrency) {
			this.valueInCurrency = valueInCurrency;
		}
		public BigDecimal getChangeRef() {
			return changeRef;
		}
		public void setChangeRef(BigDecimal changeRef) {
			this.changeRef = changeRef;
		}
		public BigDecimal getChangeInCurrency() {
			return changeInCurrency;
		}
		public void setChangeInCurrency(BigDecimal changeInCurrency) {
			this.changeInCurrency = changeInCurrency;
		}
	}

	/**
	 * One VAT row: rate, VAT letter, gross total and VAT amount for that rate.
	 */
	private class TPCParagonPosReceiptVATModel {

		private BigDecimal vatRate;
		private String vatChar;
		private BigDecimal totalBrutto;
		private BigDecimal totalVat;

		public BigDecimal getVatRate() {
			return vatRate;
		}
		public void setVatRate(BigDecimal vatRate) {
			this.vatRate = vatRate;
		}
		public String getVatChar() {
			return vatChar;
		}
		public void setVatChar(String vatChar) {
			this.vatChar = vatChar;
		}
		public BigDecimal getTotalBrutto() {
			return totalBrutto;
		}
		public void setTotalBrutto(BigDecimal totalBrutto) {
			this.totalBrutto = totalBrutto;
		}
		public BigDecimal getTotalVat() {
			return totalVat;
		}
		public void setTotalVat(BigDecimal totalVat) {
			this.totalVat = totalVat;
		}

	}

	/**
	 * One receipt line. The sign of quantity decides whether it is a sale or a storno item, and
	 * discountType holds the codes 0 to 4 set by the transaction constructor.
	 */
	private class TPCParagonPosReceiptItemModel implements Serializable {

		private static final long serialVersionUID = 1L;

		private String barcode;
		private String productName;
		private Integer productType;
		private Integer isReturn;
		private BigDecimal price;
		private BigDecimal quantity;
		private BigDecimal totalBrutto;
		private BigDecimal totalNetto;
		private BigDecimal vatRate;
		private String vatChar;
		/**
		 * A primitive, so it is 0 until set; the UdrStruct constructor unboxes the stored Integer
		 * into it.
		 */
		private int discountType;
		private BigDecimal discountValue;
		private BigDecimal totalDiscount;

		public String getBarcode() {
			return barcode;
		}
		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		public Integer getProductType() {
			return productType;
		}
		public void setProductType(Integer productType) {
			this.productType = productType;
		}
		public Integer getIsReturn() {
			return isReturn;
		}
		public void setIsReturn(Integer isReturn) {
			this.isReturn = isReturn;
		}
		public BigDecimal getPrice() {
			return price;
		}
		public void setPrice(BigDecimal price) {
			this.price = price;
		}
		public BigDecimal getQuantity() {
			return quantity;
		}
		public void setQuantity(BigDecimal quantity) {
			this.quantity = quantity;
		}
		public BigDecimal getTotalBrutto() {
			return totalBrutto;
		}
		public void setTotalBrutto(BigDecimal totalBrutto) {
			this.totalBrutto = totalBrutto;
		}
		public BigDecimal getTotalNetto() {
			return totalNetto;
		}
		public void setTotalNetto(BigDecimal totalNetto) {
			this.totalNetto = totalNetto;
		}
		public BigDecimal getVatRate() {
			return vatRate;
		}
		public void setVatRate(BigDecimal vatRate) {
			this.vatRate = vatRate;
		}
		public String getVatChar() {
			return vatChar;
		}
		public void setVatChar(String vatChar) {
			this.vatChar = vatChar;
		}
		public int getDiscountType() {
			return discountType;
		}
		public void setDiscountType(int discountType) {
			this.discountType = discountType;
		}
		public BigDecimal getDiscountValue() {
			return discountValue;
		}
		public void setDiscountValue(BigDecimal discountValue) {
			this.discountValue = discountValue;
		}
		public BigDecimal getTotalDiscount() {
			return totalDiscount;
		}
		public void setTotalDiscount(BigDecimal totalDiscount) {
			this.totalDiscount = totalDiscount;
		}	
	}

}
