/*
 * Describes one monitoring type through IMonTypeDef; only the id can change after creation.
 * getTypeValue turns the type into a UDR structure, and toLocalizedString picks one of its two
 * localized texts.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Monitoring type definition (module, operation, value change or table) made by TFactoryMonitoring.
 */
class TMonTypeDef implements IMonTypeDef {
	private final EType type;
	/**
	 * Not final: setTypeId can replace the id after creation, and later getTypeValue calls report
	 * the new one.
	 */
	private int typeId;
	private final String name;
	private final String category;
	private final String localizedName;
	private final String localizedCategory;
	private final UdrStruct value;

	TMonTypeDef(EType type, int typeId, String name, String category, String localizedName,
			String localizedCategory, UdrStruct value) {
		this.type = type;
		this.typeId = typeId;
		this.name = name;
		this.category = category;
		this.localizedName = localizedName;
		this.localizedCategory = localizedCategory;
		this.value = value;
	}

	@Override
	public int getTypeId() {
		return typeId;
	}

	@Override
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	/**
	 * Fields Type (EType id), TypeId, Name, Category and, when given at creation, Value.
	 */
	@Override
	public UdrStruct getTypeValue() {
		// A new structure is built on each call, so it always reflects the current typeId.
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIntegerValue("Type", type.getId());
		result.addIntegerValue("TypeId", typeId);
		result.addStringValue("Name", name);
		result.addStringValue("Category", category);
		if (value != null)
			result.addStructValue("Value", value);
		return result;
	}

	@Override
	public String getTypeCategory() {
		return category;
	}

	@Override
	public EType getType() {
		return type;
	}

	@Override
	public String toLocalizedString(ELocalizedStringType stringType) {
		// Only OPERATION_CATEGORY yields the category text; every other string type gets the
		// localized name.
		return stringType == ELocalizedStringType.OPERATION_CATEGORY ? localizedCategory : localizedName;
	}
}
