/*
 * Text field whose source decides what is printed: the stored text, document data under the
 * field's name, the page number or the page count.
 */
package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Font;

/** Pole tekstowe: stale, z danych, numer strony lub liczba stron. */
public interface IDocumentFormatFieldText extends IDocumentFormatFieldBase {

    public enum EDocFormatTextJustify {Left, Right, Center}

    /** Zrodlo tekstu pola. */
    public enum ETextSource {Static, Dynamic, PageNo, PageCount}

    ETextSource getSource();

    /** Tekst pola stalego. */
    String getText();

    Font getFont();

    int getWidth();

    EDocFormatTextJustify getJustify();
}
