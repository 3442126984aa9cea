/*
 * Declares the database contract the tests use: connect and disconnect by service name, user and
 * password, and create a named Importer that walks records as ZbiorWlasnosci sets of Wlasnosc name
 * and value pairs.
 */
package test;

import javax.naming.OperationNotSupportedException;

public interface IBaza {

	public interface Wlasnosc {
		String getNazwa();
		Object getWartosc();
	}
	
	public interface ZbiorWlasnosci {
		boolean hasNext();
		Wlasnosc next();
		int getCount();
		Object getValue(int columnNr);
	}
		
	public interface Importer {
		String getDescription();
		
		void start();
		void stop();
		
		boolean hasNext();
		ZbiorWlasnosci next();		
		int getCount();
		Object getValue(int columnNr);
	}
	
	boolean polacz( String nazwaUsługi, String użytkownik, String hasło);	
	boolean rozlacz();
	Importer utworzImporter( String nazwa, String opis) throws OperationNotSupportedException;
}
