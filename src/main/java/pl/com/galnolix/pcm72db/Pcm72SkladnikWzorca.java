/*
 * Represents one row of the SkladnikWzorca table, keyed by SkWzId. Its optional columns
 * CentrSkWzId, WyborWielu, CzyDodatek, RozneCeny and WyliczenieCeny are used only when a schema
 * check has found them. sprawdzWersjeBazy, or checkOptionalFields after the table flag is set,
 * must run before objects are built, because updateStructure and the optional getters and setters
 * read the static flags these checks set. Static methods look up a row by its CentrSkWzId and
 * stream rows changed after a given time, each with its TowarSkladnika rows as a nested multiset.
 * TUdrRowConverter narrows the CentrSkWzId lookup to two columns, and SkladnikConverter drops rows
 * whose TowarSkladnika multiset is empty.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SkladnikWzorca extends SqlDbTable implements Cloneable {
	
    /**
     * Shared by every instance; these flags start false and are only ever set to true, never
     * reset.
     */
    private static boolean locIsExistsTable = false;
    private static boolean locIsFieldCentrId = false;
    private static boolean locIsFieldWyborWielu = false;
    private static boolean locIsFieldCzyDodatek = false;
    private static boolean locIsFieldRozneCeny = false;
    private static boolean locIsFieldWyliczenieCeny = false;

    
    public static boolean isExistsTable(){
        return locIsExistsTable;
    }    
    /**
     * Runs the table check and the column check on the same resource without letting either
     * release it, then releases it once at the end if freeResource is true. Every Throwable is
     * swallowed silently, leaving whatever flags were set before the failure.
     */
    public static void sprawdzWersjeBazy(ISqlDbResource res, boolean freeResource) {
        try {
            // Must come first: checkOptionalFields returns at once while locIsExistsTable is
            // false.
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, res, false);
            checkOptionalFields(res, false);
        }catch (Throwable e){
        }finally {
            if (freeResource){
                res.release();
            }
        }
    }
    
    public static void checkOptionalFields(ISqlDbResource resource, boolean freeResource){
         try {
            // The early return still passes through the finally block, so the resource is released
            // here too when freeResource is true.
            if (!locIsExistsTable)
                return;
            
            // The set is probed with lower-case names only, so a name listed with other casing
            // would not set its flag.
            HashSet<String> cols = TSqlDbNamedFactory.readColumnListForTable(resource, tblName, false);
            if (cols.contains("centrskwzid") )
                locIsFieldCentrId = true;
            if (cols.contains("wyborwielu") )
                locIsFieldWyborWielu = true;
            if (cols.contains("czydodatek") )
                locIsFieldCzyDodatek = true;
            if (cols.contains("rozneceny") )
                locIsFieldRozneCeny = true;
            if (cols.contains("wyliczenieceny") )
                locIsFieldWyliczenieCeny = true;
        }catch (ESqlDbException e){
            e.printStackTrace();
        }finally {
            if (freeResource){
                resource.release();
            }
       }
    }
    /* Zwraca SkWzId składnika o podanym CentrSkWzId lub null, jeśli go nie ma */
    public static Integer checkByCentrId(ISqlDbResource resource, Integer centrId, boolean freeResource){
        
        // Stays null when no row matches or when the read fails; those failures are printed, not
        // thrown.
        Integer skWzId = null;
         try {
            String select = "select * from SkladnikWzorca where CentrSkWzId = :dCentrSkWzId";
            ArrayList prms = TSqlDbNamedFactory.createEmptyParamList();
            prms.add(TSqlDbNamedFactory.createParam("dCentrSkWzId", centrId));      
            // TUdrRowConverter reduces the row to SkWzId and CentrSkWzId, and only SkWzId is read
            // back from the result.
            UdrStruct skLadWzoruCentralnego = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,select,prms, new TUdrRowConverter(), false);
            if (skLadWzoruCentralnego != null)
                skWzId = skLadWzoruCentralnego.getFieldIntegerValue("SkWzId");
        }catch (ESqlDbException e){
            e.printStackTrace();
        }catch (UdrException e){
            e.printStackTrace();         
        }finally {
            if (freeResource){
                resource.release();
            }
        }
        return skWzId;
    }
    
    
    private String idFlds[] = new String[]{ "SkWzId" };
    /**
     * Zmiana is passed as the date-field list to both the update and the insert SQL builders in
     * store.
     */
    private String getdateFlds[] = new String[]{ "Zmiana" };

    private static String tblName = "SkladnikWzorca";


    public Pcm72SkladnikWzorca() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SkladnikWzorca(UdrStruct struct) {
        updateStructure(struct);
    }

		
    public void setSkWzId(Integer v) {
        setInteger("SkWzId", v);
    }
	
    public Integer getSkWzId() {
        return getInteger("SkWzId");
    }

    /**
    * Wzorzec składnika (TowId) lub 0 jeśli dowolny (TowIdWzorca) 
    */
    public void setTowIdWzorca(Integer v) {
        setInteger("TowIdWzorca", v);
    }
	
    /**
    * Wzorzec składnika (TowId) lub 0 jeśli dowolny (TowIdWzorca) 
    */
    public Integer getTowIdWzorca() {
        return getInteger("TowIdWzorca");
    }

    /**
    * Nazwa składnika (Nazwa) 
    */
    public void setNazwa(String v) {
        setString("Nazwa", v);
    }
	
    /**
    * Nazwa składnika (Nazwa) 
    */
    public String getNazwa() {
        return getString("Nazwa");
    }

    /**
    * Kolejność pozycji w przypadku sortowania (0..@), -1: auto (Kolejnosc) 
    */
    public void setKolejnosc(Integer v) {
        setInteger("Kolejnosc", v);
    }
	
    /**
    * Kolejność pozycji w przypadku sortowania (0..@), -1: auto (Kolejnosc) 
    */
    public Integer getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    /**
    * Jaka ilość domyślnie dodawana do liczby składników (Ilosc) 
    */
    public void setIlosc(INumber v) {
        setDecimal("Ilosc", v);
    }
	
    /**
    * Jaka ilość domyślnie dodawana do liczby składników (Ilosc) 
    */
    public INumber getIlosc() {
        return getDecimal("Ilosc");
    }

    /**
    * Cena domyślna, w walucie ceny głównej sklepu (Cena) 
    */
    public void setCena(INumber v) {
        setDecimal("Cena", v);
    }
	
    /**
    * Cena domyślna, w walucie ceny głównej sklepu (Cena) 
    */
    public INumber getCena() {
        return getDecimal("Cena");
    }

    /**
    * 0 = opcjonalny, 1 = standardowo obecny, 2 albo 99 - standardowo nieobecny (Obowiazkowy) 
    */
    public void setObowiazkowy(Integer v) {
        setInteger("Obowiazkowy", v);
    }
	
    /**
    * 0 = opcjonalny, 1 = standardowo obecny, 2 albo 99 - standardowo nieobecny (Obowiazkowy) 
    */
    public Integer getObowiazkowy() {
        return getInteger("Obowiazkowy");
    }

    /**
    * 1: AK, 0 (lub brak danych): nieaktywny, można używać danych, ale nie wprowadzać ich w systemie (Aktywny) 
    */
    public void setAktywny(Integer v) {
        setInteger("Aktywny", v);
    }
	
    /**
    * 1: AK, 0 (lub brak danych): nieaktywny, można używać danych, ale nie wprowadzać ich w systemie (Aktywny) 
    */
    public Integer getAktywny() {
        return getInteger("Aktywny");
    }

    /**
    * Czas ostatniej zmiany danych o składniku (rekordu) (Zmiana) 
    */
    public void setZmiana(IDateTime v) {
        setDate("Zmiana", v);
    }
	
    /**
    * Czas ostatniej zmiany danych o składniku (rekordu) (Zmiana) 
    */
    public IDateTime getZmiana() {
        return getDate("Zmiana");
    }

    public void setCentrSkWzId(Integer v) {
        // Setters for optional columns do nothing, and their getters return null, while the column
        // was not detected, so the flags decide whether these values exist at all.
        if(!locIsFieldCentrId) 
            return;
        setInteger("CentrSkWzId", v);
    }
	
    public Integer getCentrSkWzId() {
        if(!locIsFieldCentrId) 
            return null;
        return getInteger("CentrSkWzId");
    }

    /**
    * 1: tak, 0: nie (WyborWielu) 
    */
    public void setWyborWielu(Integer v) {
        if(!locIsFieldWyborWielu) 
            return;
        setInteger("WyborWielu", v);
    }
	
    /**
    * 1: tak, 0: nie (WyborWielu) 
    */
    public Integer getWyborWielu() {
        if(!locIsFieldWyborWielu) 
            return null;
        return getInteger("WyborWielu");
    }

    /**
    * 1: tak, 0: nie (CzyDodatek) 
    */
    public void setCzyDodatek(Integer v) {
        if(!locIsFieldCzyDodatek) 
            return;
        setInteger("CzyDodatek", v);
    }
	
    /**
    * 1: tak, 0: nie (CzyDodatek) 
    */
    public Integer getCzyDodatek() {
        if(!locIsFieldCzyDodatek) 
            return null;
        return getInteger("CzyDodatek");
    }

    /**
    * 1: tak, 0: nie (RozneCeny) 
    */
    public void setRozneCeny(Integer v) {
        if(!locIsFieldRozneCeny) 
            return;
        setInteger("RozneCeny", v);
    }
	
    /**
    * 1: tak, 0: nie (RozneCeny) 
    */
    public Integer getRozneCeny() {
        if(!locIsFieldRozneCeny) 
            return null;
        return getInteger("RozneCeny");
    }

    /**
    * 1: tak, 0: nie (WyliczenieCeny) 
    */
    public void setWyliczenieCeny(Integer v) {
        if(!locIsFieldWyliczenieCeny) 
            return;
        setInteger("WyliczenieCeny", v);
    }
	
    /**
    * 1: tak, 0: nie (WyliczenieCeny) 
    */
    public Integer getWyliczenieCeny() {
        if(!locIsFieldWyliczenieCeny) 
            return null;
        return getInteger("WyliczenieCeny");
    }



    /**
     * Mandatory columns are always copied from struct. Each optional column is copied only if its
     * flag is already true, so an object built before the schema check lacks those entries in its
     * map even after the flags change.
     */
    private void updateStructure(UdrStruct struct) {
	elements = new HashMap<>();

	putInteger("SkWzId", struct);

	putInteger("TowIdWzorca", struct);

	putString("Nazwa", struct);

	putInteger("Kolejnosc", struct);

	putDecimal("Ilosc", struct);

	putDecimal("Cena", struct);

	putInteger("Obowiazkowy", struct);

	putInteger("Aktywny", struct);

	putDate("Zmiana", struct);

    if(locIsFieldCentrId) 
        putInteger("CentrSkWzId", struct);

    if(locIsFieldWyborWielu) 
        putInteger("WyborWielu", struct);

    if(locIsFieldCzyDodatek) 
        putInteger("CzyDodatek", struct);

    if(locIsFieldRozneCeny) 
        putInteger("RozneCeny", struct);

    if(locIsFieldWyliczenieCeny) 
        putInteger("WyliczenieCeny", struct);

        super.setChangeFlag();
    }

    /**
     * Odczytuje składniki wzorców zmienione po wyznaczonym czasie, z towarami
     * składnika dołączonymi jako multiset "TowarSkladnika".
     * @param conn
     * @param sinceTime
     * @param sklepId jeśli dodatnie, oznacza dodatkowy warunek - tylko
     * towary z SklepFlagi podanego sklepu
     * @param freeResource
     * @return iterator po składnikach
     */
    public static UdrClosableIterator readSkladnikiByTime(ISqlDbResource conn, IDateTime sinceTime, int sklepId, boolean freeResource) throws Exception{
        
        // Used only inside the TBlokZmian and SFBlokZmian subqueries, which are added only when
        // sklepId is positive.
        String sklepIdStr = Integer.toString(sklepId);
        try {
            String sele = "select * ";
            String lefts = "(select BlokZmian from Towar t where t.TowId=SkladnikWzorca.TowIdWzorca) as TBlokZmian, " +
                           "(select BlokZmian from SklepFlagi sf where sf.SklepId=" +sklepIdStr+" and sf.TowId=SkladnikWzorca.TowIdWzorca) as SFBlokZmian";
            // For sklepId 0 or below the main query is "select * from SkladnikWzorca where Zmiana
            // >:dZmiana order by SkWzId". For sklepId 5 it also selects TBlokZmian from Towar and
            // SFBlokZmian from the SklepFlagi row of shop 5 for the template's TowIdWzorca.
            if (sklepId > 0){
                sele += ", "+lefts;           
            }
            String selc = sele + " from SkladnikWzorca where Zmiana >:dZmiana";
            // Reads the TowarSkladnika rows of the same changed components, ordered by SkWzId and
            // then TowId so they follow the main query's SkWzId order.
            String selt = "select * from TowarSkladnika where SkWzId in (select SkWzId from SkladnikWzorca SW where SW.Zmiana>:dZmiana) order by SkWzId, TowId";
            ArrayList prms = TSqlDbNamedFactory.createEmptyParamList();
            // Both queries share this parameter list, so the dSklepId added below is bound in both
            // when a shop is given.
            prms.add(TSqlDbNamedFactory.createParam("dZmiana", sinceTime.getTime()));

            if (sklepId > 0){            
                // Restricts the components, and through the rebuilt selt also their TowarSkladnika
                // rows, to templates whose TowIdWzorca appears in SklepFlagi for the shop.
                selc = selc + " and TowIdWzorca in (select TowId from SklepFlagi where SklepFlagi.SklepId = :dSklepId)";  
                prms.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                selt = "select * from TowarSkladnika where SkWzId in " +
                            " (select SkWzId from SkladnikWzorca SW where SW.Zmiana>:dZmiana and SW.TowIdWzorca in " +
                            "(select TowId from SklepFlagi where SklepFlagi.SklepId = :dSklepId)) order by SkWzId, TowId";
            }
            
            String sel = selc+" order by SkWzId";
              
            // The converter is keyed on SkWzId and given the child iterator under the name
            // TowarSkladnika, so each main row can carry the child rows that have the same key.
            TMultisetRowConverter conv = new TMultisetRowConverter();
            conv.setKeyFields(new String[] { "SkWzId" });
            // The child iterator is opened with false as its last argument and the main read with
            // true, so only the outer read gets the release request.
            UdrClosableIterator tit = TSqlDbNamedFactory.readIteratorWithRowConv(conn, selt , prms, null, false);
            conv.addExtIterator("TowarSkladnika", tit);
            
            return TSqlDbNamedFactory.readIteratorWithRowConv(conn, sel, prms, conv, true);
        } catch (Throwable e) {
            conn.release();
            throw new Exception(e.getMessage(), e);
        }
    }
    

    public void store(boolean checkExists, ISqlDbResource res, boolean freeResource) throws ESqlDbException {
        // Updates when a row with the current SkWzId exists, otherwise inserts and takes the
        // generated identifier; the resource is released in finally if freeResource is true.
        try {
            if (checkExists) {
                ArrayList prms;
                // The existence query runs whatever SkWzId holds, with its parameters from
                // prepareParams(false).
                prms = prepareParams(false);

                String qry = "select " + idFlds[0]+ " from " + tblName + " where " + idFlds[0] + " = :d" + idFlds[0];
                boolean isUpdate = false;
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(res,qry,prms, null, false) != null) {
                    isUpdate = true;
                }

                if (isUpdate) {
                    TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tblName, idFlds, getdateFlds), prms, "", false);
                } else {
                    // Any value other than -1 from write overwrites SkWzId, even one set before
                    // the insert.
                    int newId = TSqlDbNamedFactory.write(res, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), res.getLastAddedIdSql(), false);
                    if (newId != -1) {
                        setSkWzId(newId);
                    }
                }
            } else {
                int newId = TSqlDbNamedFactory.write(res, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), res.getLastAddedIdSql(), false);
                if (newId != -1) {
                    setSkWzId(newId);
                }
            }

            // Reached only after a successful write, so on failure the object stays marked as
            // changed.
            super.clearChangeFlag();
        }finally {
            if (freeResource){
                res.release();
            }
        }
    }


    @Override
    public Object clone() {
        Pcm72SkladnikWzorca dup = new Pcm72SkladnikWzorca();
        // Copies the current field values into the fresh object's map, including the optional
        // columns it holds.
        super.copyTo(dup.elements);
        return dup;
    }
    
    /**
     * Reduces each row to two columns, SkWzId at index 0 and CentrSkWzId at index 1, both
     * converted with UdrFactory.getKeyIdAsInt; a null CentrSkWzId stays null and is not converted.
     * The source must contain both columns, since convertRow looks up each one by name in colMap.
     */
    private static class TUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap colMap) {
            UdrColumnMap res = UdrFactory.createColumnMap();
            res.put("SkWzId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            res.put("CentrSkWzId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            return res;
        }

        @Override
        public Object[] convertRow(UdrColumnMap colMap, Object[] row) throws UdrException {
            Object[] res = new Object[2];
            res[0] = UdrFactory.getKeyIdAsInt(row[colMap.get("SkWzId").getColumnNumber()]);
            res[1] = null;
            if ((row[colMap.get("CentrSkWzId").getColumnNumber()]) != null)
                res[1] = UdrFactory.getKeyIdAsInt(row[colMap.get("CentrSkWzId").getColumnNumber()]);
            
            return res;
        }

    }
    
    
    // ======================================================================
    // Konwerter składników
    // ======================================================================  
    static class SkladnikConverter extends TMultisetRowConverter{
        IUdrIdFactory ud = TUdrIdFactory.createIdFactory();
        /**
         * Column map produced by the parent conversion, kept so convertRow can find the
         * TowarSkladnika column; convertColumnMap must run before convertRow.
         */
        private UdrColumnMap  locColMap;

        public SkladnikConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap colMap) {
            locColMap = super.convertColumnMap(colMap);
            return locColMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap colMap, Object[] row) throws UdrException {
            // A row is returned as the parent converted it when it lacks the TowarSkladnika column
            // or holds null or a non-UdrTable value there.
            Object[] res = super.convertRow(colMap, row);
            // pomija wiersze z pustym multisetem TowarSkladnika
            if (((locColMap.get("TowarSkladnika")) != null) && 
                (res[locColMap.get("TowarSkladnika").getColumnNumber()] != null) && 
                (res[locColMap.get("TowarSkladnika").getColumnNumber()] instanceof UdrTable)){   
                UdrTable utf;
                utf = (UdrTable)res[locColMap.get("TowarSkladnika").getColumnNumber()];
                // A component with two TowarSkladnika rows has count 2 and is kept; count 0
                // returns null.
                if (utf.getCount() == 0)
                    return null;
            }               
            return res;
        }
    }
}
