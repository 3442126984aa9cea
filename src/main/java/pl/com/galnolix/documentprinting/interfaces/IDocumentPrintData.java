package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Image;

/** Dane dokumentu do wydruku wg szablonu: sekcje "ds_*" (powtarzane w pionie i poziomie) i pola "uf_*". */
public interface IDocumentPrintData {

    /** Obraz pola (null - brak). */
    Image getImage(String sectionId, String fieldId);

    /** Liczba powtorzen sekcji w pionie (0 - sekcja nie jest drukowana). */
    int getSectionRepetitionY(String sectionId);

    /** Liczba powtorzen sekcji w poziomie. */
    int getSectionRepetitionX(String sectionId);

    /** Czy podsekcja jest widoczna. */
    boolean isSubsectionVisible(String subsectionId);

    /** Wartosc pola w danym powtorzeniu sekcji. */
    String getFieldRepeatable(String sectionId, int sectionIndexY, int sectionIndexX, String fieldId);

    /** Wartosc pola sekcji niepowtarzanej. */
    String getField(String sectionId, String fieldId);
}
