/*
 * Collects the lines of a receipt bound for a non-fiscal printer and hands them to a document
 * layout engine as section row counts and field texts through IDocumentPrintData. Sale and package
 * lines are added or removed one by one with printRecItem, stornoRecItem, printRecPackage and
 * stornoRecPackage. endFiscalReceipt then stores the total, builds the VAT table grouped and
 * sorted by rate, and fills the payment, coupon, currency, extra-info and signature collections.
 * getSectionRepetitionY tells the layout how many rows each section has, and getFieldRepeatable
 * and getField return text for those rows from the same collections. endFiscalReceipt must run
 * before the layout reads totals, VAT or payments, because endTotal stays null until then.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPDiscountType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPRecItemRoundupMethod;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPAirlineTicketInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionId;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Adapter drukarki fiskalnej dla wydruków nie fiskalnych
 */
public class TAdapterFiscalReceipt implements IDocumentPrintData, IFPTransactionId {

	/**
	 * Every line value in this class is computed with this method: a rate discount is applied to
	 * the unit price, which is rounded to 2 decimals and only then multiplied by the quantity.
	 */
	static final FPRecItemRoundupMethod ROUNDUP_METHOD = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;

	/**
	 * Keys of recPaymentForm. Each form has its own ds_Pmt section and uf_Pmt field in the layout
	 * getters.
	 */
	public enum EPaymentForm {

		Cash,
		Card,
		Credit,
		Check,
		Coupon,
		MoneyTransfer,
		Residual,
		Change
	}

	/**
	 * pozycja zapisana na wydruku
	 */
	protected class TAfrRecItem {

		private final String name;
		private final String unitName;
		private final IFPVatRate vatRate;
		private final INumber amount;
		private final INumber price;
		private final IFPDiscount discount;

		/**
		 * Values are kept as given. The discount must not be null, because printRecItem,
		 * stornoRecItem and the field getters all call getType on it.
		 */
		public TAfrRecItem(String name, String unitName, IFPVatRate vatRate, INumber amount, INumber price, IFPDiscount dicount) {
			this.name = name;
			this.unitName = unitName;
			this.vatRate = vatRate;
			this.amount = amount;
			this.price = price;
			this.discount = dicount;
		}
	}

	/**
	 * pozycja opakowanie zapisana na wydruku
	 */
	protected class TAfrRecPackage {

		private final String name;
		private final INumber amount;
		private final INumber price;
		private final IFPDiscount discount;

		/**
		 * The sign of amount decides whether printRecPackage files the package as sold or as
		 * returned.
		 */
		public TAfrRecPackage(String name, INumber amount, INumber price, IFPDiscount dicount) {
			this.name = name;
			this.amount = amount;
			this.price = price;
			this.discount = dicount;
		}
	}

	/**
	 * rabat
	 */
	protected class TAfrDiscount implements IFPDiscount {

		private final INumber value;
		private final FPDiscountType type;

		/**
		 * Built only inside this class, as the zero NONE discount used to compute a line value
		 * before any discount.
		 */
		private TAfrDiscount(INumber value, FPDiscountType type) {
			this.value = value;
			this.type = type;
		}

		@Override
		public INumber getValue() {
			return this.value;
		}

		@Override
		public FPDiscountType getType() {
			return this.type;
		}

		@Override
		public String getName() {
			// The name is always empty because these discounts never reach the printout.
			return "";
		}
	}

	/**
	 * pozycja stawki VAT
	 */
	protected class TAfrRecVat implements Comparable<TAfrRecVat> {

		/**
		 * vatRate is the grouping key, and vatBrt is the running gross sum of the lines at that
		 * rate. vatNet and vatVat are rederived from vatBrt on every add.
		 */
		private IFPVatRate vatRate;
		private INumber vatBrt;
		private INumber vatNet;
		private INumber vatVat;
		/**
		 * Set up in the constructor from vatRate's numeric value and tax-free flag, and used to
		 * turn the gross sum into net.
		 */
		private IVatRate vr = TRetailVatRateFactory.createVatRate();

