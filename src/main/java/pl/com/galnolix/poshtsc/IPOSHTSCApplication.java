package pl.com.galnolix.poshtsc;

import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs dostępu HTSC do aplikacji pos.
 * 
 */
public interface IPOSHTSCApplication {
	/**
	 * Logowanie do kasy samoobsługowej.
	 * 
	 * @param login
	 *            Login użytkownika.
	 * @param password
	 *            Hasło użytkownika.
	 * @throws EPOSHTSCApplication
	 *             Wyjątek.
	 */
	public void login(String login, String password) throws EPOSHTSCApplication;

	/**
	 * Wylogowanie z kasy samoobsługowej.
	 */
	public void logout();

	/**
	 * Zwraca status transakcji.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @return Dane transakcji.
	 */
	public HTSCReceipt transactionStatus(String transactionId);

	/**
	 * Tworzy nową transakcję na podstawie przekazanej unikalnej wartości.
	 * 
	 * @param receiptId
	 *            Unikalna wartość służąca jako identyfikator utworzonej transakcji.
	 * @throws EPOSHTSCApplication
	 *             Gdy transakcja istnieje lub nie jest w stanie otwartym.
	 * @return Dane transakcji.
	 */
	public HTSCReceipt transactionStart(String receiptId) throws EPOSHTSCApplication;

	/**
	 * Sprzedaż towaru przez system transakcyjny.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @param barcode
	 *            Kod kreskowy towaru (opcjonalnie).
	 * @param itemId
	 *            Identyfikator produktu w modelu kas (opcjonalnie).
	 * @param quantity
	 *            Ilość sztuk (opcjonalnie).
	 * @param weight
	 *            Waga (opcjonalnie).
	 * @throws EPOSHTSCApplication
	 *             Gdy produkt nie został odnaleziony, nie można obsłużyć produktu ze względu na typ (ilość/waga) lub
	 *             gdy transakcja nie jest w stanie otwartym.
	 * @return Informacje o produktach dodanych do transakcji.
	 */
	public HTSCProduct transactionAddProduct(String transactionId, String barcode, String itemId, String quantity,
			String weight) throws EPOSHTSCApplication;

	/**
	 * Sprzedaż opakowań przez system transakcyjny.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @param bag1
	 *            Barcode towaru (opcjonalnie).
	 * @param bag2
	 *            Barcode towaru (opcjonalnie).
	 * @param bag3
	 *            Barcode towaru (opcjonalnie).
	 * @throws EPOSHTSCApplication
	 *             Gdy nie udało się sprzedać którejś reklamówki.
	 * @return Informacje o produktach dodanych do transakcji.
	 */
	public HTSCProduct[] transactionAddBags(String transactionId, String bag1, String bag2, String bag3) throws EPOSHTSCApplication;

	/**
	 * Anulowanie sprzedaży towaru przez system transakcyjny.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @param transactionItemId
	 *            Identyfikator pozycji wskazanej do anulowania.
	 * @throws EPOSHTSCApplication
	 *             Gdy pozycja nie odnaleziona w transakcji lub gdy transakcja nie jest w stanie otwartym.
	 */
	public void transactionRemoveProduct(String transactionId, String transactionItemId) throws EPOSHTSCApplication;

	/**
	 * Rejestracja karty lojalnościowej.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @param barcode
	 *            Kod kreskowy karty klienta.
	 * @throws EPOSHTSCApplication
	 *             Gdy nie jest możliwe zeskanowanie karty klienta (brak funkcji w kasie, nieprawidłowa karta,
	 *             ...), transakcja nie została otwarta lub nie znajduje się w stanie
	 *             {@link TPosHTSCData.ENUM_TR_STATE#OPEN OPEN}.
	 * @return Dane klienta.
	 */
	public HTSCCustomer transactionAddLoyalty(String transactionId, String barcode) throws EPOSHTSCApplication;

	/**
	 * Rejestracja NIP na fakturze.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez
	 *            {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @param nip
	 *            Numer NIP na fakturze.
	 * @throws EPOSHTSCApplication
	 *             Gdy transakcja nie została otwarta lub nie znajduje się w
	 *             stanie {@link TPosHTSCData.ENUM_TR_STATE#OPEN OPEN}.
	 */
	public void transactionAddNIP(String transactionId, String nip) throws EPOSHTSCApplication;

