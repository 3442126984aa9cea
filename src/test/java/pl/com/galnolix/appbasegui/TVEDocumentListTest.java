/*
 * Drives the document list editor without a screen. Proxies built by proxy() answer the list,
 * toolkit, accepter and printer interfaces, and they record reloads, the search filter, selections
 * and print data into the fields. The container hands over a plain panel, and find() searches that
 * panel for the table and the buttons. The one scenario depends on its order: create loads with
 * the stored LastDay;3 filter, the date dialog then replaces the range, search and print work on
 * those rows, and the last step switches to Today before stepping back. Modal dialogs never
 * appear, because the toolkit passes each editor to the answer consumer set just before the click
 * that opens it.
 */
package pl.com.galnolix.appbasegui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.appbasegui.config.TDocumentListFont;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig.SelectFiltrData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.udr.TIntUdrIdentifier;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * G1: the document list driven headless: stored date filter -> reload range -> rows in the table -> search,
 * date dialog, accept and print data.
 */
class TVEDocumentListTest {

   /** Documents of 3 days: today-5, today-1 and today; reload keeps those in [from, to). */
   private final List<Object[]> all = new ArrayList<>();
   /**
    * Rows currently shown, rebuilt from all by every reload; the getValueAs* answers index into
    * it, so a table row number is a position in this list.
    */
   private final List<Object[]> rows = new ArrayList<>();
   /**
    * Every [from, to) pair passed to reload, in call order; the asserts read the first pair and
    * the last.
    */
   private final List<IDateTime[]> reloads = new ArrayList<>();
   /**
    * Row indexes that the accept button passed to onSelected.
    */
   private final List<Integer> selected = new ArrayList<>();
   /**
    * Text of every error or info message; it stays empty while the flow works.
    */
   private final List<String> errors = new ArrayList<>();
   /**
    * Filter last handed to setFiltr by the search dialog; null until a search is accepted.
    */
   private TUdrDataSourceDynamicTableFilter search;
   /**
    * Date filter kept for the ISelectDateController; create reads this starting value, and the
    * date dialog overwrites it.
    */
   private String storedDate = "LastDay;3";
   /**
    * Print data taken from the print manager call; each call replaces it.
    */
   private IDocumentPrintData printed;
   /** Answers the next modal dialog the list opens, as the user would before it closes. */
   private java.util.function.Consumer<IVisualEditor> answer;
   /**
    * Content pane the editor builds its components into; find() walks it.
    */
   private final JPanel pane = new JPanel();

