/*
 * Provides the shop header section and its values: getSection lays out four dynamic text fields,
 * and fillFields puts the matching values into a map under section-prefixed keys.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Font;
import java.awt.Point;
import java.util.Map;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/** Naglowek z danymi sklepu: sekcja "ds_ShopInfo" z polami nazwy, adresu i NIP. */
public class TShopInfoFormat {

    public static final String SECTION = "ds_ShopInfo";
    /**
     * Order sets the vertical position: index i is drawn at y = i*40, so the fields sit at 0, 40,
     * 80 and 120.
     */
    private static final String[] FIELDS = {"uf_Name", "uf_Street", "uf_City", "uf_Nip"};

    public static IDocumentFormatSection getSection() {
        Font font = new Font("Tahoma", Font.PLAIN, 8);
        IDocumentFormatFieldBase[] f = new IDocumentFormatFieldBase[FIELDS.length];
        for (int i = 0; i < f.length; i++) {
            // Only the first field, the name, is bold; every field is 1000 wide and left aligned.
            f[i] = TDocumentFormatFactory.createTextDynamic(FIELDS[i], new Point(0, i * 40), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    i == 0 ? font.deriveFont(Font.BOLD) : font, 1000, EDocFormatTextJustify.Left);
        }
        // The height leaves 20 below the last line: 4*40 + 20 = 180.
        return TDocumentFormatFactory.createSection(SECTION, f, FIELDS.length * 40 + 20, IDocumentFormatSection.ESectionType.Basic);
    }

    /** Wartosci pol naglowka pod kluczami "sekcja_pole". */
    public static void fillFields(String sectionName, Map<String, String> values, IShopInfo shop) {
        // Keys use the given sectionName rather than SECTION, so it must match the name the data
        // lookup uses.
        values.put(sectionName + "_uf_Name", shop.getName());
        values.put(sectionName + "_uf_Street", shop.getUlicaDomLokal());
        values.put(sectionName + "_uf_City", shop.getMiastoPoczta());
        // A null or empty NIP leaves the field empty instead of printing the prefix alone.
        values.put(sectionName + "_uf_Nip", shop.getNip() == null || shop.getNip().isEmpty() ? "" : "NIP: " + shop.getNip());
    }
}
