/*
 * Static helpers that build TMonTypeDef instances for operation, value-change and table-name
 * types. The class also holds one TMonitoring instance, created at class load and shared through a
 * public constant.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Creates monitoring type definitions and holds the monitoring shared by the application.
 */
public class TFactoryMonitoring {

	public static final TMonitoring sharedMonitoring = new TMonitoring();

	/**
	 * @param localizedName shown name of the operation
	 * @param localizedCategory shown name of the category (e.g. TMonCategories.LNG_LISTS)
	 * @param typeValue additional data of the type, may be null
	 */
	public static IMonTypeDef createOperation(int id, String name, String category, String localizedName,
			String localizedCategory, UdrStruct typeValue) {
		return new TMonTypeDef(IMonTypeDef.EType.OperationType, id, name, category, localizedName,
				localizedCategory, typeValue);
	}

	public static IMonTypeDef createValueChangeType(int id, String name, String localizedName) {
		// Value-change types have an empty category, an empty localized category and no extra
		// value.
		return new TMonTypeDef(IMonTypeDef.EType.ValChangeType, id, name, "", localizedName, "", null);
	}

	/**
	 * @param name logical table name, e.g. "BarcodeFormat"
	 * @param dbTable table in the database, e.g. "KodWazony" (the type category)
	 * @param idFields logical key fields, paired with dbIdFields
	 * @param dbIdFields key columns in the database
	 * @param extIdFields external id fields
	 */
	public static IMonTypeDef createTableName(int id, String name, String dbTable, String[] idFields,
			String[] dbIdFields, String[] extIdFields) {
		TBasicUdrStruct value = new TBasicUdrStruct();
		// Each key array is stored as one comma-joined string, e.g. {"A","B"} becomes "A,B". The
		// three strings together form the type's Value structure.
		value.addStringValue("IdFields", String.join(",", idFields));
		value.addStringValue("DbIdFields", String.join(",", dbIdFields));
		value.addStringValue("ExtIdFields", String.join(",", extIdFields));
		// The logical name doubles as the localized name, and dbTable serves as both the category
		// and the localized category.
		return new TMonTypeDef(IMonTypeDef.EType.TableName, id, name, dbTable, name, dbTable, value);
	}
}
