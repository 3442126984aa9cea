/*
 * Renders one label onto a Graphics2D in pixels, from a design and sample data. draw walks the
 * fields twice, lower layer then upper. For each field, drawField clips, fills and rotates a
 * private copy of the graphics before passing control to drawText or drawBarcode. Text goes
 * through truncation, optional word wrapping and per-row justification, with an optional raised
 * decimal part. Barcodes are turned into alternating bar and space widths in millimetres by ean13
 * or code39, then converted to pixels with px and centred in the field.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.labelprinting2.ILabelFormatFieldBarcode.ECodeDescription;
import pl.com.galnolix.labelprinting2.ILabelFormatFieldBase.ELayer;
import pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic.EFieldDynamicRef;
import pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic.EJustify;

/**
 * Jedna etykieta narysowana wg projektu: lewy gorny rog w punkcie position (piksele), rozdzielczosc dpi. Najpierw
 * warstwa dolna, potem gorna. Kod kreskowy (wartosc REF_PRODUCT_BARCODE) z 13 cyfr to EAN-13, inny to Code 39.
 */
public class TSingleLabel
{

    /** Moduly L cyfr EAN (G to R czytane od konca, R to odwrocone L). */
    private static final String[] EAN_L = { "0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111",
            "0111011", "0110111", "0001011" };

    /** Parzystosc szesciu cyfr lewej polowy wg pierwszej cyfry. */
    private static final String[] EAN_PARITY = { "LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG", "LGGLLG", "LGGGLL",
            "LGLGLG", "LGLGGL", "LGGLGL" };

    /**
     * A character's index in this string selects the CODE39 pattern at the same index, so the two
     * tables must stay in the same order.
     */
    private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";

    /** Dziewiec elementow (kreska, przerwa, ...) na znak; 1 = szeroki. */
    private static final String[] CODE39 = { "000110100", "100100001", "001100001", "101100000", "000110001", "100110000",
            "001110000", "000100101", "100100100", "001100100", "100001001", "001001001", "101001000", "000011001",
            "100011000", "001011000", "000001101", "100001100", "001001100", "000011100", "100000011", "001000011",
            "101000010", "000010011", "100010010", "001010010", "000000111", "100000110", "001000110", "000010110",
            "110000001", "011000001", "111000000", "010010001", "110010000", "011010000", "010000101", "110000100",
            "011000100", "010010100", "010101000", "010100010", "010001010", "000101010" };

    /** Modul EAN przy powiekszeniu 1,00 (mm). */
    private static final double EAN_MODULE_MM = 0.33;

    /**
     * Top-left corner of the label in device pixels; every field box is offset from it.
     */
    private final Point2D position;

    /**
     * Resolution that px uses to turn millimetres into pixels and drawText uses to turn points
     * into pixels.
     */
    private final int dpi;

    private final ILabelFormat format;

    private final TLabelPrintDataSample data;

    public TSingleLabel(Point2D position, int dpi, ILabelFormat format, TLabelPrintDataSample data)
    {
        this.position = position;
        this.dpi = dpi;
        this.format = format;
        this.data = data;
    }

    private double px(double mm)
    {
        // Example: 10 mm at 203 dpi is 10*203/25.4, about 79.9 pixels.
        return mm * dpi / 25.4;
    }

    public void draw(Graphics2D g)
    {
        // Set on the parent graphics, so every per-field copy created later inherits it.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Two passes over all fields put every Lower field beneath every Upper one. Within a layer
        // the array order decides, and later fields paint over earlier ones.
        for (ELayer layer : new ELayer[] { ELayer.Lower, ELayer.Upper })
            for (ILabelFormatFieldBase field : format.getFields())
                if (field.getLayer() == layer)
                    drawField(g, field);
    }

    private void drawField(Graphics2D parent, ILabelFormatFieldBase field)
    {
        Rectangle b = field.getBounds();
        // Field bounds in millimetres become a pixel box offset by the label position.
        Rectangle2D box = new Rectangle2D.Double(position.getX() + px(b.x), position.getY() + px(b.y), px(b.width), px(b.height));
        // A child graphics keeps the clip, colour, font and rotation confined to this field.
        // dispose in finally releases it even if drawing throws.
        Graphics2D g = (Graphics2D) parent.create();
        try
        {
            // The clip is set before the rotation, so all content stays inside the unrotated field
            // box.
            g.clip(box);
            boolean text = field instanceof ILabelFormatFieldTextDynamic;
            // Barcodes fill a non-null background always; text fields fill it only when
            // DrawBackground is set.
            if (field.getBackground() != null && (!text || ((ILabelFormatFieldTextDynamic) field).getDrawBackground()))
            {
                g.setColor(field.getBackground());
                g.fill(box);
            }
            g.setColor(field.getForeground());
            // Text rotation is in degrees. Barcode rotation is the enum ordinal times 90, so the
            // declaration order of its constants sets the angle.
            if (text)
                drawText(g, (ILabelFormatFieldTextDynamic) field, rotate(g, box, ((ILabelFormatFieldTextDynamic) field).getRotation()));
            else if (field instanceof ILabelFormatFieldBarcode)
                drawBarcode(g, (ILabelFormatFieldBarcode) field, rotate(g, box, ((ILabelFormatFieldBarcode) field).getRotation().ordinal() * 90));
        }
        finally
        {
            g.dispose();
        }
    }

