package pl.com.galnolix.documentprinting.interfaces;

import pl.com.galnolix.progress.BlockingProgressListener;

/** Drukowanie dokumentow wg ukladu (IDocumentFormat) i danych (IDocumentPrintData). */
public interface IDocumentPrintManager {

    /** Wydruk wszystkich kopii ukladu; showDialog - wybor drukarki przez uzytkownika; listener moze byc null. */
    void printDocument(IDocumentFormat format, IDocumentPrintData data, boolean showDialog, BlockingProgressListener listener)
            throws EDocumentPrintingException;

    /** Wydruk copies razy; allCopyNames - wszystkie kopie ukladu (false - tylko pierwsza); showDialog - wybor drukarki. */
    void printDocument(IDocumentFormat format, IDocumentPrintData data, int copies, boolean allCopyNames, boolean showDialog)
            throws EDocumentPrintingException;
}
