/*
 * Holds one register document ready for saving: its header, register data, texts and items. All
 * fields are public and mutable, so callers fill and read them directly.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

/**
 * Dokument kasy przygotowany do zapisu w PCM (PcmZapiszDokument.przygotujDane): nagłówek, tekst
 * powiązania (znaczenie 16), pozostałe teksty i pozycje z identyfikatorami pozycji paragonu.
 */
public class TPcmDokumentDaneDoZapisu {

    /** Pozycja dokumentu i identyfikator pozycji dokumentu kasy, z której powstała. */
    public static class TDanePozycjiDokumentu {
        public Pcm72PozDok pozDok;
        /**
         * Nullable; identifies the register document item that the PozDok came from.
         */
        public Integer receiptItemId;
    }

    public Pcm72Dok dok = new Pcm72Dok();
    public Integer KontrId;
    public String nrDok;
    public Pcm72TekstDok idLink;
    public ArrayList<Pcm72TekstDok> tekstyDok = new ArrayList<Pcm72TekstDok>();
    /** Magazyn cen magazynowych pozycji; domyślnie magazyn główny 1. */
    public int magId = 1;
    public Integer kasaId;
    public int nrKasy;
    public Integer nrSystemowy;
    public ArrayList<TDanePozycjiDokumentu> pozycjeDok = new ArrayList<TDanePozycjiDokumentu>();
}