	/**
	 * Anulowanie transakcji.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @param redeem
	 *            <code>true</code> Stornowanie punktów z transakcji.
	 * @throws EPOSHTSCApplication
	 *             Gdy transakcja nie jest w stanie otwartym.
	 */
	public void transactionCancel(String transactionId, boolean redeem) throws EPOSHTSCApplication;

	/**
	 * Wymuszenie zakończenia transakcji.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @return Dane transakcji.
	 */
	public HTSCReceipt transactionEnd(String transactionId);

	/**
	 * Płatność transakcji przez system transakcyjny.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @param type
	 *            Typ płatności.
	 * @param currencyId
	 *            Identyfikator waluty powiązanej z metodą płatności.
	 * @param paidAmount
	 *            Kwota płatności.
	 * @param cardNumber
	 *            Numer karty.
	 * @return Informacja o płatności.
	 * @throws EPOSHTSCApplication
	 *             Sytuacja błędna, brak przypisanego operatora kasjera, płatność nie może zostać przyjęta w aktualnym
	 *             stanie transakcji.
	 */
	public HTSCPayment transactionPaymentCommit(String transactionId, int type, int currencyId, String paidAmount, String cardNumber)
			throws EPOSHTSCApplication;

	/**
	 * Anulowanie płatności.
	 * 
	 * @param transactionId
	 *            Stały identyfikator transakcji zwrócony przez {@link IPOSHTSCApplication#transactionStart(String)
	 *            transactionStart}.
	 * @throws EPOSHTSCApplication
	 *             Gdy nie jest trwa obsługa płatności.
	 */
	public void transactionPaymentCancel(String transactionId) throws EPOSHTSCApplication;

	/**
	 * Wyszukiwanie produktów o podanym kodzie kreskowym i/lub nazwie
	 * 
	 * @param barcode
	 *            Pełny kod kreskowy lub jego fragment.
	 * @param name
	 *            Nazwa produktu, lub jego identyfikator w bazie danych kasy.
	 * @return Dane produktów. Jeśli wyszukanie nie przyniosło efektu, zwracana jest pusta lista .
	 */
	public HTSCProduct[] productSearch(String barcode, int identifier, String name);

	/**
	 * Pobieranie listy elementów menu kasjera.
	 */
	public String[] getCashierMenuList();

	/**
	 * Wybranie elementu menu kasjera.
	 * 
	 * @throws EPOSHTSCApplication
	 *             Gdy menu nie ma zdefiniowanej takiej pozycji.
	 */
	public void processCashierMenuSelection(String menuItem) throws EPOSHTSCApplication;

	/**
	 * Zamknięcie ewew. wyłączenie kasy samoobsługowej.
	 * 
	 * @throws EPOSHTSCApplication
	 */
	public void shutdownPos() throws EPOSHTSCApplication;

	/**
	 * Zwrócenie numeru wersji kasy samoobsługowej.
	 */
	public String getPosVersion();

	/**
	 * Klasa przechowująca informację o paragonie.
	 *
	 */
	public static class HTSCReceipt {

		/**
		 * -1 marks a receipt whose local id has not been set yet. Every other field stays null
		 * until its setter runs, so readers must handle null.
		 */
		private int id = -1;
		private String receiptId = null;
		private TPosHTSCData.ENUM_TR_STATE state = null;
		private String loyaltyCard = null;
		/**
		 * The item and payment lists are kept by reference. The setter stores the caller's list
		 * and the getter returns that same list, so changes made on either side show through.
		 */
		private List<HTSCProduct> transactionItems = null;
		private List<HTSCPayment> transactionPayments = null;

		/**
		 * Amounts are INumber. Null means the amount was never set, not that it is zero.
		 */
		private INumber totalAmount = null;
		private INumber balanceDue = null;
		private INumber changeDue = null;
		private INumber discount = null;

		/**
		 * Pobiera lokalny identyfikator transakcji.
		 * 
		 * @return Lokalny identyfikator transakcji.
		 */
		public int getId() {
			return id;
		}

