/*
 * Collects static helpers for PCM data exchange: the sales write mode enum, the builder of the
 * text key that links a POS document with a PCM document, and a reader of recipes as POS
 * ingredients that borrows a database resource from TPcm72Db.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Źródło danych wymiany z bazą PCM: tryby zapisu sprzedaży, klucz powiązania dokumentu kasy
 * z dokumentem PCM i receptury jako składniki dla kasy.
 */
public class TPcm72DbxDataSource {

	/**
	 * Tryb zapisu sprzedaży kas Premium w PCM: Premium_* - sprzedaż wszystkich kas do dokumentów jednej
	 * kasy, Premium_OneToOne_* - każda kasa do swoich dokumentów; z paragonami wszystkimi, tylko z
	 * klientem albo bez paragonów.
	 */
	public enum Pcm72DataSourceDokWriteType {
		Premium_Write_Receipt,
		Premium_Write_Receipt_WithCustomer,
		Premium_No_Write_Receipt,
		Premium_OneToOne_Write_Receipt,
		Premium_OneToOne_Write_Receipt_WithCustomer,
		Premium_OneToOne_No_Write_Receipt
	}

	/**
	 * Klucz powiązania (TekstDok, znaczenie 16): "znacznik;NrKasy;NrSystemowy;czas w ms;NrSklepu",
	 * np. "RT;2;15;1700000000000;0".
	 */
	public static String generateRemoteKeyInfo(TPcmWymianaPomocnicze.LinkTypeDbToDb typ, int nrKasy, int nrSystemowy, int nrSklepu, IDateTime czas) {
		// Fields are joined with ";" in fixed order, shop number last after the timestamp, so
		// anything reading the key must split by position.
		return TPcmWymianaPomocnicze.toMarker(typ) + ";" + nrKasy + ";" + nrSystemowy + ";" + czas.getTime().getTime() + ";" + nrSklepu;
	}

	/**
	 * Receptury PCM jako składniki dla kasy (wzorce typu 0, ilości na jednostkę towaru); z
	 * setIndependentPrice ceny składników ze sklepu independentShopId. Zasób bazy jest zwalniany.
	 */
	public static UdrStruct[] readIngredient(TPcm72Db db, int shopId, boolean setIndependentPrice, Integer independentShopId,
			IEventJournal log) throws ESqlDbException, UdrException {
		// A new resource is taken per call and handed over together with true, so the caller never
		// holds it.
		return TPcmRecepturyToPosIngredient.readIngredient(shopId, setIndependentPrice, independentShopId, log, db.getResource(), true);
	}
}
