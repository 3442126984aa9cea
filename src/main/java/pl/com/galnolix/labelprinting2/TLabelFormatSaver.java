/*
 * Builds a label design from an INI-style configuration file opened through AppConfigFactory.
 * readFromKKS hands the opened controller to TFormat, whose constructor reads the [Label] section
 * and then creates one field object per FieldN section, choosing TFieldBarcode or TFieldText by
 * Type. The static helpers ints, numbers, integer, enumValue and color do all the parsing and turn
 * any malformed value into an EAppConfigException that names the section and key. Construction
 * therefore either completes fully or throws. All reading happens in constructors, and the getters
 * only return stored values.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

/**
 * Odczyt projektu etykiety (.kks). Uklad plikow KKEdytora nie jest opisany w kodzie, wiec projekt ma tu wlasna,
 * najprostsza postac: plik INI jak *.conf (AppConfigFactory), wymiary w milimetrach, kolory RRGGBB, wartosci
 * wyliczen pod nazwami stalych.
 * <pre>
 * [Label]   SizeMm=szer,wys (wymagane), FieldNum, SysPrnPaperType, SysPrnPaperSizeMm=szer,wys,
 *           SysPrnPaperOrientation, SysPrnDeadMm=x,y, SysPrnGapMm=lewo,gora,x,y, SpecPrnHeadSizeMm, SpecPrnGapYMm
 * [FieldN]  (N = 1..FieldNum) Type=Text|Barcode, BoundsMm=x,y,szer,wys (wymagane), Background (brak = bez tla),
 *           Foreground (000000), Layer=Upper|Lower
 *   Text:    Reference=REF_..., Font=nazwa,styl,punkty, Justify=LEFT|RIGHT, Rotation=stopnie, MaxTextLength (0 = bez
 *            limitu), GrAsIndex, WrapWords, RowsNo, DrawBackground
 *   Barcode: Rotation=rot0..rot270, EanSize=eanRat_..., EanDescription, Code39ModuleBaseMms (setne mm),
 *            Code39Ratio=c39Rat_..., Code39Description
 * </pre>
 */
public class TLabelFormatSaver
{

    /**
     * Section that holds the whole-label and printer settings; field settings live in sections
     * Field1 to FieldN.
     */
    private static final String LABEL = "Label";

    /**
     * Czyta projekt. Brak pliku, brak [Label] SizeMm lub BoundsMm pola albo zla wartosc daja EAppConfigException.
     */
    public ILabelFormat readFromKKS(String fileName) throws EAppConfigException
    {
        // The controller is used only while the constructors run: every value needed later is
        // copied into final fields, and no object keeps a reference to the controller.
        return new TFormat(AppConfigFactory.createConfigParamController(fileName));
    }

    /** Lista count liczb; def == null oznacza klucz wymagany. */
    private static int[] ints(IConfigParamController kks, String section, String key, int count, int[] def) throws EAppConfigException
    {
        // A null def marks the key as required, so it is read with readParamAsStrings and no
        // default. Otherwise a missing key yields null, and def itself is returned unchanged; for
        // example, an absent SysPrnDeadMm returns the passed {0, 0} array.
        String[] items = def == null ? kks.readParamAsStrings(section, key) : kks.readParamAsStringsWithDefault(section, key, null);
        return items == null ? def : numbers(section, key, items, 0, count);
    }

    /**
     * Parses count consecutive items starting at index from, and ignores any extra items. Too few
     * items (ArrayIndexOutOfBoundsException) and non-numbers (NumberFormatException) are both
     * RuntimeExceptions, so both become one EAppConfigException. For example, BoundsMm=5,5,20 read
     * for four numbers gives "[Field1] BoundsMm: oczekiwano 4 liczb".
     */
    private static int[] numbers(String section, String key, String[] items, int from, int count) throws EAppConfigException
    {
        try
        {
            int[] result = new int[count];
            for (int i = 0; i < count; i++)
                result[i] = Integer.parseInt(items[from + i]);
            return result;
        }
        catch (RuntimeException e)
        {
            throw new EAppConfigException("[" + section + "] " + key + ": oczekiwano " + count + " liczb", e);
        }
    }

    /**
     * Reads a single number through ints with a one-element default: a missing key gives def, and
     * a present key must parse.
     */
    private static int integer(IConfigParamController kks, String section, String key, int def) throws EAppConfigException
    {
        return ints(kks, section, key, 1, new int[] { def })[0];
    }

    private static <E extends Enum<E>> E enumValue(IConfigParamController kks, String section, String key, E def) throws EAppConfigException
    {
        try
        {
            // The enum type is taken from def, so def must never be null. A missing key falls back
            // to def.name(). A present value must match a constant name exactly, case included;
            // otherwise the IllegalArgumentException becomes an EAppConfigException.
            return Enum.valueOf(def.getDeclaringClass(), kks.readParamAsStringWithDefault(section, key, def.name()));
        }
        catch (IllegalArgumentException e)
        {
            throw new EAppConfigException("[" + section + "] " + key + ": nieznana wartosc", e);
        }
    }

