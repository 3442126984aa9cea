/*
 * Drives TSelectionWindowEditor headless on a plain JPanel. A dynamic proxy stands in for
 * IUiToolkit: it creates real buttons and focus loop controllers, collects error messages and
 * captures the keyboard context the editor installs. Helpers find buttons by their localized text
 * and toggle table checkboxes through the cell editor, as a user click would. The tests cover
 * multi and single selection, the rule that one row stays checked, confirmation by key and by OK,
 * and hosting in TEditorPanel. They also cover TFocusLoopController's skipping, wrap-around and
 * ending when no element can take focus.
 */
package pl.com.galnolix.appbasegui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/** G2: the selection window, driven headless through its buttons, checkboxes and keyboard context. */
class TSelectionWindowEditorTest {

   private final List<String> errors = new ArrayList<>();
   private TBaseKbdContext context;
   private final JPanel pane = new JPanel();

   /**
    * The handler dispatches on method name and returns null for every other method; a[1] is the
    * second argument, which is the alignment for buttons and the message text for errors.
    */
   private final IUiToolkit toolkit = (IUiToolkit) Proxy.newProxyInstance(IUiToolkit.class.getClassLoader(),
         new Class<?>[] { IUiToolkit.class }, (p, m, a) -> {
            switch (m.getName()) {
            case "createIconedKeyButton": return new TIconedKeyButton(null, (TIconedKeyButton.ButtonAlignment) a[1]);
            case "createFocusLoopController": return new TFocusLoopController();
            case "showErrorMessage": errors.add((String) a[1]); return null;
            // The keyboard stub only stores the context, so tests can dispatch key events into it
            // directly and see it become null when the editor clears it.
            case "getKeyboard": return new IProgrammableKeyboard() {
                  public void setContext(TBaseKbdContext c) { context = c; }
                  public void clearContext() { context = null; }
               };
            default: return null;
            }
         });

