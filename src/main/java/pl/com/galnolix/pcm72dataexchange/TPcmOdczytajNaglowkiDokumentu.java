/*
 * Reads the headers of documents tied to one cash register (KasaId) that changed after a given
 * moment, have an accepted type and carry a TekstDok row with Znaczenie 16, and returns them as a
 * table of structs. Two queries feed one multiset converter keyed on DokId: the header query, and
 * a second query over every TekstDok row, which the converter attaches to each document as a
 * nested table. Each header row is first read by its SQL column names and then reshaped into seven
 * output fields. When no separate payer is recorded, the payer is filled from the contractor.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.TUdrStructResultSetRow;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.tools.TTolsCollection;

public class TPcmOdczytajNaglowkiDokumentu {

   /**
    * pAppId is matched against DokKasa.KasaId, and pLastZmiana is an exclusive lower bound on
    * Dok.Zmiana, so rows changed exactly at that moment are not read again. Rows come back in
    * DokId order, each one struct built by TMultisetTekstDokRowConverterExt.
    */
   public static UdrTable odczytajNaglowkiDokumentu(int pAppId,
                                                    IDateTime pLastZmiana,
                                                    ISqlDbResource pDb) throws ESqlDbException, UdrException {

      // These two type codes also appear as literals in the payer fallback of convertRow, so
      // changing one here without changing it there breaks that fallback.
      Integer locStTypdok19 = 33;
      Integer locStTypDok21 = 5;

      ArrayList<Integer> locAkceptowanyTypDok = new ArrayList<>(); // definicja akceptowanych typów dokumentów
      locAkceptowanyTypDok.add(locStTypdok19);
      locAkceptowanyTypDok.add(locStTypDok21);

      StringBuilder locSQL = new StringBuilder();
      locSQL.append("SELECT Dok.DokId, Dok.TypDok, Dok.Data, Dok.TerminPlat,  ");
      locSQL.append("  DokKontr.KontrId as KontrId, DokDodKth.KontrId as DokDokDodKthKontrId, DokKasa.KasaId ");
      locSQL.append("FROM Dok ");
      // This is an inner join, so a document without a DokKasa row is never returned.
      locSQL.append(" JOIN DokKasa ON (Dok.DokId = DokKasa.DokId) ");
      locSQL.append(" LEFT JOIN DokKontr ON (DokKontr.DokId = Dok.DokId) ");
      // Znaczenie = 1 sits in the join condition rather than in WHERE, so a document without such
      // a row is still returned, with DokDokDodKthKontrId null.
      locSQL.append(" LEFT JOIN DokDodKth ON (DokDodKth.DokId = Dok.DokId AND DokDodKth.Znaczenie = 1) ");
      locSQL.append("WHERE ");
      locSQL.append(" DokKasa.KasaId = :dKasaId ");
      locSQL.append(" AND Dok.Zmiana > :dZmiana ");
      // Only documents with at least one TekstDok row of Znaczenie 16 pass this filter, and that
      // row is not selected here.
      locSQL.append(" AND EXISTS (SELECT t.dokId from TekstDok t WHERE t.DokId = Dok.DokId AND t.Znaczenie = 16 ) ");
      locSQL.append(" AND Dok.TypDok IN ").append(TTolsCollection.getSqlInFromList(locAkceptowanyTypDok, false)).append(" ");
      locSQL.append("ORDER BY Dok.DokId ");

      // Reads every TekstDok row, unfiltered and sorted by DokId like the header query.
      // TTesktDokUdrRowConverter converts the rows, and this iterator becomes the TekstDokTable
      // source of the multiset converter.
      UdrClosableIterator locKeyIter = TSqlDbNamedFactory.readIteratorWithRowConv(pDb,
                                                                                  "SELECT TekstDok.* from TekstDok ORDER BY TekstDok.DokId",
                                                                                  new ArrayList<>(),
                                                                                  new TTesktDokUdrRowConverter(),
                                                                                  false);

      ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
      locParams.add(TSqlDbNamedFactory.createParam("dKasaId", pAppId));
      locParams.add(TSqlDbNamedFactory.createParam("dZmiana", pLastZmiana));

      TMultisetTekstDokRowConverterExt locMultiRowConv = new TMultisetTekstDokRowConverterExt();
      // DokId is the key that pairs header rows with the TekstDok iterator, so the name must exist
      // as a column in both queries.
      locMultiRowConv.setKeyFields(new String[]{"DokId"});
      locMultiRowConv.addExtIterator("TekstDokTable", locKeyIter);
      TBaseUdrTable locRet = new TBaseUdrTable(FieldType.STRUCT);
      UdrClosableIterator locIter = TSqlDbNamedFactory.readIteratorWithRowConv(pDb, locSQL.toString(), locParams, locMultiRowConv, true);
      while (locIter.next()) {
         locRet.addElement(locIter.getCurrentValue());
      }
      locIter.close();
      return locRet;
   }

   //=====================================  Klasa TMultisetTekstDokRowConverterExt  =====================================
   private static class TMultisetTekstDokRowConverterExt extends TMultisetRowConverter {

      /**
       * Holds the map the base class builds from the raw query columns, and convertRow reads by
       * it. convertColumnMap must therefore run before the first convertRow, otherwise this is
       * still null.
       */
      private UdrColumnMap locInnerMap = null;

      /**
       * @param pIn - parametr bedzie ustawiony dla TMultisetRowConverter <BR>
       * @return zwraca nowy obiekt UdrColumnMap <BR>
       * Pierwsze pole obiektu (DokId) jest kluczem<BR>
       */
      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap pIn) {
         locInnerMap = super.convertColumnMap(pIn);

         // The returned map describes the output shape, not the query: KontrExternalId takes
         // KontrId and PlatnikExternalId takes the resolved payer, both as strings.
         UdrColumnMap locMap = UdrFactory.createColumnMap();
         locMap.put("DokId", 0, FieldType.INTEGER);
         locMap.put("TypDok", 1, FieldType.INTEGER);
         locMap.put("Data", 2, FieldType.DATE);
         locMap.put("TerminPlat", 3, FieldType.INTEGER);
         locMap.put("KontrExternalId", 4, FieldType.STRING);
         locMap.put("PlatnikExternalId", 5, FieldType.STRING);
         locMap.put("TekstDokTable", 6, FieldType.TABLE);
         return locMap;
      }

      @Override
      public Object[] convertRow(UdrColumnMap _rColumnMap, Object[] pValues) throws UdrException {
         Object[] locRet;
         // Values are read through locInnerMap, the raw column layout, not through the reshaped
         // _rColumnMap the caller passes in.
         locRet = super.convertRow(locInnerMap, pValues);

         UdrStruct locUdrStruct = new TUdrStructResultSetRow(locRet, locInnerMap);
         // TypDok is parsed from its text form, so a null TypDok throws NullPointerException.
         int locTypDok = Integer.valueOf(locUdrStruct.getFieldObjectValue("TypDok").toString());
         String locKontrId = (locUdrStruct.getFieldObjectValue("KontrId") != null ? locUdrStruct.getFieldObjectValue("KontrId").toString() : null);
         String locDokDokDodKthKontrId = null;
         // The DokDodKth contractor with Znaczenie 1 wins; otherwise types 33 and 5 fall back to
         // KontrId. Because the query admits only these two types, a set KontrId always fills the
         // payer, e.g. KontrId 12 with no DokDodKth row gives 12 in both fields. With both null,
         // the payer stays null.
         if (locUdrStruct.getFieldObjectValue("DokDokDodKthKontrId") != null) {
            locDokDokDodKthKontrId = locUdrStruct.getFieldObjectValue("DokDokDodKthKontrId").toString();
         } else if (locKontrId != null && locTypDok == 33) {
            locDokDokDodKthKontrId = locKontrId;
         } else if (locKontrId != null && locTypDok == 5) {
            locDokDokDodKthKontrId = locKontrId;
         }

         // These positions must match the indexes put into the map in convertColumnMap.
         Object[] locRetObj = new Object[7];
         locRetObj[0] = Integer.valueOf(locUdrStruct.getFieldObjectValue("DokId").toString());
         locRetObj[1] = locTypDok;
         locRetObj[2] = locUdrStruct.getFieldDateValue("Data");
         locRetObj[3] = locUdrStruct.getFieldIntegerValue("TerminPlat");
         locRetObj[4] = locKontrId;
         locRetObj[5] = locDokDokDodKthKontrId;
         locRetObj[6] = locUdrStruct.getFieldTableValue("TekstDokTable");

         return locRetObj;
      }

   }

   //=====================================  Klasa TTesktDokUdrRowConverter  =====================================
   private static class TTesktDokUdrRowConverter implements UdrRowConverter {

      /**
       * @param pIn uzupełniane z iteratora locKeyIter (TekstDok.*)
       * @return zwraca stukturę eksportu
       */
      @Override
      public UdrColumnMap convertColumnMap(UdrColumnMap pIn) {
         UdrColumnMap locMap = UdrFactory.createColumnMap();
         locMap.put("DokId", 0, FieldType.INTEGER);
         locMap.put("Znaczenie", 1, FieldType.INTEGER);
         locMap.put("Tekst", 2, FieldType.STRING);

         return locMap;
      }

      @Override
      public Object[] convertRow(UdrColumnMap _rColumnMap, Object[] pValues) throws UdrException {
         Object[] locValue = new Object[3];
         // Columns are located by name in the incoming map, so the column order of TekstDok.* does
         // not matter. A null DokId, Znaczenie or Tekst throws NullPointerException on toString.
         locValue[0] = Integer.valueOf(pValues[_rColumnMap.get("DokId").getColumnNumber()].toString());
         locValue[1] = Integer.valueOf(pValues[_rColumnMap.get("Znaczenie").getColumnNumber()].toString());
         locValue[2] = pValues[_rColumnMap.get("Tekst").getColumnNumber()].toString();
         return locValue;
      }

   }

}
