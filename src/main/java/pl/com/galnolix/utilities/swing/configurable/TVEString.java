/*
 * Edits a text parameter in a password field, with masking switched off unless the type is
 * vt_StringPassword. The typed text is compared with, or written into, a private duplicate of the
 * parameter.
 */
package pl.com.galnolix.utilities.swing.configurable;

import javax.swing.JPasswordField;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Edytor w postaci pola tekstowego dla parametrow tekstowych, liczbowych i nazw portow;
 * dla vt_StringPassword wpisywane znaki sa maskowane.
 */
class TVEString extends JPasswordField implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;
    private ISingleParamDef param;

    /**
     * Tworzy pole tekstowe dla parametru.
     * @param svdef definicja edytowanego parametru.
     */
    TVEString(ISingleParamDef svdef) {
        // The field starts from the original parameter's value, before the duplicate is made.
        super(svdef.getValue());
        this.param = svdef.duplicate();  // wykonuje kopię parametru
        if (svdef.getType() != ISingleParamDef.ParamValueType.vt_StringPassword) {
            // An echo character of 0 makes JPasswordField show the typed characters in plain text,
            // so only password parameters stay masked.
            setEchoChar((char) 0);
        }
    }

    private String getEditText() {
        // JPasswordField exposes its content as a char array, and it is turned into a String here
        // for comparison and for setValue.
        return new String(getPassword());
    }

    public ISingleParamDef getEditParam() {
        param.setValue(getEditText());
        return param;
    }

    public boolean isChange() {
        // When the stored value is null, even an empty field counts as a change, because
        // "".equals(null) is false.
        return !getEditText().equals(param.getValue());
    }

    /**
     * A fresh duplicate receives the text, and the internal copy is left as it was.
     */
    public ISingleParamDef getDuplicateEditParam() {
        ISingleParamDef clone = param.duplicate();
        clone.setValue(getEditText());
        return clone;
    }
}
