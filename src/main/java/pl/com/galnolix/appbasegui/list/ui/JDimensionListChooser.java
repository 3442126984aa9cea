/*
 * Swing panel subclass used as the dimension value selector; it adds no behaviour of its own.
 */
package pl.com.galnolix.appbasegui.list.ui;

import javax.swing.JPanel;

/**
 * Panel wyboru wartości wymiaru (IList.ICentralPropertyDef.getSelector).
 */
public class JDimensionListChooser extends JPanel {

   private static final long serialVersionUID = 1L;
}
