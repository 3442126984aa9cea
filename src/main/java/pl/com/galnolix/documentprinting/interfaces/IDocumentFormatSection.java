/*
 * Read-only description of one layout section; createSection in TDocumentFormatFactory returns
 * exactly the values passed in, and the table templates mark all three table sections as
 * TableLine.
 */
package pl.com.galnolix.documentprinting.interfaces;

/**
 * Sekcja ukladu: pola w polozeniu wzgledem poczatku sekcji. Basic - raz; TableLine - powtarzana
 * w pionie (getSectionRepetitionY) i w poziomie co getWidth (getSectionRepetitionX);
 * NotFirstPageHeader - na gorze stron od drugiej; PageFooter - na dole kazdej strony.
 */
public interface IDocumentFormatSection {

    public enum ESectionType {Basic, NotFirstPageHeader, TableLine, PageFooter}

    String getName();

    IDocumentFormatFieldBase[] getFields();

    /**
     * In the layout's 0.1 mm units; the table templates derive it from the largest font size of
     * the row.
     */
    int getHeight();

    /** Szerokosc jednego powtorzenia w poziomie (-1 - cala szerokosc, bez powtorzen). */
    int getWidth();

    ESectionType getType();

    /** Podsekcje drukowane pod kazdym powtorzeniem sekcji. */
    IDocumentFormatSection[] getSubsections();

    /** Sekcja wiodaca: zaczyna nowy wiersz podsekcji. */
    boolean isLead();

    /** Sekcja drukowana tylko, gdy dane pozwalaja (IDocumentPrintData.isSubsectionVisible). */
    boolean isOptional();
}
