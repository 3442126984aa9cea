/*
 * Builds an outgoing fiscal receipt (header fields, charge items and pay items) and turns it into
 * a JSONObject with asJson. The receipt can be filled from a UdrStruct document record, from
 * addReceiptItem and addPayItem calls, or through setters. The two private inner classes each hold
 * one line and serialize themselves through getJSON, which asJson collects into the cbChargeItems
 * and cbPayItems arrays. Timestamps are local date-times taken in UTC, with a Z appended by
 * setCbReceiptMoment or by the pay-item constructor. Some defaults and the per-product extension
 * fields come from the data provider of the singleton TFiscaltrustServiceClient.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFiscaltrustReceiptModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private long ftReceiptCase;
	private String ftCashBoxID = "";
	private String ftPosSystemId = "";
	private String cbTerminalID = "";
	private String cbReceiptReference = "";
	/**
	 * Sent in JSON only when non-null and non-empty; otherwise the key is left out.
	 */
	private String cbPreviousReceiptReference = "";
	/**
	 * Boxed so that null can mean "not set", in which case asJson omits cbReceiptAmount.
	 */
	private Double cbReceiptAmount;
	/**
	 * Always stored with the Z suffix added by setCbReceiptMoment, so the value is marked as UTC.
	 */
	private String cbReceiptMoment = null;
	private String cbArea = "";
	private String cbUser = "";
	/**
	 * Stays null unless the source document has a non-null cbCustomer or the setter is called;
	 * org.json removes a key put with a null value, so an unset customer does not appear in the
	 * JSON.
	 */
	private String cbCustomer = null;
	private ArrayList<ChargeItemModel> cbChargeItems;
	private ArrayList<PayItemModel> cbPayItems;

	/**
	 * The body is empty, so every field keeps its declared initial value and both item lists stay
	 * null until setCbChargeItems and setCbPayItems are called.
	 */
	public TFiscaltrustReceiptModel(IDocumentPrintData documentPrintData) {

	}

	/**
	 * Copies one document record and its cbChargeItems rows into the model, and also its
	 * cbPayItems rows unless skipPaySection is true, in which case cbPayItems stays empty.
	 */
	public TFiscaltrustReceiptModel(UdrStruct dokumentStruct,
			boolean skipPaySection) {
		cbChargeItems = new ArrayList<>();
		cbPayItems = new ArrayList<>();
		// Default moment of now; it survives only if reading ftReceiptCase fails before
		// cbReceiptMoment is read.
		setCbReceiptMoment(LocalDateTime.now(ZoneOffset.UTC).format(
				DateTimeFormatter.ISO_DATE_TIME));
		try {
			// Long.parseLong throws NumberFormatException on non-numeric text, and the catch below
			// does not handle it, so that error propagates to the caller.
			setFtReceiptCase(Long.parseLong(dokumentStruct
					.getFieldStringValue("ftReceiptCase")));
			setCbReceiptMoment(dokumentStruct
					.getFieldStringValue("cbReceiptMoment"));
			setCbTerminalID(dokumentStruct.getFieldStringValue("cbTerminalID"));
			// This receipt case keeps the reference without the POS id prefix
			if (getFtReceiptCase() != 4919338172267102220L) {
				setCbReceiptReference(dokumentStruct
						.getFieldIntegerValue("posId")
						+ ":"
						+ dokumentStruct
								.getFieldStringValue("cbReceiptReference"));
			} else {
				setCbReceiptReference(dokumentStruct
						.getFieldStringValue("cbReceiptReference"));
			}

			// The amount is read as BigDecimal and narrowed to double, so it can lose precision.
			setCbReceiptAmount(dokumentStruct.getFieldBigDecimalValue(
					"cbReceiptAmount").doubleValue());
			setCbArea(dokumentStruct.getFieldStringValue("cbArea"));
			setCbUser(dokumentStruct.getFieldStringValue("cbUser"));
			// Checked first so that an absent or null customer leaves cbCustomer null.
			if (dokumentStruct.hasNotNullField("cbCustomer")) {
				setCbCustomer(dokumentStruct.getFieldStringValue("cbCustomer"));
			}
			UdrTable chargeItems = dokumentStruct
					.getFieldTableValue("cbChargeItems");
			for (int i = 0; i < chargeItems.getCount(); i++) {
				// Each table row is expected to be a UdrStruct; any other row type throws
				// ClassCastException.
				UdrStruct chargeItem = (UdrStruct) chargeItems.getValue(i);
				ChargeItemModel itemModel = new ChargeItemModel();
				itemModel.setProductBarcode(chargeItem
						.getFieldStringValue("productBarcode"));
				itemModel.setAmount(chargeItem.getFieldBigDecimalValue(
						"amount").doubleValue());
				itemModel.setDescription(chargeItem
						.getFieldStringValue("description"));
				itemModel.setQuantity(chargeItem.getFieldBigDecimalValue(
						"quantity").doubleValue());
				itemModel.setUnit(chargeItem
						.getFieldStringValue("unit"));
				itemModel.setVATRate(chargeItem.getFieldBigDecimalValue(
						"vatRate").doubleValue());

				itemModel.setFtChargeItemCase(Long.parseLong(chargeItem
						.getFieldStringValue("ftChargeItemCase")));
				// Extensions
				if (chargeItem.hasNotNullField("ProductGroup")) {
					itemModel.setProductGroup(chargeItem.getFieldStringValue(
							"ProductGroup"));
				}
				if (chargeItem.hasNotNullField("UnitPrice")) {
					itemModel
							.setUnitPrice(chargeItem.getFieldBigDecimalValue(
									"UnitPrice").doubleValue());
				}
				if (chargeItem.hasNotNullField("UnitQuantity")) {
					itemModel.setUnitQuantity(chargeItem
							.getFieldBigDecimalValue("UnitQuantity")
							.doubleValue());
				}
				cbChargeItems.add(itemModel);
			}
			if (skipPaySection == false) {
				UdrTable payItems = dokumentStruct
						.getFieldTableValue("cbPayItems");
				for (int i = 0; i < payItems.getCount(); i++) {
					UdrStruct payItem = (UdrStruct) payItems.getValue(i);
					PayItemModel payItemModel = new PayItemModel();

					payItemModel.setFtPayItemCase(Long.parseLong(payItem
							.getFieldStringValue("ftPayItemCase")));
					payItemModel.setAmount(payItem.getFieldBigDecimalValue(
							"amount").doubleValue());
					payItemModel.setDescription(payItem
							.getFieldStringValue("description"));
					payItemModel.setQuantity(payItem.getFieldBigDecimalValue(
							"quantity").doubleValue());
					// The pay item takes the receipt's moment straight from the struct, and
					// setMoment stores it without the Z suffix that the receipt moment gets.
					payItemModel.setMoment(dokumentStruct
							.getFieldStringValue("cbReceiptMoment"));
					cbPayItems.add(payItemModel);
				}
			}
		} catch (UdrException e) {
			// A UdrException ends the read early, so the model keeps whatever header fields and
			// items were set before the failing field, and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * Takes the area from the shop name of the service client's data provider, so the singleton
	 * TFiscaltrustServiceClient must already be usable.
	 */
	public TFiscaltrustReceiptModel() {
		cbChargeItems = new ArrayList<>();
		cbPayItems = new ArrayList<>();
		setCbReceiptMoment(LocalDateTime.now(ZoneOffset.UTC).format(
				DateTimeFormatter.ISO_DATE_TIME));
		setCbArea(TFiscaltrustServiceClient
				.getInstanceFiskaltrustServiceClient()
				.getFiscaltrustServiceDataProvider().getShopName());
	}

	public TFiscaltrustReceiptModel(String area) {
		cbChargeItems = new ArrayList<>();
		cbPayItems = new ArrayList<>();
		setCbReceiptMoment(LocalDateTime.now(ZoneOffset.UTC).format(
				DateTimeFormatter.ISO_DATE_TIME));
		setCbArea(area);
	}

	public long getFtReceiptCase() {
		return ftReceiptCase;
	}

	public void setFtReceiptCase(long ftReceiptCase) {
		this.ftReceiptCase = ftReceiptCase;
	}

	public String getFtCashBoxID() {
		return ftCashBoxID;
	}

	public void setFtCashBoxID(String ftCashBoxID) {
		this.ftCashBoxID = ftCashBoxID;
	}

	public String getFtPosSystemId() {
		return ftPosSystemId;
	}

	public void setFtPosSystemId(String ftPosSystemId) {
		this.ftPosSystemId = ftPosSystemId;
	}

	public String getCbPreviousReceiptReference() {
		return cbPreviousReceiptReference;
	}

	public void setCbPreviousReceiptReference(
			String cbPreviousReceiptReference) {
		this.cbPreviousReceiptReference = cbPreviousReceiptReference;
	}

	public Double getCbReceiptAmount() {
		return cbReceiptAmount;
	}

	public void setCbReceiptAmount(Double cbReceiptAmount) {
		this.cbReceiptAmount = cbReceiptAmount;
	}

	public String getCbTerminalID() {
		return cbTerminalID;
	}

	public void setCbTerminalID(String cbTerminalID) {
		this.cbTerminalID = cbTerminalID;
	}

	public String getCbReceiptReference() {
		return cbReceiptReference;
	}

	public void setCbReceiptReference(String cbReceiptReference) {
		this.cbReceiptReference = cbReceiptReference;
	}

	public String getCbReceiptMoment() {
		return cbReceiptMoment;
	}

	/**
	 * Always appends Z: a value that already ends in Z gets a second one, and null becomes the
	 * text nullZ.
	 */
	public void setCbReceiptMoment(String cbReceiptMoment) {
		this.cbReceiptMoment = cbReceiptMoment + "Z";
	}

	public String getCbArea() {
		return cbArea;
	}

	public void setCbArea(String cbGrupaStolika) {
		this.cbArea = cbGrupaStolika;
	}

	public String getCbUser() {
		return cbUser;
	}

	public void setCbUser(String cbOperator) {
		this.cbUser = cbOperator;
	}

	public String getCbCustomer() {
		return cbCustomer;
	}

	public void setCbCustomer(String cbCustomer) {
		this.cbCustomer = cbCustomer;
	}

	/**
	 * Returns the model's own list, so changes made by callers show up in later asJson output.
	 */
	public ArrayList<ChargeItemModel> getCbChargeItems() {
		return cbChargeItems;
	}

	public void setCbChargeItems(ArrayList<ChargeItemModel> cbChargeItems) {
		this.cbChargeItems = cbChargeItems;
	}

	public ArrayList<PayItemModel> getCbPayItems() {
		return cbPayItems;
	}

	public void setCbPayItems(ArrayList<PayItemModel> cbPayItems) {
		this.cbPayItems = cbPayItems;
	}




	/**
	 * Field order follows the receipt layout, and items are serialized in list order. Both item
	 * lists must be non-null or the loops throw NullPointerException.
	 */
	public JSONObject asJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ftReceiptCase", ftReceiptCase);
		json.put("ftCashBoxID", ftCashBoxID);
		json.put("ftPosSystemId", ftPosSystemId);
		json.put("cbTerminalID", cbTerminalID);
		json.put("cbReceiptReference", cbReceiptReference);
		if ((cbPreviousReceiptReference != null)
				&& (cbPreviousReceiptReference.length() > 0)) {
			json.put("cbPreviousReceiptReference",
					cbPreviousReceiptReference);
		}
		json.put("cbReceiptMoment", cbReceiptMoment);
		json.put("cbArea", cbArea);
		// A null cbCustomer removes the key instead of writing JSON null.
		json.put("cbCustomer", cbCustomer);
		json.put("cbUser", cbUser);
		if (cbReceiptAmount != null) {
			json.put("cbReceiptAmount", cbReceiptAmount);
		}

		JSONArray jsonItems = new JSONArray();
		for (ChargeItemModel positionDostawy : cbChargeItems) {
			jsonItems.put(positionDostawy.getJSON());
		}
		json.put("cbChargeItems", jsonItems);

		JSONArray jsonItems1 = new JSONArray();
		for (PayItemModel positionDostawy : cbPayItems) {
			jsonItems1.put(positionDostawy.getJSON());
		}
		json.put("cbPayItems", jsonItems1);
		return json;
	}

	/**
	 * Writes the given JSON to a fixed local file path and replaces any earlier content; an I/O
	 * error is only printed.
	 */
	public static void asJsonTest(JSONObject json) {
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(new File(
					"c:\\Projects\\FiscaltrustReceipt.json"));
			fileWriter.write(json.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The writer is flushed and closed in finally, so the file is released even when write
			// fails.
			if (fileWriter != null)
				try {
					fileWriter.flush();
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Takes all extension values from the caller, with no lookup in the data provider.
	 */
	public void addReceiptItem(long ftChargeItemCase,
			String description, double quantity, double amount,
			double vatRate, String productBarcode, String unit,
			INumber ftChargeItemFlags, INumber vatAmount, String productGroup, INumber unitQuantity, INumber unitPrice) {
		cbChargeItems.add(new TFiscaltrustReceiptModel.ChargeItemModel(
				ftChargeItemCase, description, quantity, amount, vatRate,
				productBarcode, unit, ftChargeItemFlags, vatAmount, productGroup, unitQuantity, unitPrice));
	}

	/**
	 * Leaves ProductGroup, UnitQuantity and UnitPrice to the item constructor, which looks them up
	 * by barcode in the data provider.
	 */
	public void addReceiptItem(long ftChargeItemCase,
			String description, double quantity, double amount,
			double vatRate, String productBarcode, String unit,
			INumber ftChargeItemFlags, INumber vatAmount) {
		cbChargeItems.add(new TFiscaltrustReceiptModel.ChargeItemModel(
				ftChargeItemCase, description, quantity, amount, vatRate,
				productBarcode, unit, ftChargeItemFlags, vatAmount));
	}

	/**
	 * Stamps the whole receipt and the new pay item with the same current moment, and always uses
	 * quantity 1. The moment is passed without Z, because both setCbReceiptMoment and the
	 * PayItemModel constructor add it.
	 */
	public void addPayItem(long ftPayItemCase, double amount,
			String description) {
		String moment = LocalDateTime.now(ZoneOffset.UTC).format(
				DateTimeFormatter.ISO_DATE_TIME);
		setCbReceiptMoment(moment);
		cbPayItems.add(new TFiscaltrustReceiptModel.PayItemModel(
				ftPayItemCase, 1, amount, description, moment));
	}

	/**
	 * One sold line of the receipt. It is non-static, so each instance is tied to the enclosing
	 * receipt model.
	 */
	private class ChargeItemModel implements Serializable {

		private static final long serialVersionUID = 1L;

		private long ftChargeItemCase;
		private String Description = "";
		private double Quantity;
		private double Amount;
		private double VATRate;
		private String ProductBarcode = "";
		private String Unit = "";
		private double VATAmount;

		/**
		 * Null unless it is set or looked up, in which case getJSON omits the ProductGroup key.
		 */
		private String ProductGroup;
		private double UnitQuantity;
		private double UnitPrice;

		/**
		 * The INumber values are converted with asDouble, so vatAmount, unitQuantity and unitPrice
		 * must be non-null. ftChargeItemFlags is not stored.
		 */
		public ChargeItemModel(long ftChargeItemCase,
				String description, double quantity, double amount,
				double vatRate, String productBarcode, String unit,
				INumber ftChargeItemFlags, INumber vatAmount, String productGroup, INumber unitQuantity, INumber unitPrice) {
			this.ftChargeItemCase = ftChargeItemCase;
			Description = description;
			Quantity = quantity;
			Amount = amount;
			VATRate = vatRate;
			ProductBarcode = productBarcode;
			Unit = unit;
			VATAmount = vatAmount.asDouble();		
			this.ProductGroup = productGroup;
			this.UnitPrice = unitPrice.asDouble();
			this.UnitQuantity = unitQuantity.asDouble();
		}

		public ChargeItemModel(long ftChargeItemCase,
				String description, double quantity, double amount,
				double vatRate, String productBarcode, String unit,
				INumber ftChargeItemFlags, INumber vatAmount) {
			this.ftChargeItemCase = ftChargeItemCase;
			Description = description;
			Quantity = quantity;
			Amount = amount;
			VATRate = vatRate;
			ProductBarcode = productBarcode;
			Unit = unit;
			VATAmount = vatAmount.asDouble();

			try {
				String productGroup = "";
				// Looks up extension data for this barcode. Each field is applied only when it is
				// non-null; otherwise it keeps its default value.
				UdrStruct fiscaltrustUdrStruct = TFiscaltrustServiceClient.getInstanceFiskaltrustServiceClient().getFiscaltrustServiceDataProvider().getFieldChargeItem(this.ProductBarcode);
				String key = "ProductGroup";
				if (fiscaltrustUdrStruct.hasNotNullField(key)) {
					this.ProductGroup = fiscaltrustUdrStruct.getFieldStringValue(key);
				}
				key = "UnitQuantity";
				if (fiscaltrustUdrStruct.hasNotNullField(key)) {
					// The stored per-item unit quantity is scaled by the line quantity: 0.5 per
					// item with Quantity 3 gives UnitQuantity 1.5.
					this.UnitQuantity = fiscaltrustUdrStruct.getFieldBigDecimalValue(key).doubleValue()*this.Quantity;
				}
				key = "UnitPrice";
				if (fiscaltrustUdrStruct.hasNotNullField(key)) {
					this.UnitPrice = fiscaltrustUdrStruct.getFieldBigDecimalValue(key).doubleValue();
				}
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Used by the struct-reading constructor of the receipt, which fills the fields through
		 * setters.
		 */
		public ChargeItemModel() {
		}

		public long getFtChargeItemCase() {
			return ftChargeItemCase;
		}

		public void setFtChargeItemCase(long ftChargeItemCase) {
			this.ftChargeItemCase = ftChargeItemCase;
		}

		public String getDescription() {
			return Description;
		}

		public void setDescription(String description) {
			Description = description;
		}

		public double getQuantity() {
			return Quantity;
		}

		public void setQuantity(double quantity) {
			Quantity = quantity;
		}

		public double getAmount() {
			return Amount;
		}

		public void setAmount(double amount) {
			Amount = amount;
		}

		public double getVATRate() {
			return VATRate;
		}

		public void setVATRate(double vATRate) {
			VATRate = vATRate;
		}

		public String getProductBarcode() {
			return ProductBarcode;
		}

		public void setProductBarcode(String productBarcode) {
			ProductBarcode = productBarcode;
		}

		public String getUnit() {
			return Unit;
		}

		public void setUnit(String unit) {
			Unit = unit;
		}

		public double getVATAmount() {
			return VATAmount;
		}

		public void setVATAmount(double vATAmount) {
			VATAmount = vATAmount;
		}

		public String getProductGroup() {
			return ProductGroup;
		}

		public void setProductGroup(String productGroup) {
			ProductGroup = productGroup;
		}

		public double getUnitQuantity() {
			return UnitQuantity;
		}

		public void setUnitQuantity(double unitQuantity) {
			UnitQuantity = unitQuantity;
		}

		public double getUnitPrice() {
			return UnitPrice;
		}

		public void setUnitPrice(double unitPrice) {
			UnitPrice = unitPrice;
		}

		/**
		 * VATAmount is not written. The barcode is written under both ProductNumber and
		 * ProductBarcode.
		 */
		public JSONObject getJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("ftChargeItemCase", ftChargeItemCase);
			json.put("Description", Description);
			json.put("Quantity", Quantity);
			json.put("Amount", Amount);
			json.put("VATRate", VATRate);
			json.put("ProductGroup", ProductGroup);
			json.put("ProductNumber", ProductBarcode);
			json.put("ProductBarcode", ProductBarcode);
			json.put("Unit", Unit);
			json.put("UnitQuantity", UnitQuantity);
			json.put("UnitPrice", UnitPrice);
			return json;
		}
	}

	/**
	 * One payment line of the receipt, serialized by getJSON into the cbPayItems array.
	 */
	private class PayItemModel implements Serializable {

		private static final long serialVersionUID = 1L;
		private long ftPayItemCase;
		private double Quantity;
		private double Amount;
		private String Description;
		private String Moment;

		public PayItemModel(long ftPayItemCase, double quantity,
				double amount, String description, String moment) {
			this.ftPayItemCase = ftPayItemCase;
			Quantity = quantity;
			Amount = amount;
			Description = description;
			// Adds the UTC marker, so callers must pass a moment without an offset.
			Moment = moment + "Z";
		}

		public PayItemModel() {
		}

		public long getFtPayItemCase() {
			return ftPayItemCase;
		}

		public void setFtPayItemCase(long ftPayItemCase) {
			this.ftPayItemCase = ftPayItemCase;
		}

		public double getQuantity() {
			return Quantity;
		}

		public void setQuantity(double quantity) {
			Quantity = quantity;
		}

		public double getAmount() {
			return Amount;
		}

		public void setAmount(double amount) {
			Amount = amount;
		}

		public String getDescription() {
			return Description;
		}

		public void setDescription(String description) {
			Description = description;
		}

		public String getMoment() {
			return Moment;
		}

		/**
		 * Stores the value exactly as given, with no Z suffix added.
		 */
		public void setMoment(String moment) {
			Moment = moment;
		}

		public JSONObject getJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("ftPayItemCase", ftPayItemCase);
			json.put("Amount", Amount);
			json.put("Description", Description);
			json.put("Moment", Moment);
			json.put("Quantity", Quantity);
			return json;
		}

	}

}
