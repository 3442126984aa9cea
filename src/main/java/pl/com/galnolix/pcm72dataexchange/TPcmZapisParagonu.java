/*
 * Provides lookups of PCM data needed when saving receipts; wczytajCeneMag runs one query per
 * distinct product of the given rows on the caller's resource.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Dane PCM potrzebne przy zapisie paragonów i dokumentów kasy.
 */
public class TPcmZapisParagonu {

	/**
	 * Ceny magazynowe (Istw.CenaMag w magazynie magId) towarów z rekordów pozycje (ProductExtId
	 * zamieniany przez mapping na TowId), kluczem TowId; towary bez ceny pomijane.
	 */
	public static HashMap<Integer, INumber> wczytajCeneMag(UdrTable pozycje, boolean release, int magId, KeyMapping mapping, ISqlDbResource res)
			throws ESqlDbException, UdrException {
		try {
			HashMap<Integer, INumber> result = new HashMap<Integer, INumber>();
			for (int i = 0; i < pozycje.getCount(); i++) {
				int towId = mapping.getPcmTowId(((UdrStruct) pozycje.getValue(i)).getFieldStringValue("ProductExtId"));
				// Products already priced are not queried again; a product whose earlier lookup
				// found no price is not in the map, so it is queried again for each of its rows.
				if (result.containsKey(towId)) {
					continue;
				}
				ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dTowId", towId);
				params.add(TSqlDbNamedFactory.createParam("dMagId", magId));
				UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(res,
						"select CenaMag from Istw where TowId = :dTowId and MagId = :dMagId", params, null, false);
				// A missing Istw row or a null CenaMag leaves the product out, so callers must
				// handle an absent key.
				if (s != null && s.getFieldBigDecimalValue("CenaMag") != null) {
					result.put(towId, TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaMag")));
				}
			}
			return result;
		} finally {
			// Release happens in finally, also after a failed query or mapping, but only when
			// release is true; otherwise the caller keeps ownership of res.
			if (release) res.release();
		}
	}
}
