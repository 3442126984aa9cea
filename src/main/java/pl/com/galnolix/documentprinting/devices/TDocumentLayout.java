/*
 * Computes once, in the constructor, the page and position of every text field of one document
 * copy, and then paints any page on request. Sections are scanned twice. The first pass makes
 * footer heights fix the body height and makes the continuation headers known. The second pass
 * flows the body bands, breaking pages as needed. Footers go on every page last. Page numbers and
 * page counts are filled in only at paint time, because the total is not known during layout.
 */
package pl.com.galnolix.documentprinting.devices;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;

/**
 * Rozklad jednej kopii dokumentu na strony: sekcje jedna pod druga, nowa strona gdy sekcja sie nie
 * miesci (na gorze naglowki "nie pierwszej strony", na dole stopki); sekcje tabel powtarzane w
 * poziomie co szerokosc sekcji, w granicach szerokosci dokumentu. Jednostki ukladu (0,1 mm).
 */
final class TDocumentLayout {

    /** Tekst pola na stronie. */
    static final class TItem {
        final int page, x, y;
        final IDocumentFormatFieldText field;
        final String text;

        TItem(int page, int x, int y, IDocumentFormatFieldText field, String text) {
            this.page = page;
            this.x = x;
            this.y = y;
            this.field = field;
            this.text = text;
        }
    }

    final List<TItem> items = new ArrayList<TItem>();
    final int pageCount;
    private final IDocumentPrintData data;
    private final int bodyHeight, width;
    private final List<IDocumentFormatSection> headers = new ArrayList<IDocumentFormatSection>();
    private int page = 0, y = 0;

    TDocumentLayout(IDocumentFormat format, IDocumentPrintData data, int pageHeight) {
        this.data = data;
        this.width = format.getWidth();
        List<IDocumentFormatSection> footers = new ArrayList<IDocumentFormatSection>();
        int footerHeight = 0;
        for (IDocumentFormatSection s : format.getSections()) {
            if (s.getType() == ESectionType.PageFooter) {
                footers.add(s);
                footerHeight += s.getHeight();
            } else if (s.getType() == ESectionType.NotFirstPageHeader) {
                headers.add(s);
            }
        }
        // Example: a page height of 2970 with footers of 100 and 70 leaves 2800 units for headers
        // and body.
        bodyHeight = pageHeight - footerHeight;
        // Only Basic and TableLine sections flow here. A TableLine is repeated once per data row,
        // and each row is followed by its visible subsections, which use the same row index.
        for (IDocumentFormatSection s : format.getSections()) {
            if (s.getType() == ESectionType.Basic && visible(s)) {
                band(s, -1);
            } else if (s.getType() == ESectionType.TableLine) {
                for (int row = 0; row < data.getSectionRepetitionY(s.getName()); row++) {
                    band(s, row);
                    for (IDocumentFormatSection sub : s.getSubsections()) {
                        if (visible(sub)) {
                            band(sub, row);
                        }
                    }
                }
            }
        }
        // There is always at least one page, even when nothing was placed.
        pageCount = page + 1;
        for (int p = 0; p < pageCount; p++) {
            int fy = bodyHeight;
            for (IDocumentFormatSection f : footers) {
                place(f, -1, p, fy);
                fy += f.getHeight();
            }
        }
    }

    private boolean visible(IDocumentFormatSection s) {
        return !s.isOptional() || data.isSubsectionVisible(s.getName());
    }

    /** Sekcja w wierszu row (-1 - sekcja niepowtarzana) na biezacej pozycji. */
    private void band(IDocumentFormatSection s, int row) {
        // The y > 0 test puts a section taller than the body on an empty page instead of breaking
        // pages without end. Example: with bodyHeight 2800, y 2600 and a section of 300, 2900 >
        // 2800, so the section moves to a new page.
        if (y + s.getHeight() > bodyHeight && y > 0) {
            page++;
            y = 0;
            // Continuation headers never go on the first page, and the section is placed after
            // them without checking the fit again.
            for (IDocumentFormatSection h : headers) {
                place(h, -1, page, y);
                y += h.getHeight();
            }
        }
        place(s, row, page, y);
        y += s.getHeight();
    }

    private void place(IDocumentFormatSection s, int row, int p, int top) {
        // powtorzenia w poziomie tylko tyle, ile miesci sie w szerokosci dokumentu
        int repX = s.getWidth() > 0 && row >= 0 ? Math.max(1, Math.min(data.getSectionRepetitionX(s.getName()), width / s.getWidth())) : 1;
        for (int x = 0; x < repX; x++) {
            for (IDocumentFormatFieldBase fb : s.getFields()) {
                if (!(fb instanceof IDocumentFormatFieldText)) {
                    continue;
                }
                IDocumentFormatFieldText f = (IDocumentFormatFieldText) fb;
                String text;
                switch (f.getSource()) {
                    case Static: text = f.getText(); break;
                    case Dynamic: text = row < 0 ? data.getField(s.getName(), f.getName()) : data.getFieldRepeatable(s.getName(), row, x, f.getName()); break;
                    default: text = null; break;      // numer / liczba stron - przy rysowaniu
                }
                // Each copy is shifted right by the section width, and y is the band top plus the
                // field's offset.
                items.add(new TItem(p, x * Math.max(0, s.getWidth()) + f.getPosition().x, top + f.getPosition().y, f, text));
            }
        }
    }

    /** Rysuje strone p (Graphics2D ustawiony w jednostkach ukladu: 1 = 0,1 mm). */
    void paint(Graphics2D g, int p) {
        for (TItem it : items) {
            if (it.page != p) {
                continue;
            }
            // A field with no text gets p + 1 when its source is PageNo, and the page count for
            // any other source.
            String text = it.text != null ? it.text
                    : it.field.getSource() == IDocumentFormatFieldText.ETextSource.PageNo ? String.valueOf(p + 1) : String.valueOf(pageCount);
            // rozmiar czcionki w punktach -> jednostki 0,1 mm (1 pt = 0,3528 mm)
            g.setFont(it.field.getFont().deriveFont(it.field.getFont().getSize2D() * 3.528f));
            // The font is set before the metrics are read because they depend on it; a 10 pt font
            // becomes 35.28 units.
            FontMetrics fm = g.getFontMetrics();
            int w = fm.stringWidth(text);
            int x = it.x;
            // Example: a field width of 400 and a text width of 100 move the text 300 right, or
            // 150 when centred. Text wider than its field starts to the left of the field.
            if (it.field.getJustify() == IDocumentFormatFieldText.EDocFormatTextJustify.Right) {
                x += it.field.getWidth() - w;
            } else if (it.field.getJustify() == IDocumentFormatFieldText.EDocFormatTextJustify.Center) {
                x += (it.field.getWidth() - w) / 2;
            }
            // drawString takes a baseline, so adding the ascent puts the top of the text at the
            // item's y.
            g.drawString(text, x, it.y + fm.getAscent());
        }
    }
}
