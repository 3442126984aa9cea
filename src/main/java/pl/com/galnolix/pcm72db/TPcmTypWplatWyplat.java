/*
 * Maps a cash-in/out type number to its Polish or English name by index into two parallel arrays.
 */
package pl.com.galnolix.pcm72db;

/**
 * Names of the cash-in/cash-out types (extended type of a pay-in or pay-out document) printed on
 * shift reports. An unknown type is named by its number.
 */
public class TPcmTypWplatWyplat {

    private static final String[] NAMES_PL = {"Inne", "Utarg", "Zasilenie kasy", "Odprowadzenie do banku",
        "Pobranie z banku", "Zaliczka", "Zapłata dostawcy"};
    private static final String[] NAMES_EN = {"Other", "Takings", "Cash float", "Bank deposit",
        "Bank withdrawal", "Advance", "Supplier payment"};

    /** Polska nazwa typu wpłaty/wypłaty. */
    public static String getNamePL(int typ) {
        // Only indexes 0 to 6 have names; typ 7 gives Typ 7 and typ -1 gives Typ -1.
        return (typ >= 0 && typ < NAMES_PL.length) ? NAMES_PL[typ] : ("Typ " + typ);
    }

    /** English name of the cash-in/out type. */
    public static String getNameEN(int typ) {
        // Same range check as getNamePL, with the prefix Type.
        return (typ >= 0 && typ < NAMES_EN.length) ? NAMES_EN[typ] : ("Type " + typ);
    }
}
