/*
 * Builds ready-made layout sections, here one dynamic table made of header, data-line and footer
 * sections. The caller's ATableFormat supplies per-column geometry and fonts. The result is three
 * TableLine sections whose fields share one set of names and differ only in section name, font,
 * alignment and inset.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

/** Gotowe fragmenty ukladow wydruku. */
public class TPrintTemplatesFactory {

    /** Nazwy sekcji tabeli; pola kolumn nazywaja sie "uf_col" + numer kolumny. */
    public static final String TABLE_HEADER = "Data_abstract_TableHeader", TABLE_LINE = "Data_abstract_TableLine",
            TABLE_FOOTER = "Data_abstract_TableFooter";

    /**
     * Tabela: naglowek (1 wiersz), wiersze danych (getSectionRepetitionY) i stopka (podsumowanie);
     * wartosci przez IDocumentPrintData.getFieldRepeatable(sekcja, wiersz, 0, "uf_colN").
     */
    public static IDocumentFormatSection[] createBasicDynamicTableSection(ATableFormat table) {
        ITableFormat.PrintColumnType t = ITableFormat.PrintColumnType.Data;
        int n = table.getColumnCount(t);
        IDocumentFormatFieldBase[] header = new IDocumentFormatFieldBase[n], line = new IDocumentFormatFieldBase[n],
                footer = new IDocumentFormatFieldBase[n];
        // Largest font size per row kind, starting at 1 so that a table with no columns, or with
        // only tiny fonts, still gets a row height of round(1*3.528*1.4) = 5.
        float hs = 1, ds = 1, fs = 1;
        // Running left edge: widths 300, 500 and 200 put the columns at x 0, 300 and 800.
        int x = 0;
        for (int i = 0; i < n; i++) {
            int w = table.getColumnWidth(i, t);
            Font hf = table.getHeaderFont(i, t), df = table.getDataFont(i, t), ff = table.getFooterFont(i, t);
            hs = Math.max(hs, hf.getSize2D());
            ds = Math.max(ds, df.getSize2D());
            fs = Math.max(fs, ff.getSize2D());
            // Header texts also come from the data, under the header section's name, and are
            // always centered whatever orientations the table gives.
            header[i] = TDocumentFormatFactory.createTextDynamic("uf_col" + i, new Point(x, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    hf, w, EDocFormatTextJustify.Center);
            line[i] = TDocumentFormatFactory.createTextDynamic("uf_col" + i, new Point(x, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, df,
                    w, table.getDataTextOrientation(i, t));
            int b = table.getFooterBorder(i, t);
            // The footer is inset by the border on both sides: a column at x 300 with width 500
            // and border 20 gets a field at x 320, width 460.
            footer[i] = TDocumentFormatFactory.createTextDynamic("uf_col" + i, new Point(x + b, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    ff, w - 2 * b, table.getFooterTextOrientation(i, t));
            x += w;
        }
        // getRowHeight is protected and reachable here only because both classes share a package,
        // which is why the parameter is ATableFormat and not ITableFormat; only the data line adds
        // the row distance.
        return new IDocumentFormatSection[] {
                TDocumentFormatFactory.createSection(TABLE_HEADER, header, table.getRowHeight(hs), IDocumentFormatSection.ESectionType.TableLine),
                TDocumentFormatFactory.createSection(TABLE_LINE, line, table.getRowHeight(ds) + table.getDataRowsDistance(),
                        IDocumentFormatSection.ESectionType.TableLine),
                TDocumentFormatFactory.createSection(TABLE_FOOTER, footer, table.getRowHeight(fs), IDocumentFormatSection.ESectionType.TableLine)};
    }
}
