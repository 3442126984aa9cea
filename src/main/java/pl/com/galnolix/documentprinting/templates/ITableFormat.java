/*
 * Supplies per-column widths, fonts and alignment for a table; TPrintTemplatesFactory places
 * columns left to right by summing the widths and builds the header, data and footer fields from
 * these answers.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Font;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;

/** Opis tabeli wydruku: kolumny, szerokosci, czcionki i wyrownanie naglowka, danych i stopki. */
public interface ITableFormat {

    /** Rodzaj kolumn tabeli. */
    public enum PrintColumnType {Data}

    int getColumnCount(PrintColumnType type);

    /**
     * Width in 0.1 mm; each column starts where the previous one ends.
     */
    int getColumnWidth(int columnIndex, PrintColumnType type);

    /** Odstep miedzy wierszami danych. */
    int getDataRowsDistance();

    /** Odstep stopki od kolumny. */
    int getFooterBorder(int columnIndex, PrintColumnType type);

    EDocFormatTextJustify getDataTextOrientation(int columnIndex, PrintColumnType type);

    EDocFormatTextJustify getFooterTextOrientation(int columnIndex, PrintColumnType type);

    Font getDataFont(int columnIndex, PrintColumnType type);

    Font getFooterFont(int columnIndex, PrintColumnType type);

    Font getHeaderFont(int columnIndex, PrintColumnType type);
}
