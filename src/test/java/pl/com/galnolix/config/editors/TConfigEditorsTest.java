/*
 * Checks that TColumnPanelParam and TBooleanComboParam read their values from an IParamManager,
 * describe them, write them back, and report changes.
 */
package pl.com.galnolix.config.editors;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** L12: config editors read and write their values through IParamManager. */
class TConfigEditorsTest {

  /**
   * Holds one value and counts change() calls.
   */
  static class TMgr implements IParamManager {
    Object value;
    int changes;
    TMgr(Object value) { this.value = value; }
    public Object readParam() { return value; }
    public void writeParam(Object v) { value = v; }
    public void change() { changes++; }
  }

  @Test
  void columnsAndBooleanRoundTrip() throws Exception {
    TMgr cols = new TMgr(new String[] { "cena/80/Cena", "ilosc/40" });
    TMgr sort = new TMgr("cena");
    TColumnPanelParam p = new TColumnPanelParam(null, "Kolumny", "...", "Kolumny", new String[] { "cena/80/Cena", "ilosc/40", "nazwa/200" },
        cols, sort, null, null);
    p.readFromManager();
    // A label after the width is shown when present, otherwise the key: "cena/80/Cena" gives Cena
    // and "ilosc/40" gives ilosc.
    assertEquals("Cena|ilosc", p.getValueDescription());
    p.writeToManager();
    assertArrayEquals(new String[] { "cena/80/Cena", "ilosc/40" }, (String[]) cols.value);
    assertEquals("cena", sort.value);
    // wasChanged calls change once on each of the two managers.
    p.wasChanged();
    assertEquals(1, cols.changes);
    assertEquals(1, sort.changes);

    cols.value = new String[] { "zle" };
    // An entry with no '/' makes reading throw, and the previous description is kept.
    assertThrows(ArrayIndexOutOfBoundsException.class, p::readFromManager);
    assertEquals("Cena|ilosc", p.getValueDescription());

    TMgr flag = new TMgr(Boolean.TRUE);
    TBooleanComboParam b = new TBooleanComboParam("Drukuj", Boolean.FALSE, flag);
    b.readFromManager();
    // TRUE is shown with the localized "Tak" text.
    assertEquals(Messages.getInstance().getString("TBooleanComboParam.Tak"), b.getValueDescription());
    flag.value = Boolean.FALSE;
    b.readFromManager();
    b.writeToManager();
    assertEquals(Boolean.FALSE, flag.value);
  }
}
