/*
 * Immutable holder of the three fonts and the extra row height used by the document list. All
 * values are fixed at construction and returned unchanged.
 */
package pl.com.galnolix.appbasegui.config;

import java.awt.Font;

/**
 * Czcionki listy dokumentów i dodatkowa wysokość wiersza tabeli (w pikselach).
 */
public class TDocumentListFont {

    private final Font fontLabel;
    private final Font fontTable;
    private final Font fontTextField;
    /**
     * Extra pixels for each table row. It is stored as given, with no range check.
     */
    private final int rowExtraSize;

    public TDocumentListFont(Font fontLabel, Font fontTable, Font fontTextField, int rowExtraSize) {
        this.fontLabel = fontLabel;
        this.fontTable = fontTable;
        this.fontTextField = fontTextField;
        this.rowExtraSize = rowExtraSize;
    }

    public Font getFontLabel() { return fontLabel; }
    public Font getFontTable() { return fontTable; }
    public Font getFontTextField() { return fontTextField; }
    public int getRowExtraSize() { return rowExtraSize; }
}