		/**
		 * Ustawia lokalny identyfikator transakcji.
		 * 
		 * @param id
		 *            Lokalny identyfikator transakcji.
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Pobiera unikalne ID wydruku przypisane do transakcji podane przy tworzeniu transakcji.
		 * 
		 * @return Unikalny identyfikator wydruku
		 */
		public String getReceiptId() {
			return receiptId;
		}

		/**
		 * Ustawia id transakcji.
		 * 
		 * @param receiptId
		 *            Identyfikator transakcji.
		 */
		public void setReceiptId(String receiptId) {
			this.receiptId = receiptId;
		}

		/**
		 * Zwraca stan transakcji.
		 * 
		 * @return Stan transakcji.
		 */
		public TPosHTSCData.ENUM_TR_STATE getState() {
			return state;
		}

		/**
		 * Ustawia stan transakcji.
		 * 
		 * @param state
		 *            Stan transakcji.
		 */
		public void setState(TPosHTSCData.ENUM_TR_STATE state) {
			this.state = state;
		}

		/**
		 * Zwraca numer karty lojalnościowej.
		 * 
		 * @return Numer karty lojalnościowej.
		 */
		public String getLoyaltyCard() {
			return loyaltyCard;
		}

		/**
		 * Ustawia numer karty lojalnościowej.
		 * 
		 * @param loyaltyCard
		 *            Numer karty lojalnościowej.
		 */
		public void setLoyaltyCard(String loyaltyCard) {
			this.loyaltyCard = loyaltyCard;
		}

		/**
		 * Pobiera listę sprzedanych pozycji.
		 * 
		 * @return Lista pozycji transakcji.
		 */
		public List<HTSCProduct> getTransactionItems() {
			return transactionItems;
		}

		/**
		 * Ustawia listę sprzedanych pozycji.
		 * 
		 * @param transactionItems
		 *            Lista pozycji transakcji.
		 */
		public void setTransactionItems(List<HTSCProduct> transactionItems) {
			this.transactionItems = transactionItems;
		}

		/**
		 * Pobiera listę wykonanych płatności.
		 * 
		 * @return Lista płatności.
		 */
		public List<HTSCPayment> getTransactionPayments() {
			return transactionPayments;
		}

		/**
		 * Ustawia listę wykonanych płatności.
		 * 
		 * @param transactionPayments
		 *            Lista płatności.
		 */
		public void setTransactionPayments(List<HTSCPayment> transactionPayments) {
			this.transactionPayments = transactionPayments;
		}

		/**
		 * Zwraca wartości sumaryczne w transakcji.
		 * 
		 * @return Wyliczone kwoty.
		 */
		public INumber getTotalAmount() {
			return totalAmount;
		}

		/**
		 * Ustawia wartości sumaryczne w transakcji.
		 * 
		 * @param totalAmount
		 *            Wyliczone kwoty.
		 */
		public void setTotalAmount(INumber totalAmount) {
			this.totalAmount = totalAmount;
		}

		/**
		 * Zwraca niezapłaconą kwotę transakcji.
		 * 
		 * @return Kwota do zapłaty
		 */
		public INumber getBalanceDue() {
			return balanceDue;
		}

		/**
		 * Ustawia niezapłaconą kwotę transakcji.
		 * 
		 * @param balanceDue
		 *            Kwota do zapłaty
		 */
		public void setBalanceDue(INumber balanceDue) {
			this.balanceDue = balanceDue;
		}

		/**
		 * Zwraca wartość reszty do wydania do paragonu.
		 * 
		 * @return Kwota reszty.
		 */
		public INumber getChangeDue() {
			return changeDue;
		}

		/**
		 * Ustawia wartość reszty do wydania do paragonu.
		 * 
		 * @param changeDue
		 *            Kwota reszty
		 */
		public void setChangeDue(INumber changeDue) {
			this.changeDue = changeDue;
		}

		/**
		 * Zwraca sumę rabatów.
		 * 
		 * @return Wartość sumy rabatów nadanych w transakcji.
		 */
		public INumber getDiscount() {
			return discount;
		}

		/**
		 * Ustawia sumę rabatów.
		 * 
		 * @param discount
		 *            Wartość sumy rabatów nadanych w transakcji.
		 */
		public void setDiscount(INumber discount) {
			this.discount = discount;
		}

