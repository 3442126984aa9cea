/*
 * Loads UI translations for the chosen application language and looks up keys in them.
 * getInstance() reloads a single static ResourceBundle on each call, so every instance reads the
 * bundle loaded most recently. Missing keys are returned as !key! instead of failing.
 */
package pl.com.galnolix.receiptviewer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 *  TReceiptViewerLanguage
 *  Obsługa tłumaczeń na podstawie plików messages_Language_COUNTRY
 */

public class TReceiptViewerLanguage {

    /**
     * Tried first. The dotted name below is the fallback when this lookup fails.
     */
    private static final String BUNDLE_NAME_FILE                        = "pl_com_galnolix_receiptviewer_messages";  /** nazwa pliku                  */
    private static final String BUNDLE_NAME_JAR                         = "pl.com.galnolix.receiptviewer.messages";  /** nazwa w jar                  */
    private static ResourceBundle RESOURCE_BUNDLE                       = null;                                    /** bundel                       */

    /**
     * Konstruktor
     */
    public TReceiptViewerLanguage() {
    }

    /**
     * Pobieranie obiektu
     * @param language
     * @return 
     */
    public static TReceiptViewerLanguage getInstance(TReceiptViewer.APP_LANGUAGE language) {
        Locale locale = null;
        // ENGLISH uses the plain "en" locale. Every other value uses Polish for Poland.
        if (language==TReceiptViewer.APP_LANGUAGE.ENGLISH)
            locale = new Locale("en");
        else
            locale = new Locale("pl", "PL");
        try {
            RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locale);
        }
        catch (Throwable ex) {
             try {
                 RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locale);
             }
             catch (Throwable exx) {
             }
        }
        // Every call returns a new instance that shares the static bundle.
        return new TReceiptViewerLanguage();
    }
    
    /**
     * Pobranie definicji
     */
    public String getString(String key) {
        try {
            // A missing bundle and a missing key both produce the same marker. For example, the
            // key "total" gives "!total!".
            if (RESOURCE_BUNDLE!=null) 
                return RESOURCE_BUNDLE.getString(key);
            else 
                return '!'+key+'!';
        } catch (MissingResourceException e) {
            return '!'+key+'!';
        }
    }
}
