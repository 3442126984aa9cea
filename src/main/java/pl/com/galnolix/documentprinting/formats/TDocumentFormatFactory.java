/*
 * Builds the parts of a print layout: text fields that differ only in where their text comes from,
 * and sections that return the values they were created with. The four text factories all
 * construct TTextField, each with its own ETextSource and name, and layouts combine these fields
 * into sections. Nothing is validated or copied. Arrays and points are stored as passed, so a
 * caller that changes an array or Point after creation changes the layout too.
 */
package pl.com.galnolix.documentprinting.formats;

import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/** Tworzy sekcje i pola ukladow wydruku. */
public class TDocumentFormatFactory {

    /** Tekst staly. */
    public static IDocumentFormatFieldText createTextStatic(String text, Point position, EDocFieldAnchorType anchor, Font font, int width,
            EDocFormatTextJustify justify) {
        // Static text is stored both as the name and as the text.
        return new TTextField(IDocumentFormatFieldText.ETextSource.Static, text, text, position, anchor, font, width, justify);
    }

    /** Tekst z danych dokumentu (pole o nazwie name). */
    public static IDocumentFormatFieldText createTextDynamic(String name, Point position, EDocFieldAnchorType anchor, Font font, int width,
            EDocFormatTextJustify justify) {
        // The name is the key for the value in the document data; the stored text stays empty
        // because nothing is printed from it.
        return new TTextField(IDocumentFormatFieldText.ETextSource.Dynamic, name, "", position, anchor, font, width, justify);
    }

    /** Numer strony. */
    public static IDocumentFormatFieldText createPageNo(Point position, EDocFieldAnchorType anchor, Font font, int width, EDocFormatTextJustify justify) {
        // Fixed name and empty text; the field is told apart only by its PageNo source, as
        // createPageCount's is by PageCount.
        return new TTextField(IDocumentFormatFieldText.ETextSource.PageNo, "PageNo", "", position, anchor, font, width, justify);
    }

    /** Liczba stron. */
    public static IDocumentFormatFieldText createPageCount(Point position, EDocFieldAnchorType anchor, Font font, int width,
            EDocFormatTextJustify justify) {
        return new TTextField(IDocumentFormatFieldText.ETextSource.PageCount, "PageCount", "", position, anchor, font, width, justify);
    }

    /** Sekcja na cala szerokosc, bez podsekcji. */
    public static IDocumentFormatSection createSection(String name, IDocumentFormatFieldBase[] fields, int height, ESectionType type) {
        // Defaults are width -1 (no horizontal repetition), neither lead nor optional, and an
        // empty, non-null subsection array, so callers can iterate it without a null check.
        return createSection(name, fields, height, -1, type, false, false, new IDocumentFormatSection[0]);
    }

    /** Sekcja: width - szerokosc powtorzenia w poziomie (-1 - cala), lead - sekcja wiodaca, optional - zalezna od danych. */
    public static IDocumentFormatSection createSection(String name, IDocumentFormatFieldBase[] fields, int height, int width, ESectionType type,
            boolean lead, boolean optional, IDocumentFormatSection[] subsections) {
        return new IDocumentFormatSection() {
            public String getName() {return name;}
            public IDocumentFormatFieldBase[] getFields() {return fields;}
            public int getHeight() {return height;}
            public int getWidth() {return width;}
            public ESectionType getType() {return type;}
            public IDocumentFormatSection[] getSubsections() {return subsections;}
            public boolean isLead() {return lead;}
            public boolean isOptional() {return optional;}
        };
    }

    /**
     * Plain holder behind all four text factories; only the source, name and text distinguish the
     * field kinds.
     */
    private static final class TTextField implements IDocumentFormatFieldText {
        private final ETextSource source;
        private final String name, text;
        private final Point position;
        private final EDocFieldAnchorType anchor;
        private final Font font;
        private final int width;
        private final EDocFormatTextJustify justify;

        TTextField(ETextSource source, String name, String text, Point position, EDocFieldAnchorType anchor, Font font, int width,
                EDocFormatTextJustify justify) {
            this.source = source;
            this.name = name;
            this.text = text;
            this.position = position;
            this.anchor = anchor;
            this.font = font;
            this.width = width;
            this.justify = justify;
        }

        public String getName() {return name;}
        public Point getPosition() {return position;}
        public EDocFieldAnchorType getAnchorType() {return anchor;}
        public ETextSource getSource() {return source;}
        public String getText() {return text;}
        public Font getFont() {return font;}
        public int getWidth() {return width;}
        public EDocFormatTextJustify getJustify() {return justify;}
    }
}
