/*
 * Declares the callbacks on the receiving side of a data exchange. Import notifications take
 * import data or minimarket documents; the document variants return an int. Export requests hand
 * over export bundles. A few queries report operator login and the date of the last rate-log
 * entry. Import notifications can throw EngineStopException as well as EDataExchangeException, so
 * an implementation can end an import part-way; export requests throw only EDataExchangeException.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPosDataExchangeListener {

	void notifyDataImport(IPosImportData inData) throws EDataExchangeException, EngineStopException;

	/**
	 * requestDataExport has three overloads, chosen by argument type: POS export data with a boxed
	 * Integer import type (which the type lets be null), minimarket data, or FIFO data.
	 */
	void requestDataExport(IPosExportData inData, Integer importTyp) throws EDataExchangeException;

	void requestDataServiceExport(IPosExportData in_aExportData, IMiniMarketExportData in_aMiniMarketData) throws EDataExchangeException;
	
	void requestDataExport(IMiniMarketExportData theMMData) throws EDataExchangeException;
	
	public void requestDataExportOnFinish(IMiniMarketExportData mm) throws EDataExchangeException;

	int notifyImportMMDocument(IMinimarketImportData inMMDocument) throws EDataExchangeException, EngineStopException;
	int notifyImportZamowienieOdbiorcyDokument(IMinimarketImportData doc) throws EDataExchangeException, EngineStopException;

	boolean isOperatorLogin() throws EDataExchangeException;

	void requestDataExport(IFifoExportData in_aFifoData) throws EDataExchangeException;

	IDateTime readRateLogLastEntryDate() throws EDataExchangeException;

	/**
	 * This method and updateExternalIdForReceiptPosPremium declare no checked exception, unlike
	 * the import and export callbacks.
	 */
	public void notifySCServerDataImport(UdrStruct aUpdateData);
	
	public void requestInitDb(IPosExportData in_aExportData)  throws EDataExchangeException;

	void setUpdateAllProductInThisSync(boolean updateAllProductInThisSync);

	void updateExternalIdForReceiptPosPremium(UdrStruct updateData);

}