   private final IVisualEditorContainer container = new IVisualEditorContainer() {
      public Container getContentPane() { return pane; }
      // Emptying the pane on close lets a second create start with no leftover components, which
      // the button counts later rely on.
      public void close() { pane.removeAll(); }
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
    * Wraps a single key definition string, such as "CTRL+VK_ENTER", in a virtual key.
    */
   private static IVirtualKey key(String def) throws Exception {
      return TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] { TCommonVirtualKeys.createKeyDefinition(def) }, def, "");
   }

   /**
    * Depth-first search that returns the first match; a null text matches any instance, while a
    * given text casts the component to AbstractButton, so text lookups suit button types only.
    */
   private static <T> T find(Container c, Class<T> type, String text) {
      for (Component comp : c.getComponents()) {
         if (type.isInstance(comp) && (text == null || text.equals(((AbstractButton) comp).getText())))
            return type.cast(comp);
         if (comp instanceof Container) {
            T t = find((Container) comp, type, text);
            if (t != null) return t;
         }
      }
      return null;
   }

   /**
    * Counts buttons with the given text across nested containers, used to check that reopening
    * does not duplicate buttons.
    */
   private static int count(Container c, String text) {
      int n = 0;
      for (Component comp : c.getComponents()) {
         if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) n++;
         if (comp instanceof Container) n += count((Container) comp, text);
      }
      return n;
   }

   /**
    * Labels come from the same message bundle the editor uses, so lookups do not depend on the
    * language in use.
    */
   private static String msg(String k) {
      return Messages.getInstance().getString("TSelectionWindowEditor." + k);
   }

   /**
    * Starting an edit on column 0 makes the table install its checkbox editor, and clicking it
    * flips that row's selection.
    */
   private void toggle(JTable t, int row) {
      t.editCellAt(row, 0);
      ((JCheckBox) t.getEditorComponent()).doClick();
   }

   /**
    * Rows are keyed A, B and C, with "b" preselected; the B seen after reopening shows that keys
    * match ignoring case. The fourth key argument is the Ctrl+Enter key that later presses OK.
    */
   private TSelectionWindowEditor editor(boolean single, boolean atLeastOne) throws Exception {
      return new TSelectionWindowEditor(toolkit, new String[][] { { "A", "Alfa" }, { "B", "Beta" }, { "C", "Gamma" } },
            new String[] { "b" }, single, atLeastOne, "T", "E", key("VK_DELETE"), key("CTRL+VK_ENTER"), key("VK_ESCAPE"),
            key("VK_INSERT"), null, null, null, null, true);
   }

   @Test
   void multiSelectionConfirmedByKeyAndBackDropsEdits() throws Exception {
      TSelectionWindowEditor ed = editor(false, true);
      ed.create(container);
      ed.setKeyboardContext();
      find(pane, AbstractButton.class, msg("Zaznacz_wszytsko")).doClick();
      assertArrayEquals(new String[] { "A", "B", "C" }, ed.getSelectedKeys());
      find(pane, AbstractButton.class, msg("Wroc")).doClick();
      assertFalse(ed.isPotwierdzono());
      // opening again starts from the confirmed selection, with one select-all button (no clear
      // button: at least one row must stay checked)
      ed.create(container);
      ed.setKeyboardContext();
      assertEquals(1, count(pane, msg("Zaznacz_wszytsko")));
      assertEquals(0, count(pane, msg("Odznacz_wszystko")));
      assertArrayEquals(new String[] { "B" }, ed.getSelectedKeys());
      JTable t = find(pane, JTable.class, null);
      // Trace from {B}: checking row 2 gives {B, C}, and unchecking row 1 gives {C}. Unchecking
      // row 2 would leave none, so it is refused with exactly one error and {C} remains.
      toggle(t, 2);
      // the last checked row cannot be unchecked
      toggle(t, 1);
      toggle(t, 2);
      assertEquals(1, errors.size());
      assertArrayEquals(new String[] { "C" }, ed.getSelectedKeys());
      // Ctrl+Enter released in the editor's keyboard context presses OK
      assertTrue(context.dispatchKeyEvent(new KeyEvent(pane, KeyEvent.KEY_RELEASED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_ENTER, '\n')));
      assertTrue(ed.isPotwierdzono());
      // Confirming through the key also clears the editor's keyboard context.
      assertNull(context);
   }

   @Test
   void singleSelectionKeepsOneRow() throws Exception {
      TSelectionWindowEditor ed = editor(true, false);
      ed.create(container);
      assertNull(find(pane, AbstractButton.class, msg("Zaznacz_wszytsko")));
      // In single mode, checking row 0 replaces the preselected B instead of adding to it.
      toggle(find(pane, JTable.class, null), 0);
      assertArrayEquals(new String[] { "A" }, ed.getSelectedKeys());
   }

   @Test
   void editorPanelHostsTheWindow() throws Exception {
      TSelectionWindowEditor ed = editor(false, false);
      // the window names no focused component, so the panel leaves focus alone
      TEditorPanel panel = new TEditorPanel(ed);
      assertNotEquals(msg("Zaznacz_wszytsko"), msg("Odznacz_wszystko"));
      find(panel, AbstractButton.class, msg("Odznacz_wszystko")).doClick();
      assertEquals(0, ed.getSelectedKeys().length);
      find(panel, AbstractButton.class, msg("Zaznacz_wszytsko")).doClick();
      find(panel, AbstractButton.class, msg("OK")).doClick();
      assertTrue(ed.isPotwierdzono());
      assertArrayEquals(new String[] { "A", "B", "C" }, ed.getSelectedKeys());
      // After OK the panel hides itself.
      assertFalse(panel.isVisible());
   }

   @Test
   void focusLoopFromToolkitSkipsWrapsAndFollowsClicks() {
      // The ring holds A, B, which never takes focus, and C as the default element.
      IFocusLoopController loop = toolkit.createFocusLoopController();
      StringBuilder taken = new StringBuilder();
      FocusListener[] listeners = new FocusListener[3];
      IFocusLoopController.IFocusable[] f = new IFocusLoopController.IFocusable[3];
      for (int i = 0; i < 3; i++) {
         final int n = i;
         f[i] = new IFocusLoopController.IFocusable() {
            public void takeFocus() { taken.append("ABC".charAt(n)); }
            public void setFocusListener(FocusListener l) { listeners[n] = l; }
            public boolean canTakeFocus() { return n != 1; }
         };
      }
      loop.addElement(f[0]);
      loop.addElement(f[1]);
      loop.addDefaultElement(f[2]);
      loop.addElement(f[0]);                // already in the ring
      loop.moveFocusForwards();             // A
      loop.moveFocusForwards();             // B cannot take focus: C
      loop.moveFocusForwards();             // wraps to A
      loop.moveFocusBackwards();            // wraps back to C
      // A focus gain reported through A's listener makes A the current element, so the next
      // forward move starts from A.
      listeners[0].focusGained(null);       // the user clicks A
      loop.moveFocusForwards();             // C
      loop.putFocusToDefault();             // C
      loop.removeElement(f[2]);
      // Removing an element detaches its listener, which shows here as null in the stored slot.
      assertNull(listeners[2]);
      loop.moveFocusForwards();             // A, the only one left that can take focus
      // The trace gives A, C (B skipped), A (wrap), C (wrap back), C (after the click on A), C
      // (default) and A (the only element left that can take focus).
      assertEquals("ACACCCA", taken.toString());
   }

   @Test
   void focusMovesEndWhenNoElementCanTakeFocus() {
      // the only element is an empty table: each first move ends on it instead of going round forever
      StringBuilder taken = new StringBuilder();
      // Failing after nine canTakeFocus calls turns an endless loop in the controller into a test
      // failure instead of a hang.
      int[] asked = { 0 };
      IFocusLoopController.IFocusable emptyTable = new IFocusLoopController.IFocusable() {
         public void takeFocus() { taken.append('T'); }
         public void setFocusListener(FocusListener l) { }
         public boolean canTakeFocus() {
            assertTrue(++asked[0] < 10, "the move never ends");
            return false;
         }
      };
      IFocusLoopController forwards = new TFocusLoopController(), backwards = new TFocusLoopController();
      forwards.addElement(emptyTable);
      backwards.addElement(emptyTable);
      forwards.moveFocusForwards();
      backwards.moveFocusBackwards();
      // Each direction ends on the lone element and calls takeFocus even though it refuses focus,
      // giving one T per move.
      assertEquals("TT", taken.toString());
   }
}
