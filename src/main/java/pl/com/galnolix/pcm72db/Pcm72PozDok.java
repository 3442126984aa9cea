/*
 * Represents one document line in PozDok. A line is read either on its own or, for the platform
 * export, joined with the product code and name. Rows come from the static readers or start empty
 * and are filled by setters. Most numeric getters replace a missing amount with zero, so
 * arithmetic such as ilosc never sees null. receiptItemId ties the line to its register item but
 * lives outside the stored columns, so duplicate copies it separately.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Pozycja dokumentu PCM (tabela PozDok, klucz DokId + Kolejnosc). Ceny netto; Stawka -1 - zwolniona,
 * -3 - zero techniczne.
 */
public class Pcm72PozDok extends APcm72Row {

    /** Pozycje dokumentu dokId w kolejności. */
    public static ArrayList<Pcm72PozDok> readAllDocumentPositions(int dokId, ISqlDbResource resource, boolean release)
            throws ESqlDbException, UdrException {
        // Passes release on to the reader. The iterator is closed once all rows are copied, and a
        // document with no lines gives an empty list.
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                "select * from PozDok where DokId = :dDokId order by Kolejnosc",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, release);
        ArrayList<Pcm72PozDok> result = new ArrayList<Pcm72PozDok>();
        while (it.next()) {
            result.add(new Pcm72PozDok(it.getCurrentValue()));
        }
        it.close();
        return result;
    }

    /** Pozycje dokumentu dla M/platform: pola PozDok z kodem (Kod) i nazwą (Nazwa) towaru, w kolejności. */
    public static UdrClosableIterator wczytajPozycjeDokumentuDlaMPlatform(ISqlDbResource resource, Integer dokId) throws ESqlDbException {
        // The left join keeps lines whose TowId has no Towar row, with Kod and Nazwa then null.
        // release is fixed at false and the iterator is returned open, so the caller must close it
        // and release the resource.
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                "select PozDok.*, Towar.Kod, Towar.Nazwa from PozDok left join Towar on Towar.TowId = PozDok.TowId"
                        + " where PozDok.DokId = :dDokId order by PozDok.Kolejnosc",
                TSqlDbNamedFactory.createOneIntParamList("dDokId", dokId), null, false);
    }

    /** Identyfikator pozycji dokumentu kasy, z której powstała pozycja (poza tabelą). */
    private Integer receiptItemId;

    /**
     * A new row passes a null struct to the column constructor.
     */
    public Pcm72PozDok() {
        this(null);
    }

    /**
     * Registers thirteen columns from st. Columns such as CenaDet, CenaMag, Metoda or Netto are
     * not taken from st and are reached only through their setters.
     */
    public Pcm72PozDok(UdrStruct st) {
        elements = new HashMap<String, Object>();
        for (String f : new String[] {"DokId", "Kolejnosc", "NrPozycji", "TowId", "TypPoz", "Stawka"}) putInteger(f, st);
        for (String f : new String[] {"CenaDomyslna", "CenaPrzedRab", "RabatProc", "CenaPoRab", "Wartosc", "IloscPlus",
                "IloscMinus"}) putDecimal(f, st);
    }

    private INumber dec(String name) {
        // Null becomes ZERO; for example, a line read with RabatProc null reports a 0 discount
        // instead of null.
        return getDecimal(name) == null ? TNumbersFactory.ZERO : getDecimal(name);
    }

    public Integer getDokId() { return getInteger("DokId"); }
    /**
     * Kolejnosc and TowId are unboxed here, so these getters throw NullPointerException when the
     * column is null.
     */
    public int getKolejnosc() { return getInteger("Kolejnosc"); }
    public Integer getNrPozycji() { return getInteger("NrPozycji"); }
    public int getTowId() { return getInteger("TowId"); }
    /** Stawka VAT w setnych procenta (2300 - 23%), -1 zwolniona, -3 zero techniczne; brak stawki - 0. */
    public int getStawka() { return getInteger("Stawka") == null ? 0 : getInteger("Stawka"); }
    public INumber getCenaDomyslna() { return dec("CenaDomyslna"); }
    public INumber getCenaPoRab() { return dec("CenaPoRab"); }
    public INumber getWartosc() { return dec("Wartosc"); }
    public INumber getIloscPlus() { return dec("IloscPlus"); }

    public void setKolejnosc(int v) { setInteger("Kolejnosc", v); }
    public void setTowId(Integer v) { setInteger("TowId", v); }
    public void setStawka(Integer v) { setInteger("Stawka", v); }
    public void setTypPoz(int v) { setInteger("TypPoz", v); }
    /**
     * Returns 0 when TypPoz is unset, following the same pattern as getStawka.
     */
    public int getTypPoz() { return getInteger("TypPoz") == null ? 0 : getInteger("TypPoz"); }
    public Integer getReceiptItemId() { return receiptItemId; }
    public void setReceiptItemId(Integer v) { receiptItemId = v; }
    public void setNrPozycji(int v) { setInteger("NrPozycji", v); }
    public void setCenaDomyslna(INumber v) { setDecimal("CenaDomyslna", v); }
    /**
     * Applies the same null-to-ZERO rule as dec, written out in full for CenaDet.
     */
    public INumber getCenaDet() { return getDecimal("CenaDet") == null ? TNumbersFactory.ZERO : getDecimal("CenaDet"); }
    public void setMetoda(int v) { setInteger("Metoda", v); }
    public void setPoziomCen(int v) { setInteger("PoziomCen", v); }
    public void setIloscPlus(INumber v) { setDecimal("IloscPlus", v); }
    public void setCenaPrzedRab(INumber v) { setDecimal("CenaPrzedRab", v); }
    public void setCenaPoRab(INumber v) { setDecimal("CenaPoRab", v); }
    public void setRabatProc(INumber v) { setDecimal("RabatProc", v); }
    public void setWartosc(INumber v) { setDecimal("Wartosc", v); }
    public void setCenaMag(INumber v) { setDecimal("CenaMag", v); }
    /**
     * Unlike the neighbouring getters, this one returns null when CenaMag is unset.
     */
    public INumber getCenaMag() { return getDecimal("CenaMag"); }
    public void setCenaDet(INumber v) { setDecimal("CenaDet", v); }
    public void setDokId(int v) { setInteger("DokId", v); }
    public INumber getRabatProc() { return dec("RabatProc"); }
    public INumber getCenaPrzedRab() { return dec("CenaPrzedRab"); }
    public void setTypTowaru(int v) { setInteger("TypTowaru", v); }
    public void setPodatek(INumber v) { setDecimal("Podatek", v); }
    public void setNetto(INumber v) { setDecimal("Netto", v); }
    public void setIloscMinus(INumber v) { setDecimal("IloscMinus", v); }
    public void setIleWZgrzewce(INumber v) { setDecimal("IleWZgrzewce", v); }

    /** Ilość pozycji: IloscPlus - IloscMinus. */
    public INumber ilosc() {
        // Missing IloscMinus counts as zero. IloscPlus 5 and IloscMinus 2 give 3, while IloscPlus
        // 5 and IloscMinus null give 5.
        return getIloscPlus().subtract(dec("IloscMinus"));
    }

    /** Kopia wiersza z wartościami i flagami zmian pól. */
    public Pcm72PozDok duplicate() {
        Pcm72PozDok kopia = new Pcm72PozDok();
        // receiptItemId lives outside elements, so copyTo does not carry it and it is set by hand
        // on the next line.
        copyTo(kopia.elements);
        kopia.receiptItemId = receiptItemId;
        return kopia;
    }
}
