/*
 * Getters for one monitoring event: which application, point, operator and time, a description,
 * module and operation types, and which table item changed with its change set.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IMonEvent {
	public enum EValueType {
		Text,
		Number
		}
	public enum EEventType {
		Comment,
		ChangeValue
		}
	/**
	 * Application, module, operation and table kinds all share the IMonTypeDef contract.
	 */
	IMonTypeDef getAppType();
	UdrIdentifier getPosId();
	UdrIdentifier getOperatorId();
	EEventType getEventType();
	IDateTime getOperationTime();
	String getDescription();
	IMonTypeDef getModuleType();
	IMonTypeDef getOperationType();
	TMonChangeSet getChangeSet();
	UdrIdentifier getModifiedItemId();
	IMonTypeDef getModifiedTableType();	
}
