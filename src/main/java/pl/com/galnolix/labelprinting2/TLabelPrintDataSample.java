/*
 * Supplies fixed sample product values for previewing a label design, one value per dynamic
 * reference. Text fields and the barcode renderer in TSingleLabel ask it for values by reference.
 * A reference without a sample returns its own constant name with the REF_ prefix stripped, which
 * marks where that variable sits on the label.
 */
package pl.com.galnolix.labelprinting2;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic.EFieldDynamicRef;

/**
 * Przykladowe dane towaru do podgladu projektu etykiety. Zmienna bez przykladu pokazuje swoja nazwe (bez "REF_"),
 * tak by bylo widac, gdzie na etykiecie stoi.
 */
public class TLabelPrintDataSample
{

    public String getValue(EFieldDynamicRef reference)
    {
        switch (reference)
        {
            case REF_NONE:
                // REF_NONE yields an empty string, so a text field with it draws nothing visible.
                return "";
            case REF_PRODUCT_NAME:
                return "Ser żółty Gouda w plastrach";
            case REF_PRODUCT_NAME_SHORT:
                return "Ser żółty";
            case REF_PRODUCT_BARCODE:
                // Thirteen digits, so TSingleLabel encodes this value as EAN-13 rather than Code
                // 39.
                return "5901234123457";
            case REF_PRODUCT_PRICE_1:
                return "12,99";
            case REF_PRODUCT_UNIT_NAME:
                return "kg";
            case REF_PRODUCT_PRICE_PER_UNIT:
                return "51,96 zł/kg";
            case REF_PRODUCT_VAT_RATE:
                return "5%";
            case REF_DATE_CURRENT:
                // Date and time are formatted from the current clock on every call, so two
                // previews can differ.
                return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
            case REF_TIME_CURRENT:
                return new SimpleDateFormat("HH:mm").format(new Date());
            default:
                // Strips the first four characters on the assumption that the name starts with
                // REF_; for example, a constant REF_X shows as X.
                return reference.name().substring("REF_".length());
        }
    }
}