    /** Obraca g o degrees wokol srodka pola; zwraca obszar pola w obroconym ukladzie. */
    private static Rectangle2D rotate(Graphics2D g, Rectangle2D box, int degrees)
    {
        // Moving the origin to the box centre before rotating turns the content about the centre.
        // The returned area is centred on the new origin.
        g.translate(box.getCenterX(), box.getCenterY());
        g.rotate(Math.toRadians(degrees));
        // An odd number of quarter turns swaps width and height; for example, a 200x50 box at 90
        // degrees gives the area (-25,-100,50,200). Angles that are not multiples of 90 have their
        // area sized by whole quarter turns only.
        boolean across = (degrees / 90) % 2 != 0;
        double w = across ? box.getHeight() : box.getWidth();
        double h = across ? box.getWidth() : box.getHeight();
        return new Rectangle2D.Double(-w / 2, -h / 2, w, h);
    }

    private void drawText(Graphics2D g, ILabelFormatFieldTextDynamic field, Rectangle2D area)
    {
        String text = data.getValue(field.getFieldDynamicReference());
        // A MaxTextLength of 0 or less means no truncation; for example, limit 9 cuts the sample
        // product name to "Ser żółty".
        if (field.getMaxTextLength() > 0 && text.length() > field.getMaxTextLength())
            text = text.substring(0, field.getMaxTextLength());
        ILabelFormatFont font = field.getFont();
        // The size is points converted to pixels; for example, 10 pt at 300 dpi is 41.67 px.
        // deriveFont with a float keeps the fractional size.
        g.setFont(new Font(font.getName(), font.getStyle(), 1).deriveFont((float) (font.getSize() * dpi / 72.0)));
        FontMetrics fm = g.getFontMetrics();
        List<String> rows = new ArrayList<String>();
        // RowsNo below 1 is treated as 1. Without wrapping, the whole text is one row and any
        // overflow is clipped.
        if (field.getWrapWords())
            wrap(text, fm, area.getWidth(), Math.max(1, field.getRowsNo()), rows);
        else
            rows.add(text);
        // The first baseline sits one ascent below the area top, and each following row moves down
        // by the full line height.
        double y = area.getY() + fm.getAscent();
        for (String row : rows)
        {
            drawRow(g, field, row, area, y);
            y += fm.getHeight();
        }
    }

    /** Dzieli tekst po slowach na wiersze mieszczace sie w width; ostatni z maxRows bierze reszte. */
    private static void wrap(String text, FontMetrics fm, double width, int maxRows, List<String> rows)
    {
        String row = "";
        // Words are split on runs of whitespace after trimming, so empty text still yields one
        // empty row.
        for (String word : text.trim().split("\\s+"))
        {
            String longer = row.isEmpty() ? word : row + " " + word;
            // A word starts a new row only when the current row is non-empty, the joined row would
            // exceed width, and fewer than maxRows-1 rows are finished. An overlong single word
            // therefore stays on its row, and the last row takes the rest. Example: with maxRows 2
            // and a width that fits "Ser żółty" but not "Ser żółty Gouda", the rows are "Ser
            // żółty" and "Gouda w plastrach".
            if (!row.isEmpty() && fm.stringWidth(longer) > width && rows.size() < maxRows - 1)
            {
                rows.add(row);
                row = word;
            }
            else
                row = longer;
        }
        rows.add(row);
    }

    /** Wiersz wyrownany do lewej lub prawej; przy GrAsIndex czesc po przecinku (grosze) mniejsza, w indeksie gornym. */
    private static void drawRow(Graphics2D g, ILabelFormatFieldTextDynamic field, String row, Rectangle2D area, double y)
    {
        String main = row, index = "";
        // The split point is the later of the last comma and the last dot, and the separator
        // itself is not drawn. Example: 12,99 draws 12 in the main font and 99 at half size.
        int comma = Math.max(row.lastIndexOf(','), row.lastIndexOf('.'));
        if (field.getGrAsIndex() && comma >= 0)
        {
            main = row.substring(0, comma);
            index = row.substring(comma + 1);
        }
        Font mainFont = g.getFont(), indexFont = mainFont.deriveFont(mainFont.getSize2D() / 2);
        int mainWidth = g.getFontMetrics(mainFont).stringWidth(main);
        // Justification uses the combined width of both parts, so a right-aligned price ends
        // exactly at the area's right edge.
        int width = mainWidth + g.getFontMetrics(indexFont).stringWidth(index);
        double x = field.getJustify() == EJustify.RIGHT ? area.getMaxX() - width : area.getX();
        g.drawString(main, (float) x, (float) y);
        if (!index.isEmpty())
        {
            g.setFont(indexFont);
            // The index part starts where the main part ends and is raised by a third of the main
            // ascent. The main font is restored afterwards for the next row.
            g.drawString(index, (float) (x + mainWidth), (float) (y - g.getFontMetrics(mainFont).getAscent() / 3.0));
            g.setFont(mainFont);
        }
    }

