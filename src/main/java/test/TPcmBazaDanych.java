/*
 * A single shared JDBC connection for test programs: polacz closes any earlier connection through
 * rozlacz, opens a new one with DriverManager and keeps it in the public Conn field. Errors are
 * printed and reported as false rather than thrown.
 */
package test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.OperationNotSupportedException;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.AppConfigFactory;

/**
 * Połączenie programów testowych z bazą PCM (JDBC). Nazwa usługi będąca adresem JDBC jest używana
 * wprost; inaczej adres, użytkownik i hasło pochodzą z sekcji [Database] pliku ustawień
 * (właściwość systemowa galnolix.dbconf, domyślnie conf/database.conf), a brakujące w nim
 * użytkownik i hasło - z argumentów.
 */
public class TPcmBazaDanych implements IBaza {

	private static final TPcmBazaDanych baza = new TPcmBazaDanych();

	/** Otwarte połączenie albo null. */
	public Connection Conn = null;

	public static TPcmBazaDanych getBaza() {
		return baza;
	}

	@Override
	public boolean polacz(String nazwaUslugi, String uzytkownik, String haslo) {
		rozlacz();
		try {
			String url = nazwaUslugi;
			// A name starting with 'jdbc:' is used as the URL with the given credentials; any
			// other name is replaced by the config file's ConnectString.
			if (!url.startsWith("jdbc:")) {
				IConfigParamController cfg = AppConfigFactory.createConfigParamController(
						System.getProperty("galnolix.dbconf", "conf/database.conf"));
				url = cfg.readParamAsString("Database", "ConnectString");
				// Values from the config file win; the arguments apply only where a key is absent.
				uzytkownik = cfg.readParamAsStringWithDefault("Database", "UserName", uzytkownik);
				haslo = cfg.readParamAsStringWithDefault("Database", "Password", haslo);
			}
			Conn = DriverManager.getConnection(url, uzytkownik, haslo);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean rozlacz() {
		try {
			// Conn is cleared in finally even when close fails, and in that case false is
			// returned.
			if (Conn != null) Conn.close();
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			Conn = null;
		}
	}

	@Override
	public Importer utworzImporter(String nazwa, String opis) throws OperationNotSupportedException {
		// Always throws, so no importer is ever returned.
		throw new OperationNotSupportedException("Importer " + nazwa + " nie jest dostępny");
	}
}
