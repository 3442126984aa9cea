/*
 * Builds product-domain objects from UDR records and plain values. It maps the integer Type column
 * to IProduct.ProductType by enum ordinal and back, wraps barcode text in TBarcode, reads product
 * and category groups from their record fields, and wraps data sources in list editors. All
 * methods are static and stateless, so they can be called in any order. The record-based group
 * creators throw ProductPropertyNotFoundException when the identifier field is missing or null.
 */
package pl.com.galnolix.retail.product;

import java.util.concurrent.ExecutorService;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Fabryka obiektów towarowych. Rodzaj towaru zapisywany jest w kolumnie Type jako numer
 * w kolejności IProduct.ProductType (0 - artykuł ... 6 - zestaw gastronomiczny).
 */
public class TRetailProductFactory {

	/** Kod spoza zakresu daje ARTICLE. */
	public static IProduct.ProductType convertType(int type) {
		IProduct.ProductType[] all = IProduct.ProductType.values();
		// Out of range means negative or at least values().length, so -1 gives ARTICLE, as does
		// any code past the last constant; an unknown code from the database never fails here.
		return type >= 0 && type < all.length ? all[type] : IProduct.ProductType.ARTICLE;
	}

	public static Integer convertType(IProduct.ProductType type) {
		// Inverse of convertType(int) by ordinal, so the two round-trip; a null type throws
		// NullPointerException.
		return type.ordinal();
	}

	/** Bufor towarów; ładowania (update...WithResultSet) wykonuje podany wykonawca. */
	public static IProductBuffer createProductBuffer(ExecutorService executor, IBarcodeFormatDS fmtDs, IEventJournal log) {
		return new TProductBuffer(executor, fmtDs, log);
	}

	/** Kod kreskowy z wiersza listy Barcodes (pole Barcode). */
	public static IBarcode createBarcode(UdrStruct b, IBarcodeFormatDS fmtDs) throws UdrException {
		return createBarcode(b.getFieldStringValue("Barcode"), fmtDs);
	}

	/** Kod kreskowy z tekstu; null dla braku kodu. */
	public static IBarcode createBarcode(String code, IBarcodeFormatDS fmtDs) {
		// A blank code such as "   " also yields null, while a non-blank code is passed on
		// untrimmed.
		return code == null || code.trim().isEmpty() ? null : new TBarcode(code, fmtDs);
	}

	/** Grupa produktów z pól ProductGroupId, Name, IsDeleted; bez identyfikatora ProductPropertyNotFoundException. */
	public static IProductGroup createProductGroup(UdrStruct r) throws UdrException, ProductPropertyNotFoundException {
		if (!r.hasNotNullField("ProductGroupId")) {
			throw new ProductPropertyNotFoundException("Brak pola ProductGroupId");
		}
		// A missing or null IsDeleted counts as not deleted, while Name is read unconditionally.
		return new TProductGroup(r.getFieldIdentifierValue("ProductGroupId"), r.getFieldStringValue("Name"),
				r.hasNotNullField("IsDeleted") && r.getFieldBooleanValue("IsDeleted"));
	}

	/** Grupa kategorii z pól CatGroupId, Name, IsDeleted; bez identyfikatora ProductPropertyNotFoundException. */
	public static ICategoryGroup createCategoryGroup(UdrStruct r) throws UdrException, ProductPropertyNotFoundException {
		if (!r.hasNotNullField("CatGroupId")) {
			throw new ProductPropertyNotFoundException("Brak pola CatGroupId");
		}
		return new TCategoryGroup(r.getFieldIdentifierValue("CatGroupId"), r.getFieldStringValue("Name"),
				r.hasNotNullField("IsDeleted") && r.getFieldBooleanValue("IsDeleted"));
	}

	/** Lista grup produktów nad źródłem danych. */
	public static IProductGroupListEditor createProductGroupListEditor(
			IPropertyProductGroupDef.IPropertyProductGroupDataSource ds, IEventJournal log) throws ProductEditingException {
		if (ds == null) {
			throw new ProductEditingException("Brak źródła grup produktów");
		}
		return new TProductGroupListEditor(ds);
	}

	/** Lista grup kategorii nad źródłem danych. */
	public static ICategoryGroupListEditor createCategoryGroupListEditor(
			IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource ds, IEventJournal log) throws ProductEditingException {
		if (ds == null) {
			throw new ProductEditingException("Brak źródła grup kategorii");
		}
		return new TCategoryGroupListEditor(ds);
	}
}