		/**
		 * The text lists id, state, loyalty card, items, payments, total and discount, but leaves
		 * out receiptId, balanceDue and changeDue. Each item and payment is printed through its
		 * own toString.
		 */
		@Override
		public String toString() {
			return "HTSCReceipt [id=" + id + ", state=" + state + ", loyaltyCard=" + loyaltyCard + ", transactionItems="
					+ transactionItems + ", transactionPayments=" + transactionPayments + ", totalAmount=" + totalAmount
					+ ", discount=" + discount + "]";
		}
	}

	/**
	 * Klasa przechowująca informację o płatności.
	 *
	 */
	public static class HTSCPayment {
		/**
		 * The ints default to 0 and the amounts to null, so a fresh payment reports id 0 and
		 * number 0 until set.
		 */
		private int paymentId;
		private int paymentNumber;
		private INumber paymentAmount;
		private INumber paidAmount;

		/**
		 * @return the paymentId
		 */
		public int getPaymentId() {
			return paymentId;
		}

		/**
		 * @param paymentId
		 *            the paymentId to set
		 */
		public void setPaymentId(int paymentId) {
			this.paymentId = paymentId;
		}

		/**
		 * @return the paymentNumber
		 */
		public int getPaymentNumber() {
			return paymentNumber;
		}

		/**
		 * @param paymentNumber
		 *            the paymentNumber to set
		 */
		public void setPaymentNumber(int paymentNumber) {
			this.paymentNumber = paymentNumber;
		}

		/**
		 * @return the paymentAmount
		 */
		public INumber getPaymentAmount() {
			return paymentAmount;
		}

		/**
		 * @param paymentAmount
		 *            the paymentAmount to set
		 */
		public void setPaymentAmount(INumber paymentAmount) {
			this.paymentAmount = paymentAmount;
		}

		/**
		 * @return the paidAmount
		 */
		public INumber getPaidAmount() {
			return paidAmount;
		}

		/**
		 * @param paidAmount
		 *            the paidAmount to set
		 */
		public void setPaidAmount(INumber paidAmount) {
			this.paidAmount = paidAmount;
		}

		@Override
		public String toString() {
			return "HTSCPayment [paymentId=" + paymentId + ", paymentNumber=" + paymentNumber + ", paymentAmount="
					+ paymentAmount + ", paidAmount=" + paidAmount + "]";
		}
	}

	/**
	 * Klasa przechowująca informację o produkcie.
	 *
	 */
	public static class HTSCProduct {
		/**
		 * Numeric id, 0 until set. transactionRemoveProduct receives the item id as a String
		 * instead.
		 */
		private int id;
		private String barcode;
		private String name;
		private String groupName;
		private INumber price;
		private INumber discount;
		private INumber unitPrice;
		private String unitPriceDesc;
		/**
		 * Quantity and weight are separate and either may stay null. The required flags below say
		 * which one the product needs.
		 */
		private INumber quantity;
		private INumber weight;
		/**
		 * The package product is itself an HTSCProduct, so products can nest. A chain must end,
		 * since toString prints each level through the next one.
		 */
		private HTSCProduct packageProduct;
		/**
		 * All flags default to false. A product built without setting them asks for no quantity,
		 * weight, price, age or visual check.
		 */
		private boolean isQuantityRequired;
		private boolean isWeightRequired;
		private boolean isPriceRequired;
		private boolean isAgeRequired;
		private boolean isVisualVerificationRequired;
		/**
		 * Set when the product was handled outside the usual path. It defaults to false like the
		 * other flags.
		 */
		private boolean itemException;

		/**
		 * Pobiera wewnętrzy identyfikator produktu użyty w transakcji/przekazywanie informacji między widokami.
		 * 
		 * @return the id Identyfikator produktu.
		 */
		public int getId() {
			return id;
		}

		/**
		 * Ustawia wewnętrzy identyfikator produktu użyty w transakcji/przekazywanie informacji między widokami.
		 * 
		 * @param id
		 *            Identyfikator produktu.
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Pobiera kod kreskowy.
		 * 
		 * @return the barcode
		 */
		public String getBarcode() {
			return barcode;
		}

		/**
		 * Ustawia kod kreskowy.
		 * 
		 * @param barcode
		 *            Kod kreskowy.
		 */
		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}

