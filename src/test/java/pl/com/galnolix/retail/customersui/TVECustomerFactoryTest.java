/*
 * Checks that customer pick lists write the chosen customer back into the property only when they
 * are not read-only. Every collaborator is a dynamic proxy that answers a few method names with
 * fixed data and returns a default for the rest. The table view offers one customer with id 7, and
 * the property records every id passed to setValueFromCustomerId. Three lists are built into plain
 * panels, the OK button of each is clicked, and the recorded ids are compared at the end.
 */
package pl.com.galnolix.retail.customersui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.ICustomerTableView;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/** G5: the customer pick list writes the chosen customer into the property, unless it was opened read-only. */
class TVECustomerFactoryTest {

   /**
    * Creates a JDK dynamic proxy implementing only interface c, with every call routed to h.
    */
   private static <T> T proxy(Class<T> c, InvocationHandler h) {
      return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, h));
   }

   /**
    * Default answer for unhandled proxy calls: false for boolean, 0 for int, and null otherwise. A
    * null returned for a primitive return type would fail on unboxing, so those types get real
    * values.
    */
   private static Object none(Method m) {
      Class<?> r = m.getReturnType();
      return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
   }

   /**
    * Depth-first search of the component tree for the first button whose text is exactly OK; it
    * returns null if there is none.
    */
   private static AbstractButton ok(Container c) {
      for (Component comp : c.getComponents()) {
         if (comp instanceof AbstractButton && "OK".equals(((AbstractButton) comp).getText()))
            return (AbstractButton) comp;
         // Recurses into every container, buttons included, and returns the first hit found below.
         AbstractButton inner = comp instanceof Container ? ok((Container) comp) : null;
         if (inner != null)
            return inner;
      }
      return null;
   }

   @Test
   void readOnlyListsDoNotChooseTheCustomer() throws Exception {
      UdrIdentifier id = TUdrIdFactory.createIdFactory().createFromInt(7);
      List<Object> chosen = new ArrayList<>();
      // A one-row view: getCount says 1 and the row's id is the id 7 created above, so OK has a
      // customer to choose.
      ICustomerTableView view = proxy(ICustomerTableView.class, (p, m, a) -> switch (m.getName()) {
         case "getCount" -> 1;
         case "getCustomerId" -> id;
         case "getCustomerName", "getCustomerNIP", "getCustomerCity" -> "Jan";
         default -> none(m);
      });
      ICustomerListEditor editor = proxy(ICustomerListEditor.class, (p, m, a) -> m.getName().equals("getListDefinition") ? view : none(m));
      // setValueFromCustomerId only records its first argument, so the test can count how many
      // writes happened and which id each carried.
      IPropertyCustomerDef def = proxy(IPropertyCustomerDef.class, (p, m, a) -> switch (m.getName()) {
         case "getCustomerListEditor" -> editor;
         case "setValueFromCustomerId" -> {
            chosen.add(a[0]);
            yield null;
         }
         default -> none(m);
      });
      // Only createIconedKeyButton returns a real TIconedKeyButton, built with the alignment
      // passed as the second argument; every other toolkit call gets the default answer.
      IUiToolkit toolkit = proxy(IUiToolkit.class, (p, m, a) -> m.getName().equals("createIconedKeyButton")
            ? new TIconedKeyButton(null, (TIconedKeyButton.ButtonAlignment) a[1]) : none(m));
      // Every check option is NO here, and the same params and check object are shared by all
      // three lists.
      IVECustomerParams params = TVECustomerFactory.createVECustomerParams(IVECustomerParams.CheckType.NO, false,
            IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
            IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
            IVECustomerParams.CheckUniqueTIN.NO, IVECustomerParams.AllowType.YES);
      ICheckChooseCustomer check = TCheckChooseCustomerFactory.createDefault();
      // The lists differ in the third argument: only the first passes false, and the final
      // assertion expects only that list to write.
      IVisualEditor[] lists = {
            TVECustomerFactory.createVECustomerList(toolkit, def, false, null, null, false, false, false, false, false, false,
                  null, null, params, check, null),
            TVECustomerFactory.createVECustomerList(toolkit, def, true, null, null, false, false, false, false, false, false,
                  null, null, params, check, null),
            TVECustomerFactory.createVECustomerListWithTitle(toolkit, def, true, null, null, false, "Klienci", false, false,
                  false, false, false, null, null, params, check, null) };
      for (IVisualEditor list : lists) {
         JPanel pane = new JPanel();
         // Each list draws into its own fresh panel, returned as its content pane, so ok() finds
         // only that list's button.
         list.create(proxy(IVisualEditorContainer.class, (p, m, a) -> m.getName().equals("getContentPane") ? pane : none(m)));
         // If a list put no OK button into its pane, ok() returns null and this call throws
         // NullPointerException.
         ok(pane).doClick();
      }
      // only the first list, the one that is not read-only, wrote the customer
      assertEquals(List.of(id), chosen);
   }
}
