/*
 * Checked exception for a rejected operation, built either from a numeric result code or from
 * free-text description. Both constructors call super() without a message, so the text comes only
 * from the getMessage override. A nonzero code maps to a fixed description, and otherwise the
 * stored description is returned.
 */
package pl.com.galnolix.retail.loyalty.rad3;

public class ERAD3ExceptionProtocol extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Zero means no code: the description constructor stores 0, which makes getMessage return the
     * description.
     */
    private final int resultCode;
    private final String description;

    /**
     * The description is left empty, so new ERAD3ExceptionProtocol(0) yields an empty message.
     */
    public ERAD3ExceptionProtocol(int resultCode) {
        super();
        this.resultCode = resultCode;
        this.description = "";
    }

    public ERAD3ExceptionProtocol(String description) {
        super();
        this.resultCode = 0;
        this.description = description;
    }

    @Override
    public String getMessage() {
        if (resultCode != 0) {
            return getErrorDescription();
        } else {
            return description;
        }
    }

    private String getErrorDescription() {
        String ret;
        // Only codes 400, 403, 490, 493 to 499 and 500 have fixed texts; any other nonzero code,
        // for example 404, gives the unknown-reason text ending in "[404]".
        switch (resultCode) {
            case 400:
                ret = "Wystąpił błąd przetwarzania żądania. Może być spowodowany nieprawidłowym zaszyfrowaniem treści żądania";
                break;
            case 403:
                ret = "W nagłówku żądania rejestracji nie jest wymagane podanie tokenu autentykacyjnego";
                break;
            case 490:
                ret = "Rejestracja niedozwolona (brak mcuid w SC lub brak możliwości rejestracji)";
                break;
            case 493:
                ret = "We wskazanej lokalizacji (location_id) brak możliwości zarejestrowana programu PC-POS7";
                break;
            case 494:
                ret = "Program PC-POS7 o podanym identyfikatorze jest już zarejestrowany";
                break;
            case 495:
                ret = "Program PC-POS7 o podanym identyfikatorze jest w statusie ZABLOKOWANY";
                break;
            case 496:
                ret = "Urządzenie jest w statusie nie pozwalającym na potwierdzenie rejestracji";
                break;
            case 497:
                ret = "Wskazany token utracił ważność";
                break;
            case 498:
                ret = "Wskazany token jest niepoprawny";
                break;
            case 499:
                ret = "Potwierdzenie rejestracji programu PC-POS7 wymaga przekazania w nagłówku http tokenu autentykacyjnego";
                break;
            case 500:
                ret = "Błąd przetwarzania żądania";
                break;
            default:
                ret = "Nieznany powód odrzucenia operacji [" + resultCode + "]";
                break;
        }
        return ret;
    }
}
