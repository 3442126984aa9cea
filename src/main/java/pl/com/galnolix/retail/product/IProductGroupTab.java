/*
 * Narrow row-indexed view of product groups, with a per-row deleted flag and change listener
 * registration, which IProductBuffer extends.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;

/**
 * Tablica grup produktów bufora (pozycje wg kolejności wczytania).
 */
public interface IProductGroupTab {

	int getProductGroupCount();

	IProductGroup getProductGroup(int row);

	boolean getProductGroupIsDelete(int row);

	void addProductGroupChangeListener(IBufferDataChangeListener listener);

	void removeProductGroupChangeListener(IBufferDataChangeListener listener);
}
