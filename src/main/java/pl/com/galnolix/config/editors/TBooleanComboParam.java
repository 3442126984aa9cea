/*
 * Edits a boolean configuration parameter through a two-item combo box whose first entry means
 * true and second means false. init builds the combo, readFromManager selects the entry for the
 * stored value, and writeToManager turns the selection back into a Boolean; wasChanged only
 * forwards to the manager.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class TBooleanComboParam implements IParam {

  private IParamManager mgr;

  private JComboBox locCombo = null;

  private String locOpis;

  private String locTooltipText = "";
  String locVal[];
  Boolean locTak = false;
  /**
   * Item order here fixes the index mapping that setcombo, writeToManager and the item listener
   * rely on: 0 is true, 1 is false.
   */
  String tab[] = {Messages.getInstance().getString("TBooleanComboParam.Tak"), Messages.getInstance().getString("TBooleanComboParam.Nie")};

  private BooleanComboListener locListener = null;

  public TBooleanComboParam(String opis, Boolean value, IParamManager mgr, String tooltipText) {
    init(opis, value, mgr, tooltipText);
  }

  public TBooleanComboParam(String opis, Boolean value, IParamManager mgr) {
    init(opis, value, mgr, "");
  }

  private void init(String opis, Boolean v, IParamManager mgr, String tooltipText) {
    locCombo = new JComboBox(tab);
    // A null tooltip would throw here; the shorter constructor passes an empty string, which
    // leaves the combo without a tooltip.
    if (tooltipText.length() > 0) {
      locCombo.setToolTipText(tooltipText);
    }
    this.locTooltipText = tooltipText;
    locOpis = opis;
    this.mgr = mgr;

    setDefault();
    locTak = v;
  }

  @Override
  public String getCaption() {
    return locOpis;
  }

  @Override
  public Component getEditor() {
    return locCombo;
  }

  @Override
  public String getValueDescription() {
    return (String) locCombo.getSelectedItem();
  }

  @Override
  public void setDefault() {
    setcombo(locTak);
  }

  public void setEnabled(boolean aFlag) {
    locCombo.setEnabled(aFlag);
  }

  // indeks 0 = "Tak", indeks 1 = "Nie"
  private void setcombo(boolean b) {
    if (b) {
      locCombo.setSelectedIndex(0);
    } else {
      locCombo.setSelectedIndex(1);
    }
  }

  @Override
  public void readFromManager() {
    // The stored value must be a Boolean; a null value fails when it is unboxed for setcombo.
    setcombo((Boolean) mgr.readParam());
  }

  @Override
  public void writeToManager() throws Exception {
    // Index 1 and an empty selection (-1) both write false.
    if (locCombo.getSelectedIndex() == 0) {
      mgr.writeParam(new Boolean(true));
    } else {
      mgr.writeParam(new Boolean(false));
    }
  }

  @Override
  public boolean isEditing() {
    return true;
  }

  @Override
  public boolean isHeader() {
    return false;
  }

  public interface BooleanComboListener {

    public void selectedValueChanged(boolean selectedVal);
  }

  @Override
  public void wasChanged() {
    mgr.change();
  }

  private class TLocItemListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
      // Fires only when a callback is set; any index other than 0 or 1 is ignored.
      if (locListener != null) {
        int selectedIndex;
        selectedIndex = locCombo.getSelectedIndex();
        if (selectedIndex == 0) {
          locListener.selectedValueChanged(true);
        } else if (selectedIndex == 1) {
          locListener.selectedValueChanged(false);
        }
      }
    }
  }
}
