/*
 * Feeds one receipt into TAdapterFiscalReceipt through printer-style calls (items, a storno, a
 * package, then the end of the receipt with its payment). It then reads back the sections and
 * fields a receipt template would print. getSectionRepetitionY counts rows of a section, and
 * getFieldRepeatable reads a value by section, row and column. The checks therefore show which
 * lines survive a storno and how totals are grouped per VAT rate.
 */
package pl.com.galnolix.notfiscalsprinter;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.*;
import pl.com.galnolix.fiscalprinter.TFPDiscount;
import pl.com.galnolix.fiscalprinter.TFPOperator;
import pl.com.galnolix.fiscalprinter.TFPPayment;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** F10: receipt data collected for a template: VAT table, totals, sections shown. */
class TAdapterFiscalReceiptTest {

    /**
     * Every rate built here has letter A whatever its value, so the VAT rows below differ only by
     * rate value.
     */
    static IFPVatRate rate(String v) {
        return new IFPVatRate() {
            public char getLetter() {return 'A';}
            public INumber getValue() {return TNumbersFactory.createNumber(v);}
            public boolean isTaxFree() {return false;}
        };
    }

    static INumber n(String s) {return TNumbersFactory.createNumber(s);}

    static final IShopInfo SHOP = new IShopInfo() {
        public String getName() {return "Sklep spozywczy pod lipami";}
        public String getStreet() {return "Rynek 1";}
        public String getZIPCode() {return "45-001";}
        public String getCity() {return "Opole";}
        public String getNip() {return "7540000000";}
        public String getBankAccount() {return "";}
        public String getBDO() {return "";}
        public String getMiastoPoczta() {return "45-001 Opole";}
        public String getUlicaDomLokal() {return "Rynek 1";}
    };

    @Test
    void vatTableTotalsAndSections() {
        TAdapterFiscalReceipt r = new TAdapterFiscalReceipt(SHOP, new TFPOperator("jan", "Jan", "Kowalski", "", ""), "1", "SYS/1", false, null,
                new String[0], false, true, false);
        // A zero discount is passed to every line, so all lines land in the section for lines
        // without discount.
        IFPDiscount none = new TFPDiscount(0, BigDecimal.ZERO);
        r.printRecItem("Chleb", "szt", rate("23"), n("2"), n("6.15"), none);
        r.printRecItem("Mleko", "szt", rate("8"), n("1"), n("5.40"), none);
        r.printRecItem("Maslo", "szt", rate("23"), n("1"), n("7.00"), none);
        // Cancels the 7.00 butter line, using the same arguments it was printed with.
        r.stornoRecItem("Maslo", "szt", rate("23"), n("1"), n("7.00"), none);
        r.printRecPackage("Butelka", n("2"), n("0.50"), none);
        TFPPayment cash = new TFPPayment();
        cash.setCashInCurrency(new BigDecimal("20.00"));
        // 17.70 is the goods total after the storno: 2 x 6.15 = 12.30 plus 5.40. The packages (2 x
        // 0.50 = 1.00) are not in it.
        r.endFiscalReceipt(n("17.70"), none, new IFPPayment[] {cash}, new IFPTransactionExtInfo[0]);

        assertEquals(2, r.getSectionRepetitionY("ds_LineWithoutDiscount"));     // storno removed the third line
        assertEquals(0, r.getSectionRepetitionY("ds_LineWithDiscount"));
        assertEquals(2, r.getSectionRepetitionY("ds_VatLine"));
        // highest rate first: 23% 12.30 = 10.00 net + 2.30 VAT; 8% 5.40 = 5.00 + 0.40
        assertEquals("12.30", r.getFieldRepeatable("ds_VatLine", 0, 0, "uf_VatBrt"));
        assertEquals("10.00", r.getFieldRepeatable("ds_VatLine", 0, 0, "uf_VatNet"));
        assertEquals("0.40", r.getFieldRepeatable("ds_VatLine", 1, 0, "uf_VatVat"));
        // 2.30 at 23% plus 0.40 at 8%.
        assertEquals("2.70", r.getField("", "uf_VatTotal"));
        // 17.70 for goods plus 1.00 for packages.
        assertEquals("18.70", r.getField("", "uf_TotalWithPackages"));
        assertEquals(1, r.getSectionRepetitionY("ds_Summa"));                   // packages split goods from packages
        // The single cash payment of 20.00 fills the cash section, and no card section is shown.
        assertEquals(1, r.getSectionRepetitionY("ds_PmtCash"));
        assertEquals(0, r.getSectionRepetitionY("ds_PmtCard"));
    }
}
