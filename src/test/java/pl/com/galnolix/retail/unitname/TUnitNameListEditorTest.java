/*
 * Creates a unit-name list editor from three rows through TRetailUnitNameFactory. Its actions
 * append every delete and write to db. The test then edits the list: a case-insensitive name
 * clash, a precision change, a read-only unit refused for editing and deletion, a delete and an
 * addition. The final acceptChanges shows the order in which changes reach the actions.
 */
package pl.com.galnolix.retail.unitname;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/** G6: editing the unit-name list: unique names ignoring case, read-only units, write-back. */
class TUnitNameListEditorTest {

   /**
    * Builds a unit row with its id, name, decimal precision and read-only flag.
    */
   private static UdrStruct unit(int id, String name, int precision, boolean readOnly) {
      TBasicUdrStruct s = new TBasicUdrStruct();
      s.addIdentifierValue("UnitNameId", TUdrIdFactory.createIdFactory().createFromInt(id));
      s.addStringValue("Name", name);
      s.addIntegerValue("Precision", precision);
      s.addBooleanValue("IsReadOnly", readOnly);
      return s;
   }

   @Test
   void namesStayUniqueAndChangesAreWrittenBack() throws Exception {
      List<String> db = new ArrayList<>();
      IUnitNameListEditor ed = TRetailUnitNameFactory.createUnitNameListEditor(
            UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] { unit(1, "szt", 0, true), unit(2, "kg", 3, false), unit(3, "l", 2, false) }),
            new IUnitNameListEditor.UnitNameListActions() {
               public void deleteUnitName(UdrIdentifier id) { db.add("del " + id.getHashCode()); }
               // Records each write as "name/precision"; a failure to read a field is wrapped in
               // UnitNameActionException.
               public void writeUnitName(UdrStruct s) throws UnitNameActionException {
                  try { db.add(s.getFieldStringValue("Name") + "/" + s.getFieldIntegerValue("Precision")); } catch (Exception e) { throw new UnitNameActionException("", e); }
               }
            }, false, false);
      // Units are listed by name: "kg", "l", "szt", so "szt" (read-only) ends up at index 2.
      assertEquals("kg", ed.getNameAt(0));
      IUnitNameEditor e = ed.getItemEditor(1, true);
      // "KG" clashes with the existing "kg" when case is ignored, so accepting is refused.
      e.setName("KG");
      assertThrows(UnitNameInvalidParameterException.class, e::acceptChanges);
      e.setName("litr");
      // Domain index 3 sets precision 3, as getPrecissionAt confirms.
      e.getPrecisionDefinition().setValueAsDomainIndex(3);
      e.acceptChanges();
      assertEquals(3, ed.getPrecissionAt(1));
      // The read-only "szt" can be neither opened for editing nor deleted.
      assertThrows(UnitNameInvalidParameterException.class, () -> ed.getItemEditor(2, true));
      assertThrows(UnitNameInvalidParameterException.class, () -> ed.deleteItem(2));
      // Index 0 is "kg", id 2, which becomes the recorded delete.
      ed.deleteItem(0);
      IUnitNameEditor n = ed.createNewItemEditor();
      n.setName("m");
      n.acceptChanges();
      ed.acceptChanges();
      // The delete comes first, then every remaining unit in name order: "litr/3", the new "m"
      // with precision 0, and the read-only "szt", which is also written.
      assertEquals(List.of("del " + TUdrIdFactory.createIdFactory().createFromInt(2).getHashCode(), "litr/3", "m/0", "szt/0"), db);
   }
}
