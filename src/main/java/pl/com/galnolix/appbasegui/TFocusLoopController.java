/*
 * Keeps an ordered ring of focus targets and moves keyboard focus around it. It wraps at both ends
 * and skips targets that report they cannot take focus. Swing containers handed in are walked
 * recursively, and supported focusable controls are wrapped in an adapter, while IFocusable
 * objects are stored as they are. Each stored target gets a listener that sets the current index
 * when that target gains focus, so focus moved by mouse or other code keeps the ring position in
 * step. The default element, when set, decides where putFocusToDefault and putFocusToFirst land.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;

public class TFocusLoopController implements IFocusLoopController {
    //=======================================================================    
    private Object                 locDefaultElement = null;
    /**
     * Index into locLoop of the target that last got focus; -1 means none yet, and the movement
     * methods treat any value outside the list range the same way.
     */
    private int                    locCurrentElement = -1;
    private ArrayList<IFocusable>  locLoop           = new ArrayList<IFocusLoopController.IFocusable>();
    //=======================================================================    
    @Override
    public void putFocusToCurrent() {
      // The range check covers both -1 and an index left past the end after the list shrank.
      if (locCurrentElement >= 0 && locCurrentElement < locLoop.size() )
        locLoop.get(locCurrentElement).takeFocus();
    }
    //=======================================================================    
    @Override
    public void putFocusToDefault() {
      if (locDefaultElement != null) {
        // szukaj na liscie
        int  locInx = -1;
        // An IFocusable default is matched by identity first, then a component default through its
        // adapter; if neither is found, focus and the current index stay unchanged.
        if (locDefaultElement instanceof IFocusable)
          locInx = findFocusable((IFocusable)locDefaultElement);
        if (locInx == -1 && locDefaultElement instanceof Component)
          locInx = findComponent((Component)locDefaultElement);
        if (locInx != -1) {
          locCurrentElement = locInx;
          putFocusToCurrent();
        }  
      }  
      else if (locCurrentElement >= 0 && locCurrentElement < locLoop.size() )
        locLoop.get(locCurrentElement).takeFocus();
    }  
    //=======================================================================    
    @Override
    public void clearAll() {
      locLoop.clear();
    }  
    //=======================================================================    
    @Override
    public void moveFocusForwards() {
      if (locLoop.size() == 0)  return;
      // Starting from the last index makes the first increment wrap to 0, so with no valid current
      // element forward movement begins at the first element.
      if (locCurrentElement < 0 || locCurrentElement >= locLoop.size() )
        locCurrentElement = locLoop.size()-1;
      int locSTartInx = locCurrentElement;
      // The do-while steps at least once so focus leaves the current element, and it stops after
      // one full lap at the start index; for example with size 3, current 1 and element 2 unable
      // to take focus, the index goes 1 to 2 (skipped) to 0 and element 0 gets focus.
      do  {
        locCurrentElement++;
        if (locCurrentElement >= locLoop.size() )
          locCurrentElement = 0;
      }  
      while (!locLoop.get(locCurrentElement).canTakeFocus() && locCurrentElement != locSTartInx);  
      // If the lap found nothing that can take focus, the start element is asked to take focus
      // anyway.
      locLoop.get(locCurrentElement).takeFocus();
    }  
    //=======================================================================    
    @Override
    public void moveFocusBackwards() {
      if (locLoop.size() == 0)  return;
      if (locCurrentElement < 0 || locCurrentElement >= locLoop.size() )
        locCurrentElement = 0;
      int locSTartInx = locCurrentElement;
      do  {
        locCurrentElement--;
        if (locCurrentElement < 0)
          locCurrentElement = locLoop.size()-1;
      }  
      while (!locLoop.get(locCurrentElement).canTakeFocus() && locCurrentElement != locSTartInx);  
      locLoop.get(locCurrentElement).takeFocus();
    }  
    //=======================================================================    
    @Override
    public void putFocusToFirst() {
      // With a default set this does the same as putFocusToDefault; the scan from index 0 runs
      // only when no default exists.
      if (locDefaultElement != null) {
        // szukaj na liscie
        int  locInx = -1;
        if (locDefaultElement instanceof IFocusable)
          locInx = findFocusable((IFocusable)locDefaultElement);
        if (locInx == -1 && locDefaultElement instanceof Component)
          locInx = findComponent((Component)locDefaultElement);
        if (locInx != -1) {
          locCurrentElement = locInx;
          putFocusToCurrent();
        }  
      }  
      else {
        if (locLoop.size() == 0)  return;
        locCurrentElement = 0;
        int locSTartInx = locCurrentElement;
        // pomin elementy, ktore nie moga przyjac focusu (najwyzej jedno okrazenie)
        while (!locLoop.get(locCurrentElement).canTakeFocus()) {
          locCurrentElement++;
          if (locCurrentElement >= locLoop.size() )
            locCurrentElement = 0;
          if (locCurrentElement == locSTartInx)
            break;
        }  
        locLoop.get(locCurrentElement).takeFocus();
      }  
    }  
    //=======================================================================    
    private void addComponent(Component c) {
      // juz taki jest?
      if (findComponent(c) != -1) return;
      // nie - więc do osadzenia w liście adapter
      IFocusable locIFoc = new TLocFocusableComponentAdapter(c);
      // The listener holds the adapter, not the component, because jumpToElement matches ring
      // entries by identity.
      locIFoc.setFocusListener( new TLocFocusListener(locIFoc) );
      locLoop.add(locIFoc);
    }  
    //=======================================================================    
    @Override
    public void addElement(Object e) {
      recurseThru(e, 0);
    }
    //=======================================================================    
    @Override
    public void addDefaultElement(Object e) {
      // The element is walked and added first; only an IFocusable or a focusable button, table or
      // text field becomes the default, so a panel passed here adds its children but sets no
      // default.
      recurseThru(e, 0);
      if ( e instanceof IFocusable )
        locDefaultElement = e;
      else if (
         ( e instanceof JButton || e instanceof JTable || e instanceof JTextField )
         && ((Component)e).isFocusable()
      )   
        locDefaultElement = e;
    }  
    //=======================================================================    
    @Override
    public void removeElement(Object e) {
      recurseThru(e, 1);
    }  
    //=======================================================================    
    /**
     * 
     * @param e podana komponent lub IFocusable do zarzadzania fokusem
     * @param modus 0: dodawanie, 1: usuwanie
     */
    private void recurseThru(Object e, int modus) {
      // The IFocusable test comes first, so a container that also implements IFocusable is stored
      // as one target and its children are not walked.
      if (e instanceof IFocusable) {
        switch (modus) {
        case 0: addFocusable((IFocusable)e); break;
        case 1: removeFocusable((IFocusable)e); break;
        }
      }  
      else if (e instanceof JPanel) {
        // Children are visited depth-first in container order, which fixes the order of the ring
        // and so the order of forward movement.
        for (int locInx = 0; locInx < ((JPanel)e).getComponentCount(); locInx++) {
          recurseThru(((JPanel)e).getComponent(locInx), modus);
        }  
      } 
      else if (e instanceof JScrollPane) {
        for (int locInx = 0; locInx < ((JScrollPane)e).getComponentCount(); locInx++) {
          recurseThru(((JScrollPane)e).getComponent(locInx), modus);
        }  
      }
      else if (e instanceof JViewport) {
        // A scroll pane's view, such as a table, sits in its viewport, so it is reached through
        // this branch after the JScrollPane branch visits the viewport.
        for (int locInx = 0; locInx < ((JViewport)e).getComponentCount(); locInx++) {
          recurseThru(((JViewport)e).getComponent(locInx), modus);
        }  
      }
      else if (
           (  e instanceof JButton || e instanceof JTable 
           || e instanceof JTextField || e instanceof JTextArea
           || e instanceof JComboBox
           )  &&  ((Component)e).isFocusable()         )
      {
        // Only these five control types become targets, and only if focusable at the time of the
        // call; anything else, including unlisted containers, is ignored.
        switch (modus) {
        case 0: addComponent((Component)e); break;
        case 1: removeComponent((Component) e); break;
        }
      } 
    }  
    //=======================================================================    
    private void removeComponent(Component c) {
      // sprawdz czy jest komponent
      int locInx = findComponent(c);
      if (locInx != -1) {
        // The listener is detached before removal so later focus events from the control no longer
        // move the index; locCurrentElement is not adjusted and may now refer to a different
        // element.
        locLoop.get(locInx).setFocusListener(null);
        locLoop.remove(locInx);
      }
    }
    //=======================================================================    
    private void addFocusable(IFocusable o) {
      // juz taki jest?
      if (findFocusable(o) != -1) return;
      // nie - więc dodaj go
      o.setFocusListener( new TLocFocusListener(o) );
      locLoop.add(o);
    }  
    //=======================================================================    
    private void removeFocusable(IFocusable o) {
      int locInx = findFocusable(o);
      if (locInx != -1) {
        locLoop.get(locInx).setFocusListener(null);
        locLoop.remove(locInx);
      }
    }
    //=======================================================================    
    private int findComponent(Component c) {
      // Compares the wrapped component by reference; IFocusable entries added directly never match
      // here.
      for (int i = 0; i < locLoop.size(); i++) {
        IFocusable locIOb = locLoop.get(i);
        if (locIOb instanceof TLocFocusableComponentAdapter ) {
          if ( ((TLocFocusableComponentAdapter)locIOb).getComponent() == c)
            return i;
        }  
      }  
      return -1;
    }  
    //=======================================================================    
    private int findFocusable(IFocusable o) {
      for (int i = 0; i < locLoop.size(); i++) {
        if ( locLoop.get(i) == o )
          return i;
      }  
      return -1;
    }  
    //=======================================================================    
    private boolean jumpToElement(IFocusable o) {
      // Same identity scan as findFocusable but also stores the index; returns false and keeps the
      // old index when the target is no longer in the ring.
      for (int i = 0; i < locLoop.size(); i++) {
        if ( locLoop.get(i) == o ) {
          locCurrentElement = i;
          return true;
        }  
      }  
      return false;
    }  
    //=======================================================================    
    private class TLocFocusableComponentAdapter implements IFocusable {
      //=======================================================================    
      private Component         locComp = null;
      /**
       * Remembered so setFocusListener can detach the previous listener, which keeps at most one
       * listener from this controller on the component.
       */
      private FocusListener     locFl   = null;
      //=======================================================================    
      public TLocFocusableComponentAdapter(Component c) {
        locComp = c;
      }
      //=======================================================================    
      @Override
      public void takeFocus() {
        // przy tym komponencie za bardzo focus nie istnieje
        // wiec po prostu go ustawiamy
        // ale to zbyt szybko - wiec wywolujemy komponent focusujacy pozniej
        EventQueue.invokeLater(new Runnable() {
          @Override
          public void run() {
            if (locComp != null) {
              // jak table - wybierz pierwszy wiersz
              if (locComp instanceof JTable) {
                // An empty table or one that already has a selection is left as is; otherwise row
                // 0 is selected so the table has a row to start from.
                JTable t = (JTable) locComp;
                if ( t.getSelectedRow() == -1 && t.getRowCount() > 0)
                  t.setRowSelectionInterval(0, 0);
              }  
              // requestFocusInWindow may not succeed, for example when the window is not focused,
              // and then focusGained never fires and the current index is not updated.
              locComp.requestFocusInWindow();
            }
          }
        });
      }  
      //=======================================================================    
      @Override
      public void setFocusListener(FocusListener fl) {
        // Passing null just detaches the current listener.
        if (locFl != null)
          locComp.removeFocusListener(locFl);
        locFl = fl;
        if (locFl != null)
          locComp.addFocusListener(locFl);
      }  
      //=======================================================================    
      Component getComponent() {
        return locComp;
      }  
      //=======================================================================    
      @Override
      public String toString() {return locComp.toString();}
      //=======================================================================    
      @Override
      public boolean canTakeFocus() {
        // przy tabeli wymagaj, zeby byl przynajmniej jeden wiersz
        if (locComp instanceof JTable) {
          // The row count is read on every call, so a table becomes skippable or reachable again
          // as its model changes.
          if (((JTable)locComp).getRowCount() == 0)  return false;
          else return true;
        }  
        else  
          return true;
      }  
      //=======================================================================    
    }  
    //=======================================================================    
    private class TLocFocusListener implements FocusListener {
      //=======================================================================    
      private IFocusable  locElem = null;
      //=======================================================================    
      public TLocFocusListener(IFocusable o) {
        locElem = o;
      }  
      //=======================================================================    
      @Override
      public void focusGained(FocusEvent e) {
        // Syncs the ring position when focus arrives by any means, so the next forward or backward
        // move starts from the focused target.
        jumpToElement(locElem);
      }  
      //=======================================================================    
      @Override
      public void focusLost(FocusEvent e) {
      }  
      //=======================================================================    
    }    
    //=======================================================================    
}
