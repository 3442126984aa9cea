package pl.com.galnolix.androshared;

/**
 * Obraz przekazywany między kodem wspólnym a interfejsem (np. zdjęcie klienta programu
 * lojalnościowego).
 */
public class JavaAwt_Image {
}
