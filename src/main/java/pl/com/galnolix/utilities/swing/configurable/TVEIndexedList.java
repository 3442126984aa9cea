/*
 * Edits a list-valued parameter as a combo box of value descriptions, keeping a private duplicate
 * of the parameter. The selected index is the edited value, and it is compared with or written
 * into that duplicate.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JComboBox;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Edytor w postaci listy rozwijalnej dla parametrow wybieranych z listy
 * (vt_IndexedList, vt_StringList); wybor jest pozycja na liscie wartosci.
 */
class TVEIndexedList extends JComboBox<String> implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;
    private ISingleParamDef param;

    /**
     * Tworzy edytor listy dla parametru.
     * @param svdef definicja edytowanego parametru.
     */
    TVEIndexedList(ISingleParamDef svdef) {
        // The combo items are the parameter's value descriptions, so item positions match the
        // parameter's value indexes.
        super(svdef.getValuesDescList());
        this.param = svdef.duplicate();  // wykonuje kopię parametru
        // The initial selection is read from the original parameter, which at this point holds the
        // same index as the duplicate.
        this.setSelectedIndex(svdef.getValueIndex());
    }

    public ISingleParamDef getEditParam() {
        // The selection is written into the internal copy, so isChange returns false afterwards
        // until the user picks another item. For example, if the copy holds 2 and the user selects
        // 0, isChange is true before this call and false after it.
        param.setValueIndex(getSelectedIndex());
        return param;
    }

    public boolean isChange() {
        return param.getValueIndex() != getSelectedIndex();
    }

    public ISingleParamDef getDuplicateEditParam() {
        // Unlike getEditParam, this leaves the internal copy untouched, so isChange keeps
        // reporting the pending change.
        ISingleParamDef clone = param.duplicate();
        clone.setValueIndex(getSelectedIndex());
        return clone;
    }
}
