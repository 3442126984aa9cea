/*
 * Lets a view filter rows by conditions on single columns, clear them per column or all at once,
 * and report which columns accept a filter.
 */
package pl.com.galnolix.retail.databuffer;

/**
 * A view that can be filtered by column values.
 */
public interface ITableColumnFilter {

	enum ColumnFilterConditionType {
		EQ, NOTEQ, GT, GTE, LT, LTE, CONTAINS
	}

	void setColumnFilter(String columnName, ColumnFilterConditionType conditionType, String value);

	void clearFiltersForColumn(String columnName);

	void clearAllColumnFilters();

	boolean isColumnFilterAllowed(String columnName);
}
