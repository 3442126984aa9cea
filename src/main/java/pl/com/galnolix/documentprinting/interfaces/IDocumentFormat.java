/*
 * Describes what to print: copy names, sections and the document width in 0.1 mm, which together
 * with getFitToPageWidth sets the print scale.
 */
package pl.com.galnolix.documentprinting.interfaces;

/** Uklad dokumentu do wydruku graficznego (jednostki: 0,1 mm). */
public interface IDocumentFormat {

    /** Nazwy kolejnych kopii (ORYGINAL, KOPIA...); kazda kopia to osobny wydruk calego dokumentu. */
    String[] getCopiesNames();

    IDocumentFormatSection[] getSections();

    /** Szerokosc dokumentu. */
    int getWidth();

    /** true - dokument skalowany do szerokosci strony. */
    boolean getFitToPageWidth();

    int getFormatVersion();
}
