/*
 * Builds promotion records in memory and checks the comparisons that decide whether a promotion
 * received again must be rewritten. Code lists compare equal whatever their order and decimal
 * scale. A different discount, a missing code or a changed parameter text makes them unequal.
 */
package pl.com.galnolix.mplatform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Y6: a promotion received again unchanged is not rewritten; a changed code or text is. */
class TMPlatformRegulaTest {

    /**
     * Every code gets the same discount and quantity 1, and one parameter 51 carries the text ad.
     * id is set on both codes and parameter, so the stored copy (15) and an incoming one (null)
     * differ only by it and must still compare equal.
     */
    private static TMPlatformRegula regula(Integer id, String discount, String ad, String... eans) {
        Pcm72Regula r = new Pcm72Regula();
        r.setStr2("PROMO-1");
        Pcm72RegulaKod[] kody = new Pcm72RegulaKod[eans.length];
        for (int i = 0; i < eans.length; i++) {
            kody[i] = new Pcm72RegulaKod(id, eans[i], 1, TNumbersFactory.ONE, TNumbersFactory.createNumber(discount), null);
        }
        return new TMPlatformRegula(r, Arrays.asList(new Pcm72RegulaParam(id, 51, null, ad)), Arrays.asList(kody));
    }

    @Test
    void sameCodesAndParamsInAnyOrderAndScaleAreEqual() {
        TMPlatformRegula stored = regula(15, "1.5000", "Taniej", "5901", "5902");
        assertTrue(regula(null, "1.5", "Taniej", "5902", "5901").compareRegulaKod(stored));
        assertTrue(regula(null, "1.5", "Taniej", "5902", "5901").compareRegulaParam(stored));
        assertFalse(regula(null, "2", "Taniej", "5901", "5902").compareRegulaKod(stored));
        assertFalse(regula(null, "1.5", "Taniej", "5901").compareRegulaKod(stored));
        assertFalse(regula(null, "1.5", "Jeszcze taniej", "5901", "5902").compareRegulaParam(stored));
        // compareTo reports a change even when only the parameter text differs.
        assertFalse(regula(null, "1.5", "Jeszcze taniej", "5901", "5902").compareTo(stored));
    }
}
