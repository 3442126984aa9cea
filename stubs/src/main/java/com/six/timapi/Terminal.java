// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
// The terminal keeps its shift totals: a transaction waits for commit(), balance() prints and clears the
// totals, REPRINT repeats the last committed receipts, a refund above the shift's purchases is declined.
// Connection: ON_FIX_IP needs an IP string, BROADCAST needs a terminal id, otherwise CONNECTION_FAILED.
package com.six.timapi;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.six.timapi.constants.ConnectionMode;
import com.six.timapi.constants.ReceiptRequestType;
import com.six.timapi.constants.Recipient;
import com.six.timapi.constants.ResultCode;
import com.six.timapi.constants.TransactionType;

public class Terminal {
	private final TerminalSettings settings;
	private final Map<TransactionType, BigDecimal> totals = new EnumMap<>(TransactionType.class);
	private final Map<TransactionType, Integer> counts = new EnumMap<>(TransactionType.class);
	private boolean active, connected;
	private int trxNo;
	private String[] pending, last;
	private TransactionType pendingType;
	private BigDecimal pendingAmount;

	public Terminal(TerminalSettings settings) {
		this.settings = settings;
	}

	public String getLoggerName() {
		return "com.six.timapi.Terminal." + tid();
	}

	private String tid() {
		return settings.terminalId.isEmpty() ? "00000000" : settings.terminalId;
	}

	private void connect() throws TimException {
		boolean ok = settings.connectionMode == ConnectionMode.ON_FIX_IP ? !settings.connectionIPString.isEmpty() : !settings.terminalId.isEmpty();
		if (!ok)
			throw new TimException(ResultCode.CONNECTION_FAILED, "No terminal found", new NativeError(-1, "connect failed"), null);
		connected = true;
		active = true;
	}

	public void disconnect() throws TimException {
		connected = false;
		active = false;
	}

	public void activate() throws TimException {
		connect();
	}

	public void deactivate() throws TimException {
		if (!connected)
			connect();
		active = false;
	}

	public TransactionResponse transaction(TransactionType type, Amount amount) throws TimException {
		return transactionCashback(type, amount, null);
	}

	public TransactionResponse transactionCashback(TransactionType type, Amount amount, Amount amountOther) throws TimException {
		if (!connected || !active)
			connect();
		BigDecimal value = amount.getDecimalValue();
		BigDecimal other = amountOther == null ? null : amountOther.getDecimalValue();
		if (value.signum() <= 0 || (other != null && (other.signum() <= 0 || other.compareTo(value) > 0)))
			throw new TimException(ResultCode.INVALID_ARGUMENT, "Invalid amount", null, null);
		BigDecimal sales = totals.getOrDefault(TransactionType.PURCHASE, BigDecimal.ZERO)
				.add(totals.getOrDefault(TransactionType.PURCHASE_WITH_CASHBACK, BigDecimal.ZERO));
		String cur = amount.getCurrency().name();
		if (type == TransactionType.CREDIT && value.compareTo(sales.subtract(totals.getOrDefault(TransactionType.CREDIT, BigDecimal.ZERO))) > 0) {
			String[] r = receipt(type + " DECLINED", value, null, cur);
			throw new TimException(ResultCode.DECLINED, "Declined", new NativeError(51, "Refund exceeds shift turnover"), printData(r, false));
		}
		trxNo++;
		pending = receipt(type.name(), value, other, cur);
		pendingType = type;
		pendingAmount = value;
		return new TransactionResponse(printData(pending, false), amountOther);
	}

	public void commit() throws TimException {
		if (pending == null)
			throw new TimException(ResultCode.NO_DATA, "No transaction to commit", null, null);
		totals.merge(pendingType, pendingAmount, BigDecimal::add);
		counts.merge(pendingType, 1, Integer::sum);
		last = pending;
		pending = null;
	}

	public ReceiptResponse receiptRequest(ReceiptRequestType type) throws TimException {
		if (!connected)
			connect();
		if (last == null)
			throw new TimException(ResultCode.NO_DATA, "No receipt", null, null);
		// The type argument is never read, and every call returns the last committed receipts
		// marked DUPLICATE, whereas the TIM API answers according to the requested receipt type.
		return new ReceiptResponse(printData(last, true));
	}

	public BalanceResponse balance() throws TimException {
		if (!connected)
			connect();
		List<String> lines = new ArrayList<>();
		lines.add("BALANCE  TID " + tid());
		lines.add(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
		BigDecimal total = BigDecimal.ZERO;
		for (TransactionType t : TransactionType.values()) {
			BigDecimal v = totals.getOrDefault(t, BigDecimal.ZERO);
			lines.add(String.format("%-22s %3d %10s", t, counts.getOrDefault(t, 0), v.toPlainString()));
			total = t == TransactionType.CREDIT ? total.subtract(v) : total.add(v);
		}
		lines.add(String.format("%-26s %10s", "TOTAL", total.toPlainString()));
		totals.clear();
		counts.clear();
		return new BalanceResponse(new PrintData(List.of(new Receipt(Recipient.MERCHANT, String.join("\n", lines)))));
	}

	private String[] receipt(String title, BigDecimal value, BigDecimal other, String cur) {
		String head = "TID " + tid() + "  TRX " + trxNo + "\n" + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()) + "\n" + title + "\n"
				+ "AMOUNT " + cur + " " + value.toPlainString() + (other == null ? "" : "\nCASHBACK " + cur + " " + other.toPlainString());
		return new String[] { head + "\nMERCHANT COPY", head + "\nCARDHOLDER COPY" };
	}

	private static PrintData printData(String[] r, boolean duplicate) {
		String d = duplicate ? "\nDUPLICATE" : "";
		return new PrintData(List.of(new Receipt(Recipient.MERCHANT, r[0] + d), new Receipt(Recipient.CARDHOLDER, r[1] + d)));
	}
}
