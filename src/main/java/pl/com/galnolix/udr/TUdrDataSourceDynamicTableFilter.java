/*
 * Holds the text to search for and the names of the columns to search in; the array is stored and
 * returned as passed, not copied.
 */
package pl.com.galnolix.udr;

/**
 * Filtr źródła danych tabeli: szukany tekst i pola, w których się go szuka.
 */
public class TUdrDataSourceDynamicTableFilter {

    private final String search;
    private final String[] columns;

    public TUdrDataSourceDynamicTableFilter(String search, String[] columns) {
        this.search = search;
        this.columns = columns;
    }

    public String getSearch() {
        return search;
    }

    public String[] getColumns() {
        return columns;
    }
}
