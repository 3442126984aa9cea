/*
 * A typed dictionary entry for monitoring events: a numeric id, a UdrStruct value, a category, its
 * EType kind and localized text.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrStruct;

public interface IMonTypeDef {
	public enum EType{
		ApplType(1),
		ModuleType(2),
		OperationType(3),				
		TableName(4),				
		ValChangeType(5);
	    private int typeId;

	    EType(int typeId) {
	        this.typeId = typeId;
	    }
	    
	    /**
	     * Returns the explicit code rather than ordinal(): OperationType gives 3, while its
	     * ordinal is 2.
	     */
	    public int getId() {
	    	return this.typeId;	    	
	    }
	}
	
	public enum ELocalizedStringType{
		OPERATION_CATEGORY,
		OPERATION_NAME
	}

	int getTypeId();
	void setTypeId(int typeId);
	UdrStruct getTypeValue();
	String getTypeCategory();
	EType getType();
	
	String toLocalizedString(ELocalizedStringType stringType);
	
}