   /**
    * Builds a JDK dynamic proxy for the one interface c and routes every call to h; c must be an
    * interface or newProxyInstance throws.
    */
   private static <T> T proxy(Class<T> c, java.lang.reflect.InvocationHandler h) {
      return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, h));
   }

   /**
    * Default answer for methods a proxy doesn't handle: false for boolean, 0 for int, null for
    * everything else, so the handled interfaces must not depend on other primitive returns falling
    * through to here.
    */
   private static Object none(java.lang.reflect.Method m) {
      Class<?> r = m.getReturnType();
      return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
   }

   /**
    * setFiltr only records the filter and never touches rows, so a search leaves the shown rows as
    * the last reload made them.
    */
   private final IDocumentList list = proxy(IDocumentList.class, (p, m, a) -> {
      switch (m.getName()) {
      case "reload":
         IDateTime from = (IDateTime) a[0], to = (IDateTime) a[1];
         // Recorded before filtering, so even a reload that matches nothing leaves its range
         // behind.
         reloads.add(new IDateTime[] { from, to });
         // Cleared first so that a reload never mixes old and new results.
         rows.clear();
         // Keeps a document when from <= date < to: with from at 00:00 three days ago and to at
         // tomorrow 00:00, the today-5 document is dropped and the today-1 and today documents
         // stay.
         for (Object[] r : all)
            if (!((Date) r[2]).before(from.getTime()) && ((Date) r[2]).before(to.getTime()))
               rows.add(r);
         return null;
      // Both count methods answer the size of rows, so the table sees the row count of the current
      // reload.
      case "getCount": case "getRowCount": return rows.size();
      case "getDocumentTypes": return new int[] { 1 };
      // Only DocId is reported as present; every other field name answers false.
      case "hasField": return "DocId".equals(a[0]);
      case "setFiltr": search = (TUdrDataSourceDynamicTableFilter) a[0]; return null;
      // The indexes follow the layout of an entry in all: 0 identifier, 1 number text, 2 date, 3
      // amount.
      case "getValueAsIdentifier": return rows.get((Integer) a[0])[0];
      case "getValueAsString": return String.valueOf(rows.get((Integer) a[0])[1]);
      case "getValueAsDate": return rows.get((Integer) a[0])[2];
      case "getValueAsBigDecimal": return rows.get((Integer) a[0])[3];
      default: return none(m);
      }
   });

   /**
    * Toolkit proxy that creates real Swing buttons and fields so the editor can lay out its panel,
    * collects messages into errors, and runs modal editors through answer instead of showing them.
    */
   private final IUiToolkit toolkit = proxy(IUiToolkit.class, (p, m, a) -> {
      switch (m.getName()) {
      case "createIconedKeyButton": case "createIconedKeyButtonWithScale": case "createIconedKeyButtonUnscaled":
         // The button gets the alignment passed as the second argument, and null for its first
         // constructor argument.
         return new TIconedKeyButton(null, (TIconedKeyButton.ButtonAlignment) a[1]);
      case "createRightAlignedNonFocusableTextField": return new JTextField();
      // A fixed 1024x768 screen gives size-based layout numbers without a display.
      case "getScreenSize": return new java.awt.Dimension(1024, 768);
      // The progress dialog is another proxy whose every call returns the none() default, so
      // blocking work runs with no progress UI.
      case "createBlockingProgressDialog": return proxy(pl.com.galnolix.progress.BlockingProgressListener.class, (q, n, b) -> none(n));
      // a[1] is taken as the message text; both message kinds land in errors, so the first
      // assertion also proves that no info message was shown.
      case "showErrorMessage": case "showInfoMessage": errors.add(String.valueOf(a[1])); return null;
      // Calls the consumer the scenario set before the click; create opens no dialog, which is why
      // answer may still be null at that point.
      case "showVisualEditorAsModalDialogDisposeOnClose": answer.accept((IVisualEditor) a[0]); return null;
      // Keyboard whose context calls do nothing.
      case "getKeyboard": return new IProgrammableKeyboard() {
            public void setContext(TBaseKbdContext c) { }
            public void clearContext() { }
         };
      default: return none(m);
      }
   });

   /**
    * getContentPane is the only member that hands anything back; close, visibility, focus and
    * repaint calls do nothing.
    */
   private final IVisualEditorContainer container = new IVisualEditorContainer() {
      public Container getContentPane() { return pane; }
      public void close() { }
      public void setVisible(boolean v) { }
      public boolean getHintResetInsteadClose() { return false; }
      public void repaint() { }
      public void validate(boolean r) { }
      public void setTitle(String t) { }
      public void setIcon(Icon i) { }
      public void requestFocus() { }
      public Component prevFocus() { return null; }
      public Component nextFocus() { return null; }
   };

   /**
    * Depth-first search for the first component of the given type and, when text is given, with
    * that button text; null means nothing matched. A non-null text casts the match to
    * AbstractButton, so text may only be given for button types.
    */
   private static <T> T find(Container c, Class<T> type, String text) {
      for (Component comp : c.getComponents()) {
         if (type.isInstance(comp) && (text == null || text.equals(((AbstractButton) comp).getText())))
            return type.cast(comp);
         // Every Swing component is a Container, so this descends into all children, not only into
         // panels.
         if (comp instanceof Container) {
            T t = find((Container) comp, type, text);
            if (t != null) return t;
         }
      }
      return null;
   }

   /**
    * Formats to the minute, so a range bound compares as its day followed by a time such as 00:00.
    */
   private static String day(IDateTime t) {
      return t.toStringFormatted("yyyy-MM-dd HH:mm");
   }

   /**
    * Midnight of today minus n days, in the day() format; a negative n goes forward, so
    * daysAgo(-1) is tomorrow at 00:00.
    */
   private static String daysAgo(int n) {
      IDateTime t = TDateTimeFactory.createDateTime();
      t.subtractDays(n);
      return t.toStringFormatted("yyyy-MM-dd") + " 00:00";
   }

   @Test
   void browseFilterPickAndPrint() throws Exception {
      // Three documents dated now minus 5, 1 and 0 days, with id 10+d, number FV/d and amount
      // d.50; the today-1 document is therefore FV/1 with 1.50.
      for (int d : new int[] { 5, 1, 0 }) {
         IDateTime t = TDateTimeFactory.createDateTime();
         t.subtractDays(d);
         all.add(new Object[] { new TIntUdrIdentifier(new int[] { 10 + d }), "FV/" + d, t.getTime(), new BigDecimal(d + ".50") });
      }
      // Each title method returns its own method name as its text, so the accept button is found
      // by the label getTitleAcceptButton and the report title is checked as getPrintTitle.
      IDocumentListSelectionAccepter accepter = proxy(IDocumentListSelectionAccepter.class, (p, m, a) -> {
         switch (m.getName()) {
         case "getList": return list;
         case "onSelected": selected.add((Integer) a[0]); return null;
         case "getTitleDialog": case "getTitleAcceptButton": case "getPrintTitle": return m.getName();
         case "isPrintAvailable": return true;
         default: return none(m);
         }
      });
      // Keeps the filter string in storedDate, so whatever the dialog writes is what the next read
      // sees.
      IDocumentList.ISelectDateController dates = new IDocumentList.ISelectDateController() {
         public void updateSelectDate(String d) { storedDate = d; }
         public String readSelectDate() { return storedDate; }
      };
      // Three columns whose names are the field names a search filter reports and whose titles are
      // the headers; Total is the third column, index 2.
      IDocumentList.IColumnConfigurator columns = new IDocumentList.IColumnConfigurator() {
         public void revalidate() { }
         public int[] getJustifies() { return new int[] { 0, 0, 2 }; }
         public int[] getSizes() { return new int[] { 100, 150, 80 }; }
         public String[] getTitles() { return new String[] { "Numer", "Data", "Kwota" }; }
         public String[] getNames() { return new String[] { "DocNumber", "OperationDate", "Total" }; }
         public void setSizes(int c, int s) { }
      };
      // Whatever method is called, its second argument is kept as the print data.
      IDocumentPrintManager printer = proxy(IDocumentPrintManager.class, (p, m, a) -> {
         printed = (IDocumentPrintData) a[1];
         return null;
      });
      // Every read returns its own second argument, so each read gets back the value passed in
      // that position.
      ISIngleSectionConfigParams keys = proxy(ISIngleSectionConfigParams.class, (p, m, a) -> a[1]);
      // One font serves all three font slots of the list.
      Font f = new Font(Font.DIALOG, Font.PLAIN, 12);
      TVEDocumentList ve = new TVEDocumentList(toolkit, accepter, true, false, null, null, null, null, dates, columns,
            printer, proxy(IShopInfo.class, (p, m, a) -> none(m)), null, new TDocumentListFont(f, f, f, 0),
            new TDocumentListButton(keys));

      // stored "LastDay;3": from 3 days ago 00:00 to tomorrow 00:00 -> documents of today-1 and today
      ve.create(container);
      // create must show no message before its load is checked.
      assertEquals(List.of(), errors);
      assertEquals(daysAgo(3), day(reloads.get(0)[0]));
      assertEquals(daysAgo(-1), day(reloads.get(0)[1]));
      // The first JTable in the pane; its rows follow rows, so row 0 is the older FV/1 document.
      JTable tbl = find(pane, JTable.class, null);
      assertEquals(2, tbl.getRowCount());
      assertEquals("FV/1", tbl.getValueAt(0, 0));
      // Column 2 is Total: row 1 is today's document, with the amount 0.50.
      assertEquals("0.50", tbl.getValueAt(1, 2));

      // date dialog: invalid entries are refused; a between-range is stored through the controller and reloaded
      String from = daysAgo(5).substring(0, 10), to = daysAgo(1).substring(0, 10);
      // Turns yyyy-MM-dd into dd.MM.yyyy, the form the dates take in the dialog and in the stored
      // filter.
      String d1 = from.substring(8) + "." + from.substring(5, 7) + "." + from.substring(0, 4);
      String d2 = to.substring(8) + "." + to.substring(5, 7) + "." + to.substring(0, 4);
      // Runs inside the dialog call: accept returns a non-null result for refused input and null
      // once the input is taken.
      answer = e -> {
         TVEDocumentListSelectDate sd = (TVEDocumentListSelectDate) e;
         assertNotNull(sd.accept(SelectFiltrData.Beetwen, "", d2, d1, false)); // end before start
         // LastDay with the non-numeric count x is refused, just as the reversed range is.
         assertNotNull(sd.accept(SelectFiltrData.LastDay, "x", "", "", false));
         // Refused input leaves the dialog not accepted.
         assertFalse(sd.isAccepted());
         assertNull(sd.accept(SelectFiltrData.Beetwen, "", d1, d2, true));
      };
      // The click opens the date dialog, which the toolkit hands to answer; the accepted range is
      // then stored through the controller and reloaded.
      find(pane, AbstractButton.class, Messages.getInstance().getString("TVEDocumentList.Ustaw_filtr")).doClick();
      // The stored form is the kind name and both dates joined by semicolons, with the kind
      // spelled Beetwen as the enum has it.
      assertEquals("Beetwen;" + d1 + ";" + d2, storedDate);
      IDateTime[] last = reloads.get(reloads.size() - 1);
      // The range from today-5 to today-1 reloads up to 00:00 today, so the end day is included
      // and today's document drops out; the rows are FV/5 and FV/1.
      assertEquals(daysAgo(5), day(last[0]));
      assertEquals(daysAgo(0), day(last[1]));
      assertEquals(2, tbl.getRowCount());
      assertEquals("FV/5", tbl.getValueAt(0, 0));

      // search: the accepted text and ticked columns go to the data source as its filter
      answer = e -> {
         // A text with no column ticked is refused (false); trimmed text with columns 0 and 2
         // ticked is accepted.
         TVEDocumentListSearch s = (TVEDocumentListSearch) e;
         assertFalse(s.accept("FV", new boolean[3]));
         assertTrue(s.accept(" FV/1 ", new boolean[] { true, false, true }));
      };
      // This button is found by its literal label.
      find(pane, AbstractButton.class, "Wyszukaj").doClick();
      // The filter holds the trimmed text and the names of the ticked columns: ticks {true, false,
      // true} pick DocNumber and Total.
      assertEquals("FV/1", search.getSearch());
      assertArrayEquals(new String[] { "DocNumber", "Total" }, search.getColumns());

      // print: one data line per shown row, cells as shown, report title from the accepter
      find(pane, AbstractButton.class, Messages.getInstance().getString("TVEDocumentList.Drukuj_liste")).doClick();
      // The rows are still FV/5 and FV/1, because the search only set a filter, so there are two
      // data lines; repetition 1 is the second row, FV/1, with its amount 1.50 in field f2.
      assertEquals(2, printed.getSectionRepetitionY(TVEDocumentList.TDocumentListFormat.secNameDataLine));
      assertEquals("FV/1", printed.getFieldRepeatable(TVEDocumentList.TDocumentListFormat.secNameDataLine, 1, 0, "f0"));
      assertEquals("1.50", printed.getFieldRepeatable(TVEDocumentList.TDocumentListFormat.secNameDataLine, 1, 0, "f2"));
      // The report title is whatever getPrintTitle returned, which here is its own name.
      assertEquals("getPrintTitle", printed.getField(TVEDocumentList.TDocumentListFormat.secNameReportTitle,
            TVEDocumentList.TDocumentListFormat.fldNameReportTitle));

      // accept reports the highlighted row
      tbl.setRowSelectionInterval(1, 1);
      // The accept button carries the label getTitleAcceptButton returned; the highlighted row 1
      // is what onSelected receives.
      find(pane, AbstractButton.class, "getTitleAcceptButton").doClick();
      assertEquals(List.of(1), selected);

      // today's list: the previous-day button steps back one day on each press
      answer = e -> assertNull(((TVEDocumentListSelectDate) e).accept(SelectFiltrData.Today, "", "", "", false));
      // The answer picks Today, so the range is the current day before the previous-day presses.
      find(pane, AbstractButton.class, Messages.getInstance().getString("TVEDocumentList.Ustaw_filtr")).doClick();
      AbstractButton prevDay = find(pane, AbstractButton.class, Messages.getInstance().getString("TVEDocumentList.Poprz_dzien"));
      prevDay.doClick();
      prevDay.doClick();
      // Two presses starting from today move the start to 00:00 two days ago.
      assertEquals(daysAgo(2), day(reloads.get(reloads.size() - 1)[0]));
   }
}
