/*
 * Checks the VAT rate list editor and the per-rate sums. The first test loads three rates, edits
 * them through item editors and records each delete and write the editor passes to its actions
 * object. The full record is compared once at the end, so nothing may have been written before the
 * list's own acceptChanges. The second test computes net and gross values for single rates, and
 * totals for value tables built on gross or on net amounts.
 */
package pl.com.galnolix.retail.vatrate;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** G6: editing the VAT rate list, and the per-rate sums documents are written with. */
class TVatRateListEditorTest {

   /**
    * Builds a rate with the fields the editor reads: id, name, percentage value and tax-free flag.
    */
   private static UdrStruct rate(int id, String name, String value, boolean taxFree) {
      TBasicUdrStruct s = new TBasicUdrStruct();
      s.addIdentifierValue("VatRateId", TUdrIdFactory.createIdFactory().createFromInt(id));
      s.addStringValue("Name", name);
      s.addBigDecimalValue("Value", new BigDecimal(value));
      s.addBooleanValue("IsTaxFree", taxFree);
      return s;
   }

   private static INumber n(String v) {
      return TNumbersFactory.createNumber(v);
   }

   @Test
   void listIsEditedInMemoryThenDeletedAndWritten() throws Exception {
      List<String> db = new ArrayList<>();
      IVatRateListEditor ed = TRetailVatRateFactory.createVatRateListEditor(
            UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] { rate(1, "B", "8", false), rate(2, "ZW", "0", true), rate(3, "A", "23", false) }),
            new IVatRateListEditor.VatRateListActions() {
               // Records the deleted id by its hash code, the form the final assertion compares.
               public void deleteVatRate(UdrIdentifier id) { db.add("del " + id.getHashCode()); }
               public void writeVatRate(UdrStruct s) throws VatRateActionException {
                  // A failure reading the name is rethrown as VatRateActionException, the only
                  // checked exception writeVatRate declares.
                  try { db.add("write " + s.getFieldStringValue("Name")); } catch (Exception e) { throw new VatRateActionException("", e); }
               }
            }, false, false);
      // highest rate first, tax-free last
      assertEquals("A", ed.getNameAt(0));
      assertEquals("ZW", ed.getNameAt(2));
      // Row 1 is B at 8%.
      IVatRateEditor e = ed.getItemEditor(1, true);
      e.setNumericValue(n("23"));
      // Accepting 23 fails because row 0, A, already has 23.
      assertThrows(VatRateActionException.class, e::acceptChanges);
      // 100 is refused at once by the setter, not later on accept.
      assertThrows(VatRateInvalidParameterException.class, () -> e.setNumericValue(n("100")));
      // a cancelled change is not written by a later accept of the same editor
      IVatRateEditor b = ed.getItemEditor(1, true);
      b.setNumericValue(n("7"));
      b.cancelChanges();
      b.acceptChanges();
      // compareTo is used so that 8 and 8.00 count as equal.
      assertEquals(0, n("8").compareTo(ed.getItemEditor(1, false).getNumericValue()));
      // The new rate C at 5% sorts after B at 8 and before the tax-free ZW, so it lands at row 2.
      IVatRateEditor nowa = ed.createNewItemEditor();
      nowa.setName("C");
      nowa.setNumericValue(n("5"));
      nowa.acceptChanges();
      assertEquals("C", ed.getNameAt(2));
      // Deleting row 0 removes A, id 3, in memory only; the delete and the writes go out on the
      // list's acceptChanges.
      ed.deleteItem(0);
      ed.acceptChanges();
      // The delete comes first, then a write for every remaining rate in list order (B, C, ZW),
      // the unchanged ones included.
      assertEquals(List.of("del " + TUdrIdFactory.createIdFactory().createFromInt(3).getHashCode(), "write B", "write C", "write ZW"), db);
      // Three rows remain after the delete, so index 3 is out of range.
      assertThrows(VatRateInvalidParameterException.class, () -> ed.getIdAt(3));
   }

   @Test
   void sumsPerRateRoundOncePerRate() throws Exception {
      IVatRate r23 = TRetailVatRateFactory.createVatRate();
      r23.setNumericValue(n("23"));
      IVatRate zw = TRetailVatRateFactory.createVatRate();
      // zw is tax-free and never gets a numeric value.
      zw.setTaxFree(true);
      // 123 gross at 23% gives 100 net, and 10 net gives 12.3 gross once rounded to two places.
      assertEquals(0, n("100").compareTo(r23.computeNettoFrom(n("123"))));
      assertEquals(0, n("12.3").compareTo(r23.computeBruttoFrom(n("10")).round(2)));
      assertEquals(0, n("7").compareTo(zw.computeNettoFrom(n("7"))));
      IVatRateValuesTab brutto = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
      // 3 x 0.01 gross at 23%: per line net would be 0.01 each, per rate it is 0.02
      for (int i = 0; i < 3; i++)
         brutto.addVatLevelValue(r23, n("0.01"));
      brutto.addVatLevelValue(zw, n("5"));
      // 0.03 gross at 23% gives 0.02 net and 0.01 VAT, and the tax-free 5 adds 5 net with no VAT,
      // so the totals are 5.02 and 0.01.
      assertEquals(0, n("5.02").compareTo(brutto.getTotalNetto()));
      assertEquals(0, n("0.01").compareTo(brutto.getTotalVat()));
      IVatRateValuesTab netto = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
      netto.addVatLevelValue(r23, n("10"));
      netto.addVatLevelValue(r23, n("0.05"));
      assertEquals(0, n("10.05").compareTo(netto.getTotalNetto()));
      // On the net base, 10.05 at 23% gives 2.3115 VAT, which is rounded once to 2.31.
      assertEquals(0, n("2.31").compareTo(netto.getTotalVat()));
   }
}
