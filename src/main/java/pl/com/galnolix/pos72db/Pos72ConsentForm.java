/*
 * Reads ConsentForm rows into immutable objects, one query per person type, keeping four integer
 * columns of each row.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Wiersz tabeli ConsentForm: zgoda (ConsentId) wymagana lub proponowana dla rodzaju osoby.
 */
public class Pos72ConsentForm {

	private final Integer personTypeId, consentId, ordinal, required;

	private Pos72ConsentForm(UdrStruct st) throws UdrException {
		personTypeId = st.getFieldIntegerValue("PersonTypeId");
		consentId = st.getFieldIntegerValue("ConsentId");
		ordinal = st.getFieldIntegerValue("Ordinal");
		required = st.getFieldIntegerValue("Required");
	}

	/** Zgody podanych rodzajów osób, w kolejności Ordinal. */
	public static Pos72ConsentForm[] wczytaj(ISqlDbResource db, int[] personTypeIds) throws ESqlDbException {
		ArrayList<Pos72ConsentForm> result = new ArrayList<Pos72ConsentForm>();
		try {
			// Results follow the order of personTypeIds and, within each type, Ordinal; an empty
			// array gives an empty result, and a type listed twice is read twice.
			for (int id : personTypeIds) {
				UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(db,
						"select * from ConsentForm where PersonTypeId = :dPersonTypeId order by Ordinal",
						TSqlDbNamedFactory.createOneIntParamList("dPersonTypeId", id), null, false);
				while (it.next()) {
					result.add(new Pos72ConsentForm(it.getCurrentValue()));
				}
				it.close();
			}
		} catch (UdrException e) {
			// Row conversion errors are rethrown as ESqlDbException with the same message and the
			// original as cause, so callers handle one exception type.
			throw new ESqlDbException(e.getMessage(), e);
		}
		return result.toArray(new Pos72ConsentForm[0]);
	}

	public Integer getPersonTypeId() { return personTypeId; }
	public Integer getConsentId() { return consentId; }
	public Integer getOrdinal() { return ordinal; }
	public Integer getRequired() { return required; }
}
