/*
 * Keeps column filter conditions grouped by column name, with columns in the order they were first
 * added. add finds or creates the entry for a column and appends a condition unless one with the
 * same type and value is already there. removeColumn and clear drop entries. The count and
 * by-index getters let a view walk over the columns and then over each column's conditions.
 */
package pl.com.galnolix.retail.databuffer;

import java.util.ArrayList;

import pl.com.galnolix.retail.databuffer.ITableColumnFilter.ColumnFilterConditionType;

/**
 * Column filters of a view, grouped by column; every record of every column must match.
 */
public class TNewColumnFiltrTab {

	/** One condition on a column. */
	public static class TFiltrRec {
		private final ColumnFilterConditionType type;
		private final String value;

		TFiltrRec(ColumnFilterConditionType type, String value) {
			this.type = type;
			this.value = value;
		}

		public ColumnFilterConditionType getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}

	/** Conditions of one column. */
	public static class TColumnFiltr {
		private final String columnName;
		private final ArrayList<TFiltrRec> recs = new ArrayList<TFiltrRec>();

		TColumnFiltr(String columnName) {
			this.columnName = columnName;
		}

		public int getCount() {
			return recs.size();
		}

		public TFiltrRec getFiltrRecByIndex(int i) {
			return recs.get(i);
		}
	}

	private final ArrayList<TColumnFiltr> columns = new ArrayList<TColumnFiltr>();

	/**
	 * Adds a condition; false when the same condition is already there (nothing changed).
	 */
	public boolean add(String columnName, ColumnFilterConditionType type, String value) {
		// The loop keeps the last match, but since an entry is created below only when none
		// matched, each name has at most one entry.
		TColumnFiltr col = null;
		for (TColumnFiltr c : columns)
			if (c.columnName.equals(columnName))
				col = c;
		if (col == null) {
			col = new TColumnFiltr(columnName);
			columns.add(col);
		}
		// Duplicate check: adding (EQ, "5") to the same column twice returns false the second time
		// and leaves a single record.
		for (TFiltrRec r : col.recs)
			if (r.type == type && r.value.equals(value))
				return false;
		col.recs.add(new TFiltrRec(type, value));
		return true;
	}

	/** Removes the conditions of a column; false when it had none. */
	public boolean removeColumn(String columnName) {
		// removeIf returns true when at least one entry had this name.
		return columns.removeIf(c -> c.columnName.equals(columnName));
	}

	public void clear() {
		columns.clear();
	}

	public int getCount() {
		return columns.size();
	}

	public TColumnFiltr getColumnFiltrByIndex(int i) {
		return columns.get(i);
	}
}
