/*
 * Wraps one ReceiptPoints row read from a UDR record, with getters for its four values.
 */
package pl.com.galnolix.pos72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Row of the ReceiptPoints table: a loyalty rule used on a receipt (RuleId, Type 2 coupon
 * emission / 3 coupon consumption, Number_1 the value, Str1 the coupon code).
 */
public class Pos72ReceiptPoints extends SqlDbTable {

	public Pos72ReceiptPoints(UdrStruct st) {
		this.elements = new HashMap<String, Object>();
		putInteger("RuleId", st);
		putInteger("Type", st);
		putDecimal("Number_1", st, true);
		putString("Str1", st, true);
		// Marks every value as changed right after loading.
		super.setChangeFlag();
	}

	/**
	 * Unboxes RuleId, so the row must carry a non-null RuleId; getType has the same precondition.
	 */
	public int getRuleId() {
		return getInteger("RuleId");
	}

	public int getType() {
		return getInteger("Type");
	}

	public INumber getNumber_1() {
		return getDecimal("Number_1");
	}

	public String getStr1() {
		return getString("Str1");
	}
}
