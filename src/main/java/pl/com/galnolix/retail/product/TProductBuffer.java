package pl.com.galnolix.retail.product;

import java.math.BigInteger;
import java.text.CollationKey;
import java.text.Collator;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.unitname.TRetailUnitNameFactory;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrDebug;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja bufora towarow
 */
class TProductBuffer implements IProductBuffer {

	private boolean komunikaty = false;

	private ExecutorService locSingleThreadExecutor = null;

	/**
	 * The write lock of rwlProd is taken only where the loader adds or replaces rows in
	 * ProductTab. Other methods that change the tables are synchronized on the buffer instead.
	 */
	private final ReentrantReadWriteLock rwlProd = new ReentrantReadWriteLock();
	private final Lock readLockProd = rwlProd.readLock();

	private boolean readDeletedProducts = false;

	private List<IProductBuffer.RowUpdateListner> rowUpdateListners = new ArrayList<>();

//Bufory danych
	private String name = "";

	/**
	 * Powiadamianie klientów o rejestrze towarów
	 */
	private TDataBuffer ProductListener = null;
	/**
	 * Powiadamianie klientów o rejestrze kategorii asortymentów
	 */
	private TDataBuffer ProductGroupListener = null;
	/**
	 * Powiadamianie klientów o rejestrze kategorii kategorii
	 */
	private TDataBuffer CategoryGroupListener = null;
	/**
	 * Powiadamianie klientów o rejestrze nazwa jednostki miary
	 */
	private TDataBuffer UnitNameListener = null;
	/**
	 * Powiadamianie klientów o rejestrze stawek vat
	 */
	private TDataBuffer VatRateListener = null;
	/**
	 * Lista nazw jednostek miar
	 */
	private ArrayList<TUnitNameRec> UnitTab = null;
	/**
	 * Lista stawek vat
	 */
	private ArrayList<TVatRateRec> VatTab = null;
	private Collator plCollator = null;
	/**
	 * Lista kategorii asortymentów
	 */
	private ArrayList<TProductGroupRec> GroupTab = null;
	/**
	 * Indeks kategorii asortymetów
	 */
	private ArrayList<TInxRec> InxPGTab = null;
	/**
	 * Lista kategorii kategorii
	 */
	private ArrayList<TCategoryGroupRec> CatGroupTab = null;
	/**
	 * Indeks kategorii
	 */
	private ArrayList<TInxRec> InxCGTab = null;
	/**
	 * indeks bufora danych - klucz to kod barowy produktu
	 */
	private HashMap<String, UdrIdentifier[]> BarCodeIndex = new HashMap<>(5000, 0.75f);
	/**
	 * Parametr dostępności danych towarów
	 */

	private boolean isProductDataLoaded = false;
	/**
	 * Parametr dostępności listy stawek vat
	 */
	private boolean isVatRateDataLoaded = false;
	/**
	 * lock
	 */
	Lock lock;
	/**
	 * Lista klienta z informacją produkcie: kategoria asortymentu, stawka Vat,
	 * jednostka miary, barcode, przypisane przypisane atrybuty lub produkty
	 * grupy
	 */
	private ArrayList<TProductRec> ProductTab = null;
	/**
	 * Indeks listy towarów
	 */
	private ArrayList<TInxRec> InxTab = null;
	/**
	 * Indeks dla towarów w postaci TWOID, uporządkowany po TWOID
	 */
	private ArrayList<TProductTabIndex> ProductTabIndex = null;

	private DecimalFormatSymbols locSymbols = null;
	/**
	 * progress do wyswietlania stanu ladowana danych do bufora
	 *
	 */
	private ProgressListener progress = null;
	/**
	 * progress do wyswietlania stanu ladowana stawek vat do bufora
	 *
	 */
	private ProgressListener vatRateProgress = null;
	/**
	 * narzedzie do pracy z barkodami
	 */
	private IBarcodeFormatDS locBcdFmtDs = null;

	private IEventJournal locLog = null;

	/**
	 * Caches that map the getHashCode of an id to its position in GroupTab and CatGroupTab. They
	 * stay valid only because rows there are never removed.
	 */
	private HashMap<String, Integer> locGroupMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> locCatGroupMap = new HashMap<String, Integer>();


	@Override
	public void setLogName(String name) {
		// A null name is ignored, so the previous name stays in effect.
		if (name == null) {
			return;
		}
		this.name = name;
	}

	/**
	 * A non-empty log name gets a trailing space so it can prefix messages directly, while null or
	 * empty gives "".
	 */
	private String getText() {
		StringBuilder s = new StringBuilder();
		if (name == null) {
			return "";
		}
		if (name.length() == 0) {
			return "";
		}
		s.append(name).append(" ");

		return s.toString();
	}

	@Override
	public void setDeletedProductReadedToBuffer(boolean readDeletedProducts) {
		this.readDeletedProducts = readDeletedProducts;
	}

	@Override
	public void addRowUpdateListner(IProductBuffer.RowUpdateListner listner) {
		rowUpdateListners.add(listner);

	}

	/**
	 * Konstruktor
	 */
	public TProductBuffer(ExecutorService s, IBarcodeFormatDS locBcdFmtDs, IEventJournal locLog) {

		this.locLog = locLog;

		ProductListener = new TDataBuffer(locLog);
		ProductGroupListener = new TDataBuffer(locLog);
		CategoryGroupListener = new TDataBuffer(locLog);
		UnitNameListener = new TDataBuffer(locLog);
		VatRateListener = new TDataBuffer(locLog);

		// The collator uses the default locale and IDENTICAL strength, so every difference,
		// including case and accents, orders names apart.
		plCollator = Collator.getInstance();
		plCollator.setStrength(Collator.IDENTICAL);

		locSingleThreadExecutor = s;

		UnitTab = new ArrayList<>();
		VatTab = new ArrayList<>();
		GroupTab = new ArrayList<>();
		CatGroupTab = new ArrayList<>();
		InxPGTab = new ArrayList<>();
		InxCGTab = new ArrayList<>();
		ProductTab = new ArrayList<>();
		InxTab = new ArrayList<>();

		// The decimal separator is forced to '.' whatever the default locale uses.
		locSymbols = new DecimalFormatSymbols(Locale.getDefault());
		locSymbols.setDecimalSeparator('.');

		this.locBcdFmtDs = locBcdFmtDs;

	}
	