    private void drawBarcode(Graphics2D g, ILabelFormatFieldBarcode field, Rectangle2D area)
    {
        // The barcode always encodes the REF_PRODUCT_BARCODE value, whatever reference the field
        // itself has.
        String code = data.getValue(EFieldDynamicRef.REF_PRODUCT_BARCODE);
        List<Double> runs = new ArrayList<Double>();
        ECodeDescription description;
        if (code.matches("\\d{13}"))
        {
            String name = field.getEanSize().name();
            // The module width scales by the percentage after the last underscore of the EanSize
            // name. For example, suffix 100 keeps 0.33 mm, so the 95-module sample code is 31.35
            // mm wide.
            ean13(code, EAN_MODULE_MM * Integer.parseInt(name.substring(name.lastIndexOf('_') + 1)) / 100, runs);
            description = field.getEanDescription();
        }
        else
        {
            // Code 39 gets upper case and start/stop asterisks; the printed description shows the
            // text without them.
            code = code.toUpperCase();
            double narrow = field.getCode39ModuleBaseMms() / 100.0;
            // The wide element is the narrow one times 2 plus a tenth of the ratio ordinal; for
            // example, module base 25 and ordinal 0 give 0.25 mm narrow and 0.5 mm wide.
            code39("*" + code + "*", narrow, narrow * (2.0 + field.getCode39Ratio().ordinal() / 10.0), runs);
            description = field.getCode39Description();
        }
        // The total width in pixels is used only for centring. The bars are not scaled to the
        // field, so a code wider than the box is clipped at its edges.
        double total = 0;
        for (double run : runs)
            total += px(run);
        // The description text is 2.5 mm high in a monospaced face.
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 1).deriveFont((float) px(2.5)));
        FontMetrics fm = g.getFontMetrics();
        double barsTop = area.getY(), barsHeight = area.getHeight();
        // Any description other than None takes one text line from the bar height. Above moves the
        // bars down; every other value prints the text below them.
        if (description != ECodeDescription.None)
        {
            barsHeight -= fm.getHeight();
            float textX = (float) (area.getCenterX() - fm.stringWidth(code) / 2.0);
            if (description == ECodeDescription.Above)
            {
                barsTop += fm.getHeight();
                g.drawString(code, textX, (float) (area.getY() + fm.getAscent()));
            }
            else
                g.drawString(code, textX, (float) (area.getMaxY() - fm.getDescent()));
        }
        double x = area.getCenterX() - total / 2;
        for (int i = 0; i < runs.size(); i++)
        {
            double w = px(runs.get(i));
            // Runs alternate bar and space, starting with a bar, so even indexes are filled and
            // odd ones only advance x.
            if (i % 2 == 0)
                g.fill(new Rectangle2D.Double(x, barsTop, w, barsHeight));
            x += w;
        }
    }

    /** Szerokosci (mm) kolejnych kresek i przerw EAN-13: 101, szesc cyfr L/G, 01010, szesc cyfr R, 101. */
    private static void ean13(String code, double module, List<Double> runs)
    {
        // The modules are built as a 0/1 string in which 1 means a bar.
        StringBuilder modules = new StringBuilder("101");
        // The first digit is not drawn as bars; it only picks the L/G pattern of the next six
        // digits.
        String parity = EAN_PARITY[code.charAt(0) - '0'];
        for (int i = 1; i < 13; i++)
        {
            String l = EAN_L[code.charAt(i) - '0'];
            // R is the bitwise complement of L, swapped through a placeholder so the two
            // replacements do not undo each other. G is R reversed.
            String r = l.replace('0', 'x').replace('1', '0').replace('x', '1');
            // The centre guard goes in before the seventh digit, which is the first digit of the
            // right half.
            if (i == 7)
                modules.append("01010");
            modules.append(i > 6 ? r : parity.charAt(i - 1) == 'L' ? l : new StringBuilder(r).reverse());
        }
        modules.append("101");
        int start = 0;
        // Consecutive equal modules merge into one run; for example, 1011 gives runs of 1, 1 and 2
        // modules. Looping up to the full length flushes the final run.
        for (int i = 1; i <= modules.length(); i++)
            if (i == modules.length() || modules.charAt(i) != modules.charAt(start))
            {
                runs.add((i - start) * module);
                start = i;
            }
    }

    /** Szerokosci (mm) Code 39: dziewiec elementow na znak, miedzy znakami waska przerwa; znaki spoza kodu pomija. */
    private static void code39(String code, double narrow, double wide, List<Double> runs)
    {
        for (char c : code.toCharArray())
        {
            // Characters outside CODE39_CHARS are skipped and add no gap.
            int idx = CODE39_CHARS.indexOf(c);
            if (idx < 0)
                continue;
            // The narrow gap precedes every character except the first. Each character has nine
            // elements that start and end with a bar, so each gap keeps the bars on even indexes.
            if (!runs.isEmpty())
                runs.add(narrow);
            for (char element : CODE39[idx].toCharArray())
                runs.add(element == '1' ? wide : narrow);
        }
    }
}
