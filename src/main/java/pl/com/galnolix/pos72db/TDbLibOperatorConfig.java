/*
 * Encodes an operator's date filter for document lists as a semicolon-separated text.
 */
package pl.com.galnolix.pos72db;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Ustawienia operatora zapisywane w bazie POS: filtr dat list dokumentów.
 */
public class TDbLibOperatorConfig {

    /** Rodzaj filtra dat. */
    public enum SelectFiltrData {
        All, Today, LastDay, FromDate, Beetwen
    }

    /**
     * Zapis filtra jako tekst: All; Today[;Y]; LastDay;n[;Y]; FromDate;dd.MM.yyyy[;Y];
     * Beetwen;dd.MM.yyyy;dd.MM.yyyy (Y - także daty po dniu dzisiejszym).
     */
    public static String encodeFiltr(SelectFiltrData type, Integer lastDay, IDateTime time1, IDateTime time2,
            boolean afterTodayDate) {
        String y = afterTodayDate ? ";Y" : "";
        switch (type) {
            case Today:
                return "Today" + y;
            case LastDay:
                // A null lastDay is stored as 0; 7 with afterTodayDate gives LastDay;7;Y.
                return "LastDay;" + (lastDay == null ? 0 : lastDay) + y;
            case FromDate:
                // FromDate needs time1, and Beetwen needs both time1 and time2.
                return "FromDate;" + time1.toStringFormatted("dd.MM.yyyy") + y;
            case Beetwen:
                // Beetwen never gets the ;Y suffix.
                return "Beetwen;" + time1.toStringFormatted("dd.MM.yyyy") + ";" + time2.toStringFormatted("dd.MM.yyyy");
            default:
                // All also ignores afterTodayDate; type must not be null, or the switch throws.
                return "All";
        }
    }
}
