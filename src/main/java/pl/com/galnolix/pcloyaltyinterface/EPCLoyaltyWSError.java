/*
 * Maps the numeric result code of a PC-Loyalty response to a fixed set of enum constants, each
 * with a readable description. A wrapper can be built from a constant or parsed from the response
 * text; an unknown code leaves the error null. In that case getCode and getMessage fall back to -1
 * and an empty string, so callers need no null check.
 */
package pl.com.galnolix.pcloyaltyinterface;

/**
 * Kod wyniku (result/code) odpowiedzi serwisu PC-Loyalty.
 */
public class EPCLoyaltyWSError {

    /** Kody wyników serwisu; toString() daje opis błędu. */
    public enum EWSError {
        /**
         * Codes are grouped by hundreds: 1xx packet errors, 2xx unknown shop or till, 3xx card,
         * 4xx discount, 5xx coupon, 6xx coupon for points, 7xx voucher, 8xx payment and 9xx
         * transaction, with 0 as success and 999 as any other error.
         */
        OK(0, "Poprawne wykonanie"),
        BLADPAKIETU_NUMER(101, "Nieprawidłowy numer pakietu"),
        BLADPAKIETU_KODBLEDU(102, "Nieznany kod błędu w odpowiedzi"),
        BLADPAKIETU_AUTH(103, "Błąd autoryzacji pakietu"),
        BLADPAKIETU_KIERUNEK(104, "Nieprawidłowy kierunek pakietu"),
        BLADPAKIETU_TYP(105, "Nieprawidłowy typ pakietu"),
        BLADPAKIETU_LICZNIK(106, "Nieprawidłowy licznik pakietu"),
        BLADPAKIETU_IDKASY(107, "Nieprawidłowy identyfikator kasy"),
        BLADPAKIETU_IDSKLEPU(108, "Nieprawidłowy identyfikator sklepu"),
        BLADPAKIETU_NOTENANT(109, "Brak identyfikatora spółki"),
        BLADPAKIETU_KONFIGCAP(110, "Błąd konfiguracji CAP"),
        BLADDANYCH_SKLEPNIEZNANY(201, "Sklep nieznany"),
        BLADDANYCH_KASANIEZNANA(202, "Kasa nieznana"),
        BLADKARTY_KOD(301, "Nieznany kod karty"),
        BLADKARTY_KARTANIEAKTUALNA(302, "Karta nieaktualna"),
        BLADKARTY_KARTAZABLOKOWANA(303, "Karta zablokowana"),
        BLADKARTY_KONTONIEAKTYWNE(304, "Konto nieaktywne"),
        BLADKARTY_KODNIEJEDNOZNACZNY(305, "Kod karty niejednoznaczny"),
        BLADKARTY_KARTANIEZAINICJOWANA(306, "Karta niezainicjowana"),
        BLADKARTY_UJEMNYSTANKONTA(307, "Ujemny stan konta"),
        BLADRABATU_BRAKREGULY(401, "Brak reguły rabatu"),
        BLADRABATU_BLADNOMINALU(402, "Błędny nominał rabatu"),
        BLADRABATU_BLADPKT(403, "Błędna liczba punktów rabatu"),
        BLADRABATU_OGRANICZENIE(404, "Ograniczenie rabatu"),
        BLADRABATU_MINWARTPARAGONU(405, "Wartość paragonu poniżej minimalnej"),
        BLADRABATU_ZAMALOPKT(406, "Za mało punktów na rabat"),
        BLADKUPONU_BRAKREGULYEM(501, "Brak reguły emisji kuponu"),
        BLADKUPONU_BRAKREGULYRE(502, "Brak reguły realizacji kuponu"),
        BLADKUPONU_PRZEKROCZENIEKWOTYPARAG(503, "Kupon przekracza kwotę paragonu"),
        BLADKUPONU_NIEZGODNOSCNOMINALU(504, "Niezgodny nominał kuponu"),
        BLADKUPONU_NIEZGODNOSCREGULY(505, "Niezgodna reguła kuponu"),
        BLADKUPONU_PRZEKROCZENIENOMINALUWLINIACH(506, "Przekroczony nominał kuponu w liniach"),
        BLADKUPONU_BRAKDANYCH(507, "Brak danych kuponu"),
        BLADKUPONU_BLADDANYCH(508, "Błędne dane kuponu"),
        BLADKUPONU_NIEWAZNY(509, "Kupon nieważny"),
        BLADKUPONU_ZREALIZOWANY(510, "Kupon już zrealizowany"),
        BLADKUPONUZAPKT_BRAKDANYCH(601, "Brak danych kuponu za punkty"),
        BLADKUPONUZAPKT_BLADDANYCH(602, "Błędne dane kuponu za punkty"),
        BLADKUPONUZAPKT_BRAKNOMINALU(603, "Brak nominału kuponu za punkty"),
        BLADKUPONUZAPKT_FORMATOPISU(604, "Błędny format opisu kuponu za punkty"),
        BLADKUPONUZAPKT_KONIECLICZNIKA(605, "Koniec licznika kuponów za punkty"),
        BLADKUPONUZAPKT_KUPONNIEWAZNY(606, "Kupon za punkty nieważny"),
        BLADKUPONUZAPKT_NIEZGODNYNOMINAL(607, "Niezgodny nominał kuponu za punkty"),
        BLADKUPONUZAPKT_PRZEKROCZENIENOMINALUEMISJI(608, "Przekroczony nominał emisji kuponu za punkty"),
        BLADKUPONUZAPKT_STANPONIZEJMIN(609, "Stan punktów poniżej minimum"),
        BLADBONU_BRAKREGULYEM(701, "Brak reguły emisji bonu"),
        BLADBONU_BRAKREGULYRE(702, "Brak reguły realizacji bonu"),
        BLADBONU_PRZEKROCZENIEKWOTYPARAG(703, "Bon przekracza kwotę paragonu"),
        BLADBONU_NIEZGODNOSCNOMINALU(704, "Niezgodny nominał bonu"),
        BLADBONU_NIEZGODNOSCREGULY(705, "Niezgodna reguła bonu"),
        BLADBONU_PRZEKROCZENIENOMINALUWLINIACH(706, "Przekroczony nominał bonu w liniach"),
        BLADBONU_BRAKDANYCH(707, "Brak danych bonu"),
        BLADBONU_BLADDANYCH(708, "Błędne dane bonu"),
        BLADBONU_BONNIEWAZNY(709, "Bon nieważny"),
        BLADBONU_BONZREALIZOWANY(710, "Bon już zrealizowany"),
        BLADPLATNOSCI_OGRANICZENIE(801, "Ograniczenie płatności"),
        BLADPLATNOSCI_PRZEKROCZENIEKWOTYPARAG(802, "Płatność przekracza kwotę paragonu"),
        BLADPLATNOSCI_UMORZENIEPONIZEJMIN(803, "Umorzenie poniżej minimum"),
        BLADPLATNOSCI_ZAMALOPKT(804, "Za mało punktów na płatność"),
        BLADTRANS_TOWARNIEZNANY(901, "Towar nieznany"),
        BLADTRANS_ZAMALACENA(902, "Za mała cena"),
        BLADTRANS_ZAMALOPKTBEZDOPLATY(903, "Za mało punktów"),
        BLADTRANS_ZAMALOPKTZDOPLATA(904, "Za mało punktów, dopłata niemożliwa"),
        BLADTRANS_TOWARPOZAREGULA(905, "Towar poza regułą"),
        BRAK_PRZYPISANEJ_REGULY(906, "Brak przypisanej reguły"),
        BLADINNY(999, "Inny błąd");