		/**
		 * Pobiera nazwę produktu.
		 * 
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * Ustawia nazwę produktu.
		 * 
		 * @param name
		 *            Nazwa produktu
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Pobiera nazwę grupy produktów
		 * 
		 * @return the groupName
		 */
		public String getGroupName() {
			return groupName;
		}

		/**
		 * Ustawia nazwę grupy produktów
		 * 
		 * @param groupName
		 *            Nazwa grupy produktów
		 */
		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		/**
		 * Pobiera informację o cenie produktu w transakcji.
		 * 
		 * @return the price
		 */
		public INumber getPrice() {
			return price;
		}

		/**
		 * Ustawia informację o cenie produktu w transakcji.
		 * 
		 * @param price
		 *            Cena produktu w transakcji.
		 */
		public void setPrice(INumber price) {
			this.price = price;
		}

		/**
		 * Pobiera informację o rabacie na pozycji
		 * 
		 * @return the discount
		 */
		public INumber getDiscount() {
			return discount;
		}

		/**
		 * Ustawia informację o rabacie na pozycji
		 * 
		 * @param discount
		 *            Rabat na pozycji.
		 */
		public void setDiscount(INumber discount) {
			this.discount = discount;
		}

		/**
		 * Pobiera informację o cenie jednostkowej
		 * 
		 * @return the price
		 */
		public INumber getUnitPrice() {
			return unitPrice;
		}

		/**
		 * Ustawia informację o cenie jednostkowej produktu.
		 * 
		 * @param unitPrice
		 *            Cena jednostkowa
		 */
		public void setUnitPrice(INumber unitPrice) {
			this.unitPrice = unitPrice;
		}

		/**
		 * Pobiera informację o opisie ceny jednostkowej
		 * 
		 * @return Opis ceny jednostkowej
		 */
		public String getUnitPriceDesc() {
			return unitPriceDesc;
		}

		/**
		 * Ustawia informację o opisie ceny jednostkowej produktu.
		 * 
		 * @param unitPriceDesc
		 *            Opis ceny jednostkowej
		 */
		public void setUnitPriceDesc(String unitPriceDesc) {
			this.unitPriceDesc = unitPriceDesc;
		}

		/**
		 * Pobiera informację o ilości produktu w transakcji.
		 * 
		 * @return the quantity
		 */
		public INumber getQuantity() {
			return quantity;
		}

		/**
		 * Pobiera informację o wadze produktu w transakcji.
		 * 
		 * @return Waga produktu w transakcji.
		 */
		public INumber getWeight() {
			return weight;
		}

		/**
		 * Pobiera informację o produkcie powiązanym. Pojedyńcza sztuka produktu może mieć powiązany produkt.
		 * 
		 * @return Produkt powiązany.
		 */
		public HTSCProduct getPackageProduct() {
			return packageProduct;
		}

		/**
		 * Ustawia informację o powiązanym produkcie w transakcji.
		 * 
		 * @param packageProduct
		 *            Produkt powiązany.
		 */
		public void setPackageProduct(HTSCProduct packageProduct) {
			this.packageProduct = packageProduct;
		}

		/**
		 * Ustawia informację o ilości produktu w transakcji.
		 * 
		 * @param quantity
		 *            Ilość produktu.
		 */
		public void setQuantity(INumber quantity) {
			this.quantity = quantity;
		}

		/**
		 * Ustawia informację o wadze produktu w transakcji.
		 * 
		 * @param weight
		 *            Waga produktu.
		 */
		public void setWeight(INumber weight) {
			this.weight = weight;
		}

		/**
		 * Pobiera informację o tym, że produkt musi być ważony w zakresie sztuk.
		 * 
		 * @return <code>true</code> Gdy produkt musi zostać zważony w zakresie sztuk.
		 */
		public boolean isQuantityRequired() {
			return isQuantityRequired;
		}

		/**
		 * Ustawia informację o tym, że produkt musi być ważony w zakresie sztuk.
		 * 
		 * @param isQuantityRequired
		 *            <code>true</code> Gdy produkt musi zostać zważony w zakresie sztuk.
		 */
		public void setQuantityRequired(boolean isQuantityRequired) {
			this.isQuantityRequired = isQuantityRequired;
		}

