/*
 * Defines a panel that holds one editor per parameter of a configurable object. A subclass fills
 * the fields and lays out the panel in create(). getEditorForType picks the editor class from the
 * parameter's value type. Every editor works on its own duplicate of the parameter, so reading
 * results goes through the editors in list rather than through the original parameters.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Panel z edytorami parametrow obiektu konfigurowalnego. Podklasa ustawia pola i buduje
 * uklad w create(), dodajac edytory z getEditorForType do listy list.
 */
public abstract class ConfigurablePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Obiekt, ktorego parametry sa edytowane. */
    protected ConfigurableObject configurbleObject;
    /** Dodatkowe przyciski pod parametrami (moga byc null). */
    protected JComponent btnAdditional1;
    protected JComponent btnAdditional2;
    /** Edytory parametrow, w kolejnosci parametrow. */
    protected final ArrayList<IVisualSingleParamDef> list = new ArrayList<IVisualSingleParamDef>();
    /** Preferowany rozmiar edytora (null - rozmiar wlasny komponentu). */
    protected Dimension prefSingleVeDim;

    /**
     * The layout is passed straight to JPanel, and nothing is built here; content appears only
     * when the subclass calls create().
     */
    protected ConfigurablePanel(LayoutManager layout) {
        super(layout);
    }

    /** Tworzy zawartosc panelu. */
    protected abstract void create();

    /**
     * Zwraca edytor (komponent Swing) odpowiedni dla typu parametru.
     */
    protected IVisualSingleParamDef getEditorForType(ISingleParamDef param) {
        // vt_IndexedList and vt_StringList share the combo-box editor, and vt_StringValuesList
        // gets its own. Every other type, vt_StringPassword included, falls to the text field,
        // which masks input only for passwords.
        switch (param.getType()) {
        case vt_IndexedList:
        case vt_StringList:
            return new TVEIndexedList(param);
        case vt_StringValuesList:
            return new TVEStringValuesList(param);
        default:
            return new TVEString(param);
        }
    }
}
