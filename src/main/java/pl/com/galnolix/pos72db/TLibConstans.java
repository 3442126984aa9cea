/*
 * Turns a document status number into a display name for reclamations and orders.
 */
package pl.com.galnolix.pos72db;

/**
 * Nazwy stanów dokumentów do wyświetlenia.
 */
public class TLibConstans {

    private static final String[] RECLAMATION = {"Przyjęta", "W rozpatrzeniu", "U rzeczoznawcy", "Naprawa",
            "Przyjęcie zwrotu", "Wymiana", "Odrzucona"};
    private static final String[] ORDER = {"Oczekujące", "Odrzucone", "Potwierdzone", "W realizacji",
            "Częściowo zrealizowane", "Zrealizowane", "Przygotowane", "Zrealizowane (PDF e-mail)"};

    /**
     * Nazwa stanu status dokumentu typu docType: 1006 reklamacja ({@link TDbConstants.ReclamationStatus}),
     * 33 zamówienie ({@link TDbConstants.OrderStatus}); inny typ lub stan - numer stanu.
     */
    public static String convertStatusToName(int docType, int status) {
        // Any other docType uses an empty array, so every status falls through to its number.
        String[] names = docType == 1006 ? RECLAMATION : docType == 33 ? ORDER : new String[0];
        // Out-of-range statuses give their number: docType 33 with status 5 gives Zrealizowane,
        // and status 9 gives 9.
        return status >= 0 && status < names.length ? names[status] : String.valueOf(status);
    }
}