		public TAfrRecVat(IFPVatRate vatRate, INumber vatBrt, INumber vatNet, INumber vatVat) {
			this.vatRate = vatRate;
			this.vatBrt = vatBrt;
			this.vatNet = vatNet;
			this.vatVat = vatVat;
			// If the rate is rejected, the stack trace is printed and construction still
			// completes.
			try {
				vr.setNumericValue(this.vatRate.getValue());
				vr.setTaxFree(this.vatRate.isTaxFree());
			} catch (VatRateInvalidParameterException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Net is recomputed from the whole accumulated gross rather than summed per line, so
		 * rounding happens once per rate and VAT is always gross minus net. For example, if
		 * computeNettoFrom returns 16.26 for a gross of 20.00, VAT becomes 3.74.
		 */
		private void add(INumber amount) {
			this.vatBrt = this.vatBrt.add(amount);
			this.vatNet = vr.computeNettoFrom(this.vatBrt).round(2);
			this.vatVat = this.vatBrt.subtract(this.vatNet);
		}

		@Override
		public int compareTo(TAfrRecVat that) {
			if (this.vatRate.isTaxFree() && that.vatRate.isTaxFree()) {
				return 0;
			}
			if (this.vatRate.isTaxFree()) {
				return 1;
			}
			if (that.vatRate.isTaxFree()) {
				return -1;
			}
			// The operands are swapped on purpose so that higher rates come first.
			return that.vatRate.getValue().compareTo(this.vatRate.getValue());
		}
	}

	/**
	 * The form argument is not kept. Only the amount is stored, plus a name that defaults to empty
	 * and is filled for coupon rows, where uf_PmtName prints it followed by a colon.
	 */
	protected class TAfrRecPaymentForm {

		private INumber value;
		private String name = "";

		public TAfrRecPaymentForm(EPaymentForm form, INumber value) {
			this.value = value;
		}

		public TAfrRecPaymentForm(EPaymentForm form, INumber value, String name) {
			this.value = value;
			this.name = name;
		}

		public INumber getValue() {
			return this.value;
		}
	}

	/**
	 * pozycja rozliczenia multiwalutowego
	 */
	protected class TAfrRecCurrency {

		private final INumber amount;
		private final String name;
		private final INumber rate;
		private final INumber value;

		/**
		 * endFiscalReceipt fills amount from getCashInCurrency, name from getCurrencyCode, rate
		 * from getCurrencyRate and value from getCash of a non-default-currency payment.
		 */
		public TAfrRecCurrency(INumber amount, String name, INumber rate, INumber value) {
			this.amount = amount;
			this.name = name;
			this.rate = rate;
			this.value = value;
		}
	}

	final protected IShopInfo shopInfo;
	final protected IFPOperator operator;
	final protected String ecrNumber;
	final protected String systemNo;
	/**
	 * The shop name wrapped into lines of at most PRINTER_LINE_LEN characters. Each line becomes
	 * one ds_ShopName row.
	 */
	final protected String[] stringsShopName;
	/**
	 * Footer lines, one ds_Footer row each. Must not be null, because its length is read directly.
	 */
	final protected String[] cfgAddLines;
	protected boolean cfgPrintLineDiscount;
	protected boolean cfgPrintVatOnReceipt;
	/**
	 * Set only by endFiscalReceipt. Until then uf_Total cannot be formatted.
	 */
	private INumber endTotal = null;

	/**
	 * Item rows in the order they were printed. The row index used by the field getters is a
	 * position in this list.
	 */
	final protected ArrayList<TAfrRecItem> recItems = new ArrayList<TAfrRecItem>();
	final protected ArrayList<TAfrRecPackage> recPackagesSold = new ArrayList<TAfrRecPackage>();
	final protected ArrayList<TAfrRecPackage> recPackagesReturned = new ArrayList<TAfrRecPackage>();
	final protected ArrayList<TAfrRecVat> recVatTable = new ArrayList<TAfrRecVat>();
	/**
	 * Holds at most one entry per form. A later payment with the same form replaces the stored
	 * amount instead of adding to it.
	 */
	final protected HashMap<EPaymentForm, TAfrRecPaymentForm> recPaymentForm = new HashMap<EPaymentForm, TAfrRecPaymentForm>();
	final protected ArrayList<TAfrRecPaymentForm> recCoupons = new ArrayList<TAfrRecPaymentForm>();
	final protected ArrayList<TAfrRecCurrency> recCurrency = new ArrayList<TAfrRecCurrency>();
	/**
	 * Holds at most one text per info type. A later line of the same type overwrites the earlier
	 * one.
	 */
	final protected HashMap<FPTransactionExtInfoType, String> recAddLines = new HashMap<FPTransactionExtInfoType, String>();
	/**
	 * Signature rows, already split to printable length by endFiscalReceipt.
	 */
	final protected ArrayList<String> recFiskaltrustSignatures = new ArrayList<String>();
	/**
	 * Switches all item rows between ds_LineWithDiscount and ds_LineWithoutDiscount. stornoRecItem
	 * recomputes it after each removal.
	 */
	protected boolean isAnyLineDiscount = false;
	protected static final int PRINTER_LINE_LEN = 32;

	/**
	 * Compared ignoring case in getSectionRepetitionY, unlike the other section ids.
	 */
	private String ds_bdo = "ds_Bdo";
	boolean isPrintBdo = false;

	/**
	 * utworzenie obiektu drukarki
	 *
	 * @param shopInfo dane o sklepie
	 * @param operator kasjer obsługujący drukarkę
	 * @param ecrNumber identyfikator stanowiska
	 * @param systemNo numer systemowy dokumentu
	 * @param airlineTicketInformation informacje wymagane dla oznaczenia
	 * paragonu meldunkiem linii lotniczych
	 * @param cfgAddLines dodatkowe linie drukowane na nagłówku i stopce
	 * paragonu
	 * @param cfgPrintLineDiscount true - drukowanie rabatów przy poszczególnych
	 * pozycjach
	 * @param isPrintBdo: true = Drukuj numer BDO na dokumencie
	 */
	public TAdapterFiscalReceipt(IShopInfo shopInfo, IFPOperator operator, String ecrNumber, String systemNo, boolean isAltPrintMethod, IFPAirlineTicketInfo airlineTicketInformation, String[] cfgAddLines,
			boolean cfgPrintLineDiscount, boolean cfgPrintVatOnReceipt, boolean isPrintBdo) {
		this.shopInfo = shopInfo;
		this.operator = operator;
		this.ecrNumber = ecrNumber;
		this.systemNo = systemNo;
		// The name is wrapped once here, so shopInfo must be non-null and later changes to the
		// shop name do not reach the printout.
		stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
		this.cfgAddLines = cfgAddLines;
		this.cfgPrintLineDiscount = cfgPrintLineDiscount;
		this.cfgPrintVatOnReceipt = cfgPrintVatOnReceipt;
		this.isPrintBdo = isPrintBdo;
	}

	@Override
	public Image getImage(String sectionId, String fieldId) {
		// No images are supplied to the layout.
		return null;
	}

	/**
	 * Returns how many rows the layout prints for a section, where 0 hides the section. Counts
	 * come from the collections filled by the print, storno and endFiscalReceipt methods. Any
	 * section not listed gets exactly one row.
	 */
	@Override
	public int getSectionRepetitionY(String sectionId) {
		if (sectionId.equals("ds_ShopName")) {
			return stringsShopName.length;
		}
		if (sectionId.equals("ds_LineWithoutDiscount")) {
			// All items go to exactly one of the two line sections. For example, with 3 items of
			// which one is discounted and cfgPrintLineDiscount true, ds_LineWithoutDiscount gets 0
			// rows and ds_LineWithDiscount gets 3. With cfgPrintLineDiscount false, the counts are
			// 3 and 0.
			return (isAnyLineDiscount && this.cfgPrintLineDiscount) ? 0 : recItems.size();
		}
		if (sectionId.equals("ds_LineWithDiscount")) {
			return (isAnyLineDiscount && this.cfgPrintLineDiscount) ? recItems.size() : 0;
		}
		if (sectionId.equals("ds_VatLine")) {
			return recVatTable.size();
		}
		if (sectionId.equals("ds_Summa")) {
			// The summary is shown once, and only when at least one package was sold or returned.
			return (recPackagesSold.size() + recPackagesReturned.size() != 0) ? 1 : 0;
		}
		if (sectionId.equals("ds_PackageLineSold")) {
			return recPackagesSold.size();
		}
		if (sectionId.equals("ds_PackageLineReturned")) {
			return recPackagesReturned.size();
		}
		if (sectionId.equals("ds_PmtCash")) {
			// Each payment section appears once only when endFiscalReceipt stored a non-zero
			// amount for that form. This keeps getField from reading a uf_Pmt value whose map
			// entry is absent.
			return (recPaymentForm.get(EPaymentForm.Cash) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtCard")) {
			return (recPaymentForm.get(EPaymentForm.Card) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtCredit")) {
			return (recPaymentForm.get(EPaymentForm.Credit) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtCheck")) {
			return (recPaymentForm.get(EPaymentForm.Check) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtMoneyTransfer")) {
			return (recPaymentForm.get(EPaymentForm.MoneyTransfer) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtResidual")) {
			return (recPaymentForm.get(EPaymentForm.Residual) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtCoupon")) {
			return (recPaymentForm.get(EPaymentForm.Coupon) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtChange")) {
			return (recPaymentForm.get(EPaymentForm.Change) == null) ? 0 : 1;
		}
		if (sectionId.equals("ds_PmtCoupons")) {
			return recCoupons.size();
		}
		if (sectionId.equals("ds_Currency")) {
			return recCurrency.size();
		}
		if (sectionId.equals("ds_TotalDiscount")) {
			// The total discount row appears only when discounts are not printed per line and
			// their sum is non-zero. Discounts therefore show either per line or as one total,
			// never both.
			return cfgPrintLineDiscount || calculateTotalDiscount().isZero() ? 0 : 1;
		}
		if (sectionId.equals("ds_AddTransactionNo")) {
			// Each extra-info section appears once only when endFiscalReceipt stored a non-empty
			// text of that type.
			return recAddLines.get(FPTransactionExtInfoType.TRANSACTION_NUMBER) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddPoints")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddPointsTotal")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_TOTAL) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddCustomerCard")) {
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_CARD) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddCarLicensePlate")) {
			return recAddLines.get(FPTransactionExtInfoType.CAR_LICENSE_PLATE) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddCarDriverName")) {
			return recAddLines.get(FPTransactionExtInfoType.CAR_DRIVER_NAME) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddCarMileage")) {
			return recAddLines.get(FPTransactionExtInfoType.CAR_MILEAGE) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddNip")) {
			return recAddLines.get(FPTransactionExtInfoType.NIP_NUMBER) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddCustomerName")) {
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_NAME) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddPointsIncome")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_INCOME) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_AddPointsOutcome")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_OUTCOME) == null ? 0 : 1;
		}
		if (sectionId.equals("ds_SignatureFiskaltrust")) {
			// One row per stored signature chunk. The label on the next check appears once when
			// there is any chunk.
			return (recFiskaltrustSignatures == null || recFiskaltrustSignatures.size() == 0) ? 0 : recFiskaltrustSignatures.size();
		}
		if (sectionId.equals("ds_SignatureFiskaltrustLabel")) {
			return (recFiskaltrustSignatures == null || recFiskaltrustSignatures.size() == 0) ? 0 : 1;
		}
		if (sectionId.equals("ds_Footer")) {
			return cfgAddLines.length;
		}
		// Matched ignoring case, and shown only when the BDO flag was set in the constructor.
		if (sectionId.compareToIgnoreCase(ds_bdo) == 0) {
			return isPrintBdo ? 1 : 0;
		}
		return 1;
	}

	/**
	 * Sums the per-line discount of sale items only; packages are not counted. Surcharges come out
	 * negative and lower the sum.
	 */
	private INumber calculateTotalDiscount() {
		INumber total = TNumbersFactory.ZERO;
		for (TAfrRecItem r : recItems) {
			total = total.add(calculateLineDiscountValue(r.amount, r.price, r.discount));
		}
		return total;
	}

	@Override
	public int getSectionRepetitionX(String sectionId) {
		// Every section has a single column.
		return 1;
	}

	@Override
	public boolean isSubsectionVisible(String subsectionId) {
		// No subsection is ever hidden by this data.
		return true;
	}

	/**
	 * Returns the text of a field in row sectionIndexY. The index must be below the count
	 * getSectionRepetitionY gives for that section. Lookup is by field id, with a few ids also
	 * tied to a section. An unknown field yields "%" followed by its id.
	 */
	@Override
	public String getFieldRepeatable(String sectionId, int sectionIndexY, int sectionIndexX, String fieldId) {
		if (fieldId.equals("uf_ShopName")) {
			return stringsShopName[sectionIndexY];
		}
		if (fieldId.equals("uf_ProdName")) {
			return recItems.get(sectionIndexY).name;
		}
		if (fieldId.equals("uf_ProdQuantity")) {
			return recItems.get(sectionIndexY).amount.toStringFormattedNoTrailingZeros(3);
		}
		if (fieldId.equals("uf_ProdUnitName")) {
			return recItems.get(sectionIndexY).unitName;
		}
		if (fieldId.equals("uf_ProdPrice")) {
			return recItems.get(sectionIndexY).price.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_ProdValue")) {
			// The pre-discount value is quantity times price, rounded to 2 decimals.
			return calculateLineValueBeforeDiscount(recItems.get(sectionIndexY).amount, recItems.get(sectionIndexY).price).toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_ProdVatRate")) {
			// The VAT column stays blank unless VAT printing was enabled in the constructor.
			if (cfgPrintVatOnReceipt) {
				return getVatRate(recItems.get(sectionIndexY).vatRate);
			}
			return "";
		}
		if (fieldId.equals("uf_ProdDiscountRate")) {
			IFPDiscount discount = recItems.get(sectionIndexY).discount;
			// RATE shows the percentage, VALUE leaves the column blank and NONE shows "--".
			switch (discount.getType()) {
				case NONE:
					return "--";
				case RATE:
					return discount.getValue().toStringFormatted("0.00") + "%";
				case VALUE:
					return "";
			}
		}
		if (fieldId.equals("uf_ProdDiscountValue")) {
			IFPDiscount discount = recItems.get(sectionIndexY).discount;
			switch (discount.getType()) {
				case NONE:
					return "";
				case RATE:
					// The amount is the difference between the line value before and after the
					// discount. For example, 2 × 9.99 at 10% is 19.98 before; the discounted price
					// 8.991 rounds to 8.99, giving 17.98 after, so 2.00 is printed with pattern
					// "-0.00".
					return calculateLineDiscountValue(recItems.get(sectionIndexY).amount, recItems.get(sectionIndexY).price, discount).toStringFormatted("-0.00");
				case VALUE:
					// A positive value, which is a discount, is printed with pattern "-0.00". A
					// zero or negative value, which is a surcharge, is negated and printed with
					// "0.00".
					if (discount.getValue().isPositive()) {
						return discount.getValue().toStringFormatted("-0.00");
					} else {
						return discount.getValue().negate().toStringFormatted("0.00");
					}
			}
		}
		if (fieldId.equals("uf_ProdDiscountDescription")) {
			IFPDiscount discount = recItems.get(sectionIndexY).discount;
			switch (discount.getType()) {
				case NONE:
					return "---";
				case RATE:
					// A positive rate or value takes the Rabat message; zero or negative takes the
					// Narzut message.
					if (discount.getValue().signum() > 0) {
						return Messages.getInstance().getString("TAdapterFiscalReceipt.Rabat");
					} else {
						return Messages.getInstance().getString("TAdapterFiscalReceipt.Narzut");
					}
				case VALUE:
					if (discount.getValue().signum() > 0) {
						return Messages.getInstance().getString("TAdapterFiscalReceipt.Rabat");
					} else {
						return Messages.getInstance().getString("TAdapterFiscalReceipt.Narzut");
					}
			}
			return "---";
		}
		if (fieldId.equals("uf_PackQuantity")) {
			// selectPackRec picks the sold or the returned list from the section id, so the same
			// field ids serve both package sections.
			return selectPackRec(sectionId).get(sectionIndexY).amount.toStringFormattedNoTrailingZeros(3);
		}
		if (fieldId.equals("uf_PackPrice")) {
			return selectPackRec(sectionId).get(sectionIndexY).price.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PackValue")) {
			ArrayList<TAfrRecPackage> tmpPackRec = selectPackRec(sectionId);
			boolean any_discounts = tmpPackRec.get(sectionIndexY).discount.getType() != FPDiscountType.NONE;
			// The value is taken after the package's own discount. "!" is appended whenever the
			// package carries any discount.
			return calculateLineValueAfterDiscount(tmpPackRec.get(sectionIndexY).amount, tmpPackRec.get(sectionIndexY).price, tmpPackRec.get(sectionIndexY).discount).toStringFormatted("0.00") + (any_discounts ? "!" : "");
		}
		if (fieldId.equals("uf_VatRate")) {
			// VAT rows come from recVatTable in the sorted order that endFiscalReceipt left it in.
			return getVatRate(recVatTable.get(sectionIndexY).vatRate);
		}
		if (fieldId.equals("uf_VatBrt")) {
			return recVatTable.get(sectionIndexY).vatBrt.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_VatNet")) {
			return recVatTable.get(sectionIndexY).vatNet.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_VatVat")) {
			return recVatTable.get(sectionIndexY).vatVat.toStringFormatted("0.00");
		}
		// Coupon rows are matched by section as well, because uf_PmtValue and uf_PmtName are
		// shared field ids.
		if (sectionId.equals("ds_PmtCoupons") && fieldId.equals("uf_PmtValue")) {
			return recCoupons.get(sectionIndexY).value.toStringFormatted("0.00");
		}
		if (sectionId.equals("ds_PmtCoupons") && fieldId.equals("uf_PmtName")) {
			return recCoupons.get(sectionIndexY).name + ":";
		}
		if (fieldId.equals("uf_CurrAmount")) {
			return recCurrency.get(sectionIndexY).amount.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_CurrRate")) {
			// The exchange rate is shown with four decimals; amounts use two.
			return recCurrency.get(sectionIndexY).rate.toStringFormatted("0.0000");
		}
		if (fieldId.equals("uf_CurrValue")) {
			return recCurrency.get(sectionIndexY).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_CurrName")) {
			return recCurrency.get(sectionIndexY).name;
		}
		if (fieldId.equals("uf_Footer")) {
			return cfgAddLines[sectionIndexY];
		}
		if (fieldId.equals("uf_SignatureFiskaltrust")) {
			return recFiskaltrustSignatures.get(sectionIndexY);
		}
		return "%" + fieldId;
	}

	/**
	 * Returns single-occurrence field texts. Shop data and cashier data are read live from
	 * shopInfo and operator, and totals from the state set by endFiscalReceipt. An unknown field
	 * yields "@", its id and "?".
	 */
	@Override
	public String getField(String sectionId, String fieldId) {
		// Date and time are read from the clock on every call, not stored with the receipt, so
		// each field shows the moment it was read.
		IDateTime now = TDateTimeFactory.createDateTime();
		if (fieldId.equals("uf_ShopAddress")) {
			return shopInfo.getUlicaDomLokal();
		}
		if (fieldId.equals("uf_ShopAddress2")) {
			return shopInfo.getMiastoPoczta();
		}
		if (fieldId.equals("uf_ShopPostalCode")) {
			return shopInfo.getZIPCode();
		}
		if (fieldId.equals("uf_ShopCity")) {
			return shopInfo.getCity();
		}
		if (fieldId.equals("uf_ShopNip")) {
			return shopInfo.getNip();
		}
		if (fieldId.equals("uf_DocDate")) {
			return now.toStringFormatted("yyyy-MM-dd");
		}
		if (fieldId.equals("uf_DocTime")) {
			return now.toStringFormatted("HH:mm:ss");
		}
		if (fieldId.equals("uf_DocNumber")) {
			return systemNo;
		}
		if (fieldId.equals("uf_DocPosName")) {
			return ecrNumber;
		}
		if (fieldId.equals("uf_DocCashierName")) {
			// Joined as first name, a space, then family name.
			return operator.getFirstName() + " " + operator.getFamilyName();
		}
		if (fieldId.equals("uf_DocCashierNameDbExternalId")) {
			return operator.getDbExternalId();
		}
		if (fieldId.equals("uf_DocCashierNameDbLocalId")) {
			return operator.getDbLocalId();
		}
		if (fieldId.equals("uf_DocCashierNameLogId")) {
			return operator.getName();
		}
		if (fieldId.equals("uf_Barcode")) {
			// Four fixed digits of 1, the station number in 2 digits, 1 in 2 digits, then the
			// system number in 7 digits, all zero-padded. For example, station "3" and number
			// "125" give "000103010000125". Wider numbers are not cut, so the code simply gets
			// longer.
			return String.format("%04d%02d%02d%07d",
					1,
					TTools.parseInt(ecrNumber, 0),
					1,
					TTools.parseInt(systemNo, 0)
			);
		}
		if (fieldId.equals("uf_BrutTotal")) {
			// Gross, net and VAT totals add up the rows of the VAT table, which holds only sale
			// items, so they are meaningful only after endFiscalReceipt.
			return calculateBrutTotal().toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_NetTotal")) {
			return calculateNetTotal().toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_VatTotal")) {
			return calculateVatTotal().toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_Total")) {
			// Prints the total passed to endFiscalReceipt as is, not a sum recomputed here.
			return endTotal.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_TotalWithPackages")) {
			// Recomputed from items plus sold and returned packages. Returned packages carry
			// non-positive amounts, so they lower the sum.
			return calculateTotalWithPackage().toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtCash")) {
			// The map entry is read without a check, so this field must be requested only when
			// ds_PmtCash has one row; the same holds for the payment fields below.
			return recPaymentForm.get(EPaymentForm.Cash).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtCard")) {
			return recPaymentForm.get(EPaymentForm.Card).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtCredit")) {
			return recPaymentForm.get(EPaymentForm.Credit).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtCheck")) {
			return recPaymentForm.get(EPaymentForm.Check).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtCoupon")) {
			return recPaymentForm.get(EPaymentForm.Coupon).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtMoneyTransfer")) {
			return recPaymentForm.get(EPaymentForm.MoneyTransfer).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtResidual")) {
			return recPaymentForm.get(EPaymentForm.Residual).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_PmtChange")) {
			return recPaymentForm.get(EPaymentForm.Change).value.toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_TotalDiscount")) {
			return calculateTotalDiscount().toStringFormatted("0.00");
		}
		if (fieldId.equals("uf_AddTransactionNo")) {
			return recAddLines.get(FPTransactionExtInfoType.TRANSACTION_NUMBER);
		}
		if (fieldId.equals("uf_AddPoints")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS);
		}
		if (fieldId.equals("uf_AddPointsTotal")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_TOTAL);
		}
		if (fieldId.equals("uf_AddCustomerCard")) {
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_CARD);
		}
		if (fieldId.equals("uf_AddCarLicensePlate")) {
			return recAddLines.get(FPTransactionExtInfoType.CAR_LICENSE_PLATE);
		}
		if (fieldId.equals("uf_AddCarDriverName")) {
			return recAddLines.get(FPTransactionExtInfoType.CAR_DRIVER_NAME);
		}
		if (fieldId.equals("uf_AddCarMileage")) {
			return recAddLines.get(FPTransactionExtInfoType.CAR_MILEAGE);
		}
		if (fieldId.equals("uf_AddNip")) {
			return recAddLines.get(FPTransactionExtInfoType.NIP_NUMBER);
		}
		if (fieldId.equals("uf_AddCustomerName")) {
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_NAME);
		}
		if (fieldId.equals("uf_AddPointsIncome")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_INCOME);
		}
		if (fieldId.equals("uf_AddPointsOutcome")) {
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_OUTCOME);
		}
		if (fieldId.equals("uf_bdo")) {
			return shopInfo.getBDO();
		}

		return "@" + fieldId + "?";
	}

	/**
	 * Any section other than ds_PackageLineSold gets the returned list.
	 */
	private ArrayList<TAfrRecPackage> selectPackRec(String sectionId) {
		if (sectionId.equals("ds_PackageLineSold")) {
			return recPackagesSold;
		}
		return recPackagesReturned;
	}

	/**
	 * Tax-free rates print as "zw"; any other rate prints as its value with at most 2 decimals
	 * followed by "%".
	 */
	private String getVatRate(IFPVatRate vatRate) {
		if (vatRate.isTaxFree()) {
			return "zw";
		} else {
			return vatRate.getValue().toStringFormattedNoTrailingZeros(2) + "%";
		}
	}

	/**
	 * Before-discount value minus after-discount value, rounded to 2 decimals. The result is
	 * positive for a discount and negative for a surcharge.
	 */
	private INumber calculateLineDiscountValue(INumber amount, INumber price, IFPDiscount discount) {
		return calculateLineValueBeforeDiscount(amount, price)
				.subtract(calculateLineValueAfterDiscount(amount, price, discount)).round(2);
	}

	private INumber calculateLineValueBeforeDiscount(INumber amount, INumber price) {
		// The zero NONE discount makes calculateItemValue return plain quantity times price,
		// rounded.
		return calculateItemValue(amount, price, new TAfrDiscount(TNumbersFactory.ZERO, FPDiscountType.NONE), ROUNDUP_METHOD);
	}

	private INumber calculateLineValueAfterDiscount(INumber amount, INumber price, IFPDiscount discount) {
		return calculateItemValue(amount, price, discount, ROUNDUP_METHOD);
	}

	/**
	 * Computes a line value under one of three rounding orders, and this class always passes
	 * ROUNDUP_METHOD. An unknown method or discount type yields zero.
	 */
	private INumber calculateItemValue(INumber amount, INumber price, IFPDiscount discount, FPRecItemRoundupMethod roundupMethod) {
		INumber rateFactor = TNumbersFactory.createNumber(0);
		INumber value = TNumbersFactory.createNumber(0);
		INumber discountedPrice = TNumbersFactory.createNumber(0);

		switch (roundupMethod) {
			case DISCOUNT_IN_VALUE_1:
				// The value is rounded first, and then a rate is applied as a factor with 4
				// decimals and rounded again. For example, 7 × 1.17 at 10% gives 8.19 × 0.9 =
				// 7.371, which rounds to 7.37.
				value = amount.multiply(price).round(2);
				value = value.round(2);

				switch (discount.getType()) {
					case NONE:
						break;
					case RATE:
						rateFactor = discount.getValue().divideStd(TNumbersFactory.createNumber(100), 4);
						value = value.multiply(TNumbersFactory.createNumber(1).subtract(rateFactor)).round(2);
						break;
					case VALUE:
						value = value.subtract(discount.getValue());
						break;
					default:
						value = TNumbersFactory.createNumber(0);
						break;
				}
				break;
			case DISCOUNT_IN_VALUE_2:
				value = amount.multiply(price).round(2);
				value = value.round(2);

				switch (discount.getType()) {
					case NONE:
						break;
					case RATE:
						// The rate amount is the value times the percentage divided by 100 at 2
						// decimals, subtracted from the rounded value.
						value = value.subtract(value.multiply(discount.getValue()).divideStd(TNumbersFactory.createNumber(100), 2));
						break;
					case VALUE:
						value = value.subtract(discount.getValue());
						break;
					default:
						value = TNumbersFactory.createNumber(0);
						break;
				}
				break;
			// The price is discounted and rounded before multiplying. For example, 7 × 1.17 at 10%
			// gives a price of 1.053, rounded to 1.05, and a value of 7.35, where the value-first
			// order gives 7.37.
			case DISCOUNT_IN_PRICE:
				switch (discount.getType()) {
					case NONE:
						discountedPrice = price;
						value = amount.multiply(discountedPrice).round(2);
						break;
					case RATE:
						rateFactor = discount.getValue().divideStd(TNumbersFactory.createNumber(100), 4);
						discountedPrice = price.multiply(TNumbersFactory.createNumber(1).subtract(rateFactor)).round(2);
						value = amount.multiply(discountedPrice).round(2);
						break;
					case VALUE:
						discountedPrice = price;
						value = amount.multiply(discountedPrice).round(2);
						// A VALUE discount is subtracted once from the whole line, not per unit.
						value = value.subtract(discount.getValue());
						break;
					default:
						value = TNumbersFactory.createNumber(0);
						break;
				}
				break;
			default:
				value = TNumbersFactory.createNumber(0);
				break;
		}
		return value;
	}

	/**
	 * Total of all sale items and packages at their discounted values. It is independent of the
	 * VAT table and of endTotal.
	 */
	private INumber calculateTotalWithPackage() {
		INumber total = TNumbersFactory.ZERO;
		for (TAfrRecItem r : recItems) {
			total = total.add(calculateItemValue(r.amount, r.price, r.discount, ROUNDUP_METHOD));
		}
		for (TAfrRecPackage r : recPackagesSold) {
			total = total.add(calculateItemValue(r.amount, r.price, r.discount, ROUNDUP_METHOD));
		}
		for (TAfrRecPackage r : recPackagesReturned) {
			total = total.add(calculateItemValue(r.amount, r.price, r.discount, ROUNDUP_METHOD));
		}
		return total;
	}

	/**
	 * Sums the VAT column of the table; it is zero while the table is empty.
	 */
	private INumber calculateVatTotal() {
		INumber total = TNumbersFactory.ZERO;
		for (TAfrRecVat r : recVatTable) {
			total = total.add(r.vatVat);
		}
		return total;
	}

	private INumber calculateNetTotal() {
		INumber total = TNumbersFactory.ZERO;
		for (TAfrRecVat r : recVatTable) {
			total = total.add(r.vatNet);
		}
		return total;
	}

	private INumber calculateBrutTotal() {
		INumber total = TNumbersFactory.ZERO;
		for (TAfrRecVat r : recVatTable) {
			total = total.add(r.vatBrt);
		}
		return total;
	}

	/**
	 * Rebuilds the table from scratch from sale items only, so calling it again does not double
	 * any amounts. All tax-free items share one group whatever their numeric value. Other items
	 * group by equal numeric rate, so 23 and 23.00 share a group.
	 */
	private void calculateVatTable() {
		TAfrRecVat vat;
		recVatTable.clear();
		for (TAfrRecItem r : recItems) {
			vat = null;
			for (TAfrRecVat o : recVatTable) {
				if (r.vatRate.isTaxFree() && o.vatRate.isTaxFree()) {
					vat = o;
					break;
				} else if (!r.vatRate.isTaxFree() && !o.vatRate.isTaxFree() && r.vatRate.getValue().compareTo(o.vatRate.getValue()) == 0) {
					vat = o;
					break;
				}
			}
			// The first item at a rate opens its group with zero sums before its value is added.
			if (vat == null) {
				vat = new TAfrRecVat(r.vatRate, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO);
				recVatTable.add(vat);
			}
			vat.add(calculateItemValue(r.amount, r.price, r.discount, ROUNDUP_METHOD));
		}

		// The groups are sorted through an array and written back, so the list order follows
		// TAfrRecVat.compareTo: higher rates first, tax-free last.
		TAfrRecVat[] sortedVat = recVatTable.toArray(new TAfrRecVat[recVatTable.size()]);
		Arrays.sort(sortedVat);
		recVatTable.clear();
		for (TAfrRecVat o : sortedVat) {
			recVatTable.add(o);
		}
	}

	/**
	 * The line is appended, and any discounted line switches the item rows to the discount layout.
	 * The flag is cleared only by stornoRecItem.
	 */
	void printRecItem(String name, String unitName, IFPVatRate vatRate, INumber amount, INumber price, IFPDiscount discount) {
		recItems.add(new TAfrRecItem(name, unitName, vatRate, amount, price, discount));
		if (discount.getType() != FPDiscountType.NONE) {
			isAnyLineDiscount = true;
		}
	}

	/**
	 * Removes the first item that matches on quantity, price, name, VAT rate and discount, so of
	 * several identical lines only one goes. If nothing matches, the list is unchanged.
	 */
	void stornoRecItem(String name, String unitName, IFPVatRate vatRate, INumber amount, INumber price, IFPDiscount discount) {
		for (TAfrRecItem r : recItems) {
			if (r.amount.compareTo(amount) == 0
					&& r.price.compareTo(price) == 0
					&& r.name.equals(name)
					&& r.vatRate.isTaxFree() == vatRate.isTaxFree()
					&& r.vatRate.getValue().compareTo(vatRate.getValue()) == 0
					&& r.discount.getType() == discount.getType()
					&& r.discount.getValue().compareTo(discount.getValue()) == 0) {
				recItems.remove(r);
				// Leaving the loop right after the removal is required, because continuing a
				// for-each over a list just modified throws ConcurrentModificationException.
				break;
			}
		}
		// recompute the discount flag for the remaining items
		isAnyLineDiscount = false;
		for (TAfrRecItem r : recItems) {
			if (r.discount.getType() != FPDiscountType.NONE) {
				isAnyLineDiscount = true;
				break;
			}
		}
	}

	/**
	 * A positive quantity files the package as sold; zero or a negative quantity files it as
	 * returned.
	 */
	void printRecPackage(String name, INumber amount, INumber price, IFPDiscount discount) {
		if (amount.isPositive()) {
			recPackagesSold.add(new TAfrRecPackage(name, amount, price, discount));
		} else {
			recPackagesReturned.add(new TAfrRecPackage(name, amount, price, discount));
		}
	}

	/**
	 * Picks the list with the same sign rule as printRecPackage, then removes the first package
	 * equal in quantity, price and name. The discount is not compared.
	 */
	void stornoRecPackage(String name, INumber amount, INumber price) {
		ArrayList<TAfrRecPackage> list;
		if (amount.isPositive()) {
			list = recPackagesSold;
		} else {
			list = recPackagesReturned;
		}
		for (TAfrRecPackage r : list) {
			if (r.amount.compareTo(amount) == 0
					&& r.price.compareTo(price) == 0
					&& r.name.equals(name)) {
				list.remove(r);
				break;
			}
		}
	}

	/**
	 * Must be called after all lines are in place. It stores the total, rebuilds the VAT table and
	 * reads payments and extra lines. A second call overwrites the payment forms and extra info,
	 * but adds coupons, currencies and signatures again, because those lists are never cleared.
	 */
	void endFiscalReceipt(INumber total, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] receiptAddLines) {
		endTotal = total;
		calculateVatTable();

		for (final IFPPayment p : payments) {
			// Only default-currency payments fill the form map, and only their non-zero amounts
			// are stored.
			if (p.isDefaultCurrency()) {
				if (!p.getCashInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Cash, new TAfrRecPaymentForm(EPaymentForm.Cash, p.getCashInCurrency()));
				}
				if (!p.getCardInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Card, new TAfrRecPaymentForm(EPaymentForm.Card, p.getCardInCurrency()));
				}
				if (!p.getCreditInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Credit, new TAfrRecPaymentForm(EPaymentForm.Credit, p.getCreditInCurrency()));
				}
				if (!p.getChangeInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Change, new TAfrRecPaymentForm(EPaymentForm.Change, p.getChangeInCurrency()));
				}
				if (!p.getCheckInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Check, new TAfrRecPaymentForm(EPaymentForm.Check, p.getCheckInCurrency()));
				}
				if (!p.getMoneyTransferInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.MoneyTransfer, new TAfrRecPaymentForm(EPaymentForm.MoneyTransfer, p.getMoneyTransferInCurrency()));
				}
				if (!p.getCouponInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Coupon, new TAfrRecPaymentForm(EPaymentForm.Coupon, p.getCouponInCurrency()));
				}
				if (!p.getResidualInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Residual, new TAfrRecPaymentForm(EPaymentForm.Residual, p.getResidualInCurrency()));
				}
			}
		}
		for (final IFPPayment p : payments) {
			// Each coupon description becomes its own ds_PmtCoupons row, but only for payments
			// whose coupon amount is non-zero.
			if (p.isDefaultCurrency() && !p.getCoupon().isZero()) {
				for (final IFPExtPaymentDescription ppd : p.getCouponDescription()) {
					TAfrRecPaymentForm entry = new TAfrRecPaymentForm(EPaymentForm.Coupon, ppd.getValue(), ppd.getName());
					recCoupons.add(entry);
				}
			}
		}

		for (final IFPPayment p : payments) {
			// Each foreign-currency payment with a non-zero cash amount adds one currency row.
			if (!p.isDefaultCurrency() && !p.getCash().isZero()) {
				TAfrRecCurrency entry = new TAfrRecCurrency(p.getCashInCurrency(), p.getCurrencyCode(), p.getCurrencyRate(), p.getCash());
				recCurrency.add(entry);
			}
		}

		for (final IFPTransactionExtInfo transactionExtInfo : receiptAddLines) {
			FPTransactionExtInfoType type = transactionExtInfo.getType();
			// Non-empty texts are stored by type and empty ones are dropped. Signatures always
			// take the other branch, so even an empty signature adds an empty row.
			if (transactionExtInfo.getInfo().length() != 0 && type != FPTransactionExtInfoType.SIGNATURE_FISKALTRUST) {
				recAddLines.put(transactionExtInfo.getType(), transactionExtInfo.getInfo());
			} else if (type == FPTransactionExtInfoType.SIGNATURE_FISKALTRUST) {
				// long signatures are split into lines of at most fc_line_limit characters
				int fc_line_limit = 45;
				// A text containing the dash line, or one no longer than the limit, is kept as one
				// row. For example, a 100-character signature gives 100 / 45 = 2 full rows, and
				// the remaining 10 characters form a third.
				if (transactionExtInfo.getInfo().contains("----------------------------------") || transactionExtInfo.getInfo().length() <= fc_line_limit) {
					recFiskaltrustSignatures.add(transactionExtInfo.getInfo());
				} else {
					int len = transactionExtInfo.getInfo().length();
					int pom = len / fc_line_limit;
					String chain = "";
					int i = 0;
					for (i = 0; i < pom; i++) {
						chain = transactionExtInfo.getInfo().substring(i * fc_line_limit, (i * fc_line_limit) + fc_line_limit);
						recFiskaltrustSignatures.add(chain);
					}
					if (len % fc_line_limit != 0) {
						chain = transactionExtInfo.getInfo().substring(i * fc_line_limit);
						recFiskaltrustSignatures.add(chain);
					}
				}
			}
		}
	}
}