		/**
		 * Pobiera informację o tym, że produkt musi być ważony w zakresie wagi.
		 * 
		 * @return <code>true</code> Gdy produkt musi zostać zważony w zakresie wagi.
		 */
		public boolean isWeightRequired() {
			return isWeightRequired;
		}

		/**
		 * Ustawia informację o tym, że produkt musi być ważony w zakresie wagi.
		 * 
		 * @param isWeightRequired
		 *            <code>true</code> Gdy produkt musi zostać zważony w zakresie wagi.
		 */
		public void setWeightRequired(boolean isWeightRequired) {
			this.isWeightRequired = isWeightRequired;
		}

		/**
		 * Pobiera informację o tym, że produkt musi mieć cenę podaną przez operatora.
		 * 
		 * @return <code>true</code> gdy cena musi zostać podana przez operatora lub ulec zmianie.
		 */
		public boolean isPriceRequired() {
			return isPriceRequired;
		}

		/**
		 * Ustawia informację o tym, że produkt musi mieć cenę podaną przez operatora.
		 * 
		 * @param isPriceRequired
		 *            <code>true</code> gdy cena musi zostać podana przez operatora lub ulec zmianie.
		 */
		public void setPriceRequired(boolean isPriceRequired) {
			this.isPriceRequired = isPriceRequired;
		}

		/**
		 * Pobiera informację o tym, że produkt ma włączoną weryfikację wiekową.
		 * 
		 * @return <code>true</code> Gdy produkt wymaga weryfikacji wiekowej.
		 */
		public boolean isAgeRequired() {
			return isAgeRequired;
		}

		/**
		 * Ustawia informację o tym, że produkt ma włączoną weryfikację wiekową.
		 * 
		 * @param isAgeRequired
		 *            <code>true</code> Gdy produkt wymaga weryfikacji wiekowej.
		 */
		public void setAgeRequired(boolean isAgeRequired) {
			this.isAgeRequired = isAgeRequired;
		}

		/**
		 * @return the visualVerificationRequired
		 */
		public boolean isVisualVerificationRequired() {
			return isVisualVerificationRequired;
		}

		/**
		 * @param isVisualVerificationRequired
		 *            the visualVerificationRequired to set
		 */
		public void setVisualVerificationRequired(boolean isVisualVerificationRequired) {
			this.isVisualVerificationRequired = isVisualVerificationRequired;
		}

		/**
		 * Pobiera informację o tym, że produkt jest obsłużony niestandardowo.
		 * 
		 * @return <code>true</code> Gdy produkt występujący w transakcji jest wyjątkiem.
		 */
		public boolean isItemException() {
			return itemException;
		}

		/**
		 * Ustawia informację o tym, że produkt jest obsłużony niestandardowo.
		 * 
		 * @param itemException
		 *            <code>true</code> Gdy produkt występujący w transakcji jest wyjątkiem.
		 */
		public void setItemException(boolean itemException) {
			this.itemException = itemException;
		}

		/**
		 * Prints the package product recursively, but not the discount.
		 */
		@Override
		public String toString() {
			return "HTSCProduct [id=" + id + ", barcode=" + barcode + ", name=" + name + ", groupName=" + groupName + ", price="
					+ price + ", unitPrice=" + unitPrice + ", unitPriceDesc=" + unitPriceDesc + ", quantity=" + quantity
					+ ", weight=" + weight + ", packageProduct=" + packageProduct + ", isQuantityRequired="
					+ isQuantityRequired + ", isWeightRequired=" + isWeightRequired + ", isPriceRequired=" + isPriceRequired
					+ ", isAgeRequired=" + isAgeRequired + ", isVisualVerificationRequired=" + isVisualVerificationRequired
					+ ", itemException=" + itemException + "]";
		}

	}

	/**
	 * Klasa informująca o danych klienta.
	 *
	 */
	public static class HTSCCustomer {
		/**
		 * Null until set. In that case toString prints "null".
		 */
		private String name;

		/**
		 * Pobiera nazwę klienta.
		 * 
		 * @return Nazwa klienta.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Ustawia nazwę klienta.
		 * 
		 * @param name
		 *            Nazwa klienta.
		 */
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "HTSCCustomer [name=" + name + "]";
		}
	}
}
