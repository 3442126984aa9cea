/*
 * Turns one POS loyalty-points entry into a Pcm72RegulaDok header row and a list of
 * Pcm72RegulaPozDokSzczeg detail rows, reading the entry's fields from a UdrStruct. The three
 * PrepareRegulaDok entry points differ only in the type and date they pass to the shared prepare
 * method. The detail list is built separately from the entry's ReceiptItemRules table, with one
 * detail for each table row. Absent numeric fields become null rather than zero, so a caller can
 * tell a missing value from a real zero.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDokSzczeg;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zapis punktów lojalnościowych z kasy na kontach klientów (1:1 wpis punktów kasy - reguła
 * dokumentu). Wpis kasy: RuleExtId, Type, RuleType, points, AcccountExternalId i tabela
 * ReceiptItemRules (ReceiptItemId, Number1..4, Int1, Int2, Str1) z rozbiciem na pozycje.
 */
public class TPcmZapisPunktowLojalnosciowych121 {

    /** Reguła dokumentu z wpisu punktów kasy. */
    public static class PrepareRegulaDok {

        /** Naliczenie punktów regułą punktową (typ 0). */
        public static Pcm72RegulaDok asPointsRule(Pcm72RegulaDok regulaDok, UdrStruct udr, int regulaId, int kolejnosc,
                Integer kontoId, IDateTime kiedy) throws UdrException {
            // The type is fixed at 0 and the date is the given kiedy, which may be null if the
            // caller passes null.
            return prepare(regulaDok, udr, regulaId, kolejnosc, kontoId, 0, kiedy);
        }

        /** Naliczenie punktów za prezent fiskalny (typ 1). */
        public static Pcm72RegulaDok asFiscalPresent(Pcm72RegulaDok regulaDok, UdrStruct udr, int regulaId, int kolejnosc,
                Integer kontoId, IDateTime kiedy) throws UdrException {
            // This is the same as asPointsRule except that the type is 1.
            return prepare(regulaDok, udr, regulaId, kolejnosc, kontoId, 1, kiedy);
        }

        /** Inna reguła systemu lojalnościowego (rabat, redukcja, aktywacja); typ z wpisu. */
        public static Pcm72RegulaDok asPCLRule(Pcm72RegulaDok regulaDok, UdrStruct udr, int regulaId, int kolejnosc,
                Integer kontoId) throws UdrException {
            // The type is taken from the entry's own Type field, and the date is always null, so a
            // reused regulaDok has its date cleared.
            return prepare(regulaDok, udr, regulaId, kolejnosc, kontoId, udr.getFieldIntegerValue("Type"), null);
        }

        /**
         * Every field set here is overwritten on each call, so a reused row keeps none of these
         * six values from an earlier entry.
         */
        private static Pcm72RegulaDok prepare(Pcm72RegulaDok regulaDok, UdrStruct udr, int regulaId, int kolejnosc,
                Integer kontoId, Integer typ, IDateTime kiedy) throws UdrException {
            // When the caller passes an existing row, that same object is filled and returned, and
            // no copy is made.
            Pcm72RegulaDok r = regulaDok != null ? regulaDok : new Pcm72RegulaDok();
            r.setRegulaId(regulaId);
            r.setKolejnoscRegulaDok(kolejnosc);
            r.setTyp(typ);
            r.setKontoLojId(kontoId);
            r.setData(kiedy);
            // A missing or null points field gives a null value, not zero.
            r.setWartosc(udr.hasNotNullField("points") ? TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("points")) : null);
            return r;
        }
    }

    /** Szczegóły reguły dla pozycji dokumentu z wpisu punktów kasy. */
    public static class PrepareRegulaPozDokSzczeg {

        /** Jeden szczegół na wiersz ReceiptItemRules; brak tabeli - pusta lista. */
        public static ArrayList<Pcm72RegulaPozDokSzczeg> asPozDokSzczegList(UdrStruct udr) throws UdrException {
            // The list is always returned and never null, so callers can iterate it without a
            // check.
            ArrayList<Pcm72RegulaPozDokSzczeg> result = new ArrayList<Pcm72RegulaPozDokSzczeg>();
            // An absent or null ReceiptItemRules table yields an empty list.
            if (!udr.hasNotNullField("ReceiptItemRules")) {
                return result;
            }
            UdrTable t = udr.getFieldTableValue("ReceiptItemRules");
            for (int i = 0; i < t.getCount(); i++) {
                UdrStruct s = (UdrStruct) t.getValue(i);
                Pcm72RegulaPozDokSzczeg d = new Pcm72RegulaPozDokSzczeg();
                // ReceiptItemId is read without a presence check, so every row must carry it.
                d.setReceiptItemId(s.getFieldIntegerValue("ReceiptItemId"));
                d.setWartosc1(number(s, "Number1"));
                d.setWartosc2(number(s, "Number2"));
                d.setWartosc3(number(s, "Number3"));
                d.setWartosc4(number(s, "Number4"));
                // Int1, Int2 and Str1 are checked only for presence, so a field that is present is
                // passed to getField...Value as is.
                d.setOpcja1(s.hasField("Int1") ? s.getFieldIntegerValue("Int1") : null);
                d.setOpcja2(s.hasField("Int2") ? s.getFieldIntegerValue("Int2") : null);
                d.setTekst(s.hasField("Str1") ? s.getFieldStringValue("Str1") : null);
                result.add(d);
            }
            return result;
        }

        /**
         * This converts a decimal field to INumber, and a missing or null field gives null.
         */
        private static INumber number(UdrStruct s, String name) throws UdrException {
            return s.hasNotNullField(name) ? TNumbersFactory.createNumber(s.getFieldBigDecimalValue(name)) : null;
        }
    }
}
