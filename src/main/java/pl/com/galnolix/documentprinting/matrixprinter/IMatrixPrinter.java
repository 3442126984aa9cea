/*
 * Printer that prints a text template filled with document data, can open a drawer and holds
 * resources until dispose is called.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;

/** Drukarka dokumentow wg szablonu (z szuflada). */
public interface IMatrixPrinter {

    void printDocument(IMatrixFormat format, IDocumentPrintData data) throws EDocumentPrintingException;

    void openDrawer();

    /** Zwolnienie zasobow drukarki. */
    void dispose();
}
