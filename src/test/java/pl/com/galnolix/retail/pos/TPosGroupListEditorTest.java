/*
 * Drives TPosGroupListEditor over an in-memory IPosListDataSource whose delete and write calls
 * append to db. The final list therefore shows exactly what reached the data source and in which
 * order. Groups are listed by name ignoring case, so "bar" comes before "Sala" and "Taras".
 */
package pl.com.galnolix.retail.pos;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/** G6: POS groups: unique names ignoring case, no delete while POS are assigned, writes through the data source. */
class TPosGroupListEditorTest {

   private static UdrIdentifier id(int i) {
      return TUdrIdFactory.createIdFactory().createFromInt(i);
   }

   /**
    * A dynamic proxy that answers only getName and getPosGroupId; every other method returns null.
    */
   private static IPos pos(String name, int group) {
      return (IPos) Proxy.newProxyInstance(IPos.class.getClassLoader(), new Class<?>[] { IPos.class },
            (p, m, a) -> m.getName().equals("getName") ? name : m.getName().equals("getPosGroupId") ? id(group) : null);
   }

   @Test
   void groupsAreEditedThenWritten() throws Exception {
      List<String> db = new ArrayList<>();
      IPosListDataSource ds = new IPosListDataSource() {
         public ArrayList<IPosGroup> readPosGroup(boolean c) {
            return new ArrayList<>(List.of(new TPosGroup(id(1), "Sala"), new TPosGroup(id(2), "bar"), new TPosGroup(id(3), "Taras")));
         }
         // Both tills sit in group 1, "Sala", which makes that group undeletable.
         public ArrayList<IPos> readPos(boolean c) { return new ArrayList<>(List.of(pos("Kasa 1", 1), pos("Kasa 2", 1))); }
         public void deletePosGroup(UdrIdentifier i) { db.add("del " + i.getHashCode()); }
         public void writePosGroup(IPosGroup g) { db.add(g.getName()); }
      };
      IPosGroupListEditor ed = new TPosGroupListEditor(ds);
      assertEquals("bar", ed.getNameAt(0));
      IPosGroupEditor e = ed.getItemEditor(0);
      // "TARAS" clashes with the existing "Taras" when case is ignored, so the accept is refused.
      e.setName("TARAS");
      assertThrows(PosPrinterActionException.class, e::acceptChanges);
      // Index 1 is "Sala"; the refusal names its assigned tills, joined as "Kasa 1, Kasa 2".
      PosPrinterInvalidParameterException busy = assertThrows(PosPrinterInvalidParameterException.class, () -> ed.deleteItem(1));
      assertTrue(busy.getMessage().contains("Kasa 1, Kasa 2"));
      // Index 2 is "Taras", which has no tills, so it can be deleted.
      ed.deleteItem(2);
      IPosGroupEditor n = ed.createNewItemEditor();
      n.setName("Ogród");
      n.acceptChanges();
      ed.acceptChanges();
      // The delete of id 3 is written first, then every remaining group in name order, including
      // the unchanged "bar" and "Sala" and the new "Ogród".
      assertEquals(List.of("del " + id(3).getHashCode(), "bar", "Ogród", "Sala"), db);
   }
}
