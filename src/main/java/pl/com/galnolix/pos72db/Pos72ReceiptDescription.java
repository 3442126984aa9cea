/*
 * Stores receipt descriptions as rows of ReceiptDescription, where one text is split into pieces
 * of at most 255 characters and each piece is kept with its own Ordinal. On saving, write cuts the
 * current Description with getDescription255 and inserts one row per piece, briefly overwriting
 * Ordinal and Description and then restoring them. On loading, read and wczytaj pass the selected
 * rows to doRead, which gathers the pieces, sorts them by Ordinal in connectDescriptionParts and
 * joins them back into one text. Static helpers run named-parameter SQL through TSqlDbNamedFactory
 * to list, map, delete or replace descriptions and to find frozen receipts. Field values sit in
 * Entity's storage and are reached through typed getters and setters keyed by column name.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ReceiptDescription extends Entity {
    
    /**
     * Delegates to the struct constructor with an empty TBasicUdrStruct, so a new entity builds
     * its fields through the same updateStructure path as a loaded row.
     */
    public Pos72ReceiptDescription() {
        this((UdrStruct) new TBasicUdrStruct());
    }
    
    public Pos72ReceiptDescription(UdrStruct rec) {
        // Passes false as updateChangeFlag, so copying a row into the entity does not ask for the
        // change flag to be updated.
        updateStructure(rec, false);
    }
    
    /**
     * Generuje metody get[NAZWA_POLA]() - zwraca wartość pola o [NAZWA_POLA]
     * oraz set[NAZWA_POLA](wartość) - ustawia wartość pola [NAZWA_POLA]
     * dla każdego pola tabeli, a także metodę updateStructure.
     *
     * <<Z SQLDbEntity>>
     */
    public final static void main(String[] args) {
        generateGetAndSet(Pos72ReceiptDescription.class);
        generateUpdateStructure(Pos72ReceiptDescription.class);
    }
    
    @Override
    protected String getTableName() {
        return "ReceiptDescription";
    }
    
    /**
     * Runs dbxDelete first and then inserts one row per 255-character piece, with Ordinal 0, 1, 2
     * and so on. For example, a trimmed 600-character text gives rows with Ordinal 0 (255 chars),
     * 1 (255 chars) and 2 (90 chars). A null or empty Description still inserts one row with
     * Ordinal 0 and an empty string. The method returns the ReceiptId field, which the write does
     * not change.
     */
    public int write(ISqlDbResource res, String sqlIgnoredColumns, boolean closeResource,
            String... ignoredColumns) throws ESqlDbException {
        // The loop overwrites Ordinal and Description for each piece, so they are saved here and
        // the finally block puts back the caller's full text and ordinal, even when an insert
        // fails.
        int saveOrdinal = getOrdinal();
        String saveDescription = getDescription();
        try {
            dbxDelete(res, closeResource);
            String[] description = getDescription255();
            for (int i = 0; i < description.length; i++) {
                setOrdinal(i);
                setDescription(description[i]);
                dbxInsert(sqlIgnoredColumns, res, closeResource, ignoredColumns);
            }
        } catch (ESqlDbException ex) {
            throw ex;
        } finally {
            setOrdinal(saveOrdinal);
            setDescription(saveDescription);
        }
        return getReceiptId();
    }
    
    /**
     * doRead replaces the key fields of this entity with those of the first row found. When no row
     * comes back, Description is set to an empty string rather than left null, unlike wczytaj,
     * which then returns null.
     */
    public void read(ISqlDbResource res, boolean closeResource) throws ESqlDbException, UdrException {
        UdrClosableIterator itr = dbxSelect(res, closeResource);
        String description = doRead(itr);
        if (description != null) {
            this.setDescription(description);
        } else {
            this.setDescription("");
        }
    }
    
    /**
     * The key fields are taken only from the first row. Every row adds one part, and the parts are
     * joined in Ordinal order. Returns null when the iterator is null or yields no rows. On any
     * error the iterator is closed and the error is thrown.
     */
    private String doRead(UdrClosableIterator itr) throws UdrException {
        String description = null;
        List<DescriptionPart> parts = new ArrayList<DescriptionPart>();
        if (itr != null) {
            try {
                // Only the first row also copies ReceiptId, PosId and DescType into this entity;
                // each later row adds just its Ordinal and Description piece.
                if (itr.next()) {
                    UdrStruct curr = itr.getCurrentValue();
                    this.setReceiptId(curr.getFieldIntegerValue("ReceiptId"));
                    this.setPosId(curr.getFieldIntegerValue("PosId"));
                    this.setDescType(curr.getFieldIntegerValue("DescType"));
                    DescriptionPart part = new DescriptionPart();
                    part.ordinal = curr.getFieldIntegerValue("Ordinal");
                    part.description = curr.getFieldStringValue("Description");
                    parts.add(part);
                }
                while (itr.next()) {
                    UdrStruct curr = itr.getCurrentValue();
                    DescriptionPart part = new DescriptionPart();
                    part.ordinal = curr.getFieldIntegerValue("Ordinal");
                    part.description = curr.getFieldStringValue("Description");
                    parts.add(part);
                }
                // With no rows, description stays null, and the callers use that to tell "nothing
                // stored" apart from an empty text.
                if (parts.size() > 0) {
                    description = connectDescriptionParts(parts);
                }
            } catch (Throwable e) {
                throw e;
            } finally {
                // Runs on success as well as on failure, so the iterator is closed on every path
                // once it is non-null.
                itr.close();
            }
        }
        return description;
        
    }
    
    /**
     * Sets the three key fields before calling dbxSelect on the new instance. It returns null
     * instead of an entity when no row comes back, for example for a receipt that has no
     * description of that type.
     */
    public static Pos72ReceiptDescription wczytaj(ISqlDbResource res,
            int posId, int receiptId, int descType, boolean closeResource)
            throws ESqlDbException, UdrException {
        Pos72ReceiptDescription result = new Pos72ReceiptDescription();
        result.setPosId(posId);
        result.setReceiptId(receiptId);
        result.setDescType(descType);
        UdrClosableIterator itr = result.dbxSelect(res, closeResource);
        String description = result.doRead(itr);
        if (description != null) {
            result.setDescription(description);
        } else {
            result = null;
        }
        return result;
    }
    
    /**
     * Builds one entity per row with no joining, so a description stored in three pieces gives
     * three entries, each holding one piece and its Ordinal.
     */
    public static List<Pos72ReceiptDescription> wczytajWgTypu(ISqlDbResource res, int descType)
            throws ESqlDbException, UdrException {
        String sql = "SELECT rd.* FROM ReceiptDescription rd WHERE rd.DescType = :dDescType";
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        params.add(TSqlDbNamedFactory.createParam("dDescType", descType));
        UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, false);
        List<Pos72ReceiptDescription> result = new ArrayList<Pos72ReceiptDescription>();
        while (itr.next()) {
            result.add(new Pos72ReceiptDescription(itr.getCurrentValue()));
        }
        itr.close();
        return result;
    }
    
    public static List<Pos72ReceiptDescription> wczytajWgTypuIWartosci(ISqlDbResource res, int descType,
            String value)
            throws ESqlDbException, UdrException {
        // Compares value with each stored piece rather than with the joined text, so a description
        // longer than 255 characters can only match piece by piece.
        String sql = "SELECT * FROM ReceiptDescription WHERE DescType = :dDescType AND Description = :dDescription";
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        params.add(TSqlDbNamedFactory.createParam("dDescType", descType));
        params.add(TSqlDbNamedFactory.createParam("dDescription", value));
        UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, false);
        List<Pos72ReceiptDescription> result = new ArrayList<Pos72ReceiptDescription>();
        while (itr.next()) {
            result.add(new Pos72ReceiptDescription(itr.getCurrentValue()));
        }
        itr.close();
        return result;
    }

    /**
     * Wczytuje opisy dla dokumentu.
     *
     * @param res
     * @param posId
     * @param receiptId
     * @param releaseResources
     * @return Mapa opisów - kluczem jest kolumna DescType
     */
    public static HashMap<Integer, String> wczytajMapeDlaReceipt(ISqlDbResource res, int posId, int receiptId, boolean releaseResources)
            throws Exception {

        HashMap<Integer, String> lista = new HashMap<Integer, String>();

        try {
            // Rows come ordered by DescType and then Ordinal, so appending them in arrival order
            // rebuilds each text without sorting. For example, rows (3, Ordinal 0, "abc") and (3,
            // Ordinal 1, "def") give the entry 3 -> "abcdef".
            String SQL = "select * from ReceiptDescription "
                    + "where PosId=:dPosId and ReceiptId = :dReceiptId order by DescType, Ordinal";

            ArrayList<ISqlDbStatementNamedParam> parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            parametry.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));

            UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, SQL, parametry, null, false);

            while (itr.next()) {

                UdrStruct udrStruct = itr.getCurrentValue();
                Integer nrPojemnika = udrStruct.getFieldIntegerValue("DescType");
                String descValue = udrStruct.getFieldStringValue("Description");

                String oldValue = lista.get(nrPojemnika);

                // The first piece for a DescType starts from an empty string, so the result does
                // not begin with "null".
                if (oldValue == null) {
                    oldValue = "";
                }

                lista.put(nrPojemnika, oldValue + descValue);
            }

            itr.close();
        } catch (Throwable e) {
            // Every Throwable, errors included, is rethrown as a plain Exception with the same
            // message and the original as cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            if (releaseResources == true) {
                res.release();
            }
        }

        return lista;
    }


    /**
     * Wczytuje opisy dla listy dokumentu. Pobiera ID ze złączonych tabel.
     *
     * @param res
     * @param sqlBody Dalsza część zapytania o opisy. Dołączone są tabele DocExt i Receipt
     * @param params parametry zapytania SQL
     * @param releaseResources
     * @return Mapa opisów - klucz -  idPos:idReceipt:DescType, wartość opis
     */
    public static HashMap<String, String> readMapForDocumentList(ISqlDbResource res, 
                String sqlBody, ArrayList<ISqlDbStatementNamedParam> params, 
                boolean releaseResources) throws Exception {

        HashMap<String, String> lista = new HashMap<String, String>();
        UdrClosableIterator itr = null;
        try {

            // sqlBody is placed after the two LEFT JOINs and before ORDER BY, so it has to supply
            // the WHERE part itself, and params must hold exactly the named parameters it uses.
            String SQL = "select * from ReceiptDescription "
                    + " LEFT JOIN DocExt ON ReceiptDescription.ReceiptId = DocExt.ReceiptId "
                    + "AND ReceiptDescription.PosId = DocExt.PosId "
                    + " LEFT JOIN Receipt ON ReceiptDescription.ReceiptId = Receipt.ReceiptId "
                    + "AND ReceiptDescription.PosId = Receipt.PosId "
                    + sqlBody
                    + " ORDER BY ReceiptDescription.posid, ReceiptDescription.receiptid, ReceiptDescription.desctype, ReceiptDescription.ordinal ";

            itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, SQL, params, null, false);

            while (itr.next()) {

                UdrStruct udrStruct = itr.getCurrentValue();
                Integer nrPojemnika = udrStruct.getFieldIntegerValue("DescType");

                // The key joins the printed values of PosId, ReceiptId and DescType; for example
                // PosId 2, ReceiptId 15 and DescType 4 give "2:15:4". Pieces for that key are
                // appended in Ordinal order, as with the map built per receipt.
                String klucz = udrStruct.getFieldObjectValue("PosId").toString() + ":"
                        + udrStruct.getFieldObjectValue("ReceiptId").toString() + ":"
                        + nrPojemnika;

                String descValue = udrStruct.getFieldStringValue("Description");

                String oldValue = lista.get(klucz);

                if (oldValue == null) {
                    oldValue = "";
                }

                lista.put(klucz, oldValue + descValue);
            }

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            // The iterator is closed here, in the finally block, so it is released even when
            // reading a row or building a key throws.
            if (itr != null) {
                itr.close();
            }
            if (releaseResources == true) {
                res.release();
            }
        }

        return lista;
    }
    
    /**
     * Aktualizuje opis dokumentu o podanym typie w tabeli ReceiptDescription:
     * usuwa dotychczasowy opis i zapisuje nowy.
     * @param res
     * @param name Nowa wartość opisu.
     * 
     */
    public static void updateReceiptDescription(ISqlDbResource res, int posId, 
            int receiptId, String name, int descType, boolean releaseResources) {
        // First deletes every row of that receipt and type through usun, then saves the new text
        // through write, which splits it into 255-character rows. Any failure is only printed to
        // the stack trace, and the method returns normally.
        try {
            Pos72ReceiptDescription.usun(res, posId, receiptId, descType, false);
            
            Pos72ReceiptDescription rd = new Pos72ReceiptDescription();
            rd.setDescription(name);
            rd.setPosId(posId);
            rd.setReceiptId(receiptId);
            rd.setDescType(descType);
            rd.write(res, "", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (releaseResources == true) {
                res.release();
            }
        }
    }

    
    public static UdrClosableIterator readFrozenReceiptsExtRecInfo(ISqlDbResource res, boolean closeResource)
            throws ESqlDbException {
        try {
            
            // Returns the open iterator to the caller, who must close it. The columns are renamed
            // FrozenReceiptId and FrozenPosId, and rows are filtered on fixed Receipt.Type and
            // DescType codes, newest ReceiptId first.
            String SQL = "SELECT rd.ReceiptId AS FrozenReceiptId, rd.PosId AS FrozenPosId, rd.Description AS Description FROM ReceiptDescription rd "
                    + "JOIN Receipt r ON r.ReceiptId = rd.ReceiptId AND r.PosId = rd.PosId "
                    + "WHERE r.Type = 20 AND rd.DescType = 22 order by FrozenReceiptId desc";
            ArrayList<ISqlDbStatementNamedParam> parametry = new ArrayList<ISqlDbStatementNamedParam>();
            return TSqlDbNamedFactory.readIteratorWithRowConv(res, SQL, parametry, null, false);
        } finally {
            if (closeResource) {
                res.release();
            }
        }
    }
    
    /**
     * Finds the receipt whose description piece of the fixed type equals transUUID and returns
     * {PosId, ReceiptId}, or null when there is no such row. Every Throwable is wrapped in
     * ESqlDbException.
     */
    public static int[] readFrozenReceiptIdByTransUUID(ISqlDbResource res, String transUUID, boolean closeResource)
            throws ESqlDbException {
        int[] frozenReceiptPosIdAndId = null;
        try {
            String SQL = "select rd.* from ReceiptDescription rd "
                    + "join Receipt r on (r.PosId = rd.PosId and r.ReceiptId = rd.ReceiptId) "
                    + "where rd.Description=:dDescription and rd.DescType = :dDescType and r.Type = :dType";
            
            ArrayList<ISqlDbStatementNamedParam> parametry = new ArrayList<ISqlDbStatementNamedParam>();
            parametry.add(TSqlDbNamedFactory.createParam("dDescription", transUUID));
            parametry.add(TSqlDbNamedFactory.createParam("dDescType", 46));
            parametry.add(TSqlDbNamedFactory.createParam("dType", 20));
            UdrStruct frozenReceipt = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, SQL, parametry, null, false);
            if (frozenReceipt != null) {
                frozenReceiptPosIdAndId = new int[2];
                frozenReceiptPosIdAndId[0] = UdrFactory.getKeyIdAsInt(frozenReceipt.getFieldObjectValue("PosId"));
                frozenReceiptPosIdAndId[1] = UdrFactory.getKeyIdAsInt(frozenReceipt.getFieldObjectValue("ReceiptId"));
            }
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeResource) {
                res.release();
            }
        }
        return frozenReceiptPosIdAndId;
    }
    
    public static void usun(ISqlDbResource res, int posId, int receiptId,
            int descType, boolean closeResources) throws ESqlDbException {
        // Removes every piece, whatever its Ordinal, of one description type of one receipt.
        String SQL = "delete from ReceiptDescription where PosId=:dPosId and ReceiptId=:dReceiptId and DescType=:dDescType";
        
        ArrayList<ISqlDbStatementNamedParam> parametry = TSqlDbNamedFactory.createEmptyParamList();
        parametry.add(TSqlDbNamedFactory.createParam("dPosId", posId));
        parametry.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
        parametry.add(TSqlDbNamedFactory.createParam("dDescType", descType));
        
        TSqlDbNamedFactory.write(res, SQL, parametry, "", closeResources);
    }
    
    
    /*------------------------------------------------------------------*\
    |*			       UDR Getters			    *|
    \*------------------------------------------------------------------*/
    public Integer getReceiptId() {
        return getInteger("ReceiptId");
    }
    
    public Integer getPosId() {
        return getInteger("PosId");
    }
    
    public Integer getDescType() {
        return getInteger("DescType");
    }
    
    public Integer getOrdinal() {
        return getInteger("Ordinal");
    }

    /**
     * @deprecated - Ordinal nadawany jest przy zapisie opisu
     */
    @Deprecated
    public void setOrdinal(Integer value) {
        // write sets Ordinal itself for each piece and then restores the previous value, so a
        // value set here is not what gets stored.
        setInteger("Ordinal", value);
    }
    
    public String getDescription() {
        return getString("Description");
    }
    
    
    /*------------------------------------------------------------------*\
    |*			       UDR Setters			    *|
    \*------------------------------------------------------------------*/
    public void setReceiptId(Integer ReceiptId) {
        setInteger("ReceiptId", ReceiptId);
    }
    
    public void setPosId(Integer PosId) {
        setInteger("PosId", PosId);
    }
    
    public void setDescType(Integer DescType) {
        setInteger("DescType", DescType);
    }
    
    public void setDescription(String Description) {
        setString("Description", Description);
    }
    
    /**
     * <<Z SQLDbEntity>>
     */
    private void updateStructure(UdrStruct struct, boolean updateChangeFlag) {
        // ReceiptId, PosId and DescType are loaded as id fields, while Ordinal and Description are
        // loaded as plain columns.
        putIdInteger("ReceiptId", struct, false, updateChangeFlag);
        putIdInteger("PosId", struct, false, updateChangeFlag);
        putIdInteger("DescType", struct, false, updateChangeFlag);
        
        putInteger("Ordinal", struct, updateChangeFlag);
        putString("Description", struct, updateChangeFlag);
        
    }
    
    /** Dzieli opis na części o długości co najwyżej 255 znaków. */
    private String[] getDescription255() {
        // The text is trimmed before it is cut, so leading and trailing whitespace is never
        // stored. Length is counted in Java chars; for example, 300 chars give pieces of 255 and
        // 45.
        List<String> parts = new ArrayList<String>();
        String description = getString("Description");
        // A null or empty text gives one empty piece. A text made only of whitespace becomes empty
        // after trim, the loop never runs, and an empty array comes back, so write then inserts no
        // row after its delete.
        if (description != null && description.length() > 0) {
            description = description.trim();
            while (description.length() > 0) {
                if (description.length() > 255) {
                    parts.add(description.substring(0, 255));
                    description = description.substring(255);
                } else {
                    parts.add(description);
                    description = "";
                }
            }
        } else {
            parts.add("");
        }
        return parts.toArray(new String[0]);
    }
    
    /**
     * Holds one row's Ordinal and Description piece while doRead collects the rows for sorting.
     */
    private class DescriptionPart {
        
        public int ordinal;
        public String description;
    }
    
    /** Sortuje części według ordinal i łączy je w jeden opis. */
    private String connectDescriptionParts(List<DescriptionPart> parts) {
        // A bubble sort: after each pass the largest remaining ordinal has settled at the end, so
        // c shrinks by one. Only strictly greater ordinals are swapped, so equal ordinals keep
        // their row order. For example, [2,0,1] becomes [0,2,1] and then [0,1,2] in the first
        // pass.
        int c = parts.size() - 1;
        for (int i = 0; i < parts.size() - 1; i++) {
            for (int z = 0; z < c; z++) {
                if (parts.get(z).ordinal > parts.get(z + 1).ordinal) {
                    DescriptionPart temp = parts.get(z);
                    parts.set(z, parts.get(z + 1));
                    parts.set(z + 1, temp);
                }
            }
            c--;
        }
        StringBuilder strB = new StringBuilder("");
        for (int i = 0; i < parts.size(); i++) {
            strB.append(parts.get(i).description);
        }
        return strB.toString();
    }
}
