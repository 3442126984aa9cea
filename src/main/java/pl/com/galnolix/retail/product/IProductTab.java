/*
 * Declares an index-addressed, table-style view over buffered product data. Most methods take an
 * int solution_id, the product's position in the buffer, and return one field of that product as
 * text, an INumber or an object. Lookup methods turn a barcode, article id, database id or
 * UdrIdentifier into identifiers or a buffer index. The paired compare methods let callers sort
 * rows by index without building IProduct objects. Listeners and UdrClosableIterator result sets
 * carry changes in and out of the buffer.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs tablicowy dla danych dotyczacych produktow
 *
 */
public interface IProductTab {

    /**
     * Each constant's ordinal follows its declaration position, so adding a constant anywhere but
     * the end shifts the ordinals of every constant after it.
     */
    public enum ProductMask {

        NAME,
        QUANTITY,
        PRICE1,
        PRICE2,
        PRICE3,
        PRICE4,
        DEFBARCODE,
        PG,
        VAT,
        UN,
        BARCODES,
        CATEGORY,
        TYPE,
        ABBREVNAME,
        INDEKS,
        CG
    }

    public int getPriceType(int solution_id);

    /**
     * Each compare method takes two buffer indexes and returns an int for that pair, the shape a
     * comparator over row indexes needs.
     */
    public int compareProductName(int solution_id1, int solution_id2);

    public int compareProductAbbrevName(int solution_id1, int solution_id2);

    public int compareProductPrice1(int solution_id1, int solution_id2);

    public int compareProductPrice2(int solution_id1, int solution_id2);

    public int compareProductPrice3(int solution_id1, int solution_id2);

    public int compareProductPrice4(int solution_id1, int solution_id2);

    public int compareProductPriceMin(int solution_id1, int solution_id2);

    public int compareProductQuantity(int solution_id1, int solution_id2);

    public int compareProductVatRate(int solution_id1, int solution_id2);

    public int compareProductVatRateByValue(int solution_id1, int solution_id2);

    public int compareProductIndeks(int solution_id1, int solution_id2);

    public int compareProductUnitName(int solution_id1, int solution_id2);

    public int compareProductPG(int solution_id1, int solution_id2);

    /**
     * Each product has its own barcode type, so two rows can be compared through different barcode
     * slots.
     */
    public int compareProductBarCode(int solution_id1, int barCodeType1, int solution_id2, int barCodeType2);

    public int compareProductDescription1(int solution_id1, int solution_id2);

    public int compareProductDescription2(int solution_id1, int solution_id2);

    public int compareProductDescription3(int solution_id1, int solution_id2);

    public int compareProductDescription4(int solution_id1, int solution_id2);

    public int compareProductStatusOrdToString(int solution_id1, int solution_id2);

    public int compareLotStoreCount(int solution_id1, int solution_id2);

    /**
     * barCodeType picks one of the product's barcodes; getProductBarCodeCount gives how many the
     * product holds.
     */
    public int getProductBarCodePriceLevel(int solution_id, int barCodeType);

    public String getProductBarCodeName(int solution_id, int barCodeType);

    /**
     * removeProductChangeListener below is the matching call for taking the listener off again.
     */
    public void addProductChangeListener(IBufferDataChangeListener listener);

    public void removeProductChangeListener(IBufferDataChangeListener listener);

    public String getProductPGName(int solution_id);

    public String getProductCGName(int solution_id);

    public IProductGroup getProductPGObject(int solution_id);

    public ICategoryGroup getProductCGObject(int solution_id);

    public boolean getProductIsDeleted(int solution_id);

    public boolean getProductIsPromotion(int solution_id);

    /**
     * The mode flag chooses between the two price variants, net or gross, kept for the product.
     */
    public String getProductPrice1AsString(int solution_id, boolean mode);

    public String getProductPrice2AsString(int solution_id, boolean mode);

    public String getProductPrice3AsString(int solution_id, boolean mode);

    public String getProductPrice4AsString(int solution_id, boolean mode);

    /**
     * The AsNumber getters return INumber for arithmetic, while the AsString ones give display
     * text for the same prices.
     */
    public INumber getProductPrice1AsNumber(int solution_id, boolean mode);

    public INumber getProductPricePurchaseAsNumber(int solution_id, boolean mode);

    public INumber getProductPrice2AsNumber(int solution_id, boolean mode);

    public INumber getProductPrice3AsNumber(int solution_id, boolean mode);

    public INumber getProductPrice4AsNumber(int solution_id, boolean mode);

    public INumber getProductPriceMinAsNumber(int solution_id, boolean mode);

    public String getProductPriceMinAsString(int solution_id, boolean mode);

    public String getProductDefaultBarCode(int solution_id);

    public String getProductBarCode(int solution_id, int BarCodeType);

    /**
     * The first parameter is a product buffer index even though it is named index, and
     * barcodeIndex selects a barcode within that product.
     */
    public IBarcode getProductBarCodeObject(int index, int barcodeIndex);