    private static Color color(IConfigParamController kks, String section, String key, Color def) throws EAppConfigException
    {
        // A missing or empty key returns def, which may be null (used for "no background"). Any
        // other value is parsed as base-16 RGB; for example, FF0000 gives 0xFF0000, pure red.
        String value = kks.readParamAsStringWithDefault(section, key, "");
        try
        {
            return value.isEmpty() ? def : new Color(Integer.parseInt(value, 16));
        }
        catch (NumberFormatException e)
        {
            throw new EAppConfigException("[" + section + "] " + key + ": oczekiwano koloru RRGGBB", e);
        }
    }

    /**
     * Reads [Label] eagerly in its constructor, where any bad key aborts the whole read; the
     * getters only expose the stored values.
     */
    private static class TFormat implements ILabelFormat
    {

        private final Dimension sizeMm, paperSize;

        private final ILabelFormatFieldBase[] fields;

        private final EPaperType paperType;

        private final EPaperOrientation orientation;

        private final int[] dead, gaps;

        private final int headSize, specGapY;

        private TFormat(IConfigParamController kks) throws EAppConfigException
        {
            // SizeMm is required. Its width also serves as the default head size further down.
            int[] size = ints(kks, LABEL, "SizeMm", 2, null);
            sizeMm = new Dimension(size[0], size[1]);
            // When the paper settings are missing, the defaults are 210 x 297 mm, P0_A4 and
            // Portait orientation.
            int[] paper = ints(kks, LABEL, "SysPrnPaperSizeMm", 2, new int[] { 210, 297 });
            paperSize = new Dimension(paper[0], paper[1]);
            paperType = enumValue(kks, LABEL, "SysPrnPaperType", EPaperType.P0_A4);
            orientation = enumValue(kks, LABEL, "SysPrnPaperOrientation", EPaperOrientation.Portait);
            // Dead zones and gaps default to all-zero arrays. dead holds x and y; gaps holds left,
            // top, x and y, matching the indexes the getters use.
            dead = ints(kks, LABEL, "SysPrnDeadMm", 2, new int[2]);
            gaps = ints(kks, LABEL, "SysPrnGapMm", 4, new int[4]);
            // Example: SizeMm=58,40 with no SpecPrnHeadSizeMm gives headSize 58.
            headSize = integer(kks, LABEL, "SpecPrnHeadSizeMm", size[0]);
            specGapY = integer(kks, LABEL, "SpecPrnGapYMm", 0);
            // FieldNum defaults to 0, which gives an empty field array rather than null.
            fields = new ILabelFormatFieldBase[integer(kks, LABEL, "FieldNum", 0)];
            for (int i = 0; i < fields.length; i++)
            {
                // Sections are numbered from 1, so index i reads section Field(i+1). Type is
                // compared ignoring case, and any value other than Barcode, including a missing
                // one, produces a text field.
                String section = "Field" + (i + 1);
                fields[i] = "Barcode".equalsIgnoreCase(kks.readParamAsStringWithDefault(section, "Type", "Text"))
                        ? new TFieldBarcode(kks, section) : new TFieldText(kks, section);
            }
        }

        /**
         * Returns the stored array itself. Its order follows FieldN and decides the painting order
         * within a layer in TSingleLabel.draw.
         */
        public ILabelFormatFieldBase[] getFields()
        {
            return fields;
        }

        public Dimension getSizeMm()
        {
            return sizeMm;
        }

        public EPaperType getSysPrnPageLayoutPaperType()
        {
            return paperType;
        }

        public Dimension getSysPrnPaperSize()
        {
            return paperSize;
        }

        public EPaperOrientation getSysPrnPaperOrientation()
        {
            return orientation;
        }

        public int getSysPrnDeadXMm()
        {
            return dead[0];
        }

        public int getSysPrnDeadYMm()
        {
            return dead[1];
        }

        public int getSysPrnGapLeftMm()
        {
            return gaps[0];
        }

        public int getSysPrnGapTopMm()
        {
            return gaps[1];
        }

        public int getSysPrnGapXMm()
        {
            return gaps[2];
        }

        public int getSysPrnGapYMm()
        {
            return gaps[3];
        }

        public int getSpecPrnHeadSizeMm()
        {
            return headSize;
        }

        public int getSpecPrnGapYMm()
        {
            return specGapY;
        }
    }

    /**
     * Common part of both field kinds: position, colours and layer. These keys are read before the
     * subclass-specific keys.
     */
    private static class TField implements ILabelFormatFieldBase
    {

        private final Rectangle bounds;

        private final Color background, foreground;

        private final ELayer layer;

        private TField(IConfigParamController kks, String section) throws EAppConfigException
        {
            // BoundsMm is required and holds x, y, width and height in millimetres.
            int[] b = ints(kks, section, "BoundsMm", 4, null);
            bounds = new Rectangle(b[0], b[1], b[2], b[3]);
            // A null background means the field is not filled. The foreground defaults to black
            // and the layer to Upper.
            background = color(kks, section, "Background", null);
            foreground = color(kks, section, "Foreground", Color.BLACK);
            layer = enumValue(kks, section, "Layer", ELayer.Upper);
        }

