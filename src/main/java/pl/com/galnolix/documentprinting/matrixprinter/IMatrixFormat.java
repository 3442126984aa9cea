/*
 * Text template for the matrix printer: copy names and its text sections.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

/** Szablon wydruku: nazwy kolejnych kopii i sekcje. */
public interface IMatrixFormat {

    String[] getCopies();

    IMatrixFormatSection[] getSections();
}
