/*
 * Converts a register product type into the PCM TypTowaru code once, at construction, and keeps
 * the result for getPcmType.
 */
package pl.com.galnolix.pcm72db;

/**
 * Typ towaru PCM (TypTowaru: 0 towar, 1 opakowanie zwrotne, 2 usługa) dla typu produktu kasy
 * (kolejność IProduct.ProductType: 0 ARTICLE, 1 PACKAGE, 2 SERVICE, 3 PREPAID, 4 FUEL, 5 VIGNETTE, 6 GASTROSET).
 */
public class Pcm72ProductType {

    private final int pcmType;

    public Pcm72ProductType(Integer posProductType) {
        int t = posProductType == null ? 0 : posProductType;
        // For example, 1 gives 1; 2, 3 or 5 give 2; and null, 0, 4, 6 or any other value give 0.
        pcmType = t == 1 ? 1 : (t == 2 || t == 3 || t == 5) ? 2 : 0;
    }

    public int getPcmType() {
        return pcmType;
    }
}