        /**
         * Numeric code as sent by the service. All constants use distinct values, so at most one
         * constant matches a given code.
         */
        private final int code;
        private final String description;

        EWSError(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        /**
         * Overridden to return the description, so the constant's identifier must be taken from
         * name() where it is needed.
         */
        @Override
        public String toString() {
            return description;
        }
    }

    private final EWSError error;

    /**
     * Stores the constant as given; passing null makes the wrapper behave like an unknown code.
     */
    public EPCLoyaltyWSError(EWSError error) {
        this.error = error;
    }

    /** @param code kod liczbowy z odpowiedzi; nieznany (lub nieliczbowy) daje getError() == null */
    public EPCLoyaltyWSError(String code) {
        // Scans every constant without stopping early; because codes are distinct, the result is
        // the single match or null.
        EWSError found = null;
        for (EWSError e : EWSError.values()) {
            // The input is trimmed and compared as text. So " 303 " matches
            // BLADKARTY_KARTAZABLOKOWANA, while "0303" or null matches nothing and leaves the
            // error null.
            if (String.valueOf(e.code).equals(code == null ? null : code.trim())) {
                found = e;
            }
        }
        this.error = found;
    }

    public EWSError getError() {
        return error;
    }

    /**
     * Returns -1 for an unknown code, a value no constant uses.
     */
    public int getCode() {
        return error == null ? -1 : error.getCode();
    }

    /**
     * Empty text for an unknown code, otherwise the description from toString.
     */
    public String getMessage() {
        return error == null ? "" : error.toString();
    }
}