        public Rectangle getBounds()
        {
            // Returns a copy, so a caller that moves the rectangle cannot change the stored
            // bounds.
            return new Rectangle(bounds);
        }

        public Color getBackground()
        {
            return background;
        }

        public Color getForeground()
        {
            return foreground;
        }

        public ELayer getLayer()
        {
            return layer;
        }
    }

    /** Pole tekstowe; samo podaje tez swoja czcionke (Font=nazwa,styl,punkty). */
    private static class TFieldText extends TField implements ILabelFormatFieldTextDynamic, ILabelFormatFont
    {

        private final EFieldDynamicRef reference;

        private final String fontName;

        private final int fontStyle, fontSize, rotation, maxTextLength, rowsNo;

        private final EJustify justify;

        private final boolean grAsIndex, wrapWords, drawBackground;

        private TFieldText(IConfigParamController kks, String section) throws EAppConfigException
        {
            // The superclass reads the shared keys first, so a bad BoundsMm fails before any text
            // key is read.
            super(kks, section);
            reference = enumValue(kks, section, "Reference", EFieldDynamicRef.REF_NONE);
            // Font is read as a list: item 0 is the face name, and items 1 and 2 must be integers
            // for style and size. A value with fewer than three items fails inside numbers. The
            // default is Dialog, style 0 (PLAIN), 10 pt.
            String[] font = kks.readParamAsStringsWithDefault(section, "Font", new String[] { "Dialog", "0", "10" });
            fontName = font[0];
            int[] styleAndSize = numbers(section, "Font", font, 1, 2);
            fontStyle = styleAndSize[0];
            fontSize = styleAndSize[1];
            // Justify defaults to LEFT and Rotation is in degrees. MaxTextLength 0 means no limit,
            // and RowsNo defaults to 1.
            justify = enumValue(kks, section, "Justify", EJustify.LEFT);
            rotation = integer(kks, section, "Rotation", 0);
            maxTextLength = integer(kks, section, "MaxTextLength", 0);
            grAsIndex = kks.readParamAsBooleanWithDefault(section, "GrAsIndex", false);
            wrapWords = kks.readParamAsBooleanWithDefault(section, "WrapWords", false);
            rowsNo = integer(kks, section, "RowsNo", 1);
            drawBackground = kks.readParamAsBooleanWithDefault(section, "DrawBackground", false);
        }

        public EFieldDynamicRef getFieldDynamicReference()
        {
            return reference;
        }

        public ILabelFormatFont getFont()
        {
            // The field is its own font object, so the font returned always reflects this field's
            // Font key.
            return this;
        }

        public String getName()
        {
            return fontName;
        }

        public int getStyle()
        {
            return fontStyle;
        }

        public int getSize()
        {
            return fontSize;
        }

        public EJustify getJustify()
        {
            return justify;
        }

        public int getRotation()
        {
            return rotation;
        }

        public int getMaxTextLength()
        {
            return maxTextLength;
        }

        public boolean getGrAsIndex()
        {
            return grAsIndex;
        }

        public boolean getWrapWords()
        {
            return wrapWords;
        }

        public int getRowsNo()
        {
            return rowsNo;
        }

        public boolean getDrawBackground()
        {
            return drawBackground;
        }
    }

    /**
     * Barcode field. It stores only how the code is drawn; the value to encode is not held here.
     */
    private static class TFieldBarcode extends TField implements ILabelFormatFieldBarcode
    {

        private final ERotation rotation;

        private final int code39ModuleBase;

        private final ECode39Ratio code39Ratio;

        private final EEanSize eanSize;

        private final ECodeDescription eanDescription, code39Description;

        private TFieldBarcode(IConfigParamController kks, String section) throws EAppConfigException
        {
            super(kks, section);
            rotation = enumValue(kks, section, "Rotation", ERotation.rot0);
            // The module base is in hundredths of a millimetre, so the default 25 gives 0.25 mm
            // narrow elements.
            code39ModuleBase = integer(kks, section, "Code39ModuleBaseMms", 25);
            code39Ratio = enumValue(kks, section, "Code39Ratio", ECode39Ratio.c39Rat_25);
            // The EanSize constant name ends in a percentage after its last underscore, and
            // TSingleLabel parses that suffix; the default's suffix is 100.
            eanSize = enumValue(kks, section, "EanSize", EEanSize.eanRat_SC2_100);
            // Both descriptions default to Under, which prints the code text below the bars.
            eanDescription = enumValue(kks, section, "EanDescription", ECodeDescription.Under);
            code39Description = enumValue(kks, section, "Code39Description", ECodeDescription.Under);
        }

        public ERotation getRotation()
        {
            return rotation;
        }

        public int getCode39ModuleBaseMms()
        {
            return code39ModuleBase;
        }

        public ECode39Ratio getCode39Ratio()
        {
            return code39Ratio;
        }

        public EEanSize getEanSize()
        {
            return eanSize;
        }

        public ECodeDescription getEanDescription()
        {
            return eanDescription;
        }

        public ECodeDescription getCode39Description()
        {
            return code39Description;
        }
    }
}
