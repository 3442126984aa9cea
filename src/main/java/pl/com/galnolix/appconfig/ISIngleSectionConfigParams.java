/*
 * Read-only view of one configuration section; every read takes a default, so callers never handle
 * a missing key.
 */
package pl.com.galnolix.appconfig;

/**
 * Parametry jednej sekcji pliku konfiguracyjnego.
 */
public interface ISIngleSectionConfigParams {
   String readParamAsStringWithDefault(String pKey, String pDefault);

   int readParamAsIntWithDefault(String pKey, int pDefault);

   boolean readParamAsBooleanWithDefault(String pKey, boolean pDefault);
}
