package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.utilities.swing.fields.TDescComboBox;

/**
 * Definiuje i implementuje funkcjonalność edytora w postaci listy rozwijalnej
 * wartości tekstowych z opisami.
 * <p> Utworzony obiekt posiada prywatną, niedostępną z zewnątrz instancję obiektu
 * <code>ISingleParamDef</code>, którą inicjalizowana jest jej wartością i parametrami
 * przekazanymi do konstruktora. Metoda <code>getEditParam</code> zwraca tę instancję,
 * z odpowiednio zmodyfikowaną wartością zgodną z wartością wybraną w komponencie
 * graficznym.
 */
class TVEStringValuesList extends TDescComboBox implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;
    private ISingleParamDef param;

    /**
     * Tworzy edytor listy rozwijalnej dla parametru z listą wartości.
     * @param svdef definicja edytowanego parametru.
     */
    TVEStringValuesList(ISingleParamDef svdef) {
        super(svdef.getValuesList(), svdef.getValuesDescList());
        // Edits go to a copy, so the definition passed in keeps its value.
        this.param = svdef.duplicate();  // wykonuje kopię parametru
        this.setSelectedItem(svdef.getValue());
    }

    /**
     * Zwraca parametr z aktualną wartością zgodną z wybraną.
     * @return parametr ze zmodyfikowaną wartością.
     */
    public ISingleParamDef getEditParam() {
        // The internal copy is changed and returned itself, so every call returns the same object.
        param.setValue(getSelectedItemValue());
        return param;
    }

    /**
     * Metoda porównuje wartość parametru bazowego z aktualną wartością przypisaną parametrowi
     * z obiektu pochodnego, który wybrał użytkownik.
     * @return <b>true</b> gdy wartości są różne, <b>false</b> - gdy są takie same.
     */
    public boolean isChange() {
        // After getEditParam, param already holds the selection, so this returns false until the
        // selection changes again.
        return param.getValue().compareTo(this.getSelectedItemValue()) != 0;
    }

    /**
     * Zwraca kopię aktualnie edytowanego obiektu.
     * @return identyczna kopia.
     */
    public ISingleParamDef getDuplicateEditParam() {
        // This builds a fresh copy and leaves the internal param unchanged.
        ISingleParamDef clone = param.duplicate();
        clone.setValue(getSelectedItemValue());
        return clone;
    }
}
