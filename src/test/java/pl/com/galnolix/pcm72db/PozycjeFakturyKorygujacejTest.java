/*
 * Database-free tests of PozycjeFakturyKorygujacej. read() builds two POS positions and passes
 * them through pobierzPozycjePos with a map of net prices per product. The positions are product 7
 * at gross 12.30 x 2 at 23% and product 8 at 5.00 x 1 tax-free. read() then attaches the rows of
 * the corrected invoice's copy with setKopiaPozycje, and each test calls przeliczPozycje. Copy
 * rows that name receipt document 120 and a position are matched by that receipt position, and
 * rows without one are matched by product.
 */
package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcm72dataexchange.KeyMappingDirect;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspectsImpl;
import pl.com.galnolix.pcm72db.PozycjeFakturyKorygujacej.Pcm72PozDokExt;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Correction-invoice positions from the POS turned into back-office rows (net from gross at the item
 * rate, Stawka in hundredths, receipt item text) and matched to the copy of the corrected invoice.
 */
class PozycjeFakturyKorygujacejTest {

    /**
     * Builds one POS position, with TotalBrutto as gross times quantity, e.g. 12.30 x 2 = 24.60.
     * Receipt item data and GroupGTU ("GTU_0" + product, e.g. "GTU_07") are added only when
     * receiptItem is non-null.
     */
    private static TBasicUdrStruct pos(String product, String gross, String qty, boolean taxFree, String rate, String receiptItem) {
        TBasicUdrStruct i = new TBasicUdrStruct();
        i.addStringValue("ProductExtId", product); i.addIntegerValue("ProductType", 0);
        i.addBigDecimalValue("BasePrice", new BigDecimal(gross)); i.addBigDecimalValue("Price", new BigDecimal(gross));
        i.addBigDecimalValue("Quantity", new BigDecimal(qty)); i.addBooleanValue("isReturn", false);
        i.addBooleanValue("VatRateTaxFree", taxFree); i.addBigDecimalValue("VatRateValue", new BigDecimal(rate));
        i.addIntegerValue("discounttype", 0);
        i.addBigDecimalValue("TotalBrutto", new BigDecimal(gross).multiply(new BigDecimal(qty)));
        if (receiptItem != null) {
            TBasicUdrStruct r = new TBasicUdrStruct();
            r.addIntegerValue("ReceiptItemId", 5); r.addStringValue("ReceiptExternalId", "120");
            r.addStringValue("ReceiptItemExternalId", receiptItem); r.addStringValue("ReceiptNr", "T:1");
            r.addStringValue("ReceiptDateStr", "2024-05-06"); r.addIntegerValue("ReceiptSystemNumber", 123);
            r.addIntegerValue("ReceiptPrinterNumber", 7);
            i.addStructValue("ReceiptItemRelatedInfo", r);
            i.addStringValue("GroupGTU", "GTU_0" + product);
        }
        return i;
    }

    /** A row of the corrected invoice's copy: 3 pieces at net 9.00, from receipt document 120 position parKolejnosc. */
    private static Pcm72PozDokExt kopia(int towId, int parKolejnosc) {
        Pcm72PozDok p = new Pcm72PozDok();
        p.setTowId(towId);
        p.setIloscPlus(TNumbersFactory.createNumber(3));
        p.setCenaPrzedRab(TNumbersFactory.createNumber(9));
        p.setCenaPoRab(TNumbersFactory.createNumber(9));
        p.setRabatProc(TNumbersFactory.ZERO);
        Pcm72PozDokExt e = new Pcm72PozDokExt(p);
        // A parKolejnosc of 0 marks a copy row with no receipt, so its parDokId is left 0 too.
        e.parDokId = parKolejnosc == 0 ? 0 : 120;
        e.parKolejnosc = parKolejnosc;
        return e;
    }

