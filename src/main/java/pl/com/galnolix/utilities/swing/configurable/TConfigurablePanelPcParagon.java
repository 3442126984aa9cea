/*
 * Builds a two-column form with one label and one editor per parameter of the configurable object,
 * using GridBagLayout or, by default, SpringLayout. The constructor sets the border and then calls
 * create, which fills the inherited editor list and, for spring layout only, the label list, both
 * in parameter order. setEnabled relies on that order: when enabling, if the first editor's
 * selected index is 1, every later row and the first extra button are disabled again. Selecting an
 * item in any indexed-list editor calls setEnabled(true), so the rows follow the first choice.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TConfigurablePanelPcParagon extends ConfigurablePanel {


	private static final long serialVersionUID = -817871542271694873L;
	/**
	 * Holds labels in the same order as the editors in list; only the spring-layout branch fills
	 * it, so the label loop in setEnabled has an effect only there.
	 */
	private ArrayList<JLabel> labelList = new ArrayList<JLabel>();

	public TConfigurablePanelPcParagon(ConfigurableObject configurbleObject, TIconedKeyButton btnAdditional1) {
		// SpringLayout is not a GridBagLayout, so create takes its spring branch.
		this(configurbleObject, new SpringLayout(), btnAdditional1);
	}
	
    public TConfigurablePanelPcParagon(ConfigurableObject configurbleObject, LayoutManager2 layout, TIconedKeyButton btnAdditional1) {
        super(layout);
        this.configurbleObject = configurbleObject;
        this.btnAdditional1 = btnAdditional1;
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10),
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(""),
                BorderFactory.createEmptyBorder(10, 10, 0, 10))));
        // Must run after both fields are set, because create reads the configurable object and the
        // extra button.
        create();
    }

    /**
     * Metoda tworzy panel z polami edycyjnymi dla każdego parametru.
     */
    protected void create() {
        // Clearing the children and both lists lets create run again without duplicating rows.
        removeAll();
        list.clear();
        labelList.clear();
        int row = 0;

        if (getLayout() instanceof java.awt.GridBagLayout) {    // grid bag layout
            for (ISingleParamDef param : configurbleObject.getParams()) {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.insets = new Insets(5, 5, 5, 5);

                // The counter advances twice per parameter: parameter 0 puts its label at (0,0)
                // and its editor at (1,0), and parameter 1 uses (0,1) and (1,1).
                gbc.gridx = row % 2;
                gbc.gridy = row / 2;
                gbc.fill = GridBagConstraints.BOTH;

                JLabel lab = new JLabel(param.getDescription());
                add(lab, gbc);     // dodanie komórki z nazwą parametru

                row++;
                gbc.gridx = row % 2;
                gbc.gridy = row / 2;
                IVisualSingleParamDef vSPDef = getEditorForType(param); // komórka z edytorem
                JComponent comp = (JComponent) vSPDef;
                if (prefSingleVeDim != null) {
                    comp.setMaximumSize(prefSingleVeDim);
                    comp.setPreferredSize(prefSingleVeDim);
                }
                add((Component) comp, gbc);

                list.add(vSPDef);
                row++;
            }
        } else {    // spring layout        
            for (ISingleParamDef param : configurbleObject.getParams()) {
                JLabel lab = new JLabel(param.getDescription());
                labelList.add(lab);
                add(lab);     // dodanie komórki z nazwą parametru

                IVisualSingleParamDef vSPDef = getEditorForType(param); // komórka z edytorem
                JComponent comp = (JComponent) vSPDef;
                if (prefSingleVeDim != null) {
                    comp.setMaximumSize(prefSingleVeDim);
                    comp.setPreferredSize(prefSingleVeDim);
                }
                // An indexed-list editor is cast to TVEIndexedList so that a selection can
                // re-apply the enable rules.
                if( vSPDef.getEditParam().getType()== ISingleParamDef.ParamValueType.vt_IndexedList ) {
                    TVEIndexedList tvl = (TVEIndexedList) comp;
                    tvl.addItemListener(new ItemChangeListener());
                }
                add(comp);

                list.add(vSPDef);
                row++;
            }
            // With one button, an empty label fills the left cell so the button sits in the second
            // column; with two buttons they share one row.
            if (btnAdditional1 != null && btnAdditional2 == null) {
                add(new JLabel("")); //btnAdditional->poza 1 kolumna
            	add(btnAdditional1);
                row++;
            } else if (btnAdditional1 != null && btnAdditional2 != null) {
                add(btnAdditional1);
                add(btnAdditional2);
                row++;
            }
            // row must equal the number of added components divided by two, because the grid has
            // two columns.
            TSpringUtilities.makeCompactGrid(this,row,2,5,5,5,5);
        }
        // Components were added or removed, so the panel is repainted and its layout recomputed.
        repaint();
        revalidate();
    }

    class ItemChangeListener implements ItemListener{
        @Override
        public void itemStateChanged(ItemEvent itemEvent) {
            if (itemEvent.getStateChange()==ItemEvent.SELECTED){
                setEnabled(true);
            }
        }
    }
    @Override
    public void setEnabled(boolean izb){
        Component[] components=this.getComponents();
        for( Component comp : components )
            comp.setEnabled(izb);
        super.setEnabled(izb); 
        // Enabling reads list.get(0), so it expects at least one parameter; index 1 keeps only the
        // first row active and disables the rest.
        if( izb==true && list.get(0).getDuplicateEditParam().getValueIndex()==1){ //Jesli jest wybrany PC niedziala posredni panel
            for(int i=1;i<labelList.size();i++){
                (labelList.get(i)).setEnabled(false);
            }
            for(int i=1;i<list.size();i++){
                (list.get(i)).setEnabled(false);
            }
            if( btnAdditional1 != null )
            	btnAdditional1.setEnabled(false);
        }
    }
}
