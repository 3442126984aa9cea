/*
 * Declares the contract of a data-exchange engine: it is started with an extended status listener
 * and a boolean flag, and stopped with stop(). It keeps one progress listener set through a
 * setter, and status listeners added and removed one at a time. It also returns a closable
 * iterator over unsent documents picked by a UDR identifier, and a list of price changes built
 * from the nested interfaces.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import java.util.HashSet;

import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IPosDataExchangeEngine {

	public void start(IPosDataExchangeStatusListenerEx statusListener, boolean lastImportEndDown) throws EDataExchangeException;

	public void stop();
	
	public void setProgressListener(IPosDataExchangeProgresListener progresListener);
	
	public void addStatusListener(IPosDataExchangeStatusListener statusListener);
	
	public void removeStatusListener(IPosDataExchangeStatusListener statusListener);	

	public UdrClosableIterator readUnsentDocuments(UdrIdentifier inIndexNameId) throws EDataExchangeException;
	
	/**
	 * Returned by getListeZmianCen; close receives a set of string ids, which can be matched
	 * against the external ids of the entries in getListaZmian.
	 */
	interface IListaZmienionychTowarow {
	
		IInfoZmianyCenyTowaru[] getListaZmian();
		
		void close(HashSet<String> idZapamietanych);
	}
	
	/**
	 * Each price-change entry has one external id and four separate boolean flags, so any
	 * combination of the four can be set.
	 */
	interface IInfoZmianyCenyTowaru {
		String getExternalId();
		
		boolean isZmianaCeny1();
		boolean isZmianaCeny2();
		boolean isZmianaCeny3();
		boolean isZmianaCeny4();
	}
	
	/**
	 * Pairs one price-change entry with its product and a print-selection flag that can be
	 * changed, unlike the read-only entry itself.
	 */
	interface IInfoZmianaWKarcieProduktu
	{
		IInfoZmianyCenyTowaru getZmianaCeny();
		IProduct getProduct();
		
		boolean isSelectedToPrint();
		void setSelectedToPrint(boolean flag);
	}
	
	IListaZmienionychTowarow getListeZmianCen();
}
