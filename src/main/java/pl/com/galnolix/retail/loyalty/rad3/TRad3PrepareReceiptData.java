/*
 * Builds RAD3 request packets from receipt data and applies the engine's calculate response to a
 * transaction. Stored receipts, read as UdrStruct records, become receipt-send requests. A live
 * transaction becomes a calculate request or a confirm request, and calculateReceiptBase copies
 * the calculate response's request id and advertisement texts back onto the transaction. Each
 * request carries an MCUID made from the shop id and a till number, used as both radId and
 * terminal unique number. Calculate and confirm share getFiledReceipt and getFiledReceiptDetails;
 * their boolean arguments decide currency, cash, fiscalization and per-item discount.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.mplatform.TMPLatformMCUID;
import pl.com.galnolix.retail.document.sale.shared.ICouponPaymentEditor;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPaymentEditor;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsResponse;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptCalculate;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptsSend;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptCalculate;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRad3PrepareReceiptData
{
	/**
	 * Returns an empty list when the service data holds no unsent receipts; otherwise one request
	 * per stored receipt, in the order given.
	 */
	public static List<TRad3RequestReceiptsSend> getNotSendedReceipt(IRad3ServiceData serviceData) {
		List<TRad3RequestReceiptsSend> list = new ArrayList<>();

		String mcuid = "";
		// Computed once and shared by every converted receipt. The till number comes from
		// getNrKasyMPlatformRAD3 here, while the live-transaction requests below use
		// getPosIdMPlatformRAD3.
		mcuid = new TMPLatformMCUID(	serviceData.getShopIdMPlatformRAD3Config(),
												serviceData.getNrKasyMPlatformRAD3().intValue()).getMcuidWithFirstPos();
		List<UdrStruct> rcs = serviceData.getNotSendedReceipt();
		for (int i = 0; i < rcs.size(); i++) {
			UdrStruct receipt = rcs.get(i);
			list.add(changeUdrToTRad3RequestReceiptsSend(receipt,mcuid,serviceData));
		}

		return list;
	}

	/**
	 * Copies fields by name from the stored struct. If any read throws UdrException, the rest of
	 * the first block is skipped. The packet is still returned, with the receipt filled only up to
	 * that field and with the details converted so far.
	 */
	public static TRad3RequestReceiptsSend changeUdrToTRad3RequestReceiptsSend(UdrStruct receipt, String mcuid, IRad3ServiceData serviceData) {
		TRad3ObjectsRequest.TRad3ObjectRequestReceipt rcp = new TRad3ObjectsRequest.TRad3ObjectRequestReceipt();
		List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> dets = new ArrayList<>();
		try {
			// Same "posId:number" form as getFiledReceipt, e.g. posId 3 and receiptNumber "125"
			// give "3:125".
			rcp.setReceiptNumber(receipt.getFieldIntegerValue("posId") + ":" + receipt.getFieldStringValue("receiptNumber"));
			rcp.setPrintoutNumber(receipt.getFieldStringValue("printoutNumber"));
			rcp.setDailyReportNumber(receipt.getFieldStringValue("dailyReportNumber"));
			rcp.setTimestampDate(receipt.getFieldStringValue("timestampDate"));
			rcp.setTimestampTime(receipt.getFieldStringValue("timestampTime"));
			rcp.setTotalPositions(receipt.getFieldStringValue("totalPositions"));
			rcp.setValue(receipt.getFieldStringValue("value"));
			rcp.setCash(receipt.getFieldStringValue("cash"));
			rcp.setCurrency(receipt.getFieldStringValue("currency"));
			// Only set when the struct has a non-null value; otherwise the packet keeps its own
			// default.
			if(receipt.hasNotNullField("PrinterUniqueNumber")) {
				rcp.setPrinterId(receipt.getFieldStringValue("PrinterUniqueNumber"));
			}
			// Taken from the service's current status, not from the stored receipt.
			rcp.setFiscalization(serviceData.getFiscalizationStatus()?"true":"false");
			rcp.setCardNumber(receipt.getFieldStringValue("cardNumber"));
			// Detail rows are read as structs and converted in table order.
			UdrTable tb = receipt.getFieldTableValue("receiptDetails");
			for (int i = 0; i < tb.getCount(); i++) {
				UdrStruct det = (UdrStruct) tb.getValue(i);

				TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail receiptDet = new TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail();
				receiptDet.setReceiptNumber(det.getFieldStringValue("ReceiptNumber"));
				receiptDet.setTimestampDate(det.getFieldStringValue("timestampDate"));
				receiptDet.setTimestampTime(det.getFieldStringValue("timestampTime"));
				receiptDet.setPosition(det.getFieldStringValue("position"));
				receiptDet.setTotalPositions(det.getFieldStringValue("totalPosition"));
				receiptDet.setGroup(det.getFieldStringValue("group"));
				receiptDet.setQuantity(det.getFieldStringValue("quantity"));
				receiptDet.setPrice(det.getFieldStringValue("price"));
				receiptDet.setValue(det.getFieldStringValue("value"));
				receiptDet.setProdCode(det.getFieldStringValue("prodCode"));
				receiptDet.setProdBarcode(det.getFieldStringValue("prodBarcode"));
				receiptDet.setVat(det.getFieldStringValue("vat"));
				receiptDet.setCurrency(det.getFieldStringValue("currency"));
				receiptDet.setProdName(det.getFieldStringValue("prodName"));
				receiptDet.setIsPackage(det.getFieldBooleanValue("isPackage"));
				receiptDet.setIsReturn(det.getFieldBooleanValue("isReturn"));
				receiptDet.setIsCancelled(det.getFieldBooleanValue("isCancelled"));
				// Linked product code and quantity are optional and copied only when present.
				if (det.hasNotNullField("linkedProdCode")) {
					receiptDet.setLinkedProdCode(det.getFieldStringValue("linkedProdCode"));
				}
				if (det.hasNotNullField("linkedQuantity")) {
					receiptDet.setLinkedQuantity(det.getFieldStringValue("linkedQuantity"));
				}
				receiptDet.setDiscount(det.getFieldStringValue("discount"));
				dets.add(receiptDet);
			}
		} catch (UdrException e) {
			e.printStackTrace();
		}
		TRad3RequestReceiptsSend requestReceiptSend = new TRad3RequestReceiptsSend();
		requestReceiptSend.setRadId(mcuid);
		requestReceiptSend.setTerminalUniqueNumber(mcuid);
		requestReceiptSend.setReceipt(rcp);
		requestReceiptSend.setReceiptDetails(dets);
		// Read in a separate try, so posId and receiptId are still attempted after a failure in
		// the copy above.
		try {
			requestReceiptSend.setPosId(receipt.getFieldIntegerValue("posId"));
			requestReceiptSend.setReceiptId(receipt.getFieldIntegerValue("receiptId"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		return requestReceiptSend;
	}


	/**
	 * The online request id read from the transaction is the value calculateReceiptBase sets with
	 * setOnlineRequestIdRad3 from a calculate response.
	 */
	public TRad3RequestReceiptConfirm getReceiptConfirm(ISaleTransactionInfo tr, IDefaultLoyaltyServiceDataProvider provider)	{
		TRad3RequestReceiptConfirm receiptConfirm = new TRad3RequestReceiptConfirm();
		TMPLatformMCUID mcuid=new TMPLatformMCUID(	provider.getShopIdMPlatformRAD3Config(), provider.getPosIdMPlatformRAD3().intValue());
		receiptConfirm.setRadId(mcuid.getMcuidWithFirstPos());
		receiptConfirm.setTerminalUniqueNumber(mcuid.getMcuidWithFirstPos());
		receiptConfirm.setOnlineRequestId(tr.getOnlineRequestIdRad3());
		// With isCalc false the receipt carries fiscalization "true", the full currency/payment
		// string and the summed cash. Passing true for details fills each item's discount.
		receiptConfirm.setReceipt(getFiledReceipt(tr, provider,false));
		receiptConfirm.setReceiptDetails(getFiledReceiptDetails(tr, provider, true));
		return receiptConfirm;
	}

	/**
	 * The receipt is built with isCalc true: default currency, cash "0.00" and no fiscalization
	 * field. Details are built without the discount field.
	 */
	public TRad3RequestReceiptCalculate getReceiptCalculate(ILoyaltyDiscountSetter tr, IDefaultLoyaltyServiceDataProvider provider, boolean locHasCouponPayment) {
		TMPLatformMCUID mcuid=new TMPLatformMCUID(	provider.getShopIdMPlatformRAD3Config(), provider.getPosIdMPlatformRAD3().intValue());
		TRad3RequestReceiptCalculate receiptCalculate = new TRad3RequestReceiptCalculate();
		receiptCalculate.setRadId(mcuid.getMcuidWithFirstPos());
		receiptCalculate.setTerminalUniqueNumber(mcuid.getMcuidWithFirstPos());
		receiptCalculate.setReceipt(getFiledReceipt(tr, provider,true));
		receiptCalculate.setReceiptDetails(getFiledReceiptDetails(tr, provider, false));
		return receiptCalculate;
	}

	/**
	 * A non-numeric or missing online request id falls back to 0 through strToIntDef.
	 * Advertisement texts are joined with a newline after each: "A" and "B" give "A\nB\n", and no
	 * advertisements give an empty string.
	 */
	public void calculateReceiptBase(ILoyaltyDiscountSetter tr, TRad3ResponseReceiptCalculate calculateResponseEngine ) {
		tr.setOnlineRequestIdRad3(TTools.strToIntDef(calculateResponseEngine.getOnlineRequestId(),0));
		String promocja="";
		for (Iterator<TRad3ObjectsResponse.TRad3ObjectResponseAdvertisement> iterator = calculateResponseEngine.getReceipt().getAdvertisements().iterator(); iterator.hasNext(); ) {
			TRad3ObjectsResponse.TRad3ObjectResponseAdvertisement p = iterator.next();
			promocja += p.getAdvertisementText()+"\n";
		}
		tr.setPromotionTextRad3(promocja);

		try {
		// The voucher value is only checked and printed. Any parsing or access error is swallowed,
		// so it never affects the transaction.
		INumber vch = TRad3Tools.parseNumber(calculateResponseEngine.getReceipt().getVoucherValue());
		if(vch!=null && !vch.isZero()){
			System.out.println("Bon w paragonie");
		}
		}catch(Exception e) {}

	}

	private TRad3ObjectsRequest.TRad3ObjectRequestReceipt getFiledReceipt(ISaleTransactionInfo tr, IDefaultLoyaltyServiceDataProvider provider, boolean isCalc) {
		TRad3ObjectsRequest.TRad3ObjectRequestReceipt rcp = new TRad3ObjectsRequest.TRad3ObjectRequestReceipt();
		rcp.setReceiptNumber(provider.getPosIdMPlatformRAD3()+":"+tr.getSystemNumber());
		rcp.setPrintoutNumber(Integer.toString(tr.getFiscalReceiptNumber().intValue()));
		rcp.setDailyReportNumber(tr.getPrinterReportNumber().toString());
		rcp.setTimestampDate(tr.getTransactionTime().toStringFormatted("yyyy.MM.dd"));
		rcp.setTimestampTime(tr.getTransactionTime().toStringFormatted("HH:mm:ss"));
		rcp.setTotalPositions(Integer.toString(tr.getItemsCount()));
		// Packages are added to the transaction value, e.g. 10.50 + 0.50 gives "11.00".
		rcp.setValue(tr.getTransactionValue().add(tr.getTransactionPackagesValue()).toStringFormatted("0.00"));
		if (!isCalc)
			rcp.setFiscalization("true");
		if (isCalc) {
			rcp.setCurrency(provider.getDefaultCurrency());
		}
		else
			rcp.setCurrency(prepareCurrencyField(tr));
		if (isCalc) {
			rcp.setCash("0.00");
		}
		else {

			// Sums non-zero CASH payments across every currency editor. Cash 20.00 plus a card
			// payment of 5.00 gives "20.00".
			INumber cash = TNumbersFactory.createNumber(0);

			for (int i = 0; i < tr.getPaymentListProperty().getCurrencyPaymentCount(); i++) {
				try {
					ICurrencyPaymentEditor currencyPayment=tr.getPaymentListProperty().getCurrencyPaymentEditor(i);
					for (int j = 0; j < currencyPayment.getPaymentCount(); j++) {
						ICurrencyPaymentEditor.ISinglePaymentValueEditor singlePayment=currencyPayment.getPaymentValueEditor(j);
						if (!singlePayment.getValue().isZero()) {
							if(singlePayment.getPaymentForm().getType()== IPaymentForm.PaymentType.CASH){
								cash=cash.add(singlePayment.getValue());
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					// The loop continues after this, and the cash field is set again after the
					// loop from the sum gathered so far.
					rcp.setCash("0.00");
				}
			}
			rcp.setCash(cash.toStringFormatted("0.00"));
		}
		rcp.setPrinterId(tr.getFiscalUniqueNumber());
		rcp.setCardNumber(tr.getCustomerCard());
		// Voucher fields are set only when the payment list exists and holds at least one coupon.
		// With several coupons the value is their sum and the id is the last coupon's barcode,
		// e.g. coupons of 10 and 15 give a value of 25. With one coupon, that coupon's barcode and
		// value are used.
		if (tr.getPaymentListProperty()!=null && tr.getPaymentListProperty().getCouponPaymentEditor().getCoupons()!=null && tr.getPaymentListProperty().getCouponPaymentEditor().getCoupons().length>0) {
			if (tr.getPaymentListProperty().getCouponPaymentEditor().getCoupons().length > 1) {
				INumber cp=TNumbersFactory.createNumber(0);
				for (ICouponPaymentEditor.ICouponPaymentEditorItem coupon : tr.getPaymentListProperty().getCouponPaymentEditor().getCoupons()) {
					cp=cp.add(coupon.getCoupon().getValue());
					rcp.setVoucherId(coupon.getCoupon().getBarcode());
				}
				rcp.setVoucherValue(cp.toString());
			} else {
				ICouponPaymentEditor.ICouponPaymentEditorItem cp =  tr.getPaymentListProperty().getCouponPaymentEditor().getCoupons()[0];
				rcp.setVoucherId(cp.getCoupon().getBarcode());
				rcp.setVoucherValue(cp.getCoupon().getValue().toString());
			}
		}

		return rcp;
	}

	// waluta//tnip//tnr kasjera//tkasjer//tplatnosci//t, platnosci np.: EUR 1 20.10;EUR 0 123.40
	private String prepareCurrencyField(ISaleTransactionInfo tr) {
		// Fields are joined by the "//t" separator and a trailing "//t" closes the string. If
		// getCashierNumber throws, neither cashier field is added; if only getCashierName throws,
		// the number stays. Example: PLN, NIP 123, cashier 7 named K1, cash 20 PLN and card 5.50
		// PLN give "PLN//t123//t7//tK1//tPLN 0 20.00;PLN 1 5.50//t".
		String curs=""+tr.getPaymentListProperty().getDefaultCurrencyPaymentEditor().getCurrency().getCode();
		String result=curs;
		result=result+"//t"+tr.getCustomerNip();
		try {
			result=result+"//t"+tr.getCashierNumber();
			result=result+"//t"+tr.getCashierName();
		} catch (ELoyaltyException e) {
			e.printStackTrace();
		}
		String findedValues="";
		for (int i = 0; i < tr.getPaymentListProperty().getCurrencyPaymentCount(); i++) {
			try {
				ICurrencyPaymentEditor currencyPayment=tr.getPaymentListProperty().getCurrencyPaymentEditor(i);
				for (int j = 0; j < currencyPayment.getPaymentCount(); j++) {
					ICurrencyPaymentEditor.ISinglePaymentValueEditor singlePayment=currencyPayment.getPaymentValueEditor(j);
					if (!singlePayment.getValue().isZero()) {
						// ";" separates consecutive non-zero payments, across all currency
						// editors. No ";" is written before the first or after the last.
						if (!findedValues.isEmpty())
							findedValues+=";";
						findedValues+=currencyPayment.getCurrency().getCode();
						findedValues+=" ";
						// In the payment list, 0 marks a cash payment and 1 marks any other form.
						// The amount is the value in that payment's own currency.
						if(singlePayment.getPaymentForm().getType()== IPaymentForm.PaymentType.CASH)
							findedValues+="0";
						else
							findedValues+="1";
						findedValues+=" ";
						findedValues+=singlePayment.getValueInCurrency().toStringFormatted("0.00");
					}
				}
			}catch (Exception e){e.printStackTrace();}

		}
		result=result+"//t"+findedValues;
		result=result+"//t";
		return result;
	}

	/**
	 * Produces one detail per item with a 1-based position. An item whose reads throw
	 * ELoyaltyException is left out, so positions can skip while totalPositions stays the full
	 * item count. The receipt number here is the transaction number, not the "pos:system number"
	 * used in the receipt header.
	 */
	public List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> getFiledReceiptDetails(ISaleTransactionInfo tr, IDefaultLoyaltyServiceDataProvider provider, boolean locHasCouponPayment) {
		List<TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail> dets = new ArrayList<>();
		for (int i = 0; i < tr.getItemsCount(); i++) {
			TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail det = new TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail();
			try {
				det.setReceiptNumber(String.valueOf(tr.getTransactionNumber()));
				det.setTimestampDate(tr.getTransactionTime().toStringFormatted("yyyy.MM.dd"));
				det.setTimestampTime(tr.getTransactionTime().toStringFormatted("HH:mm:ss"));
				det.setPosition(Integer.toString(i+1));
				det.setTotalPositions(Integer.toString(tr.getItemsCount()));
				det.setGroup(tr.getItemProductGroupId(i).toString());
				det.setQuantity(tr.getItemQuantity(i).toStringFormatted("0.000"));
				det.setPrice(tr.getPrice(i).toStringFormatted("0.00"));
				det.setValue(tr.getItemValue(i).toStringFormatted("0.00"));
				det.setProdCode(tr.getItemBarcode(i));
				det.setProdBarcode(tr.getItemBarcode(i));
				// Maps the item's VAT rate to a letter through changeVatRateToVatChar.
				det.setVat(changeVatRateToVatChar(tr.getItemProductVatRate(i).getNumericValue()));
				det.setCurrency(provider.getFirstDefaultCurrencyCode());
				det.setProdName(tr.getItemProductName(i));
				det.setIsPackage(tr.getItemProductType(i)== IProduct.ProductType.PACKAGE ? true : false);
				det.setIsReturn(tr.isItemReturn(i));
				det.setIsCancelled(tr.isItemStorno(i));
				// Uses the code of the package product's first barcode. Any failure, including a
				// product with no barcodes, is ignored and leaves the linked fields unset. The
				// linked quantity is formatted with two decimals, unlike the item quantity's
				// three.
				if (tr.isItemHasPackage(i)) {
					try {

						UdrStruct _prod = provider.readProductById(tr.getItemPackageId(i));
						UdrStruct _bcode = (UdrStruct) _prod.getFieldTableValue("Barcodes").getValue(0);
						String linkedProdCode = _bcode.getFieldStringValue("code");
						det.setLinkedProdCode(linkedProdCode);
						det.setLinkedQuantity(tr.getItemQuantity(i).toStringFormatted("0.00"));
					}catch(Exception e) {

					}
				}
				if (locHasCouponPayment) {
					// Discount is the base value minus the sold value, e.g. 12.00 - 10.80 gives
					// "1.20".
					INumber discount=tr.getItemBaseValue(i).subtract(tr.getItemValue(i));
					det.setDiscount(discount.toStringFormatted("0.00"));
				}
				dets.add(det);
			} catch (ELoyaltyException e) {
				e.printStackTrace();
			}
		}
		return dets;
	}

	/**
	 * Returns A for 23, B for 8, C for 5, E for 0 and F for every other rate. The comparison uses
	 * compareTo, so for example 23.00 matches 23.
	 */
	public static String changeVatRateToVatChar(INumber vatChar) {
		if(vatChar.compareTo(TNumbersFactory.createNumber(23))==0) return "A";
		if(vatChar.compareTo(TNumbersFactory.createNumber(8))==0) return "B";
		if(vatChar.compareTo(TNumbersFactory.createNumber(5))==0) return "C";
		if(vatChar.compareTo(TNumbersFactory.createNumber(0))==0) return "E";
		return "F";
	}
}
