/*
 * Parses the card answer once, in the constructor, into final fields. Package-private getters give
 * the response code, error message, customer name and points to the service and account classes.
 * The ICustomerCardInfo methods expose only the card code.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.math.BigDecimal;

import org.json.JSONObject;

import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Karta klienta ProfitCard z odpowiedzią serwera na zapytanie o kartę: kod odpowiedzi (dodatni -
 * karta nie może być użyta, opis w komunikacie błędu), nazwa klienta i stan punktów.
 */
class TProfitCardCardInfo implements ICustomerCardInfo {

    private final String cardCode;
    private final int responseCode;
    private final String errorMessage;
    private final String customerName;
    private final INumber points;

    /** Karta bez odpowiedzi serwera (kod 0, bez punktów). */
    TProfitCardCardInfo(String cardCode) {
        // An empty JSON object makes every field take its default: response code 0, no message or
        // name, and zero points.
        this(cardCode, new JSONObject());
    }

    /** Karta z odpowiedzią serwera: response_code, error_message, customer_name, points. */
    TProfitCardCardInfo(String cardCode, JSONObject answer) {
        this.cardCode = cardCode;
        // The org.json opt getters never throw on a missing key; optInt gives 0 and optString
        // gives an empty string.
        responseCode = answer.optInt("response_code");
        errorMessage = answer.optString("error_message");
        customerName = answer.optString("customer_name");
        // Points go through BigDecimal, so a fractional balance such as 12.5 is kept; without the
        // key they are zero.
        points = TNumbersFactory.createNumber(answer.optBigDecimal("points", BigDecimal.ZERO));
    }

    int getResponseCode() {
        return responseCode;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    String getCustomerName() {
        return customerName;
    }

    INumber getPoints() {
        return points;
    }

    @Override
    public UdrIdentifier getCustomerAccountId() {
        // No local customer account is attached, so both account ids are null.
        return null;
    }

    @Override
    public UdrIdentifier getCustomerAccountMotherId() {
        return null;
    }

    @Override
    public String getCardCode() {
        return cardCode;
    }

    @Override
    public String getCustomerCode() {
        // The card code also serves as the customer code.
        return cardCode;
    }

    @Override
    public IDateTime getValidUntil() {
        return null;
    }

    @Override
    public boolean isValidUntil() {
        return false;
    }
}