    private static PozycjeFakturyKorygujacej read(boolean withReceiptItems, Pcm72PozDokExt... kopia) throws Exception {
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        t.addElement(pos("7", "12.30", "2", false, "23", withReceiptItems ? "1" : null));
        t.addElement(pos("8", "5.00", "1", true, "0", withReceiptItems ? "2" : null));
        // Net prices per product: 12.30 / 1.23 = 10.00 for product 7, and 5 for the tax-free
        // product 8.
        HashMap<Integer, INumber> netto = new HashMap<>();
        netto.put(7, TNumbersFactory.createNumber(10));
        netto.put(8, TNumbersFactory.createNumber(5));
        PozycjeFakturyKorygujacej p = new PozycjeFakturyKorygujacej();
        p.pobierzPozycjePos(t, new PcmRetailDocAspectsImpl(new KeyMappingDirect(), null), null, netto, null);
        List<Pcm72PozDokExt> k = new ArrayList<>();
        for (Pcm72PozDokExt e : kopia) k.add(e);
        p.setKopiaPozycje(k);
        return p;
    }

    /**
     * Returns 0 when the values are equal regardless of scale, so "10.00" matches 10.
     */
    private static int dec(String expected, Object actual) {
        return new BigDecimal(expected).compareTo(((INumber) actual).asBigDecimal());
    }

    @Test
    void posRowsMatchedToTheCopyByReceiptPosition() throws Exception {
        // The copy lists product 8 (receipt position 2) before product 7 (position 1), the reverse
        // of the POS order. The result follows the copy.
        PozycjeFakturyKorygujacej p = read(true, kopia(8, 2), kopia(7, 1));
        assertTrue(p.czyTowarNaKorekciePos(7));
        ArrayList<Pcm72PozDokExt> r = p.przeliczPozycje();
        assertEquals(2, r.size());
        Pcm72PozDok tow8 = r.get(0).pozDok, tow7 = r.get(1).pozDok;
        assertEquals(8, tow8.getTowId());
        // A tax-free rate is stored as Stawka -1 and gives zero tax.
        assertEquals(-1, tow8.getStawka(), "tax-free");
        assertEquals(0, dec("0", tow8.getValues().get("Podatek")));
        assertEquals(2300, tow7.getStawka(), "23% in hundredths");
        assertEquals(0, dec("10.00", tow7.getCenaDomyslna()), "12.30 gross at 23%");
        assertEquals(0, dec("4.60", tow7.getValues().get("Podatek")), "10.00 x 2 net");
        // quantity from the POS, price from the copy, renumbered in copy order
        assertEquals(0, dec("18", tow7.getWartosc()));
        assertEquals(2, tow7.getKolejnosc());
        // Built from pos() and kopia(): "D", then receipt document 120, receipt item 1, ReceiptNr
        // T:1, the date, system number 123, printer 7 and ReceiptItemId 5.
        assertEquals("D;120;1;T:1;2024-05-06;123;7;5", r.get(1).danePozycjiParagonu);
    }

    @Test
    void withoutReceiptPositionsRowsAreMatchedByProduct() throws Exception {
        // Without receipt data, each copy row pairs with the POS row of the same product, in copy
        // order 7, 8.
        ArrayList<Pcm72PozDokExt> r = read(false, kopia(7, 0), kopia(8, 0)).przeliczPozycje();
        assertEquals(2, r.size());
        assertEquals(7, r.get(0).pozDok.getTowId());
        // The quantity is the POS quantity 2, not the copy's 3.
        assertEquals(0, dec("2", r.get(0).pozDok.getIloscPlus()));
        assertNull(r.get(0).danePozycjiParagonu);
    }

    @Test
    void gtuGroupKeptWhenRowsAreMatchedByProduct() throws Exception {
        // the copy names no receipt, so the POS rows are matched by product
        ArrayList<Pcm72PozDokExt> r = read(true, kopia(7, 0), kopia(8, 0)).przeliczPozycje();
        assertEquals(2, r.size());
        // GroupGTU comes from the POS row even though matching was by product.
        assertEquals("GTU_07", r.get(0).grupaGTU);
        assertEquals("GTU_08", r.get(1).grupaGTU);
    }
}
