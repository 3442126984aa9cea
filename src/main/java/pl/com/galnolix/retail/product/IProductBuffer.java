/*
 * In-memory buffer contract for products and their reference data. Unit names, VAT rates, product
 * groups and category groups each sit in row-indexed tables with a per-row deleted flag. Each
 * table is filled from a database iterator by its update...WithResultSet method and accepts
 * IBufferDataChangeListener registrations. Product rows are reported one at a time to
 * RowUpdateListner callbacks. By extending IProductTab and IProductGroupTab, the buffer can also
 * be handed out through those narrower views.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Bufor produktów wraz z jednostkami miary, stawkami VAT, grupami produktów i grupami kategorii.
 */
public interface IProductBuffer extends IProductTab, IProductGroupTab {

	/** Powiadamiany o każdym wczytanym wierszu produktu. */
	interface RowUpdateListner {

		/** @param row pozycja w buforze lub wartość ujemna dla nowego produktu; fresh przy pierwszym ładowaniu */
		void rowUpdate(UdrStruct r, int row, boolean fresh);

		/** Koniec pierwszego ładowania bufora. */
		void firstUpdateEnd();
	}

	void setLogName(String name);

	void setDeletedProductReadedToBuffer(boolean readDeletedProducts);

	void addRowUpdateListner(RowUpdateListner listner);

	IUnitName getUnitName(int row);

	boolean getUnitNameIsDelete(int row);

	void setUnitNameIsDelete(int row, boolean d);

	void deleteUnitName(int row);

	void clearUnitName();

	int getUnitNameCount();

	void updateUnitNameWithResultSet(UdrClosableIterator resultSet);

	IVatRate getVatRate(int row);

	boolean getVatRateIsDelete(int row);

	void setVatRateIsDelete(int row, boolean d);

	int getVatRateCount();

	void updateVatRateWithResultSet(UdrClosableIterator resultSet);

	void setProductGroupIsDelete(int row, boolean d);

	/**
	 * Both tree lookups declare plain Exception, so callers have to catch broadly around them.
	 */
	UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier productGroupId) throws Exception;

	UdrIdentifier getParentForProductGroupId(UdrIdentifier productGroupId) throws Exception;

	/**
	 * Nodes are IProductGroup objects whose child lists hold their subgroups, so the whole
	 * hierarchy is reached from the returned roots.
	 */
	List<IProductGroup> getProductGroupTree();

	void updateProductGroupWithResultSet(UdrClosableIterator resultSet);

	void addUnitNameChangeListener(IBufferDataChangeListener listener);

	void removeUnitNameChangeListener(IBufferDataChangeListener listener);

	void addVatRateChangeListener(IBufferDataChangeListener listener);

	void removeVatRateChangeListener(IBufferDataChangeListener listener);

	void addCategoryGroupChangeListener(IBufferDataChangeListener listener);

	void removeCategoryGroupChangeListener(IBufferDataChangeListener listener);

	boolean addVatRateDbProgressListener(ProgressListener progresslistener);

	boolean getCategoryGroupIsDelete(int row);

	void setCategoryGroupIsDelete(int row, boolean d);

	int getCategoryGroupCount();

	ICategoryGroup getCategoryGroup(int row);

	void updateCategoryGroupWithResultSet(UdrClosableIterator resultSet);
}
