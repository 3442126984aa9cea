/*
 * Section of a text template, given as a name, a type from the enum below and plain lines of text.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

/** Sekcja szablonu wydruku: nazwa, rodzaj i linie tekstu z polami. */
public interface IMatrixFormatSection {

    /** Rodzaj sekcji. */
    public enum ESectionType {Basic, PageFooter, TableHeader, TableLine, TableFooter}

    String getSectionName();

    ESectionType getSectionType();

    String[] getLines();
}
