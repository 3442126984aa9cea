/*
 * Reads recipes, each a Wzorzec row with its PozWzorca rows. findFormulaAll maps each active
 * recipe's output product to the recipe id. czytajWzorzec loads one recipe with its output product
 * and component list, pricing components for a given shop. In both methods, rows with IloscPlus
 * are the output product and rows without it are components.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Receptury PCM: wzorzec (tabela Wzorzec: WzId, Nazwa, TypWzorca, Automatyczny) i jego pozycje
 * (PozWzorca: towar przychodowy z IloscPlus, składniki z IloscMinus).
 */
public class TPcmReceptury {

    /** Parametry receptury: identyfikator wzorca. */
    public static class TPcmFormulaParam {
        private final int wzid;

        TPcmFormulaParam(int wzid) {
            this.wzid = wzid;
        }

        public int getWzid() {
            return wzid;
        }
    }

    /** Wszystkie aktywne receptury, kluczem identyfikator towaru przychodowego. */
    public static HashMap<Integer, TPcmFormulaParam> findFormulaAll(ISqlDbResource res, boolean release) throws ESqlDbException, UdrException {
        try {
            HashMap<Integer, TPcmFormulaParam> result = new HashMap<Integer, TPcmFormulaParam>();
            // The join keeps only rows with IloscPlus, so each active recipe contributes its
            // output product; the query has no parameters, hence null.
            for (UdrStruct s : Pcm72Regula.readList(res, "select PozWzorca.TowId, Wzorzec.WzId from Wzorzec join PozWzorca"
                    + " on PozWzorca.WzId = Wzorzec.WzId and PozWzorca.IloscPlus is not null where Wzorzec.Aktywny = 1", null)) {
                // When several active recipes share an output product, a later row replaces the
                // earlier one in the map.
                result.put(s.getFieldIntegerValue("TowId"), new TPcmFormulaParam(s.getFieldIntegerValue("WzId")));
            }
            return result;
        } finally {
            if (release) res.release();
        }
    }

    /**
     * Wzorzec wzId z polami Wzorzec, rekordem TowarPrzych (Towid, nazwa, quantity) i tabelą Pozycje
     * składników (towid, quantity, CenaDet - cena sklepu shopId, a gdy jej brak - cena towaru); null gdy brak wzorca.
     */
    public static UdrStruct czytajWzorzec(int wzId, int shopId, ISqlDbResource res, boolean release) throws ESqlDbException, UdrException {
        try {
            // release false keeps the resource open for the positions query; the finally block
            // still releases it on the early null return.
            UdrStruct wz = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select * from Wzorzec where WzId = :dWzId",
                    TSqlDbNamedFactory.createOneIntParamList("dWzId", wzId), null, false);
            if (wz == null) {
                return null;
            }
            TBasicUdrStruct result = UdrFactory.asBasicUdrStruct(wz);
            ArrayList params = TSqlDbNamedFactory.createOneIntParamList("dWzId", wzId);
            params.add(TSqlDbNamedFactory.createParam("dSklepId", shopId));
            TBaseUdrTable pozycje = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // quantity takes IloscPlus for the output row and IloscMinus for components. The left
            // join falls back to Towar.CenaDet when the shop has no price of its own, and the
            // inner join on Towar drops positions whose product row is missing.
            for (UdrStruct p : Pcm72Regula.readList(res, "select PozWzorca.TowId as Towid, Towar.Nazwa as nazwa,"
                    + " coalesce(PozWzorca.IloscPlus, PozWzorca.IloscMinus) as quantity, PozWzorca.IloscPlus,"
                    + " coalesce(SklepTowar.CenaDet, Towar.CenaDet) as CenaDet from PozWzorca join Towar on Towar.TowId = PozWzorca.TowId"
                    + " left join SklepTowar on SklepTowar.TowId = PozWzorca.TowId and SklepTowar.SklepId = :dSklepId"
                    + " where PozWzorca.WzId = :dWzId order by PozWzorca.Kolejnosc", params)) {
                // A row with IloscPlus becomes TowarPrzych; every other row goes to Pozycje in
                // Kolejnosc order.
                if (p.getFieldBigDecimalValue("IloscPlus") != null) {
                    result.addStructValue("TowarPrzych", p);
                } else {
                    pozycje.addElement(p);
                }
            }
            result.addTableValue("Pozycje", pozycje);
            return result;
        } finally {
            if (release) res.release();
        }
    }
}
