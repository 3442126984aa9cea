/*
 * Supplies the fonts, yes and cancel icons and standard OK and Cancel virtual keys for product
 * list screens, plus the switch deciding whether product filtering opens the virtual keyboard.
 */
package pl.com.galnolix.retail.productui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Ustawienia ekranów listy produktów (czcionki, ikony, klawisze).
 */
public interface IVEProductListConfig {

    Font getTextFieldFont();

    Font getLabelFont();

    /** Czy przy wyszukiwaniu produktu pokazać klawiaturę wirtualną. */
    boolean useVirtualKeyboardOnProductFiltr();

    IVirtualIcon getIconYes();

    IVirtualIcon getIconCancel();

    IVirtualKey getStdOk();

    IVirtualKey getStdCancel();
}