	/**
	 * Zwraca tekst nazwy grupy towarowej dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst nazwy grupy
	 */
	@Override
	public String getProductPGName(int row) {
		readLockProd.lock();
		try {
			int i = ProductTab.get(row).asortyment_ID;
			if (i < 0) {
				return "";
			}
			return GroupTab.get(i).group.getName();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst nazwy kategorii dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst nazwy kategorii
	 */
	@Override
	public String getProductCGName(int row) {
		readLockProd.lock();
		try {
			return CatGroupTab.get(ProductTab.get(row).kategoria_ID).group.getName();
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public IProductGroup getProductPGObject(int row) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row).asortyment_ID < 0) {
				return null;
			}
			return GroupTab.get(ProductTab.get(row).asortyment_ID).group.duplicate(true);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public ICategoryGroup getProductCGObject(int row) {
		// A product without a category has kategoria_ID -1 and gets null. Unlike
		// getProductPGObject, this returns the stored object rather than a duplicate.
		// getProductCGName and compareProductCG expect kategoria_ID to be 0 or more.
		if (ProductTab.get(row).kategoria_ID < 0) {
			return null;
		}
		readLockProd.lock();
		try {
			return CatGroupTab.get(ProductTab.get(row).kategoria_ID).group;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Sprawdza czy dany towar jest oznaczony jako skasowany
	 *
	 * @param row numer pozycji w buforze
	 * @return true jeśli towar jest oznaczony jako skasowany
	 */
	@Override
	public boolean getProductIsDeleted(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).IsDeleted;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Sprawdza czy dany towar jest przeceniony
	 *
	 * @param row numer pozycji w buforze
	 * @return true jeśli towar jest oznaczony jako promocyjny
	 */
	@Override
	public boolean getProductIsPromotion(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).IsPromotion;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst ceny detalicznej dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param flag jeśli true zwraca cenę brutto
	 * @return tekst ceny
	 */
	@Override
	public String getProductPrice1AsString(int row, boolean flag) {
		readLockProd.lock();
		try {
			// On failure the exception message is returned in place of the price text, so a caller
			// cannot tell an error from a value by type.
			return ProductTab.get(row).getPrice1AsNumber(flag).round(2).toStringFormatted("0.00");
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst ceny hurtowej dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param flag jeśli true zwraca cenę brutto
	 * @return tekst ceny
	 */
	@Override
	public String getProductPrice2AsString(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPrice2AsNumber(flag).round(2).toStringFormatted("0.00");
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst ceny nr 3 dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param flag jeśli true zwraca cenę brutto
	 * @return tekst ceny
	 */
	@Override
	public String getProductPrice3AsString(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPrice3AsNumber(flag).round(2).toStringFormatted("0.00");
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst ceny nr 4 dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param flag jeśli true zwraca cenę brutto
	 * @return tekst ceny
	 */
	@Override
	public String getProductPrice4AsString(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPrice4AsNumber(flag).round(2).toStringFormatted("0.00");
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public INumber getProductPrice1AsNumber(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPrice1AsNumber(flag);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public INumber getProductPricePurchaseAsNumber(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPricePurchaseAsNumber(flag);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public INumber getProductPrice2AsNumber(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPrice2AsNumber(flag);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public INumber getProductPrice3AsNumber(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPrice3AsNumber(flag);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public INumber getProductPrice4AsNumber(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPrice4AsNumber(flag);
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst najniższej ceny dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param flag jeśli true zwraca cenę brutto
	 * @return tekst ceny
	 */
	@Override
	public String getProductPriceMinAsString(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPriceMinAsNumber(flag).round(2).toStringFormatted("0.00");
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca cenę najniższą dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param flag jeśli true zwraca cenę brutto
	 * @return tekst ceny
	 */
	@Override
	public INumber getProductPriceMinAsNumber(int row, boolean flag) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getPriceMinAsNumber(flag);
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca wagę opakowanie dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return waga opakowania
	 */
	@Override
	public INumber getProductPackageWeight(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getProductWeightAsNumber();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca wiek klienta dla nabycia produktu
	 *
	 * @param row numer pozycji w buforze
	 * @return wiek klienta
	 */
	@Override
	public int getProductCustomerAge(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).customerAge;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca numer drukarki kuchennej do wydruku produktu
	 *
	 * @param row numer pozycji w buforze
	 * @return numer drukarki
	 */
	@Override
	public int getProductKitchenPrinterNumber(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).locKitchenPrinterNumber;
		} finally {
			readLockProd.unlock();
		}
	}
	
	

	/**
	 * Zwraca barkod domyślny dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst kodu
	 *
	 */
	@Override
	public String getProductDefaultBarCode(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).domyslny_kod.getNormalizedCode();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst barkodu dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param i indeks barkodu na liście barkodów dla danej pozycji
	 * @return tekst kodu
	 */
	@Override
	public String getProductBarCode(int row, int i) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).kody.get(i).getBarcode().getNormalizedCode();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca poziom cenowy dla danego barkodu
	 *
	 * @param row numer pozycji w buforze
	 * @param i indeks barkodu na liście barkodów dla danej pozycji
	 * @return numer poziomu
	 */
	@Override
	public int getProductBarCodePriceLevel(int row, int i) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).kody.get(i).getPriceLevel();
		} finally {
			readLockProd.unlock();
		}
	}
	
	/**
	 * Zwraca nazwę produktu przypisaną do danego barkodu
	 * 
	 * @param row numer pozycji w buforze
	 * @param i indeks barkodu na liście barkodów dla danej pozycji
	 * @return nazwa
	 */
	@Override
	public String getProductBarCodeName(int row, int i) {
		readLockProd.lock();
		try {
			String barcodeName = ProductTab.get(row).kody.get(i).getProductName();
			
			// A blank name stored on the barcode falls back to the product name.
			if (barcodeName.trim().length() == 0) {
				// jeśli nie ma nazwy to zwracaj standardową nazwę produktu
				
				barcodeName = ProductTab.get(row).getProdNazwa();
			}
			
			return barcodeName;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca liczbę barkodów przypisaną do danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return liczba barkodów
	 */
	@Override
	public int getProductBarCodeCount(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).kody.size();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst nazwy jednostki miary dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst nazwy jednostki
	 */
	@Override
	public String getProductUnitName(int row) {
		readLockProd.lock();
		try {
			int i = ProductTab.get(row).jednostka_ID;
			// Unlike the other unit lookups, this one guards the position, because jednostka_ID
			// can be -1 or out of range. In that case it returns "".
			if (i < 0 || i >= UnitTab.size()) {
				return "";
			}
			return UnitTab.get(i).un.getName();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst nazwy towaru dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst nazwy
	 *
	 */
	@Override
	public String getProductName(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getProdNazwa();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca skrócony tekst nazwy towaru dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst nazwy skróconej towaru
	 */
	@Override
	public String getProductAbbrevName(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getProdNazwaSkr();
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public String getProductPkwiu(int row) {
		readLockProd.lock();
		try {
			return new String(ProductTab.get(row).loc_prod_pkwiu);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public String getProductIndeks(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).loc_prod_indeks;
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public UdrIdentifier getProductPackageId(int row) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row).getPackageId() == null) {
				return null;
			}
			return ProductTab.get(row).getPackageId().duplicateUdr();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca tekst nazwy stawki vat dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst nazwy stawki vat
	 */
	@Override
	public String getProductVatRate(int row) {
		readLockProd.lock();
		try {
			return VatTab.get(ProductTab.get(row).vat_ID).vr.getName();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca typ towaru dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return obiekt typu enumerator ProductType zaimplementowany w IProduct
	 *
	 * @see IProduct
	 */
	@Override
	public IProduct.ProductType getProductTyp(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).typ;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca opis nr 1 dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return String
	 *
	 */
	@Override
	public String getProductDescription1(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).locDescription1;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca opis nr 2 dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return String
	 *
	 */
	@Override
	public String getProductDescription2(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).locDescription2;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca opis nr 3 dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return String
	 *
	 */
	@Override
	public String getProductDescription3(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).locDescription3;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca opis nr 4 dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return String
	 *
	 */
	@Override
	public String getProductDescription4(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).locDescription4;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca statusOrd dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return numer statusu
	 *
	 */
	@Override
	public int getProductStatusOrd(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).locStatusOrd;
		} finally {
			readLockProd.unlock();
		}
	}
	
	@Override
	public String getProductStatusOrdAsString(int row) {
		readLockProd.lock();
		try {
			return convertStatusOrdToString(ProductTab.get(row).locStatusOrd);
		} finally {
			readLockProd.unlock();
		}
	}
	
	/**
	 * Codes 0 to 3 get fixed Polish labels, and any other code is returned as its decimal text.
	 */
	private String convertStatusOrdToString (int statusOrd) {
		// Conversja na język polski
		switch (statusOrd) {
			case 0:
				return "";

			case 1:
				return "Rekomendowany";

			case 2:
				return "Obowiązkowy";

			case 3:
				return "Wyprzedaż";

		}
		return String.valueOf(statusOrd);
	}
	
	@Override
	public int getProductLotStoreAvailableCount(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).locLotStoreAvailableCount;
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Usuwa barkody produktu z indeksu
	 *
	 * @param ix numer pozycji w buforze
	 *
	 */
	private synchronized void deleteFromBarCodeIndex(int ix) {
		TProductRec rec = ProductTab.get(ix);
		for (int i = 0; i < rec.kody.size(); i++) {
			// Each code is removed only for this record's own id, so other products sharing the
			// barcode stay in the index.
			removeBarcodeFromIndex(rec.kody.get(i).getBarcode().getNormalizedCode(), rec.prod_DbId);
		}
	}

	/**
	 * Dodaje barkody produktu do indeksu
	 *
	 * @param ix numer pozycji w buforze
	 *
	 */
	private synchronized void updateBarCodeIndex(int ix) {
		TProductRec rec = ProductTab.get(ix);
		for (int i = 0; i < rec.kody.size(); i++) {
			// The id is duplicated before it goes into the index, so the index and ProductTab do
			// not share the identifier object.
			putBarcodeToIndex(rec.kody.get(i).getBarcode().getNormalizedCode(), rec.prod_DbId.duplicateUdr());
		}
	}

	/**
	 * Dodaje barkody nowego produktu do indeksu
	 *
	 * @param ix numer pozycji w buforze
	 *
	 */
	private synchronized void insertIntoBarCodeIndex(int ix) {
		TProductRec rec = ProductTab.get(ix);
		for (int i = 0; i < rec.kody.size(); i++) {
			putBarcodeToIndex(rec.kody.get(i).getBarcode().getNormalizedCode(), rec.prod_DbId.duplicateUdr());
		}
	}

	@Override
	public synchronized UdrIdentifier[] getProductIdByArticleId(int aArticleId) throws ProductPropertyNotFoundException {
		// Products without an article id and deleted products are skipped. Several live products
		// may share one article id. An empty result throws instead of returning an empty array.
		ArrayList<UdrIdentifier> ids = new ArrayList<>();
		for (TProductRec p : ProductTab) {
			if (p.locArticleId == null) {
				continue;
			}
			if (p.IsDeleted) {
				continue;
			}
			if (p.locArticleId != aArticleId) {
				continue;
			}
			ids.add(p.prod_DbId);
		}
		if (ids.size() == 0) {
			throw new ProductPropertyNotFoundException("ProductId nie został znaleziony: " + aArticleId);

		}
		UdrIdentifier[] arrayOid = new UdrIdentifier[ids.size()];
		return ids.toArray(arrayOid);
	}

	/**
	 * Zwraca DbId produktów o podanym identyfikatorze
	 *
	 * @param aProductId identyfikator produktu
	 * @return DbId produktów
	 *
	 * @throws ProductPropertyNotFoundException Nie znaleziono identyfikatora
	 * towaru
	 */
	@Override
	public synchronized UdrIdentifier[] getProductIdById(int aProductId) throws ProductPropertyNotFoundException {
		ArrayList<UdrIdentifier> ids = new ArrayList<>();
		for (TProductRec p : ProductTab) {
			if (p.prod_DbId == null) {
				continue;
			}
			if (p.IsDeleted) {
				continue;
			}
			// The match is by decimal text, so 42 matches an id whose toString is exactly "42".
			// Deleted products are skipped.
			if (p.prod_DbId.toString().equals(Integer.toString(aProductId))) {
				ids.add(p.prod_DbId);
			}
		}
		if (ids.size() == 0) {
			throw new ProductPropertyNotFoundException("ProductId nie został znaleziony: " + aProductId);

		}
		UdrIdentifier[] arrayOid = new UdrIdentifier[ids.size()];
		return ids.toArray(arrayOid);
	}

	/**
	 * Zwraca DbId produktu o podanym barkodzie
	 *
	 * @param barcode Barkod produktu
	 * @return DbId produktu
	 *
	 * @throws ProductPropertyNotFoundException Nie znaleziono barkodu w
	 * indeksie
	 */
	@Override
	public synchronized UdrIdentifier[] getProductIdByBarcode(String barcode) throws ProductPropertyNotFoundException {

		// Lookup is by exact string, so the caller must pass the normalized code the index was
		// built with. The returned ids are duplicates, so callers cannot change the index through
		// them.
		UdrIdentifier[] udrId = BarCodeIndex.get(barcode);
		if (udrId == null) {
			throw new ProductPropertyNotFoundException("Kod kreskowy nie został znaleziony: " + barcode);
		}
		UdrIdentifier[] udrRetId = new UdrIdentifier[udrId.length];
		for (int i = 0; i < udrId.length; i++) {
			udrRetId[i] = udrId[i].duplicateUdr();
		}
		return udrRetId;
	}

	/**
	 * A barcode can map to several products, so each entry is an array of ids. A new array is
	 * built on every change instead of editing the old one. An id that is already present leaves
	 * the entry unchanged, so duplicates never appear.
	 */
	private void putBarcodeToIndex(String barcode, UdrIdentifier prod_DbId) {
		UdrIdentifier[] udrId = BarCodeIndex.get(barcode);
		if (udrId == null) {
			udrId = new UdrIdentifier[1];
			udrId[0] = prod_DbId;
			BarCodeIndex.put(barcode, udrId);
			return;
		}
		UdrIdentifier[] udrIdNew = new UdrIdentifier[udrId.length + 1];
		boolean getOut = false;
		for (int i = 0; i < udrId.length; i++) {
			udrIdNew[i] = udrId[i];
			try {
				if (udrId[i].compareUdr(prod_DbId) == 0) {
					getOut = true;
				}
			} catch (UdrException ex) {
				// A failed comparison counts as "not equal", so the id may be appended.
				ex.printStackTrace();
			}
		}
		udrIdNew[udrId.length] = prod_DbId;
		if (!getOut) {
			BarCodeIndex.put(barcode, udrIdNew);
		}

	}
	
	private void removeBarcodeFromIndex(String barcode, UdrIdentifier prod_DbId) {
		UdrIdentifier[] udrId = BarCodeIndex.get(barcode);

		if (udrId == null) {
			return;		// nie ma barkodu w indeksie
		}
		
		
		// With two or more ids, only the matching id is dropped and the rest keep their order.
		if (udrId.length > 1) {
			// co najmniej dwa identyfikatory podpięte są pod indeks
			
			UdrIdentifier[] udrIdNew = new UdrIdentifier[udrId.length - 1];
			int newIdIx = 0;
			
			boolean update = false;
			
			for (int i = 0; i < udrId.length; i++) {
				try {
					if (udrId[i].compareUdr(prod_DbId) == 0) {
						update = true;	// ten produkt z tym ID podmieniamy
					} else {
						udrIdNew[newIdIx++] = udrId[i];
					}
				} catch (UdrException ex) {
					ex.printStackTrace();
				}
				// na wypadek gdyby zakończył się ID i wypadaliśmy poza indeksy
				if (newIdIx >= udrIdNew.length) {
					break;
				}
			}
			if (update) {
				BarCodeIndex.put(barcode, udrIdNew);
			}
		} else {
			// tylko jeden można usunąć pozycję w całości
			BarCodeIndex.remove(barcode);
		}
	}
	

	/**
	 * Zwraca indeks bufora który opisuje towar na podstawie DbId
	 *
	 * @param aProductId Identyfikator towaru
	 * @return Indeks bufora lub -1 jeśli nie znajdzie towaru w buforze
	 *
	 * @throws ProductPropertyNotFoundException Nie znaleziono identyfikatora
	 * towaru w pozycji o indeksie row
	 */
	@Override
	public int getProductBufferIndexById(UdrIdentifier aProductId) throws ProductPropertyNotFoundException {
		readLockProd.lock();
		try {
			UdrIdentifier dbProductId;
			// This is a linear scan that returns the first match, or -1 when none is found. Each
			// step re-takes the reentrant read lock.
			for (int i = 0; i < getProductCount(); i++) {
				try {
					dbProductId = getProductDbId(i);
					if (dbProductId.compareUdr(aProductId) == 0) {
						return i;
					}
				} catch (UdrException e) {
					locLog.logEvent(Level.SEVERE, getText() + "Błąd podczas odczytu produktu z bufora", e);
					throw new ProductPropertyNotFoundException(getText() + "Błąd podczas odczytu bufora");
				}

			}
			return -1;
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public UdrIdentifier getProductDbId(int row) {
		readLockProd.lock();
		try {

			return ProductTab.get(row).prod_DbId.duplicateUdr();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca wiartość dla atrybutu produktu, row to indeks produktu w buforze,
	 * index to wartość atrybutu
	 *
	 * @param row numer pozycji w buforze
	 * @param index pozycja atrybutu
	 * @return wartość DbId
	 *
	 */
	@Override
	public UdrIdentifier getProductCategoryValueDbId(int row, int index) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).wartosci.get(index).duplicateUdr();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca ilość atrybutów przypisanych do danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return liczba
	 *
	 */
	@Override
	public int getProductCategoryValueCount(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).wartosci.size();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca liczbę wszystkich rekordów towarów
	 *
	 * @return liczba
	 *
	 */
	@Override
	public int getProductCount() {
		readLockProd.lock();
		try {
			return ProductTab.size();
		} finally {

			readLockProd.unlock();
		}

	}

	/**
	 * Zwraca ilość towaru dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst ilości
	 *
	 */
	@Override
	public String getProductQuantity(int row) {
		readLockProd.lock();
		try {
			IProduct.ProductType typ = ProductTab.get(row).typ;
			// Services and prepaid products have no meaningful stock, so they show an empty text.
			if (typ == IProduct.ProductType.SERVICE || typ == IProduct.ProductType.PREPAID) {
				return "";
			}
			return ProductTab.get(row).getIloscAsNumber().toStringFormatted("0.000");
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca wartość ilości towaru dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 *
	 */
	@Override
	public INumber getProductQuantityAsNumber(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getIloscAsNumber();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Ustawia wartość ilości produktu w buforze danych
	 *
	 * @param row numer pozycji w buforze
	 * @param ilosc
	 *
	 */
	@Override
	public synchronized void setProductQuantity(int row, INumber ilosc) {
		ProductTab.get(row).setIlosc(ilosc);
	}

	/**
	 * Zwraca ilość centralnego magazynu towaru dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @return tekst ilości
	 *
	 */
	@Override
	public String getProductQuantityCentral(int row) {
		readLockProd.lock();
		try {
			IProduct.ProductType typ = ProductTab.get(row).typ;
			if (typ == IProduct.ProductType.SERVICE || typ == IProduct.ProductType.PREPAID) {
				return "";
			}
			return ProductTab.get(row).getIloscCentrAsNumber().toStringFormatted("0.000");
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca wartość ilości centralnego magazynu towaru dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 *
	 */
	@Override
	public INumber getProductQuantityCentralAsNumber(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).getIloscCentrAsNumber();
		} finally {
			readLockProd.unlock();
		}
	}
	

	/**
	 * Ustawia wartość ilości centralnego magazynu produktu w buforze danych
	 *
	 * @param row numer pozycji w buforze
	 * @param d
	 *
	 */
	@Override
	public synchronized void setProductQuantityCentral(int row, INumber d) {
		ProductTab.get(row).setIloscCentr(d);
	}

	/**
	 * Ustawia wartość opcji towar skasowany
	 *
	 * @param row numer pozycji w buforze
	 * @param isDel
	 *
	 */
	@Override
	public synchronized void setProductIsDelete(int row, boolean isDel) {
		ProductTab.get(row).IsDeleted = isDel;
	}

	/**
	 * Zwraca numer pozycji w buforze dla podanego identyfikatora towaru
	 *
	 * @param row rekord zawierający identyfikator towaru
	 * @return row
	 *
	 */
	private int getProductById(TProductTabIndex row) {
		// Before the first product load there is no index, so every lookup misses. Stock rows that
		// arrive earlier are ignored.
		if (ProductTabIndex == null) {
			return -1;
		}

		// Binary search is only valid because ProductTabIndex is kept sorted by towid: it is
		// sorted once after the initial load, and later inserts go at the insertion point.
		int inx = Collections.binarySearch(ProductTabIndex, row, new Comparator<TProductTabIndex>() {
			@Override
			public int compare(TProductTabIndex o1, TProductTabIndex o2) {
				try {
					return o1.towid.compareUdr(o2.towid);
				} catch (UdrException e) {
					locLog.logEvent(Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania produktów", e);
					// A type mismatch between ids is logged and ordered as "less", so the search
					// can go on but may miss.
					return -1;
				}
			}
		});
		
		// A miss returns the negative value from binarySearch, that is -(insertion point) - 1, not
		// just -1. The loader turns it back into the insertion position.
		if (inx < 0) {
			return inx;		// nie ma rekordu w indecie
		}
		
		// The index entry holds the ProductTab row. Rows are only ever appended or replaced and
		// never removed, so stored positions stay valid.
		return ProductTabIndex.get(inx).poz;	// to co w indecie
	}

	@Override
	public void updateProductStockWithResultSet(UdrClosableIterator recordSet) {
		try {
			// With no executor set, nothing is submitted and the iterator is not closed. A
			// RuntimeException from submit is dropped without a message.
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor.submit(new TStockRunnable(recordSet));
			}
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Zwraca obiekt klasy TUnitName dla pozycji o indeksie row
	 *
	 * @param row indeks
	 *
	 */
	@Override
	public synchronized IUnitName getUnitName(int row) {
		return UnitTab.get(row).un.duplicate(true);
	}

	/**
	 * Zwraca wartości atrybutu isDelete dla pozycji o indeksie row
	 *
	 * @param row indeks
	 *
	 */
	@Override
	public synchronized boolean getUnitNameIsDelete(int row) {
		return UnitTab.get(row).isDelete;
	}

	/**
	 * Ustawia wartość atrybutu isDelete dla pozycji o indeksie row
	 *
	 * @param row indeks
	 *
	 */
	@Override
	public synchronized void setUnitNameIsDelete(int row, boolean d) {
		UnitTab.get(row).isDelete = d;
	}

	/**
	 * Usuwa pozycję o indeksie row
	 *
	 * @param row indeks
	 *
	 */
	@Override
	public synchronized void deleteUnitName(int row) {
		// Products keep positions into UnitTab in jednostka_ID. Removing a row shifts every later
		// position, and clearing the table empties them all.
		UnitTab.remove(row);
	}

	/**
	 * Usuwa wszystkie pozycje z buforu
	 *
	 *
	 */
	@Override
	public synchronized void clearUnitName() {
		UnitTab.clear();

	}

	/**
	 * Zwraca liczbę pozycji w buforze
	 *
	 */
	@Override
	public synchronized int getUnitNameCount() {
		return UnitTab.size();
	}

	@Override
	public void updateUnitNameWithResultSet(UdrClosableIterator resultSet) {
		try {
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor.submit(new TUnitNameRunnable(resultSet));
			}
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Zwraca obiekt klasy TVatRate dla pozycji o indeksie row
	 *
	 * @param row indeks
	 *
	 */
	@Override
	public synchronized IVatRate getVatRate(int row) {
		return VatTab.get(row).vr.duplicate(true);
	}

	/**
	 * Zwraca wartości atrybutu isDelete dla pozycji o indeksie row
	 *
	 * @param row indeks
	 *
	 */
	@Override
	public synchronized boolean getVatRateIsDelete(int row) {
		return VatTab.get(row).isDelete;
	}

	/**
	 * Ustawia wartość atrybutu isDelete dla pozycji o indeksie row
	 *
	 * @param row indeks
	 *
	 */
	@Override
	public synchronized void setVatRateIsDelete(int row, boolean d) {
		VatTab.get(row).isDelete = d;
	}

	/**
	 * Zwraca liczbę pozycji w buforze
	 *
	 */
	@Override
	public synchronized int getVatRateCount() {
		return VatTab.size();
	}

	@Override
	public void updateVatRateWithResultSet(UdrClosableIterator resultSet) {
		try {
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor.submit(new TVatRateRunnable(resultSet));
			}
		} catch (RuntimeException e) {
		}
	}

	@Override
	public synchronized boolean getProductGroupIsDelete(int row) {
		return GroupTab.get(row).isDelete;
	}

	@Override
	public synchronized void setProductGroupIsDelete(int row, boolean d) {
		GroupTab.get(row).isDelete = d;
	}

	@Override
	public synchronized int getProductGroupCount() {
		return GroupTab.size();
	}

	@Override
	public synchronized IProductGroup getProductGroup(int row) {
		return GroupTab.get(row).group.duplicate(true);
	}

	@Override
	public UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier productGroupId) throws Exception {
		// Groups are found through locGroupMap, keyed by getHashCode. The array returned is the
		// one stored in the record, not a copy, so callers must not change it.
		Integer inx = locGroupMap.get(productGroupId.getHashCode());
		if (inx != null) {
			return GroupTab.get(inx.intValue()).treeChildren;
		} else {
			return new UdrIdentifier[0];
		}
	}

	@Override
	public UdrIdentifier getParentForProductGroupId(UdrIdentifier productGroupId) throws Exception {
		Integer inx = locGroupMap.get(productGroupId.getHashCode());
		if (inx != null) {
			return GroupTab.get(inx.intValue()).treeParent;
		} else {
			return null;
		}

	}

	@Override
	public List<IProductGroup> getProductGroupTree() {
		// Roots are the groups without a parent. They are duplicated so that attaching children
		// does not touch the records in GroupTab.
		List<TProductGroupRec> locRootList = new ArrayList<>();
		for (TProductGroupRec rec : GroupTab) {
			if (rec.treeParent == null) {
				locRootList.add(rec.duplicate());
			}

		}
		List<IProductGroup> locList = new ArrayList<>();
		for (TProductGroupRec rr : locRootList) {
			IProductGroup group = createGroupTree(rr, 0);
			locList.add(group);
		}
		for (IProductGroup group : locList) {
			group.debugTree(0);
		}
		return locList;
	}

	/**
	 * Every child id must already be in locGroupMap, or the lookup returns null and unboxing
	 * fails. The tree must have no cycles, because the recursion has no depth limit. Children are
	 * attached to duplicates, while treeChildren stays shared with GroupTab.
	 */
	public IProductGroup createGroupTree(TProductGroupRec rec, int level) {
		IProductGroup group = rec.group;
		for (UdrIdentifier id : rec.treeChildren) {
			Integer inx = locGroupMap.get(id.getHashCode());
			TProductGroupRec locFly = GroupTab.get(inx.intValue()).duplicate();
			group.getChildProductGroupList().add(locFly.group);
			createGroupTree(locFly, level + 1);
		}
		return group;
	}

	/**
	 * On a map miss the table is searched linearly and the hit is cached. Misses are not cached,
	 * so an unknown id is searched every time.
	 */
	private int getProductGroupById(UdrIdentifier id) {
		Integer inx = locGroupMap.get(id.getHashCode());
		if (inx != null) {
			return inx.intValue();
		}

		try {
			for (int i = 0; i < GroupTab.size(); i++) {
				if (GroupTab.get(i).group.getId().compareUdr(id) == 0) {
					locGroupMap.put(id.getHashCode(), new Integer(i));
					return i;
				}
			}
			return -1;
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania asortymentów", e);
			return -1;
		}
	}

	@Override
	public void updateProductGroupWithResultSet(UdrClosableIterator resultSet) {
		try {
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor.submit(new TProductGroupRunnable(resultSet));
			}
		} catch (RuntimeException e) {
		}
	}

	private int getUnitNameById(IUnitName id) {
		try {
			for (int i = 0; i < UnitTab.size(); i++) {
				if (UnitTab.get(i).un.getId().compareUdr(id.getId()) == 0) {
					return i;
				}
			}
			return -1;
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania jednostek miar", e);
			return -1;
		}
	}

	private int getUnitNameById(UdrIdentifier id) {
		try {
			for (int i = 0; i < UnitTab.size(); i++) {
				if (UnitTab.get(i).un.getId().compareUdr(id) == 0) {
					return i;
				}

			}
			return -1;
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania jednostek miar", e);
			return -1;
		}
	}

	private int getVatRateById(IVatRate id) {
		try {
			for (int i = 0; i < VatTab.size(); i++) {
				if (VatTab.get(i).vr.getId().compareUdr(id.getId()) == 0) {
					return i;
				}

			}
			return -1;
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania stawek VAT", e);
			return -1;
		}
	}

	private int getVatRateById(UdrIdentifier id) {
		try {
			for (int i = 0; i < VatTab.size(); i++) {
				if (VatTab.get(i).vr.getId().compareUdr(id) == 0) {
					return i;
				}

			}
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania stawek VAT[" + id.toString() + "]", e);

		}
		// Every miss is logged, including a miss after a type mismatch. The caller decides whether
		// -1 is an error.
		locLog.logEvent(Level.INFO, getText() + "[TProductBuffer:getVatRateById1]Brak stawki vat: " + id.toString() + ".Stawkę pomnożyć przez 0,01");

		return -1;
	}

	
	/**
	 * Wyzwala metodę rowUpdate jeśli jest nadany odpowiedni listener
	 * 
	 * @param r struktura odczytanego produktu
	 * @param row pozycja w buforze lub wartość ujemna dla nowego produktu
	 * @param fresh true przy pierwszym ładowaniu bufora
	 */
	private void ackAllRowUpdateLisnters(UdrStruct r, int row, boolean fresh){
		for (int i = 0; i < rowUpdateListners.size(); i++) {
			RowUpdateListner listner = rowUpdateListners.get(i);
			listner.rowUpdate(r, row, fresh);
		}
	}
	
	/**
	 * Wyzwala zdarzenie informacji o zakończeniu pierwszego ładowania bufora
	 * 
	 */
	private void ackAllRowUpdateLisntersIsActive(){
		for (int i = 0; i < rowUpdateListners.size(); i++) {
			RowUpdateListner listner = rowUpdateListners.get(i);
			listner.firstUpdateEnd();
		}
	}



	/*=============================================================================================================*/
	@Override
	public void addProductChangeListener(IBufferDataChangeListener listener) {
		ProductListener.addChangeListener(listener);
	}

	@Override
	public void removeProductChangeListener(IBufferDataChangeListener listener) {
		ProductListener.removeChangeListener(listener);
	}

	@Override
	public void addUnitNameChangeListener(IBufferDataChangeListener listener) {
		UnitNameListener.addChangeListener(listener);
	}

	@Override
	public void removeUnitNameChangeListener(IBufferDataChangeListener listener) {
		UnitNameListener.removeChangeListener(listener);
	}

	@Override
	public void addVatRateChangeListener(IBufferDataChangeListener listener) {
		VatRateListener.addChangeListener(listener);
	}

	@Override
	public void removeVatRateChangeListener(IBufferDataChangeListener listener) {
		VatRateListener.removeChangeListener(listener);
	}

	@Override
	public void addProductGroupChangeListener(IBufferDataChangeListener listener) {
		ProductGroupListener.addChangeListener(listener);
	}

	@Override
	public void removeProductGroupChangeListener(IBufferDataChangeListener listener) {
		ProductGroupListener.removeChangeListener(listener);
	}

	@Override
	public void addCategoryGroupChangeListener(IBufferDataChangeListener listener) {
		CategoryGroupListener.addChangeListener(listener);
	}

	@Override
	public void removeCategoryGroupChangeListener(IBufferDataChangeListener listener) {
		CategoryGroupListener.removeChangeListener(listener);
	}

	/**
	 * Porównuje nazwy towaru dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli nazwy dla podanych indeksów są równe, 1 jeśli 1 nazwa >
	 * 2 nazwa, -1 jeśli 1 nazwa < 2 nazwa
	 *
	 */
	@Override
	public int compareProductName(int row1, int row2) {
		readLockProd.lock();
		try {
			int i = ProductTab.get(row1).collKey.compareTo(ProductTab.get(row2).collKey);
			if (i < 0) {
				return -1;
			} else if (i > 0) {
				return 1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje nazwy skrócone towaru dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli nazwy dla podanych indeksów są równe, 1 jeśli 1 nazwa >
	 * 2 nazwa, -1 jeśli 1 nazwa < 2 nazwa
	 *
	 */
	@Override
	public int compareProductAbbrevName(int row1, int row2) {
		readLockProd.lock();
		try {
			int i = ProductTab.get(row1).collKeyNazwaSkr.compareTo(ProductTab.get(row2).collKeyNazwaSkr);
			if (i < 0) {
				return -1;
			} else if (i > 0) {
				return 1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje ceny detaliczne dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli ceny dla podanych indeksów są równe, 1 jeśli 1 cena >
	 * 2ceną, -1 jeśli 1 cena < 2 cena
	 *
	 */
	@Override
	public int compareProductPrice1(int row1, int row2) {
		readLockProd.lock();
		try {
			// The second test is reached only when cena1 is not greater, so >= here means equal.
			// The raw stored longs are compared, so brutto prices are compared.
			if (ProductTab.get(row1).cena1 > ProductTab.get(row2).cena1) {
				return 1;
			} else if (ProductTab.get(row1).cena1 >= ProductTab.get(row2).cena1) {
				return 0;
			} else {
				return -1;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje ceny hurtowe dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli ceny dla podanych indeksów są równe, 1 jeśli 1 cena >
	 * 2ceną, -1 jeśli 1 cena < 2 cena
	 *
	 */
	@Override
	public int compareProductPrice2(int row1, int row2) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row1).cena2 > ProductTab.get(row2).cena2) {
				return 1;
			} else if (ProductTab.get(row1).cena2 >= ProductTab.get(row2).cena2) {
				return 0;
			} else {
				return -1;
			}
		} finally {
			readLockProd.unlock();
		}
	}
	
	/**
	 * Porównuje ceny zakupu netto dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli ceny dla podanych indeksów są równe, 1 jeśli 1 cena >
	 * 2ceną, -1 jeśli 1 cena < 2 cena
	 *
	 */
	public int compareProductPricePurchaseNetto(int row1, int row2) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row1).purchasePriceNetto > ProductTab.get(row2).purchasePriceNetto) {
				return 1;
			} else if (ProductTab.get(row1).purchasePriceNetto >= ProductTab.get(row2).purchasePriceNetto) {
				return 0;
			} else {
				return -1;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje ceny nr 3 dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli ceny dla podanych indeksów są równe, 1 jeśli 1 cena >
	 * 2ceną, -1 jeśli 1 cena < 2 cena
	 *
	 */
	@Override
	public int compareProductPrice3(int row1, int row2) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row1).cena3 > ProductTab.get(row2).cena3) {
				return 1;
			} else if (ProductTab.get(row1).cena3 >= ProductTab.get(row2).cena3) {
				return 0;
			} else {
				return -1;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje ceny nr 4 dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli ceny dla podanych indeksów są równe, 1 jeśli 1 cena >
	 * 2ceną, -1 jeśli 1 cena < 2 cena
	 *
	 */
	@Override
	public int compareProductPrice4(int row1, int row2) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row1).cena4 > ProductTab.get(row2).cena4) {
				return 1;
			} else if (ProductTab.get(row1).cena4 >= ProductTab.get(row2).cena4) {
				return 0;
			} else {
				return -1;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje ceny najniesze dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli ceny dla podanych indeksów są równe, 1 jeśli 1 cena >
	 * 2ceną, -1 jeśli 1 cena < 2 cena
	 *
	 */
	@Override
	public int compareProductPriceMin(int row1, int row2) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row1).cenaMin > ProductTab.get(row2).cenaMin) {
				return 1;
			} else if (ProductTab.get(row1).cenaMin >= ProductTab.get(row2).cenaMin) {
				return 0;
			} else {
				return -1;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje ilości dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli ilości dla podanych indeksów są równe, 1 jeśli 1 ilość >
	 * 2ilość, -1 jeśli 1 ilość < 2 ilość
	 *
	 */
	@Override
	public int compareProductQuantity(int row1, int row2) {
		readLockProd.lock();
		try {
			if (ProductTab.get(row1).Ilosc > ProductTab.get(row2).Ilosc) {
				return 1;
			} else if (ProductTab.get(row1).Ilosc >= ProductTab.get(row2).Ilosc) {
				return 0;
			} else {
				return -1;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje nazwy stawek vat dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli nazwy dla podanych są równe, 1 jeśli 1 nazwa > 2 nazwa, -1
	 * jeśli 1 nazwa < 2 nazwa
	 *
	 */
	@Override
	public int compareProductVatRate(int row1, int row2) {
		readLockProd.lock();
		try {
			// Names are lowercased before comparing, because the IDENTICAL collator would
			// otherwise order by case as well.
			String s1 = VatTab.get(ProductTab.get(row1).vat_ID).vr.getName().toLowerCase();
			String s2 = VatTab.get(ProductTab.get(row2).vat_ID).vr.getName().toLowerCase();
			int i = plCollator.compare(s1, s2);

			if (i < 0) {
				return -1;
			} else if (i > 0) {
				return 1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje stawki VAT dla danego indeksu row1 i row2 liczonych procentowo
	 * i zwraca wynik
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli stawki dla podanych indeksów są równe, 1 jeśli 1 stawka >
	 * 2 stawka, -1 jeśli 1 stawka < 2 stawka
	 *
	 */
	@Override
	public int compareProductVatRateByValue(int row1, int row2) {
		readLockProd.lock();
		try {
			return VatTab.get(ProductTab.get(row1).vat_ID).vr.getNumericValue()
					.compareTo(VatTab.get(ProductTab.get(row2).vat_ID).vr.getNumericValue());
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje indeksy towaru dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli indeksy dla podanych indeksów są równe, 1 jeśli 1 indeks
	 * > 2 indeks, -1 jeśli 1 indeks < 2 indeks
	 *
	 */
	@Override
	public int compareProductIndeks(int row1, int row2) {
		readLockProd.lock();
		try {
			String s1 = ProductTab.get(row1).loc_prod_indeks.toLowerCase();
			String s2 = ProductTab.get(row2).loc_prod_indeks.toLowerCase();
			int i = plCollator.compare(s1, s2);

			if (i < 0) {
				return -1;
			} else if (i > 0) {
				return 1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}


	/**
	 * Porównuje nazwy jednostek miary dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli nazwy dla podanych indeksów są równe, 1 jeśli 1 jednostka
	 * > 2 jednostka, -1 jeśli 1 jednostka < 2 jednostka
	 *
	 */
	@Override
	public int compareProductUnitName(int row1, int row2) {
		readLockProd.lock();
		try {
			String s1 = UnitTab.get(ProductTab.get(row1).jednostka_ID).un.getName().toLowerCase();
			String s2 = UnitTab.get(ProductTab.get(row2).jednostka_ID).un.getName().toLowerCase();
			int i = plCollator.compare(s1, s2);
			if (i < 0) {
				return -1;
			} else if (i > 0) {
				return 1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje nazwy kategorii asortymentu dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli nazwy dla podanych indeksów są równe, 1 jeśli 1 kategoria
	 * > 2 kategoria, -1 jeśli 1 kategoria < 2 kategoria
	 *
	 */
	@Override
	public int compareProductPG(int row1, int row2) {
		readLockProd.lock();
		try {
			String s1 = getProductPGName(row1).toLowerCase();
			String s2 = getProductPGName(row2).toLowerCase();

			int i = plCollator.compare(s1, s2);
			if (i < 0) {
				return -1;
			} else if (i > 0) {
				return 1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje nazwy kategorii dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli nazwy dla podanych indeksów są równe, 1 jeśli 1 kategoria
	 * > 2 kategoria, -1 jeśli 1 kategoria < 2 kategoria
	 *
	 */
	public int compareProductCG(int row1, int row2) {
		readLockProd.lock();
		try {
			String s1 = CatGroupTab.get(ProductTab.get(row1).kategoria_ID).group.getName().toLowerCase();
			String s2 = CatGroupTab.get(ProductTab.get(row2).kategoria_ID).group.getName().toLowerCase();
			int i = plCollator.compare(s1, s2);
			if (i < 0) {
				return -1;
			} else if (i > 0) {
				return 1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje barkody dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param i1 indeks barkodu 1 pozycji
	 * @param row2 numer 2 pozycji w buforze
	 * @param i2 indeks barkodu 2 pozycji
	 * @result 0 jeśli barkody dla podanych indeksów są równe, 1 jeśli 1
	 * barkod > 2 barkod, -1 jeśli 1 barkod < 2 barkod
	 *
	 */
	@Override
	public int compareProductBarCode(int row1, int i1, int row2, int i2) {
		readLockProd.lock();
		try {
			// Barcodes are compared without regard to case and by plain character order, not by
			// collator.
			if (ProductTab.get(row1).kody.get(i1).getBarcode().getNormalizedCode().compareToIgnoreCase(ProductTab.get(row2).kody.get(i2).getBarcode().getNormalizedCode()) < 0) {
				return -1;
			} else if (ProductTab.get(row1).kody.get(i1).getBarcode().getNormalizedCode().compareToIgnoreCase(ProductTab.get(row2).kody.get(i2).getBarcode().getNormalizedCode()) <= 0) {
				return 0;
			} else {
				return 1;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje opis nr 1 dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli opisy dla podanych indeksów row1 i row2 są równe.
	 */
	@Override
	public int compareProductDescription1(int row1, int row2) {
		readLockProd.lock();
		try {
			String rec1 = ProductTab.get(row1).locDescription1;
			String rec2 = ProductTab.get(row2).locDescription1;
			// This uses a fresh default-strength collator, not plCollator, so description order
			// can differ from name order.
			return Collator.getInstance().compare(rec1, rec2);
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje opis nr 2 dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli opisy dla podanych indeksów row1 i row2 są równe.
	 */
	@Override
	public int compareProductDescription2(int row1, int row2) {
		readLockProd.lock();
		try {
			String rec1 = ProductTab.get(row1).locDescription2;
			String rec2 = ProductTab.get(row2).locDescription2;
			return Collator.getInstance().compare(rec1, rec2);
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje opis nr 3 dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli opisy dla podanych indeksów row1 i row2 są równe.
	 */
	@Override
	public int compareProductDescription3(int row1, int row2) {
		readLockProd.lock();
		try {
			String rec1 = ProductTab.get(row1).locDescription3;
			String rec2 = ProductTab.get(row2).locDescription3;
			return Collator.getInstance().compare(rec1, rec2);
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje opis nr 4 dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli opisy dla podanych indeksów row1 i row2 są równe.
	 */
	@Override
	public int compareProductDescription4(int row1, int row2) {
		readLockProd.lock();
		try {
			String rec1 = ProductTab.get(row1).locDescription4;
			String rec2 = ProductTab.get(row2).locDescription4;
			return Collator.getInstance().compare(rec1, rec2);
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Porównuje opis statusOrd dla danego indeksu row1 i row2
	 *
	 * @param row1 numer 1 pozycji w buforze
	 * @param row2 numer 2 pozycji w buforze
	 * @result 0 jeśli opisy dla podanych indeksów row1 i row2 są równe.
	 */
	@Override
	public int compareProductStatusOrdToString(int row1, int row2) {
		readLockProd.lock();
		try {
			String rec1 = convertStatusOrdToString(ProductTab.get(row1).locStatusOrd);
			String rec2 = convertStatusOrdToString(ProductTab.get(row2).locStatusOrd);
			return Collator.getInstance().compare(rec1, rec2);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public int compareLotStoreCount(int row1, int row2) {
		readLockProd.lock();
		try {
			int rec1 = ProductTab.get(row1).locLotStoreAvailableCount;
			int rec2 = ProductTab.get(row2).locLotStoreAvailableCount;
			// The second test is reached only when rec1 is not greater, so "not equal" here means
			// less.
			if (rec1 > rec2) {
				return 1;
			} else if (rec1 != rec2) {
				return -1;
			} else {
				return 0;
			}
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca stawkę VAT korzystając z indexu row
	 *
	 * @param row numer pozycji produktu w buforze danych
	 * @return obiekt stawki VAT
	 *
	 */
	@Override
	public IVatRate getProductVatRateObject(int row) {
		readLockProd.lock();
		try {
			return VatTab.get(ProductTab.get(row).vat_ID).vr.duplicate(true);
		} finally {
			readLockProd.unlock();
		}
	}

	/**
	 * Zwraca jednostkę miary korzystając z indexu row
	 *
	 * @param row numer pozycji produktu w buforze danych
	 * @return obiekt z jednostką miary
	 *
	 * @see IUnitName
	 */
	@Override
	public IUnitName getProductUnitNameObject(int row) {
		readLockProd.lock();
		try {
			return UnitTab.get(ProductTab.get(row).jednostka_ID).un.duplicate(true);
		} finally {
			readLockProd.unlock();
		}

	}

	
	@Override
	public boolean isProductAdditionalFiscalPrinter(int row) {
		return new Boolean(ProductTab.get(row).isAdditionalFiscalPrinter).booleanValue();
	}
	
	@Override
	public boolean isProductQuantityRequired(int row) {
		return new Boolean(ProductTab.get(row).isQuantityRequired).booleanValue();
	}
	
	@Override
	public boolean isProductWeightRequired(int row) {
		return new Boolean(ProductTab.get(row).isWeightRequired).booleanValue();
	}
	
	
	/**
	 * Aktualizuje buffor produktów i stanów na podstawie przekazanego
	 * zestawienia informacji o produktach i artykułach
	 * 
	 * @param recordSet zestawienie struktur produktów i artykułów dla produktów. 
	 * Do wykorzystania przez klase TRetailProductFactory 
	 */
	@Override
	public void updateProductsWithStocksResultSet(UdrClosableIterator recordSet) {
		try {
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor.submit(new TProductWithStockRunnable(recordSet));
			}
		} catch (RuntimeException e) {
		}
	}


	/**
	 * Dodanie obiektu reprezentującego pasek postępu w czasie ładowania stawek
	 * vat. Jeśli stawki są już załadowane, obiekt jest od razu zwalniany.
	 *
	 * @param progresslistener
	 */
	@Override
	public boolean addVatRateDbProgressListener(ProgressListener progresslistener) {
		// When the VAT rates are already loaded, the listener is released at once and false is
		// returned. Otherwise it replaces any earlier listener, and the load releases it when
		// done.
		if (isVatRateDataLoaded && progresslistener != null) {
			progresslistener.release();
		} else {
			vatRateProgress = progresslistener;
		}
		return !isVatRateDataLoaded;
	}

	/**
	 * Dodanie obiektu reprezentującego pasek postępu w czasie ładowania danych
	 * towarów i stanów.
	 *
	 * @param progresslistener
	 */
	@Override
	public boolean addDbProgressListener(ProgressListener progresslistener) {
		// This works as in addVatRateDbProgressListener. Only one product progress listener is
		// kept at a time.
		if (isProductDataLoaded && progresslistener != null) {
			progresslistener.release();
		} else {
			progress = progresslistener;
		}
		return !isProductDataLoaded;
	}

	/**
	 * Zwraca kopię obiektu barkodu dla danej pozycji
	 *
	 * @param row numer pozycji w buforze
	 * @param priceLevel indeks barkodu na liście barkodów dla danej pozycji
	 * @result obiekt IBarcode
	 *
	 */
	@Override
	public IBarcode getProductBarCodeObject(int row, int priceLevel) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).kody.get(priceLevel).getBarcode().duplicate(true);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public int getPriceType(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).statusCeny;
		} finally {
			readLockProd.unlock();
		}
	}

	
	@Override
	public boolean isProductFuel(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).typ == IProduct.ProductType.FUEL;
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public boolean isProductHideOnPos(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).isHideOnPos;
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public INumber getAdditionalDiscount(int row) {
		readLockProd.lock();
		try {
			// The stored hundredths are moved back into percent, so 550 becomes 5.50.
			return TNumbersFactory.createNumber(ProductTab.get(row).locAdditionalDiscount).moveDecimalPoint(-2);
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public boolean isSerialNumberRequired(int row) {
		readLockProd.lock();
		try {
			return ProductTab.get(row).isSerialNumberRequired;
		} finally {
			readLockProd.unlock();
		}
	}

	@Override
	public synchronized boolean getCategoryGroupIsDelete(int row) {
		return CatGroupTab.get(row).isDelete;
	}

	@Override
	public synchronized void setCategoryGroupIsDelete(int row, boolean d) {
		CatGroupTab.get(row).isDelete = d;
	}

	@Override
	public synchronized int getCategoryGroupCount() {
		return CatGroupTab.size();
	}

	@Override
	public synchronized ICategoryGroup getCategoryGroup(int row) {
		return CatGroupTab.get(row).group.duplicate(true);
	}

	private int getCategoryGroupById(UdrIdentifier id) {
		if (id == null) {
			return -1;
		}
		if (id.isNull()) {
			return -1;
		}
		
		Integer inx = locCatGroupMap.get(id.getHashCode());

		if (inx != null) {
			return inx.intValue();
		}

		try {
			for (int i = 0; i < CatGroupTab.size(); i++) {
				if (CatGroupTab.get(i).group.getId().compareUdr(id) == 0) {
					locCatGroupMap.put(id.getHashCode(), new Integer(i));
					return i;
				}
			}
			return -1;
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO,
					getText() + "Nieoczekiwana niezgodność typu DbId, podczas ładowania kategorii", e);
			return -1;
		}
	}

	@Override
	public void updateCategoryGroupWithResultSet(UdrClosableIterator resultSet) {
		try {
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor.submit(new TCategoryGroupRunnable(resultSet));
			}
		} catch (RuntimeException e) {
		}
	}

	@Override
	public String getProductGroupGTU(int row) {
		return ProductTab.get(row).getGroupGTU();
	}

	/**
	 * Class TInxRec
	 */
	/*=========================================================================================*/
	private class TInxRec {

		/**
		 * rowNo is a position in the table being reported. mask is 0 except for product rows,
		 * where it holds the ProductMask bits.
		 */
		public int rowNo;
		public int mask;

		public TInxRec(int aRow) {
			this.rowNo = aRow;
			this.mask = 0;
		}

		public TInxRec(int aRow, int aMask) {
			this.rowNo = aRow;
			this.mask = aMask;
		}
	} //class TInxRec

	/*=========================================================================================*/
	private class TDataBuffer extends ADataBuffer {

		TDataBuffer(IEventJournal locLog) {
			super(locLog);
		}

		/**
		 * The loader tasks walk this list directly to notify listeners on the executor's thread.
		 */
		public ArrayList<IBufferDataChangeListener> getListenerTab() {
			return ListenerTab;
		}

	} //private class TDataBuffer

	/**
	 * Class TUnitName
	 */
	/*=========================================================================================*/
	private class TUnitNameRec {

		public IUnitName un;
		private boolean isDelete = false;

		//Konstruktor
		public TUnitNameRec(IUnitName aUn) {
			this.un = aUn;
			this.isDelete = this.un.isDeleted();
		}
	} //private class TUnitName

	/**
	 * Class TVatRate
	 */
	/*=========================================================================================*/
	private class TVatRateRec {

		public IVatRate vr;
		private boolean isDelete = false;

		//Konstruktor
		public TVatRateRec(IVatRate aVr) {
			this.vr = aVr;
			this.isDelete = this.vr.isDeleted();
		}
	} //private class TVatRate

	/**
	 * Class TProductGroup
	 */
	/*=========================================================================================*/
	private class TProductGroupRec {

		public IProductGroup group;
		public UdrIdentifier treeParent = null;
		public UdrIdentifier[] treeChildren = new UdrIdentifier[0];
		private boolean isDelete = false;

		public TProductGroupRec(IProductGroup aGroup) {
			this.group = aGroup;
			this.isDelete = group.isDeleted();
		}

		/**
		 * The duplicate shares the treeChildren array and the parent id with the original, while
		 * the group object itself is duplicated.
		 */
		public TProductGroupRec duplicate() {
			TProductGroupRec gr = new TProductGroupRec(this.group.duplicate(true));
			gr.treeParent = treeParent;
			gr.treeChildren = treeChildren;
			gr.isDelete = isDelete;
			return gr;
		}

	} /*=========================================================================================*/
	//class TProductGroup

	/**
	 * Class TCategoryGroup
	 */
	private class TCategoryGroupRec {

		public ICategoryGroup group;
		private boolean isDelete = false;
		public long change;

		public TCategoryGroupRec(ICategoryGroup group, long change) {
			this.group = group;
			this.change = change;
			this.isDelete = group.isDeleted();
		}
	} //private class TProductCategory

	/**
	 * Class TLocBarcode
	 */
	private class TLocBarcode {

		private IBarcode locBcd;
		// Poziom ceny wskazywany przez barkod
		private int locPriceLevel;
		private String locName = "";

		TLocBarcode(IBarcode aBcd, int aPricelevel, String aProductName) {
			locBcd = aBcd;
			locPriceLevel = aPricelevel;
			locName = aProductName;
		}

		IBarcode getBarcode() {
			return locBcd;
		}

		int getPriceLevel() {
			return locPriceLevel;
		}
		
		String getProductName() {
			return locName;
		}

	} //private class TLocBarcode

	/**
	 * Class TProductRec
	 */
	private class TProductRec {

		public UdrIdentifier prod_DbId = null;		// identyfikator w buforze
		public UdrIdentifier opak_DbId = null;		// identyfikator opakowania
		public String loc_prod_nazwa = "";
		public String loc_prod_nazwa_skr = "";
		public String loc_prod_pkwiu = "";
		public String loc_prod_indeks = "";
		public CollationKey collKey = null;
		public CollationKey collKeyNazwaSkr = null;
		private long Ilosc = 0;
		private long IloscCentr = 0;
		public long cena1;
		public long purchasePriceNetto;
		public long cena2;
		public long cena3;
		public long cena4;
		public long cenaMin;
		public boolean IsDeleted = false;
		public boolean IsPromotion = false;

		public IBarcode domyslny_kod;
		public int asortyment_ID;
		public int kategoria_ID;
		public int vat_ID;
		public int jednostka_ID;
		public int statusCeny = 0;
		private String loc_groupGTU = "";
		public ArrayList<TLocBarcode> kody = new ArrayList<TLocBarcode>();
		public ArrayList<UdrIdentifier> wartosci = new ArrayList<>();

		private IProduct.ProductType typ = IProduct.ProductType.ARTICLE;
		// czy wymaga doprowadzenia do wydruku bonu kasowego na drukarce dodatkowej
		private boolean isAdditionalFiscalPrinter = false;
		// czy wymagana wielkość wprowadzana jest zawsze
		private boolean isQuantityRequired = false;
		// czy wymagane wprowadzenie wagi
		private boolean isWeightRequired = false;
		// czy ukryty na kasie
		private boolean isHideOnPos = false;

		private long locPackageWeight;		// kilogramy ale *1000
		public int customerAge;

		// w którym miejscu w prozecturze drukować
		public int locKitchenPrinterNumber;
		// dodatkowy rabat limitowany w % dla POSa
		private int locAdditionalDiscount = 0;

		// czy wymagane wprowadzenie numeru seryjnego
		public boolean isSerialNumberRequired = false;

		protected String locDescription1 = "";
		protected String locDescription2 = "";
		protected String locDescription3 = "";
		protected String locDescription4 = "";

		protected int locStatusOrd = 0;

		protected Integer locArticleId = null;
		protected int locLotStoreAvailableCount = 0;

		public void setProdNazwa(String nazwa) {
			this.loc_prod_nazwa = nazwa;
			// The collation key is computed once per name, so sorting by name compares keys
			// instead of running the collator on every comparison.
			this.collKey = plCollator.getCollationKey(loc_prod_nazwa);
		}

		public String getProdNazwa() {
			return loc_prod_nazwa;
		}
		public String getGroupGTU(){
			return loc_groupGTU;
		}
		public void setGroupGTU(String nazwa){
			this.loc_groupGTU=nazwa;
		}
		
		public void setProdNazwaSkr(String nazwa) {
			this.loc_prod_nazwa_skr = nazwa;
			this.collKeyNazwaSkr = plCollator.getCollationKey(loc_prod_nazwa_skr);
		}

		public String getProdNazwaSkr() {
			return loc_prod_nazwa_skr;
		}
		
		private INumber getPriceMinAsNumber(boolean brutto){
			INumber locNumber = TNumbersFactory.createNumber(this.cenaMin).moveDecimalPoint(-4);
			
			if (brutto) {
				return locNumber;
			}

			return VatTab.get(this.vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(locNumber));
		}
		
		private INumber getPrice1AsNumber(boolean brutto) {
			// Prices are stored as brutto in ten-thousandths, so 12.34 is held as 123400. With
			// brutto set, the point is only moved back. Otherwise netto is derived from that
			// brutto through the product's current VatTab entry, so the netto result follows any
			// later change to the rate.
			INumber locNumber = TNumbersFactory.createNumber(this.cena1).moveDecimalPoint(-4);

			if (brutto) {
				return locNumber;
			}

			return VatTab.get(this.vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(locNumber));
		}

		private INumber getPrice2AsNumber(boolean brutto) {
			INumber locNumber = TNumbersFactory.createNumber(this.cena2).moveDecimalPoint(-4);

			if (brutto) {
				return locNumber;
			}

			return VatTab.get(this.vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(locNumber));
		}
		
		private INumber getPricePurchaseAsNumber(boolean brutto) {
			// The purchase price is the only price stored as netto, so the flag works the other
			// way round here. Netto is returned as stored, and brutto is computed through the VAT
			// rate.
			INumber locNumber = TNumbersFactory.createNumber(this.purchasePriceNetto).moveDecimalPoint(-4);

			if (!brutto) {
				return locNumber;
			}

			return VatTab.get(this.vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(locNumber));
		}

		private INumber getPrice3AsNumber(boolean brutto) {
			INumber locNumber = TNumbersFactory.createNumber(this.cena3).moveDecimalPoint(-4);

			if (brutto) {
				return locNumber;
			}

			return VatTab.get(this.vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(locNumber));
		}
		
		private INumber getPrice4AsNumber(boolean brutto) {
			INumber locNumber = TNumbersFactory.createNumber(this.cena4).moveDecimalPoint(-4);

			if (brutto) {
				return locNumber;
			}

			return VatTab.get(this.vat_ID).vr.computeNettoFrom(TNumbersFactory.createNumber(locNumber));
		}
		
		private INumber getProductWeightAsNumber() {
			return TNumbersFactory.createNumber(this.locPackageWeight).moveDecimalPoint(-3);
		}
		
		TProductRec(UdrStruct r) throws ProductPropertyNotFoundException {
			INumber wysoko = null;
			INumber locValueBrutto = null;
			INumber locValueNetto = null;
			INumber gteQuantity = null;
			INumber packageWeight = null;

			// Only the read lock is taken, and it is reentrant, so a record can be built while the
			// same thread already holds it.
			readLockProd.lock();
			try {
				prod_DbId = r.getFieldIdentifierValue("ProductId");
				statusCeny = r.getFieldIntegerValue("PriceModifyLevel");
				IsDeleted = false;

				setProdNazwa(r.getFieldStringValue("Name"));

				// Without AbbrevName the abbreviated name stays empty and collKeyNazwaSkr stays
				// null.
				if (r.hasField("AbbrevName")) {
					setProdNazwaSkr(r.getFieldStringValue("AbbrevName"));
				}

				if (r.hasField("pkwiu")) {
					if (r.getFieldObjectValue("pkwiu") != null) {
						loc_prod_pkwiu = new String(r.getFieldStringValue("pkwiu"));
					}
				}

				if (r.hasField("indeks")) {
					if (r.getFieldObjectValue("indeks") != null) {
						loc_prod_indeks = new String(r.getFieldStringValue("indeks"));
					}
				}
				// vat_ID is a position in VatTab, looked up when the record is built. VAT rates
				// must therefore be loaded by an earlier task. Otherwise every product fails here
				// and is skipped by the loader. After this check vat_ID is never -1.
				vat_ID = getVatRateById(r.getFieldIdentifierValue("VatRateId"));
				if (vat_ID == -1) {
					throw new ProductPropertyNotFoundException("[TProductBuffer:TProductRec]Brak stawki vat dla produktu:" + getProdNazwa());
				}

				// Unit, group and category ids become positions in their tables, and -1 when not
				// found. Nothing is thrown for these, so readers indexing with them must allow for
				// -1. The category is also -1 for a null or isNull id.
				jednostka_ID = getUnitNameById(r.getFieldIdentifierValue("UnitNameId"));
				asortyment_ID = getProductGroupById(r.getFieldIdentifierValue("ProductGroupId"));
				kategoria_ID = getCategoryGroupById(r.getFieldIdentifierValue("CatGroupId"));

				if (r.hasField("PriceMinBrutto")) {
					// Minimum price order: PriceMinBrutto, then PriceMinNetto converted to brutto,
					// then zero. The result is scaled by 10^4 like the other prices.
					wysoko = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("PriceMinBrutto")).moveDecimalPoint(4);
				} else if (r.hasField("PriceMinNetto")) {
					locValueBrutto = VatTab.get(vat_ID).vr.computeBruttoFrom(TNumbersFactory.createNumber(r.getFieldBigDecimalValue("PriceMinNetto")));
					wysoko = locValueBrutto.moveDecimalPoint(4);
				} else {
					wysoko = TNumbersFactory.ZERO;
				}
				cenaMin = wysoko.asLong();

				
				// WARIANT dla Cen brutto
				if (r.hasField("Price1Brutto")) {
					// The brutto field wins when present. Without it the record must carry
					// Price1Netto, which is converted to brutto with the product's rate before
					// being scaled by 10^4. A missing pair of fields ends the constructor through
					// the UdrException handler.
					locValueBrutto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price1Brutto")).moveDecimalPoint(4);
				} else {
					locValueNetto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price1Netto"));
					locValueBrutto = VatTab.get(vat_ID).vr.computeBruttoFrom(locValueNetto).moveDecimalPoint(4);
				}
				cena1 = locValueBrutto.asLong();

				locValueBrutto = TNumbersFactory.ZERO;
				// The purchase price stays netto and is scaled by 10^4, so 3.5 is stored as 35000.
				// A missing or null field gives 0.
				if (r.hasField("pricepurchasenetto") && r.getFieldObjectValue("pricepurchasenetto") != null) {
					locValueNetto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("pricepurchasenetto"));
					locValueBrutto = locValueNetto.moveDecimalPoint(4);
				}
				purchasePriceNetto = locValueBrutto.asLong();

				if (r.hasField("Price2Brutto")) {
					locValueBrutto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price2Brutto")).moveDecimalPoint(4);
				} else {
					locValueNetto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price2Netto"));
					locValueBrutto = VatTab.get(vat_ID).vr.computeBruttoFrom(locValueNetto).moveDecimalPoint(4);
				}
				cena2 = locValueBrutto.asLong();


				if (r.hasField("Price3Brutto")) {
					locValueBrutto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price3Brutto")).moveDecimalPoint(4);
				} else {
					locValueNetto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price3Netto"));
					locValueBrutto = VatTab.get(vat_ID).vr.computeBruttoFrom(locValueNetto).moveDecimalPoint(4);
				}
				cena3 = locValueBrutto.asLong();

				
				if (r.hasField("Price4Brutto")) {
					locValueBrutto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price4Brutto")).moveDecimalPoint(4);
				} else {
					locValueNetto = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("Price4Netto"));
					locValueBrutto = VatTab.get(vat_ID).vr.computeBruttoFrom(locValueNetto).moveDecimalPoint(4);
				}
				cena4 = locValueBrutto.asLong();

				typ = TRetailProductFactory.convertType(r.getFieldIntegerValue("Type").intValue());
				
				isAdditionalFiscalPrinter = (r.getFieldIntegerValue("IsSeparateFiscalPrinter").intValue() == 1 ? true : false);

				if (r.hasField("IsQuantityRequired")) {
					isQuantityRequired = r.getFieldBooleanValue("IsQuantityRequired");
				} else {
					isQuantityRequired = false;
				}
				
				if (r.hasField("IsWeightRequired")) {
					isWeightRequired = r.getFieldBooleanValue("IsWeightRequired");
				} else {
					isWeightRequired = false;
				}
				
				if (r.hasField("KitchenPrinterNumber")) {
					locKitchenPrinterNumber = r.getFieldIntegerValue("KitchenPrinterNumber");
				} else {
					locKitchenPrinterNumber = 0;
				}
				
				UdrIdentifier tmpOpakId = r.getFieldIdentifierValue("PackageId");
				boolean isOpakowanieOtwarte = true;		// domyślnie true
				if (r.hasField("PackageInTandem")) {
					isOpakowanieOtwarte = r.getFieldBooleanValue("PackageInTandem");
				}
				// The package id is kept only when it is not null and PackageInTandem is true.
				// When the field is absent it counts as true.
				if (!tmpOpakId.isNull() && isOpakowanieOtwarte) {
					opak_DbId = tmpOpakId;		// jeśli „w tandemie” to przepisujemy Id
				} else {
					opak_DbId = null;
				}
				
				UdrTable barcodeTable = r.getFieldTableValue("Barcodes");
				for (int i = 0; i < barcodeTable.getCount(); i++) {
					UdrStruct b = (UdrStruct) barcodeTable.getValue(i);

					IBarcode locBarcode = TRetailProductFactory.createBarcode(b, locBcdFmtDs);

					// A barcode without a PriceLevel field uses price level 1, and one without a
					// name stores "" so that getProductBarCodeName falls back.
					int locPriceLevel = 1;
					String locName = "";
					
					if (b.hasField("PriceLevel")) {
						locPriceLevel = b.getFieldIntegerValue("PriceLevel");
					}
					if (b.hasField("ProductName")) {
						locName = new String(b.getFieldStringValue("ProductName"));
					}

					kody.add(new TLocBarcode(locBarcode, locPriceLevel, locName));
				}

				// The default barcode comes from a separate string field, not from the Barcodes
				// table. A null result from the factory rejects the whole product.
				String d = r.getFieldStringValue("DefaultBarcode");
				domyslny_kod = TRetailProductFactory.createBarcode(d, locBcdFmtDs);
				if (domyslny_kod == null) {
					throw new ProductPropertyNotFoundException("Nie znaleziono domyślnego barkodu " + d + " na liście barkodów");
				}

				UdrTable listOfCategories = r.getFieldTableValue("Categories");
				for (int i = 0; i < listOfCategories.getCount(); i++) {
					UdrStruct catValueStruct = (UdrStruct) listOfCategories.getValue(i);
					wartosci.add(catValueStruct.getFieldIdentifierValue("CatVal"));
				}

				// Quantity is kept as a long in thousandths. The value is multiplied by 100000 and
				// truncated to long, then the point is moved back two places and rounded to a
				// whole number. For example, 2.5 becomes 250000, then 2500.00, then 2500, which
				// getIloscAsNumber reads back as 2.500. Digits beyond the fifth decimal are lost
				// in the double conversion and the truncation.
				Ilosc = TNumbersFactory.createNumber((long) (100000 * r.getFieldBigDecimalValue("Quantity").doubleValue())).moveDecimalPoint(-2).round(0).asLong();
				gteQuantity = TNumbersFactory.ZERO;
				if (r.hasField("StanMagCentr")) {
					gteQuantity = TNumbersFactory.createNumber((long) (100000 * r.getFieldBigDecimalValue("StanMagCentr").doubleValue()));
				}
				IloscCentr = gteQuantity.moveDecimalPoint(-2).round(0).asLong();

				packageWeight = TNumbersFactory.ZERO;
				if (r.hasField("PackageWeight")) {
					// Package weight is stored in thousandths of a kilogram: 0.25 becomes 250, and
					// getProductWeightAsNumber returns 0.250.
					packageWeight = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("PackageWeight")).moveDecimalPoint(3).round(0);
				}
				locPackageWeight = packageWeight.asLong();
				
				if (r.hasField("CustomerAge")) {
					customerAge = r.getFieldIntegerValue("CustomerAge");
				} else {
					customerAge = 0;
				}
				
				// IsFuel overrides whatever Type gave, so isProductFuel follows this flag.
				if (r.hasField("IsFuel")) {
					if (r.getFieldBooleanValue("IsFuel")){
						// na siłę podmieniam wartość
						typ = IProduct.ProductType.FUEL;
					}
				}
				
				if (r.hasField("AdditionalDiscount")) {
					// The discount percent is stored in hundredths as an int: 5.5 becomes 550.
					// getAdditionalDiscount moves it back to 5.50.
					locAdditionalDiscount = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("AdditionalDiscount")).moveDecimalPoint(2).round(0).asInt();
				} else {
					locAdditionalDiscount = 0;
				}
				
				if (r.hasField("IsSerialNumberRequired")) {
					isSerialNumberRequired = r.getFieldBooleanValue("IsSerialNumberRequired");
				} else {
					isSerialNumberRequired = false;
				}
				
				if (r.hasField("IsPromotion")) {
					IsPromotion = r.getFieldBooleanValue("IsPromotion");
				} else {
					IsPromotion = false;
				}
				
				if (r.hasField("HideOnPos")) {
					if (r.getFieldObjectValue("HideOnPos") != null) {
						isHideOnPos = (r.getFieldIntegerValue("HideOnPos").intValue() == 1 ? true : false);
					} else {
						isHideOnPos = false;
					}
				} else {
					isHideOnPos = false;
				}
	
				String fieldName = "description1";
				if (r.hasField(fieldName) && r.getFieldStringValue(fieldName) != null) {
					locDescription1 = r.getFieldStringValue(fieldName);
				}
				
				fieldName = "description2";
				if (r.hasField(fieldName) && r.getFieldStringValue(fieldName) != null) {
					locDescription2 = r.getFieldStringValue(fieldName);
				}
				
				fieldName = "description3";
				if (r.hasField(fieldName) && r.getFieldStringValue(fieldName) != null) {
					locDescription3 = r.getFieldStringValue(fieldName);
				}
				
				fieldName = "description4";
				if (r.hasField(fieldName) && r.getFieldStringValue(fieldName) != null) {
					locDescription4 = r.getFieldStringValue(fieldName);
				}
				
				fieldName = "statusOrd";
				if (r.hasField(fieldName) && r.getFieldIntegerValue(fieldName) != null) {
					locStatusOrd = r.getFieldIntegerValue(fieldName);
				}
				
				
				fieldName = "article";
				if (r.hasField(fieldName) && r.getFieldStructValue(fieldName) != null) {
					if (r.getFieldStructValue(fieldName).hasField("ArticleId")) {
						locArticleId = r.getFieldStructValue(fieldName).getFieldIntegerValue("ArticleId");
					}
				}
				
				fieldName = "LotStoreAvailableCount";
				if (r.hasField(fieldName) && r.getFieldIntegerValue(fieldName) != null) {
					locLotStoreAvailableCount = r.getFieldIntegerValue(fieldName);
				}
				
				fieldName = "GrupaGTU";
				if (r.hasNotNullField(fieldName)) {
					setGroupGTU(r.getFieldStringValue(fieldName));
				}
				
			} catch (UdrException e) {
				// A UdrException is logged and the record is rejected, so the caller skips it.
				locLog.logEvent(Level.INFO, getText(), e);
				throw new ProductPropertyNotFoundException(getText() + e.getMessage());
			} finally {
				readLockProd.unlock();
			}
		}

		void setIlosc(INumber aIlosc) {
			// This must use the same scaling as the constructor, because compareProductQuantity
			// and makeMask compare the raw longs. For example, 0.125 becomes 12500, then 125.00,
			// then 125.
			Ilosc = TNumbersFactory.createNumber((long) (100000 * aIlosc.asDouble())).moveDecimalPoint(-2).round(0).asLong();
		}

		INumber getIloscAsNumber() {
			// This reverses the thousandths scaling: 2500 is returned as 2.500.
			return TNumbersFactory.createNumber(Ilosc).moveDecimalPoint(-3);
		}

		INumber getIloscCentrAsNumber() {
			return TNumbersFactory.createNumber(IloscCentr).moveDecimalPoint(-3);
		}

		void setIloscCentr(INumber aIloscCentr) {
			// Central stock uses the same thousandths scaling as Ilosc, so 1.5 is stored as 1500.
			IloscCentr = TNumbersFactory.createNumber((long) (100000 * aIloscCentr.asDouble())).moveDecimalPoint(-2).round(0).asLong();
		}

		public UdrIdentifier getId() {
			return prod_DbId.duplicateUdr();
		}

		public UdrIdentifier getPackageId() {
			if (opak_DbId != null) {
				return opak_DbId.duplicateUdr();
			} else {
				return null;
			}
		}

		/**
		 * Tworzy maskę pól zmienionych względem podanego rekordu
		 *
		 * @param aRec rekord porównywany
		 * @return maska zmian
		 *
		 */
		int makeMask(TProductRec aRec) {
			// Bits are set by ProductMask ordinal, comparing this, the old record, with aRec, the
			// new one. The result is cut to an int, so ordinals must stay below 32.
			BigInteger tm = new BigInteger("0");
			// Nazwa
			if (getProdNazwa().compareTo(aRec.getProdNazwa()) != 0) {
				tm = tm.setBit(IProductTab.ProductMask.NAME.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.NAME.ordinal());
			}
			if (loc_prod_indeks.compareTo(aRec.loc_prod_indeks) != 0) {
				tm = tm.setBit(IProductTab.ProductMask.INDEKS.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.INDEKS.ordinal());
			}
			if (Ilosc != aRec.Ilosc) {
				tm = tm.setBit(IProductTab.ProductMask.QUANTITY.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.QUANTITY.ordinal());
			}
			if (cena1 != aRec.cena1) {
				tm = tm.setBit(IProductTab.ProductMask.PRICE1.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.PRICE1.ordinal());
			}
			if (cena2 != aRec.cena2) {
				tm = tm.setBit(IProductTab.ProductMask.PRICE2.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.PRICE2.ordinal());
			}
			if (cena3 != aRec.cena3) {
				tm = tm.setBit(IProductTab.ProductMask.PRICE3.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.PRICE3.ordinal());
			}
			if (cena4 != aRec.cena4) {
				tm = tm.setBit(IProductTab.ProductMask.PRICE4.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.PRICE4.ordinal());
			}
			if (domyslny_kod.getNormalizedCode().compareTo(aRec.domyslny_kod.getNormalizedCode()) != 0) {
				tm = tm.setBit(IProductTab.ProductMask.DEFBARCODE.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.DEFBARCODE.ordinal());
			}
			if (asortyment_ID != aRec.asortyment_ID) {
				tm = tm.setBit(IProductTab.ProductMask.PG.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.PG.ordinal());
			}
			if (kategoria_ID != aRec.kategoria_ID) {
				tm = tm.setBit(IProductTab.ProductMask.CG.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.CG.ordinal());
			}
			if (vat_ID != aRec.vat_ID) {
				tm = tm.setBit(IProductTab.ProductMask.VAT.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.VAT.ordinal());
			}
			if (jednostka_ID != aRec.jednostka_ID) {
				tm = tm.setBit(IProductTab.ProductMask.UN.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.UN.ordinal());
			}
			// Barcodes are compared position by position, so the same codes in a new order still
			// count as a change.
			if (kody.size() != aRec.kody.size()) {
				tm = tm.setBit(IProductTab.ProductMask.BARCODES.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.BARCODES.ordinal());
				for (int i = 0; i < kody.size(); i++) {
					if (kody.get(i).getBarcode().getNormalizedCode().compareTo(aRec.kody.get(i).getBarcode().getNormalizedCode()) != 0) {
						tm = tm.setBit(IProductTab.ProductMask.BARCODES.ordinal());
						break;
					}
				}
			}
			if (wartosci.size() != aRec.wartosci.size()) {
				tm = tm.setBit(IProductTab.ProductMask.CATEGORY.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.CATEGORY.ordinal());
				for (int i = 0; i < wartosci.size(); i++) {
					try {
						if (wartosci.get(i).compareUdr(aRec.wartosci.get(i)) != 0) {
							tm = tm.setBit(IProductTab.ProductMask.CATEGORY.ordinal());
							break;
						}
					} catch (UdrException e) {
						// An id that fails to compare counts as changed. The loop goes on, but the
						// bit is already set.
						tm = tm.setBit(IProductTab.ProductMask.CATEGORY.ordinal());
					}
				}
			}
			if (typ != aRec.typ) {
				tm = tm.setBit(IProductTab.ProductMask.TYPE.ordinal());
			} else {
				tm = tm.clearBit(IProductTab.ProductMask.TYPE.ordinal());
			}

			return tm.intValue();

		}

		/**
		 * Used for new or deleted rows, so that listeners refresh every column.
		 */
		int makeMaskForAll() {
			BigInteger tm = new BigInteger("0");
			tm = tm.setBit(IProductTab.ProductMask.NAME.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.QUANTITY.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.PRICE1.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.PRICE2.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.PRICE3.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.PRICE4.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.DEFBARCODE.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.PG.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.VAT.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.UN.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.BARCODES.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.CATEGORY.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.TYPE.ordinal());
			tm = tm.setBit(IProductTab.ProductMask.INDEKS.ordinal());

			return tm.intValue();

		}
	} //class TProductRec

	/**
	 * class TProductTabIndex
	 */
	/*=========================================================================================*/
	private class TProductTabIndex {

		UdrIdentifier towid;
		Integer poz;

		TProductTabIndex(UdrIdentifier towid, Integer poz) {
			this.towid = towid;
			this.poz = poz;
		}

	} //class TProductTabIndex

	/**
	 * Wątek obsługujący ładowanie stanów towarów z rekordu record set
	 */
	/*=========================================================================================*/
	private class TStockRunnable implements Runnable {

		/**
		 * The task yields for 1 ms after this many rows, keeping a long result set from starving
		 * other threads.
		 */
		private final int SLEEPCOUNT = 100;
		UdrClosableIterator udr;

		public TStockRunnable(UdrClosableIterator udrsource) {
			udr = udrsource;

		}

		@Override
		public void run() {
			UdrStruct r = null;
			int actual = -1;
			int count = 0;
			int cnt = 0;

			// InxTab is the same list the product task fills. It is cleared here, so each run
			// reports only the rows whose stock it changed.
			InxTab.clear();

			ITimeMeasure clock = TDateTimeFactory.createTimeMeasure();

			INumber stock = TNumbersFactory.createNumber(0);
			clock.start();

			try {
				while (udr.next()) {
					r = udr.getCurrentValue();
					cnt++;
					// The task sleeps 1 ms after every 100 rows so other threads can run during a
					// long read. An interrupt ends the read, keeps the rows done so far, and still
					// notifies listeners.
					if (count >= SLEEPCOUNT) {
						count = 0;
						Thread.sleep(1);
					}
					count++;
					stock = TNumbersFactory.createNumber(r.getFieldBigDecimalValue("quantity"));
					UdrIdentifier quantityProdId = r.getFieldIdentifierValue("ProdId");
					// Stock rows are matched through the sorted ProductTabIndex. Rows for unknown
					// products are skipped without a message.
					actual = getProductById(new TProductTabIndex(quantityProdId, 0));
					if (actual >= 0) {
						setProductQuantity(actual, stock);
						BigInteger mask = new BigInteger("0");
						// A stock update reports only the QUANTITY bit, so listeners can limit the
						// refresh to the quantity column.
						mask = mask.setBit(IProductTab.ProductMask.QUANTITY.ordinal());
						InxTab.add(new TInxRec(actual, mask.intValue()));
					}

				}
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, name, e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, getText() + "Nieoczekiwany brak ilości produktu podczas przeglądania zbioru wynikowego", e);
			} catch (Throwable e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudany odczyt ilości produktu", e);
			} finally {
				udr.close();
				clock.stop();
				System.out.println(getText() + "Stock [" + cnt + "]: " + clock.getMinutesCount() + " min. " + clock.getSecondsCount() + " sec. " + clock.getMilisecCount() + " ms.");
			}

			/**
			 * Powiadomienie zarejestrowanych obserwatorów o zmianie stocka
			 *
			 */
			for (int i = 0; i < ProductListener.getListenerTab().size(); i++) {
				if (InxTab.size() > 0) {
					long mask1[] = new long[InxTab.size()];
					for (int t = 0; t < InxTab.size(); t++) {
						// Each notified entry packs two values into one long: the change mask in
						// the upper 32 bits and the ProductTab row in the lower 32 bits. For
						// example, mask 5 and row 7 give (5 << 32) + 7 = 21474836487. Listeners
						// split the value the same way, so both halves must stay within 32 bits
						// and the row must be non-negative.
						mask1[t] = (((long) InxTab.get(t).mask) << 32);
						mask1[t] += InxTab.get(t).rowNo;
					}
					ProductListener.getListenerTab().get(i).notifyChange(mask1);
				}
			}


		} //end of run

	}//class TStockRunnable

	/*=========================================================================================*/
	private class TUnitNameRunnable implements Runnable {

		private UdrClosableIterator resultSet;
		private final int SLEEPCOUNT = 100;

		public TUnitNameRunnable(UdrClosableIterator recordSet) {
			this.resultSet = recordSet;
		}

		@Override
		public void run() {
			UdrStruct udr = null;
			int actual = -1;
			ArrayList<TInxRec> UnitNameInx = new ArrayList<>();
			int count = 0;

			try {
				while (resultSet.next()) {
					if (count >= SLEEPCOUNT) {
						count = 0;
						Thread.sleep(1);
					}
					count++;
					udr = resultSet.getCurrentValue();
					UdrIdentifier elementId = udr.getFieldIdentifierValue("UnitNameId");

					if (udr.getFieldBooleanValue("IsDeleted") == true) {
						actual = getUnitNameById(elementId);
						if (actual >= 0) {
							setUnitNameIsDelete(actual, true);
						}
					} else {
						IUnitName unName;
						unName = TRetailUnitNameFactory.createUnitName(udr);
						actual = getUnitNameById(unName);
						if (actual == -1) {
							// Units are only appended or replaced, never removed here, so
							// jednostka_ID positions already given to products stay valid. A
							// deleted unit only gets its flag set.
							UnitTab.add(UnitTab.size(), new TUnitNameRec(unName));
							UnitNameInx.add(new TInxRec(UnitTab.size() - 1));
						} else {
							UnitTab.set(actual, new TUnitNameRec(unName));
							UnitNameInx.add(new TInxRec(actual));
						}
					}
				}
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, name, e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudana próba utworzenia obiektu TUnitName", e);
			} catch (Throwable e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudana próba utworzenia obiektu TUnitName", e);
			} finally {
				resultSet.close();
			}

			/**
			 * Powiadomienie zarejestrowanych obserwatorów o zmianie w indeksie
			 * jednostek miar
			 *
			 */
			for (int i = 0; i < UnitNameListener.getListenerTab().size(); i++) {

				long mask[] = new long[UnitNameInx.size()];
				for (int t = 0; t < UnitNameInx.size(); t++) {
					mask[t] = UnitNameInx.get(t).rowNo;
				}
				UnitNameListener.getListenerTab().get(i).notifyChange(mask);
			}

		} //end of run

	}//class TUnitNameRunnable

	/*=========================================================================================*/
	private class TVatRateRunnable implements Runnable {

		private UdrClosableIterator resultSet;

		private final int SLEEPCOUNT = 100;

		public TVatRateRunnable(UdrClosableIterator recordSet) {
			this.resultSet = recordSet;
		}

		@Override
		public void run() {
			UdrStruct udr = null;
			int actual = -1;
			ArrayList<TInxRec> VatRateInx = new ArrayList<>();
			int count = 0;

			try {
				if (vatRateProgress != null) {
					vatRateProgress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
				}
				while (resultSet.next()) {
					if (count >= SLEEPCOUNT) {
						count = 0;
						Thread.sleep(1);
					}
					count++;
					udr = resultSet.getCurrentValue();
					if (udr.getFieldBooleanValue("IsDeleted") == true) {
						UdrIdentifier vatId = udr.getFieldIdentifierValue("VatRateId");
						actual = getVatRateById(vatId);
						if (actual >= 0) {
							setVatRateIsDelete(actual, true);
						}
					} else {
						IVatRate vatRate;
						vatRate = TRetailVatRateFactory.createVatRate(udr);
						actual = getVatRateById(vatRate);
						if (actual == -1) {
							// VAT rates are only appended or replaced in place, and deleted ones
							// are only flagged. This keeps the vat_ID positions stored in products
							// pointing at the same rate.
							VatTab.add(VatTab.size(), new TVatRateRec(vatRate));
							VatRateInx.add(new TInxRec(VatTab.size() - 1));
						} else {
							VatTab.set(actual, new TVatRateRec(vatRate));
							VatRateInx.add(new TInxRec(actual));
						}
					}
				}
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, name, e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudana próba utworzenia obiektu TVatRate", e);
			} catch (Throwable e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudana próba utworzenia obiektu TVatRate", e);
			} finally {
				resultSet.close();
			}

			/**
			 * Powiadomienie zarejestrowanych obserwatorów o zmianie w indeksie
			 * stawek VAT
			 *
			 */
			for (int i = 0; i < VatRateListener.getListenerTab().size(); i++) {

				long mask[] = new long[VatRateInx.size()];
				for (int t = 0; t < VatRateInx.size(); t++) {
					mask[t] = VatRateInx.get(t).rowNo;
				}
				VatRateListener.getListenerTab().get(i).notifyChange(mask);
			}

			if (vatRateProgress != null) {
				vatRateProgress.release();
			}

			isVatRateDataLoaded = true;

		} //end of run

	}//class TVatRateRunnable

	/*=========================================================================================*/
	/**
	 * Wątek obsługujący ładowanie danych asortymentów z rekordu record set
	 */
	private class TProductGroupRunnable implements Runnable {

		private UdrClosableIterator data;
		private final int SLEEPCOUNT = 100;

		public TProductGroupRunnable(UdrClosableIterator r) {
			data = r;
		}

		@Override
		public void run() {
			UdrStruct udr = null;
			UdrIdentifier elementId;
			int actual = -1;
			int count = 0;
			boolean readed = false;
			UdrTable cgtree = null;

			try {
				while (data.next()) {
					readed = true;
					if (count >= SLEEPCOUNT) {
						count = 0;
						Thread.sleep(1);
					}
					count++;
					udr = data.getCurrentValue();
					// A deleted group only gets its flag set and keeps its row, because products
					// keep positions into GroupTab in asortyment_ID.
					if (udr.getFieldBooleanValue("IsDeleted") == true) {
						elementId = udr.getFieldIdentifierValue("ProductGroupId");
						actual = getProductGroupById(elementId);
						if (actual >= 0) {
							setProductGroupIsDelete(actual, true);
						}
					} else {
						IProductGroup prodGroup;
						prodGroup = TRetailProductFactory.createProductGroup(udr);
						// An existing group is replaced in place, so its position and its
						// locGroupMap entry stay valid.
						actual = getProductGroupById(prodGroup.getId());

						cgtree = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						if (udr.hasField("ProductGroupTree")) {
							cgtree = udr.getFieldTableValue("ProductGroupTree");
						}

						TProductGroupRec rec = new TProductGroupRec(prodGroup);
						rec.treeChildren = new UdrIdentifier[cgtree.getCount()];

						for (int j = 0; j < cgtree.getCount(); j++) {
							UdrStruct chld = (UdrStruct) cgtree.getValue(j);
							rec.treeChildren[j] = chld.getFieldIdentifierValue("ChildGroupId");
						}
						if (actual == -1) {
							int size = GroupTab.size();
							GroupTab.add(size, rec);
							// InxPGTab only gains entries for newly added groups and is never
							// cleared, so every notification lists all group rows added so far.
							// Replaced rows are not listed.
							InxPGTab.add(new TInxRec(size));

							locGroupMap.put(rec.group.getId().getHashCode(), new Integer(size));
						} else {
							GroupTab.set(actual, rec);
						}
					}
				}
				// This runs only after new rows were read. The index found belongs to each child
				// listed in treeChildren, and that child is given the current group as its parent.
				// Each group is walked in turn, so every child gets its parent.
				if (readed) {
					// ustawienie rodzica dla każdej grupy podrzędnej
					for (int i = 0; i < GroupTab.size(); i++) {
						TProductGroupRec rec = GroupTab.get(i);
						for (int j = 0; j < rec.treeChildren.length; j++) {
							int parentIndex = getProductGroupById(rec.treeChildren[j]);
							if (parentIndex != -1) {
								GroupTab.get(parentIndex).treeParent = rec.group.getId();
							}
						}
					}
				}
			} catch (ProductPropertyNotFoundException e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudana próba utworzenia obiektu TProductGroup", e);
		
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, name, e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, getText() + "Nieoczekiwany brak asortymentu podczas przeglądania zbioru wynikowego", e);
				
			} catch(Exception e){
				e.printStackTrace();
			} catch (Throwable e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudany odczyt asortymentu", e);
			} finally {
			
				data.close();
			}

			/**
			 * Powiadomienie zarejestrowanych obserwatorów o zmianie
			 *
			 */
			for (int i = 0; i < ProductGroupListener.getListenerTab().size(); i++) {
				long mask[] = new long[InxPGTab.size()];
				for (int t = 0; t < InxPGTab.size(); t++) {
					mask[t] = InxPGTab.get(t).rowNo;
				}
				ProductGroupListener.getListenerTab().get(i).notifyChange(mask);
			}

		} //end of run

	}//class TProductGroupRunnable
	/*=========================================================================================*/

	/**
	 * Wątek obsługujący ładowanie danych kategorii z rekordu record set
	 */
	private class TCategoryGroupRunnable implements Runnable {

		private UdrClosableIterator data;
		private final int SLEEPCOUNT = 100;

		public TCategoryGroupRunnable(UdrClosableIterator r) {
			data = r;
		}

		@Override
		public void run() {
			UdrStruct udr = null;
			UdrIdentifier elementId;
			int actual = -1;
			boolean readed = false;
			int count = 0;
			long timeToLive = GregorianCalendar.getInstance().getTimeInMillis();

			try {
				while (data.next()) {
					readed = true;
					if (count >= SLEEPCOUNT) {
						count = 0;
						Thread.sleep(1);
					}
					count++;
					udr = data.getCurrentValue();
					
					if (udr.getFieldBooleanValue("IsDeleted") == true) {
						
						UdrDebug.dumpUdrStruct(udr, "udr: ");
						
						elementId = udr.getFieldIdentifierValue("CatGroupId");
						actual = getCategoryGroupById(elementId);
						if (actual >= 0) {
							setCategoryGroupIsDelete(actual, true);
						}
					} else {
						ICategoryGroup catGroup;
						catGroup = TRetailProductFactory.createCategoryGroup(udr);
						actual = getCategoryGroupById(catGroup.getId());
						// All categories read in one run share the same timestamp, taken when the
						// run started.
						TCategoryGroupRec rec = new TCategoryGroupRec(catGroup, timeToLive);
						if (actual == -1) {
							CatGroupTab.add(CatGroupTab.size(), rec);
							InxCGTab.add(new TInxRec(CatGroupTab.size() - 1));
							// Only newly added categories go into InxCGTab and the id cache. That
							// list is never cleared either.
							locCatGroupMap.put(rec.group.getId().getHashCode(), new Integer(CatGroupTab.size() - 1));
						} else {
							CatGroupTab.set(actual, rec);
						}
					}
				}
				if (readed) {
					for (int i = 0; i < CatGroupTab.size(); i++) {
						TCategoryGroupRec rec = CatGroupTab.get(i);
					}

				}
			} catch (ProductPropertyNotFoundException e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudana próba utworzenia obiektu TCategoryGroup", e);
		
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, name, e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, getText() + "Nieoczekiwany brak kategorii podczas przeglądania zbioru wynikowego", e);
				
			} catch(Exception e){
				e.printStackTrace();
			} catch (Throwable e) {
				locLog.logEvent(Level.INFO, getText() + "Nieudany odczyt kategorii", e);
			} finally {
			
				data.close();
			}

			/**
			 * Powiadomienie zarejestrowanych obserwatorów o zmianie
			 *
			 */
			for (int i = 0; i < CategoryGroupListener.getListenerTab().size(); i++) {
				long mask[] = new long[InxCGTab.size()];
				for (int t = 0; t < InxCGTab.size(); t++) {
					mask[t] = InxCGTab.get(t).rowNo;
				}
				CategoryGroupListener.getListenerTab().get(i).notifyChange(mask);
			}

		} //end of run

	}//class TCategoryGroupRunnable

	/*=========================================================================================*/
	/**
	 * Wątek obsługujący ładowanie danych towarów i stanów z rekordu record set
	 */
	private class TProductWithStockRunnable implements Runnable {

		private final int SLEEPCOUNT = 100;
		UdrClosableIterator data;

		public TProductWithStockRunnable(UdrClosableIterator r) {
			data = r;
		}

		@Override
		public void run() {
			UdrStruct udr = null;
			int actual = -1;
			int count = 0;
			boolean initialLoad = false;

			// InxTab is shared with the stock task and cleared at the start of each run. It holds
			// only this run's changes as long as the two tasks do not run at the same time.
			InxTab.clear();
			ITimeMeasure clock = TDateTimeFactory.createTimeMeasure();
			ITimeMeasure sortclock = TDateTimeFactory.createTimeMeasure();
			int cnt = 0;
			boolean IsDeleted = true;

			// Only the first run of this task counts as the initial load. Every later run treats
			// its rows as updates to existing products.
			if (ProductTabIndex == null) {
				initialLoad = true;
				ProductTabIndex = new ArrayList<>();
			}
			try {
				clock.start();
				sortclock.start();
				while (data.next()) {
					// sortclock is reused here to time the wait until the first row arrives, and
					// then again for the sort.
					if (cnt == 0) {
						sortclock.stop();
						if (komunikaty) {
							System.out.println("Towary i stany first next :" + sortclock.getMinutesCount() + " min. " + sortclock.getSecondsCount() + " sec. " + sortclock.getMilisecCount() + " ms.");
						}
					}
					if (count >= SLEEPCOUNT) {
						count = 0;
						// Progress is reported as the number of rows read so far, once per 100
						// rows.
						if (progress != null) {
							progress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, cnt);
						}
						Thread.sleep(1);
					}
					count++;

					cnt++;
					udr = data.getCurrentValue();
					IsDeleted = udr.getFieldBooleanValue("IsDeleted");
					// A deleted product keeps its row and is only flagged and removed from the
					// barcode index. All mask bits are reported so views refresh the whole row.
					if (IsDeleted == true && readDeletedProducts == false) {
						UdrIdentifier elementId = udr.getFieldIdentifierValue("ProductId");
						actual = getProductById(new TProductTabIndex(elementId, 0));
						if (actual >= 0) {
							setProductIsDelete(actual, true);
							deleteFromBarCodeIndex(actual);
							BigInteger mask = new BigInteger(ProductTab.get(actual).makeMaskForAll() + "");
							InxTab.add(new TInxRec(actual, mask.intValue()));
						}
					} else {

						TProductRec tmpProd = null;

						try {
							tmpProd = new TProductRec(udr);
						} catch (ProductPropertyNotFoundException e) {
							locLog.logEvent(Level.INFO, e.getMessage());
							continue;

						}

						// During the initial load there is no lookup, because the index is not
						// sorted yet. A ProductId that appears twice in that set therefore gets
						// two rows.
						if (initialLoad) {
							actual = -1;
						} else {
							TProductTabIndex x = new TProductTabIndex(tmpProd.getId(), 0);
							actual = getProductById(x);
						}
						// Row listeners are called before the record is stored. The row is -1 on
						// the initial load and the negative search result for a new product. They
						// are also called for hidden products that are never stored.
						updateRow(udr, actual, initialLoad);

						// pozycja w buforze; dla nowego produktu ustawiana po dodaniu
						int row = actual;
						if (actual < 0) {
							// A new product hidden on the POS is not added at all, so row stays
							// negative and no deleted flag is set for it. An existing product that
							// becomes hidden is still replaced in place.
							if (!tmpProd.isHideOnPos) {
								rwlProd.writeLock().lock();
								try {
									row = ProductTab.size();
									ProductTab.add(row, tmpProd);
								} finally {
									rwlProd.writeLock().unlock();
								}
								BigInteger mask = new BigInteger(tmpProd.makeMaskForAll() + "");
								InxTab.add(new TInxRec(row, mask.intValue()));

								if (initialLoad) {
									ProductTabIndex.add(new TProductTabIndex(tmpProd.getId().duplicateUdr(), row));
								} else {
									// miejsce wstawienia wyznaczone przez wynik binarySearch
									ProductTabIndex.add(-actual - 1, new TProductTabIndex(tmpProd.getId().duplicateUdr(), row));
								}
								insertIntoBarCodeIndex(row);
							}
						} else {

							// The old record's barcodes must leave the index before ProductTab.set
							// replaces it, and the new ones are added after. Swapping these steps
							// would leave removed codes pointing at the product or drop current
							// ones.
							deleteFromBarCodeIndex(actual);

							// The mask compares the old record with the new one, so it must be
							// taken before the row is overwritten.
							BigInteger mask = new BigInteger(ProductTab.get(actual).makeMask(tmpProd) + "");
							rwlProd.writeLock().lock();
							try {
								ProductTab.set(actual, tmpProd);
							} finally {
								rwlProd.writeLock().unlock();
							}
							InxTab.add(new TInxRec(actual, mask.intValue()));

							updateBarCodeIndex(actual);

						}
						// With readDeletedProducts set, deleted products are loaded like any other
						// and then flagged.
						if (IsDeleted && readDeletedProducts && row >= 0) {
							setProductIsDelete(row, IsDeleted);
						}
					}

				}

				// A single sort after the initial load makes the unsorted appends searchable.
				// Later runs keep the order by inserting at the binary-search position instead.
				if (initialLoad) {
					sortclock.start();
					Collections.sort(ProductTabIndex, new Comparator<TProductTabIndex>() {
						@Override
						public int compare(TProductTabIndex o1, TProductTabIndex o2) {
							try {
								return o1.towid.compareUdr(o2.towid);
							} catch (UdrException e) {
								locLog.logEvent(Level.INFO, name, e);
								// Ids that fail to compare are treated as equal here, so their
								// relative order in the index is left to the sort.
								return 0;
							}
						}
					});
					sortclock.stop();
					if (komunikaty) {
						System.out.println(getText() + "Towary i stany sort [" + cnt + "]: " + sortclock.getMinutesCount() + " min. " + sortclock.getSecondsCount() + " sec. " + sortclock.getMilisecCount() + " ms.");
					}
				}
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, name, e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, name, e);
			} catch(Exception e){
				e.printStackTrace();
			} catch (Throwable e) {
				locLog.logEvent(Level.SEVERE, getText() + e.getMessage(), e);
			} finally {

				data.close();
				if (initialLoad) {
					// firstUpdateEnd is sent after the initial load even when reading stopped on
					// an error.
					ackAllRowUpdateLisntersIsActive();
				}

				clock.stop();
				if (cnt > 0) {
					String timeStmp = getText() + "Wczytanie Towarów i stanów [" + cnt + "]: " + clock.getMinutesCount() + " min. " + clock.getSecondsCount() + " sec. " + clock.getMilisecCount() + " ms.";
					if (initialLoad) {
						if (locLog != null) {
							locLog.logEvent(Level.INFO, timeStmp);
						}
					}
					System.out.println(timeStmp);
				}
			}

			/**
			 * Powiadomienie zarejestrowanych obserwatorów o zmianie w indeksie
			 * towarów
			 *
			 */
			for (int i = 0; i < ProductListener.getListenerTab().size(); i++) {
				// Product listeners are only notified when at least one row changed. Each listener
				// gets its own freshly built array.
				if (InxTab.size() > 0) {
					long mask[] = new long[InxTab.size()];
					for (int t = 0; t < InxTab.size(); t++) {
						// Same packing as in the stock task: mask in the upper 32 bits, row in the
						// lower 32. The product and stock notifications have to agree on this
						// layout.
						mask[t] = (((long) InxTab.get(t).mask) << 32);
						mask[t] += InxTab.get(t).rowNo;
					}
					ProductListener.getListenerTab().get(i).notifyChange(mask);
				}
			}
			if (progress != null) {
				progress.release();
			}
			// The flag is set after the read ends, whether or not it succeeded. From then on, new
			// progress listeners are released at once.
			isProductDataLoaded = true;

		} //end of run

		private void updateRow(UdrStruct r, int row, boolean initialLoad) {
			ackAllRowUpdateLisnters(r,row,initialLoad);
			
		}

	}//class TProductWithStockRunnable
	
} //class TProductBuffer
