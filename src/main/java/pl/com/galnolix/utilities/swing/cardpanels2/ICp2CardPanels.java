/*
 * Contract for a card-panel view: it exposes its Swing panel, scroll pane and search controls, and
 * accepts resizing, view reset, popup toggling, quantity and grid refreshes, and disposal.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICp2CardPanels {
	
	public JPanel getJPanel();
	
	public JScrollPane getScrollPane();
	
	public JPanel getSearchPanel();
	
	public JTextField getSearchField();
	
	public void setEditorSize(Dimension size);
	
	public void resetView();
	
	public void setPopupEnabled(boolean enable);
	
	public void refreshQuantity(INumber quantity);
	
	public void refreshGridSize(Dimension size);
	
	public void dispose();
	
	
}
