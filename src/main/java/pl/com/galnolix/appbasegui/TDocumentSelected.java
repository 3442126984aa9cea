/*
 * Holds a chosen document's identifier, type code, number and stanWPcm value, all set once in the
 * constructor with no setters.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.udr.UdrIdentifier;

public class TDocumentSelected {
	private UdrIdentifier docId = null;
	private int type;
	private String docNr = null;
	private int stanWPcm;
		
	public TDocumentSelected(UdrIdentifier docId, int type, String docNr, int stanWPcm) {
		this.docId = docId;
		this.type = type;
		this.docNr = docNr;
		this.stanWPcm = stanWPcm;
	}

	public UdrIdentifier getDocId() {
		return docId;
	}

	public int getType() {
		return type;
	}

	public String getDocNr() {
		return docNr;
	}

	/**
	 * The primitive field is boxed here, so the result is never null.
	 */
	public Integer getStanWPcm() {
		return stanWPcm;
	}
	
}
