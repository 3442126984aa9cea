/*
 * Wraps one ReceiptPointsParam row read from a UDR record, with getters for its four parameters.
 */
package pl.com.galnolix.pos72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Row of the ReceiptPointsParam table: one parameter (ParamType, Param1 int, Param2 amount,
 * Param3 text) of a rule used on a receipt.
 */
public class Pos72ReceiptPointsParam extends SqlDbTable {

	public Pos72ReceiptPointsParam(UdrStruct st) {
		this.elements = new HashMap<String, Object>();
		putInteger("ParamType", st);
		putInteger("Param1", st, true);
		putDecimal("Param2", st, true);
		putString("Param3", st, true);
		// Marks every value as changed right after loading.
		super.setChangeFlag();
	}

	public int getParamType() {
		// Unboxes ParamType, so the row must carry a non-null ParamType.
		return getInteger("ParamType");
	}

	public int getParam1() {
		Integer v = getInteger("Param1");
		// A null Param1 is returned as 0, unlike ParamType.
		return v == null ? 0 : v;
	}

	public INumber getParam2() {
		return getDecimal("Param2");
	}

	public String getParam3() {
		return getString("Param3");
	}
}
