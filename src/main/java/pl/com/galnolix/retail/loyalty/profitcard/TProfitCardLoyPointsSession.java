/*
 * The constructor builds the request on the caller's thread, then starts a daemon thread that
 * posts it through TProfitCardLoyService.request. That thread stores the answer or an error in
 * volatile fields. Callers must call waitForAnswer before getPoints. waitForAnswer joins the
 * thread and rethrows any stored error, while getPoints only reads whatever answer is present,
 * which stays empty until the server replies.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sesja punktów ProfitCard: transakcja z kartą (pozycje bez stornowanych, wartość) jest wysyłana
 * w tle do serwera, który nalicza punkty i zwraca je wraz z nowym stanem konta. Bez karty nic nie
 * jest wysyłane, a punktów jest zero.
 */
class TProfitCardLoyPointsSession implements ILoyaltyPointsSession {

    private final Thread sender;
    /**
     * Written by the sender thread and read by the caller, hence volatile. It starts empty, so
     * points read zero until a reply arrives.
     */
    private volatile JSONObject answer = new JSONObject();
    private volatile ELoyaltyException error;

    TProfitCardLoyPointsSession(TProfitCardLoyService service, ISaleTransactionInfo tran, TProfitCardCardInfo cardInfo) {
        JSONObject request = null;
        if (cardInfo != null) {
            try {
                request = transaction(tran, cardInfo.getCardCode());
            } catch (ELoyaltyException ex) {
                error = ex;
            }
        }
        final JSONObject body = request;
        sender = new Thread(() -> {
            try {
                if (body != null) {
                    answer = service.request(TProfitCardLoyService.PATH_TRANSACTION, body);
                    // A positive response code is a refusal from the server. Its error message
                    // becomes the exception, while the answer itself stays stored.
                    if (answer.optInt("response_code") > 0) {
                        error = new ELoyaltyException(answer.optString("error_message"));
                    }
                }
            } catch (ELoyaltyException ex) {
                error = ex;
            }
        }, "ProfitCardPoints");
        // As a daemon, the thread does not keep the JVM running if the server never replies.
        sender.setDaemon(true);
        if (error == null) {
            sender.start();
        }
    }

    private static JSONObject transaction(ISaleTransactionInfo tran, String cardCode) throws ELoyaltyException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < tran.getItemsCount(); i++) {
            // Storno items are left out, but the total still comes from the transaction value
            // rather than from the listed items.
            if (!tran.isItemStorno(i)) {
                items.put(new JSONObject().put("barcode", tran.getItemProductDefaultBarcode(i)).put("name", tran.getItemProductName(i))
                        .put("quantity", tran.getItemQuantity(i).asBigDecimal()).put("value", tran.getItemValue(i).asBigDecimal()));
            }
        }
        return new JSONObject().put("card_number", cardCode).put("transaction_id", tran.getSystemNumber())
                .put("transaction_datetime", tran.getTransactionTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"))
                .put("total", tran.getTransactionValue().asBigDecimal()).put("items", items);
    }

    @Override
    public void completed() {
    }

    @Override
    public ILoyaltyPointsInfo getPoints() {
        // Both values are read at the moment getPoints is called, and keys missing from the answer
        // count as zero.
        final INumber points = number("transaction_points");
        final INumber balance = number("balance");
        return new ILoyaltyPointsInfo() {
            public INumber getAccountBalance() { return balance; }
            public INumber getTransactionPoints() { return points; }
            public ILoyaltyMessage[] getMessage() { return new ILoyaltyMessage[0]; }
            public UdrStruct getTransactionPointsDetails() {
                TBasicUdrStruct s = new TBasicUdrStruct();
                s.addBigDecimalValue("Points", points.asBigDecimal());
                return s;
            }
            public boolean isCalculatedZeroPoints() { return points.isZero(); }
            public INumber getTransactionPointsOnAccountMother() { return TNumbersFactory.ZERO; }
            // Points are split by sign: -30 gives income 0 and outcome 30, while +30 gives income
            // 30 and outcome 0.
            public INumber getTransactionIncomePoints() { return points.isPositive() ? points : TNumbersFactory.ZERO; }
            public INumber getTransactionOutcomePoints() { return points.isNegative() ? points.negate() : TNumbersFactory.ZERO; }
        };
    }

    private INumber number(String key) {
        return TNumbersFactory.createNumber(answer.optBigDecimal(key, BigDecimal.ZERO));
    }

    /** Czeka na odpowiedź serwera; błąd serwera, połączenia lub brak odpowiedzi w czasie - wyjątek. */
    @Override
    public void waitForAnswer(long timeout_ms) throws ELoyaltyException {
        try {
            // Under java.lang.Thread rules, join(0) waits without limit. On interrupt the flag is
            // restored and the checks below still run.
            sender.join(timeout_ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // A stored error is reported before the timeout check. This includes an error from request
        // building, in which case the thread was never started and join returns at once.
        if (error != null) {
            throw error;
        }
        // The thread keeps running after the timeout and may still store an answer later.
        if (sender.isAlive()) {
            throw new ELoyaltyException("Brak odpowiedzi serwisu ProfitCard.");
        }
    }

    @Override
    public boolean isSavePointsLocal() {
        return false;
    }
}
