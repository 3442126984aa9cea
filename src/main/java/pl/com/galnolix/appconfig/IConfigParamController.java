/*
 * Reads and writes configuration values addressed by section and key. The WithDefault variants
 * return the given default instead of throwing; the others throw EAppConfigException. Typed reads
 * parse the stored text, and typed writes convert their value to text.
 */
package pl.com.galnolix.appconfig;

/**
 * Dostęp do parametrów pliku konfiguracyjnego w formacie INI: sekcje "[Nazwa]" i wiersze
 * "klucz=wartość". Listy są rozdzielane przecinkami, elementy mogą być w cudzysłowach.
 * Odczyt bez wartości domyślnej zgłasza EAppConfigException przy braku klucza.
 */
public interface IConfigParamController {
   String readParamAsString(String pSection, String pKey) throws EAppConfigException;

   String readParamAsStringWithDefault(String pSection, String pKey, String pDefault);

   int readParamAsIntWithDefault(String pSection, String pKey, int pDefault);

   boolean readParamAsBooleanWithDefault(String pSection, String pKey, boolean pDefault);

   /**
    * The stored value is split into list items. In TConfigParamController an empty value gives an
    * empty array.
    */
   String[] readParamAsStrings(String pSection, String pKey) throws EAppConfigException;

   String[] readParamAsStringsWithDefault(String pSection, String pKey, String[] pDefault);

   /**
    * In TConfigParamController each write rewrites the whole file at once.
    */
   void writeParamAsString(String pSection, String pKey, String pValue) throws EAppConfigException;

   void writeParamAsInt(String pSection, String pKey, int pValue) throws EAppConfigException;

   void writeParamAsBoolean(String pSection, String pKey, boolean pValue) throws EAppConfigException;
}
