/*
 * Lists the configuration parameter names as enum constants.
 */
package pl.com.galnolix.pos72db;

/**
 * Parametry tabeli konfiguracji bazy POS.
 */
public class TDbLibConfigTable {

	/** Nazwy parametrów (nazwa stałej jest nazwą parametru w bazie). */
	public enum Param {
		resourcesUrl, incompletedImportedGraphicsForRule
	}
}
