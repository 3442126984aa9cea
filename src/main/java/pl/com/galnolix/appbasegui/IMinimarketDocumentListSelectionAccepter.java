package pl.com.galnolix.appbasegui;

/**
 * Odbiorca wyboru z listy dokumentów, który umie wyszukać dokument po kodzie kreskowym.
 */
public interface IMinimarketDocumentListSelectionAccepter extends IDocumentListSelectionAccepter {

    /** Wyszukanie po kodzie kreskowym; true, gdy listę można zamknąć. */
    boolean showSearchByBarcode();
}
