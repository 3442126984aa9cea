/*
 * Holds the constants of the HTSC protocol. DATA_TYPE gives each request kind an integer code and
 * can look a kind up from its code. The lowercase enums name the fields of requests, transactions,
 * products, payments, login, bags and messages. The state, result, message type, input type and
 * receiver enums each carry a fixed integer value.
 */
package pl.com.galnolix.poshtsc;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>
 * Stałe typów dla protokolu HTSC
 */
public class TPosHTSCData {
	/**
	 * The codes run from 0 to 22 without gaps, followed by UNKNOWN at 99 and EMPTY at 100.
	 */
	enum DATA_TYPE {
		STATUS(0), TR_START(1), TR_END(2), TR_CANCEL(3), TR_ADD_ITEM(4), TR_REMOVE_ITEM(5), TR_ADD_LOYALTY(6), ITEM_SEARCH(7), COMMIT_PAYMENT(
				8), CASHIER_MENU_LIST(9), PING(10), TR_ADD_BAGS(11), SEND_CONFIG(12), CASHIER_MENU_SELECTION(13), MESSAGE_RESPONSE(
				14), MESSAGE_REQUEST(15), CANCEL_PAYMENT(16), LOGIN(17), LOGOUT(18), SHUTDOWN_POS(19), API_VERSION(20), VERSION(21),
		TR_ADD_NIP(22), UNKNOWN(99), EMPTY(100);

		private final int value;
		/**
		 * The map is filled in the static block below and not in the constructor, because Java
		 * forbids an enum constructor from reaching the enum's non-constant static fields. By the
		 * time that block runs, every constant already exists, so values() is complete.
		 */
		private static final Map<Integer, DATA_TYPE> intToTypeMap = new HashMap<>();

		static {
			for (DATA_TYPE type : DATA_TYPE.values()) {
				intToTypeMap.put(type.value, type);
			}
		}

		DATA_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * This overloads the built-in valueOf(String) with a lookup by numeric code. It never
		 * returns null. For example, valueOf(4) gives TR_ADD_ITEM, while valueOf(23) finds no
		 * entry and gives UNKNOWN.
		 */
		public static DATA_TYPE valueOf(int i) {
			DATA_TYPE type = intToTypeMap.get(Integer.valueOf(i));
			if (type == null)
				return DATA_TYPE.UNKNOWN;
			return type;
		}
	}

	enum DATA_FIELD {
		request_type, request_id, request_result, request_respose, data, transaction_data, message, receiptId
	}

	enum TRANSACTION_FIELD {
		id, receiptId, state, loyalty_card, transaction_items, transaction_payments, total_amount, balance_due, change_due, discount
	}

	enum PRODUCT_FIELD {
		transaction_item_id, barcode, name, item_group_name, price, discount, quantity, weight, unit_price, unit_price_desc,
		security_18_flag, security_flag, product, connected_product
	}

	enum PAYMENT_FIELD {
		payment_id, payment_number, payment_amount, paid_amount
	}

	enum LOGIN_FIELD {
		login, password
	}

	enum BAG_FIELD {
		bag1, bag2, bag3
	}

	enum MESSAGE_FIELD {
		type, input_type, message, question_list, answer_int, answer_double, answer_bool, answer_string, answer_list, reciever,
		message_id, cancellable
	}

	/**
	 * There is no reverse lookup from an int back to a constant here, only getValue.
	 */
	public enum ENUM_TR_STATE {
		OPEN(0), IDLE(1), ERROR(2), PAYMENT(3), COMPLETED(4);

		private final int value;

		ENUM_TR_STATE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ENUM_RESULT {
		OK(0), ERROR(1), WARNING(2);

		private final int value;

		ENUM_RESULT(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ENUM_TYPE {
		Info(0), Warning(1), Error(2);

		private final int value;

		ENUM_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ENUM_INPUTTYPE {
		None(0), Int(1), List(2), Bool(3), Double(4), String(5), Date(6), DateRange(7);

		private final int value;

		ENUM_INPUTTYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ENUM_RECIEVER {
		Client(0), Assistant(1), Both(2), None(3);

		private final int value;

		ENUM_RECIEVER(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
