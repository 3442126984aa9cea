/*
 * Maps each way of entering a document line to the integer stored in PozDok.Metoda, and asInt
 * returns that number, for example 3 for metJakFaktura.
 */
package pl.com.galnolix.pcm72db;

/**
 * Metoda wprowadzenia pozycji dokumentu PCM (PozDok.Metoda).
 */
public enum Pcm72PozDokMetoda {
    /** Ceny netto wyliczone z cen brutto dokumentu kasy, poziom cen 1 (jak pozycje dokumentów 49 z kasy). */
    metJakFaktura(3);

    private final int wartosc;

    Pcm72PozDokMetoda(int wartosc) {
        this.wartosc = wartosc;
    }

    public int asInt() {
        return wartosc;
    }
}