    public int getProductBarCodeCount(int solution_id);

    /**
     * An array is returned because one barcode can belong to several products; the exception is
     * declared for lookups that find nothing.
     */
    public UdrIdentifier[] getProductIdByBarcode(String barcode) throws ProductPropertyNotFoundException;

    public UdrIdentifier[] getProductIdByArticleId(int articleId) throws ProductPropertyNotFoundException;

    public UdrIdentifier[] getProductIdById(int id) throws ProductPropertyNotFoundException;

    public String getProductUnitName(int solution_id);

    public String getProductName(int solution_id);

    public String getProductAbbrevName(int solution_id);

    public String getProductPkwiu(int solution_id);

    public String getProductIndeks(int solution_id);


    public String getProductVatRate(int solution_id);

    public IProduct.ProductType getProductTyp(int solution_id);

    /**
     * Maps a database identifier back to a buffer position, the reverse of getProductDbId.
     */
    public int getProductBufferIndexById(UdrIdentifier val) throws ProductPropertyNotFoundException;

    public UdrIdentifier getProductDbId(int solution_id);

    /**
     * valueIndex ranges over the product's category values, whose number
     * getProductCategoryValueCount reports.
     */
    public UdrIdentifier getProductCategoryValueDbId(int productIndex, int valueIndex);

    public int getProductCategoryValueCount(int productIndex);

    public int getProductCount();

    /**
     * The quantity is read here as text but written below as INumber; getProductQuantityAsNumber
     * gives the numeric form.
     */
    public String getProductQuantity(int solution_id);

    public void setProductQuantity(int solution_id, INumber ilosc);

    /**
     * The central quantity is kept apart from the local quantity, with its own getter, numeric
     * getter and setter.
     */
    public String getProductQuantityCentral(int solution_id);
    
    public INumber getProductQuantityCentralAsNumber(int solution_id);    

    public void setProductQuantityCentral(int solution_id, INumber ilosc);

    /**
     * Marks the buffered product as deleted or restored; getProductIsDeleted reads the flag back.
     */
    public void setProductIsDelete(int solution_id, boolean v);

    /**
     * Both update methods consume a UdrClosableIterator of rows and apply them to the buffered
     * products.
     */
    public void updateProductStockWithResultSet(UdrClosableIterator result_set);
    public void updateProductsWithStocksResultSet(UdrClosableIterator result_set);

    /**
     * Zwraca obiekt vat produktu.
     *
     * @param solution_id
     *                     indeks produktu w buforze
     * @return obiekt vat produktu
     */
    public IVatRate getProductVatRateObject(int solution_id);

    /**
     * Zwraca obiekt jednostki miary produktu.
     *
     * @param solution_id
     *                     indeks produktu w buforze
     * @return obiekt jednostki miary produktu
     */
    public IUnitName getProductUnitNameObject(int solution_id);

    /**
     * These per-product flags are read by buffer index, with no product object needed.
     */
    public boolean isProductAdditionalFiscalPrinter(int solution_id);

    public boolean isProductFuel(int solution_id);

    public boolean isProductQuantityRequired(int solution_id);

    /**
     * Czy produkt o zadanym indeksie wymaga podania numeru seryjnego
     * 
     * @param productIndex indeks produktu
     * @return <code>true</code> jesli wymaga
     */
    public boolean isSerialNumberRequired(int productIndex);
    public boolean isProductWeightRequired(int solution_id);
    /**
     * Reports with a boolean whether the progress listener was added.
     */
    public boolean addDbProgressListener(ProgressListener listener);

    public UdrIdentifier getProductPackageId(int solution_id);

    public INumber getProductPackageWeight(int solution_id);

    public int getProductCustomerAge(int solution_id);

    /**
     * Zwraca numer drukarki kuchennej przypisanej do produktu o zadanym indeksie;
     *
     * @param solution_id indeks produktu
     * @return numer drukarki kuch.
     */
    public int getProductKitchenPrinterNumber(int solution_id);

    /**
     * Zwraca dodatkowy rabat dla produktu o zadanym indeksie.
     *
     * @param solution_id indeks produktu
     * @return dodatkowy rabat
     */
    public INumber getAdditionalDiscount(int solution_id);    
    
    public INumber getProductQuantityAsNumber(int solution_id);

    public boolean isProductHideOnPos(int solution_id);
    
    public String getProductDescription1(int solution_id);    
    public String getProductDescription2(int solution_id);
    public String getProductDescription3(int solution_id);    
    public String getProductDescription4(int solution_id);
    
    /**
     * Status comes both as an int and as display text, and each form has its own compare method
     * above.
     */
    public int getProductStatusOrd(int solution_id);
    public String getProductStatusOrdAsString(int solution_id);    
    
    public int getProductLotStoreAvailableCount(int solution_id);

    /**
     * solutionId is the same buffer index that the other methods call solution_id.
     */
    public String getProductGroupGTU(int solutionId);
}
