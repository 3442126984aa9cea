/*
 * Reads and writes a header table and its line table (the product table) through named-parameter
 * SQL, mapping rows to and from UdrStruct values. The constructors append the identifier fields to
 * the given field lists, build one row converter per table, and then build the base SQL strings
 * once. The accessor methods add WHERE, ORDER BY and timestamp endings each time they are called.
 * write runs in one transaction: it inserts or updates the header, then inserts or updates each
 * line under the header id, commits, and reads the header back. Delete and restore only change
 * IsActive, and the read methods return a single struct, a table or an iterator.
 */
package pl.com.galnolix.kk20db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Holds the SQL and converters for one header/line table pair. This class assigns its fields only
 * in the constructors, so one instance can serve many calls.
 */
public class JDbLibDocProduct {
// stringi nazwy tabel
    protected IUdrIdFactory udrIdFactory = null;       // identyfikatory danych
    protected String tableName = null;                 // nazywa tabeli z danymi głównymi
    protected String tableIdName = null;               // nazwa identyfikatora głównego
    protected String productTableName = null;          // nazwa tabeli z produktami
    protected String productTableIdName = null;        // nazwa identyfikatora produktu
    /**
     * Name under which the line id is stored in each line struct. With the first constructor it
     * equals productTableIdName. With the second it can differ, while productTableIdName stays the
     * SQL column name.
     */
    protected String productTableIdUdrName = null;        // nazwa identyfikatora produktu w strukturze
    /**
     * These are the caller's own list objects. The constructors append the identifier definitions
     * to them, so the caller sees the lists grow.
     */
    protected List<DbFactory.IFieldDefinition> tableFields = null;           // lista pól w tabeli głownej
    protected List<DbFactory.IFieldDefinition> productTableFields = null;    // lista pola w tabeli produktów
    /**
     * Built from tableFields after the id field has been appended, and used by every header read
     * that returns full rows.
     */
    protected UdrRowConverter tableRowConverter = null;
    protected UdrRowConverter productTableRowConverter = null;
    protected String insertQuery = null;
    protected String selectQuery = null;
    /**
     * Added after the VALUES placeholders. It fills Creation and LastUpdate with the database's
     * getdate() and closes the VALUES list, which the base insert strings leave open.
     */
    protected String nowLastUpdateCreationDateInsert = ",getdate(),getdate())";                     // do zapisu
    /**
     * Added after the SET list, so every update through the NowDate accessors also stamps
     * LastUpdate.
     */
    protected String nowLastUpdateDateUpdate = ",LastUpdate=getdate()";   // do update
    protected String insertProductQuery = null;
    protected String updateQuery = null;
    protected String deleteQuery = null;
    protected String restoreQuery = null;
    protected String updateProductQuery = null;
    protected String deleteProductQuery = null;
    protected String selectProductsQuery = null;
    protected String readIdQuery = null;       // odczyt identyfikatorów


// konstruktor

    public JDbLibDocProduct(IUdrIdFactory udrIdFactory, // klasa do tworzenia identyfikatorów
            String tableName, // nazwa tabeli głównej
            String productTableName, // nazwa tabeli pozycji
            String productTableIdName, // nazwa identyfikatora pozycji
            List<DbFactory.IFieldDefinition> tableFields, // lista pól w tabeli głównej
            List<DbFactory.IFieldDefinition> productTableFields) { // lista pol w tabeli pozycji

        super();
        this.udrIdFactory = udrIdFactory;
        this.tableName = tableName;

        this.productTableIdName = productTableIdName;
        // With this constructor the line id has the same name in the struct as in the column.
        productTableIdUdrName = productTableIdName;

        this.productTableName = productTableName;
        this.tableFields = tableFields;
        this.productTableFields = productTableFields;

        // The header id column comes from the table name: tableName "Doc" gives "DocId". The same
        // name serves as the header's struct field and as the foreign key column in the line
        // table.
        tableIdName = tableName + "Id";

        // The id definitions must be appended before the converters and SQL are built, because
        // both walk these lists.
        this.tableFields.add(DbFactory.getIdFieldDefinition(tableIdName,
                ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));

        // The line table gets two id definitions: the header id that links the line to its header,
        // and the line's own id.
        this.productTableFields.add(DbFactory.getIdFieldDefinition(tableIdName,
                ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
        this.productTableFields.add(DbFactory.getIdFieldDefinition(productTableIdName,
                ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));

        tableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(this.tableFields, udrIdFactory);
        productTableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(this.productTableFields, udrIdFactory);

        // Both init methods read tableIdName, productTableIdName and the completed field lists, so
        // they run last.
        initTableSql();
        initProductTableSql();
    }


    /**
     * Same as the first constructor, except that the line id is read from and written to structs
     * under productTableIdUdrName, while SQL keeps productTableIdName.
     */
    public JDbLibDocProduct(IUdrIdFactory udrIdFactory, // klasa do tworzenia identyfikatorów
            String tableName, // nazwa tabeli głównej
            String productTableName, // nazwa tabeli pozycji
            String productTableIdName, // nazwa identyfikatora pozycji
            String productTableIdUdrName, // nazwa identyfikatora pozycji w strukturze
            List<DbFactory.IFieldDefinition> tableFields, // lista pól w tabeli głównej
            List<DbFactory.IFieldDefinition> productTableFields) { // lista pol w tabeli pozycji

        super();
        this.udrIdFactory = udrIdFactory;
        this.tableName = tableName;


        this.productTableIdName = productTableIdName;
        this.productTableName = productTableName;
        this.tableFields = tableFields;
        this.productTableFields = productTableFields;
        this.productTableIdUdrName = productTableIdUdrName;

        tableIdName = tableName + "Id";

        this.tableFields.add(DbFactory.getIdFieldDefinition(tableIdName,
                ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));

        this.productTableFields.add(DbFactory.getIdFieldDefinition(tableIdName,
                ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));

        // This id definition gets both names, so the line converter maps the column
        // productTableIdName to the struct field productTableIdUdrName.
        this.productTableFields.add(DbFactory.getIdFieldDefinition(productTableIdName, productTableIdUdrName,
                ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));

        tableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(this.tableFields, udrIdFactory);
        productTableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(this.productTableFields, udrIdFactory);

        initTableSql();
        initProductTableSql();
    }

    /**
     * Builds the header's insert, update, soft-delete, restore, id-only and select strings. Only
     * fields whose isPrimaryKey() is false enter the column and SET lists.
     */
    private void initTableSql() {

        insertQuery = "INSERT INTO " + tableName + "(";
        updateQuery = "UPDATE " + tableName + " SET ";
        readIdQuery = "SELECT " + tableIdName + " FROM " + tableName;
        deleteQuery = "UPDATE " + tableName + " SET IsActive=0,LastUpdate=getdate() WHERE " + tableIdName + "=:" + tableIdName;
        restoreQuery = "UPDATE " + tableName + " SET IsActive=1,LastUpdate=getdate() WHERE " + tableIdName + "=:" + tableIdName;
        selectQuery = "SELECT " + tableName + ".* FROM " + tableName;

        DbFactory.IFieldDefinition field;
        // Each non-key field adds "name," to the insert column list and "name=:name," to the SET
        // list, so each list ends with one extra comma.
        for (int i = 0; i < tableFields.size(); i++) {
            field = tableFields.get(i);
            if (!field.isPrimaryKey()) // jesli nie jets kluczem glownym
            {
                insertQuery += field.getName();
                updateQuery += field.getName() + "=:" + field.getName();
                insertQuery += ",";
                updateQuery += ",";
            }
        }

        // Removing the last character drops that trailing comma. This assumes at least one non-key
        // field; with none, the cut removes the "(" or the space after SET instead.
        insertQuery = insertQuery.substring(0, insertQuery.length() - 1);
        updateQuery = updateQuery.substring(0, updateQuery.length() - 1);


        // Zapytanie na dodawanie nowych rekordów
        this.insertQuery += "," + "Creation" + "," + "LastUpdate" + ")" + " VALUES" + "(";

        // The placeholders follow the same order and filter as the column list, so the k-th column
        // pairs with the k-th :name.
        for (int i = 0; i < tableFields.size(); i++) {
            field = tableFields.get(i);
            if (!field.isPrimaryKey()) // jesli nie jets kluczem glownym
            {
                this.insertQuery += ":" + field.getName();
                this.insertQuery += ",";
            }
        }

        // Drops the last comma. For table Doc with non-key fields A and B this leaves INSERT INTO
        // Doc(A,B,Creation,LastUpdate) VALUES(:A,:B, which insertNowDateQuery completes.
        this.insertQuery = this.insertQuery.substring(0, this.insertQuery.length() - 1);

    }

    /**
     * Builds the line-table strings the same way, except that the insert names the line id and the
     * header id explicitly at the start of both the column list and the placeholder list.
     */
    private void initProductTableSql() {
        insertProductQuery = "INSERT INTO " + productTableName + "(";
        // These two ids are written out here, so the loop below relies on their definitions
        // reporting isPrimaryKey() as true; otherwise each would appear twice.
        insertProductQuery = insertProductQuery + productTableIdName + "," + tableIdName + ",";
        updateProductQuery = "UPDATE " + productTableName + " SET ";
        // A line is removed by the pair of header id and line id. The header delete, by contrast,
        // only clears IsActive.
        deleteProductQuery = "DELETE FROM " + productTableName + " WHERE "
                + tableIdName + "=:" + tableIdName
                + " AND " + productTableIdName + "=:" + productTableIdName;
        selectProductsQuery = "SELECT " + productTableName + ".* FROM " + productTableName;

        DbFactory.IFieldDefinition field;
        for (int i = 0; i < productTableFields.size(); i++) {
            field = productTableFields.get(i);
            if (!field.isPrimaryKey()) // jesli nie jets kluczem glownym
            {
                insertProductQuery += field.getName();
                updateProductQuery += field.getName() + "=:" + field.getName();
                insertProductQuery += ",";
                updateProductQuery += ",";
            }
        }

        insertProductQuery = insertProductQuery.substring(0, insertProductQuery.length() - 1);
        updateProductQuery = updateProductQuery.substring(0, updateProductQuery.length() - 1);

        // Zapytanie na dodawanie do pozycji
        this.insertProductQuery += "," + "Creation" + "," + "LastUpdate" + ")" + " VALUES" + "(";
        // Example: line table Pos with id PosId, header id DocId and one non-key field Qty ends as
        // INSERT INTO Pos(PosId,DocId,Qty,Creation,LastUpdate) VALUES(:PosId,:DocId,:Qty. Unlike
        // the header insert, this still works with no non-key fields, because the cut then removes
        // the comma after the header id.
        this.insertProductQuery += ":" + productTableIdName + "," + ":" + tableIdName + ",";

        for (int i = 0; i < productTableFields.size(); i++) {
            field = productTableFields.get(i);
            if (!field.isPrimaryKey()) // jesli nie jets kluczem glownym
            {
                this.insertProductQuery += ":" + field.getName();
                this.insertProductQuery += ",";
            }
        }

        this.insertProductQuery = this.insertProductQuery.substring(0, this.insertProductQuery.length() - 1);

    }

// deleteById oznacza rekord jako nieaktywny i zwraca jego identyfikator z IsActive=false

    public UdrStruct deleteById(
            UdrIdentifier id, // identyfikator rekordu do usuniecia
            ISqlDbResource resource,
            IUdrIdFactory udrIdFactory,
            boolean can_release)
            throws EDbControllerExceptionKK20, EDbNoneTransactionException {

        // Soft delete: one UPDATE sets IsActive=0 and stamps LastUpdate in its own transaction.
        // The row stays in the table, and no statement here touches the line table.
        try {
            locStartTransaction(resource);

            // The id becomes an integer parameter through the udrIdFactory argument, not the
            // instance field.
            List<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneIntIdParamList(tableIdName, id, udrIdFactory);
            TSqlDbNamedFactory.write(resource, deleteQuery(), params, "", false);
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(resource);
            throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.DeleteById " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(resource);
            throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.DeleteById " + ex.getMessage(), ex);
        } finally {
            // The resource is released whether or not the statement succeeded, provided the caller
            // handed over ownership through can_release.
            if (can_release) {
                resource.release();
            }
        }
        // Reached only after the update and the commit succeed. The struct is built locally and
        // holds just the id and IsActive=false; the row is not read back.
        TBasicUdrStruct doc = new TBasicUdrStruct();
        doc.addIdentifierValue(tableIdName, id);
        doc.addBooleanValue("IsActive", false);
        return doc;
    }

// restore by funkcja przywracająca rekord
    public UdrStruct restoreById(
            UdrIdentifier id, // identyfikator rekordu do przywrocenia
            ISqlDbResource resource,
            IUdrIdFactory udrIdFactory,
            boolean can_release)
            throws EDbControllerExceptionKK20, EDbNoneTransactionException {

        // Works like deleteById but sets IsActive=1. The returned struct carries IsActive=true.
        try {
            locStartTransaction(resource);

            List<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneIntIdParamList(tableIdName, id, udrIdFactory);
            TSqlDbNamedFactory.write(resource, restoreQuery(), params, "", false);
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(resource);
            throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.RestoreById " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(resource);
            throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.RestoreById " + ex.getMessage(), ex);
        } finally {
            if (can_release) {
                resource.release();
            }
        }
        TBasicUdrStruct doc = new TBasicUdrStruct();
        doc.addIdentifierValue(tableIdName, id);
        doc.addBooleanValue("IsActive", true);
        return doc;
    }


//zwraca produkty do danego parametru
    public UdrTable readProductsById(UdrIdentifier id, ISqlDbResource resource, IUdrIdFactory udrIdFactory, boolean can_release)
            throws EDbControllerExceptionKK20 {
        UdrTable result;
        try {
            // Selects every line whose header-id column equals id, with no IsActive filter and no
            // ordering, and converts each row with the line converter.
            List<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneIntIdParamList(tableIdName, id, udrIdFactory);
            // can_release is passed to the iterator factory and is also checked in the finally
            // block below.
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, readProductsQuery(), params, productTableRowConverter, can_release);
            // All rows are copied into an in-memory table of STRUCT elements, and the iterator is
            // closed before the table is returned.
            TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (it.next()) {
                table.addElement(it.getCurrentValue());
            }
            it.close();
            result = table;

        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } catch (UdrException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {
            if (can_release) {
                resource.release();
            }

        }

        return result;
    }

    public UdrClosableIterator readListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource resource)
            throws EDbControllerExceptionKK20 {
        // Convenience overload that hands the resource over for release.
        return this.readListForBuffer(udrIdFactory, resource, true);
    }


    // dla klienta wystawia listę kartotekową
    public UdrClosableIterator readListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource resource, boolean can_release)
            throws EDbControllerExceptionKK20 {
        UdrClosableIterator result;
        // No parameters are bound. The query returns every header row, active or not, ordered by
        // id.
        List<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        try {
            result = TSqlDbNamedFactory.readIteratorWithRowConv(resource, readAllOrderByIdQuery(), params,
                    tableRowConverter, can_release);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {
            if (can_release) {
                resource.release();
            }
        }

        return result;
    }


    /**
     * Iterates only the header id column of every row. Each row becomes a struct with one
     * integer-id field named tableIdName. The resource is released unconditionally, with no flag.
     */
    public UdrClosableIterator readContractIdIterator(ISqlDbResource resource)
            throws EDbControllerExceptionKK20 {
        UdrClosableIterator result;
        List<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        try {
            result = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    this.readIdQuery(),
                    params,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter(tableIdName, tableIdName),
                    true);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {
            resource.release();
        }

        return result;
    }

    /**
     * Same single-id rows as readContractIdIterator, limited to rows whose LastUpdate is at or
     * after lastUpdate. The resource is also released unconditionally.
     */
    public UdrClosableIterator readIdSinceLastUpdateIterator(ISqlDbResource resource, IDateTime lastUpdate)
            throws EDbControllerExceptionKK20 {
        UdrClosableIterator result;
        try {
            result = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    readIdQuerySinceLastUpdate(),
                    getSelectSinceLastUpdateParam(lastUpdate),
                    TSqlDbNamedFactory.createOneIntUdrRowConverter(tableIdName, tableIdName),
                    true);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {
            resource.release();
        }

        return result;
    }

// generowanie paramkterów do instertu udpate delete dla głównej tabeli
    private void addTableParams(UdrStruct articleStruct, List<ISqlDbStatementNamedParam> params) throws UdrException {
	// jeśli struktura ma identyfikator, dodajemy go jako parametr

        if (articleStruct.hasField(tableIdName)) {
            // The id parameter is added only when the struct carries the id, which is the update
            // case. The insert text has no :id placeholder, so inserts are built without it.
            params.add(TSqlDbNamedFactory.createParam(tableIdName, udrIdFactory.getIntFromId(articleStruct.getFieldIdentifierValue(tableIdName))));
        }


        // Each non-key field becomes one parameter, in list order, with its value read from the
        // struct by DbFactory.getParam.
        for (int i = 0; i < tableFields.size(); i++) {
            DbFactory.IFieldDefinition field = tableFields.get(i);
            if (!field.isPrimaryKey()) // jesli nie jets kluczem glownym
            {
                params.add(getParam(articleStruct, field));
            }
        }
    }


    /**
     * Builds one line's parameters: the header id supplied by the caller (not read from the line),
     * the line id read from the struct under productTableIdUdrName, then each non-key field. The
     * same list serves both the insert and the update of a line, so a new line struct must already
     * carry its own id.
     */
    private void addProductTableParams(UdrStruct productStruct, List<ISqlDbStatementNamedParam> params, UdrIdentifier tableId) throws UdrException {


        params.add(TSqlDbNamedFactory.createParam(tableIdName, udrIdFactory.getIntFromId(tableId)));

        params.add(TSqlDbNamedFactory.createParam(productTableIdName,
                udrIdFactory.getIntFromId(productStruct.getFieldIdentifierValue(productTableIdUdrName))));

        for (int i = 0; i < productTableFields.size(); i++) {
            DbFactory.IFieldDefinition field = productTableFields.get(i);
            if (!field.isPrimaryKey()) // jesli nie jets kluczem glownym
            {
                params.add(getParam(productStruct, field));
            }
        }
    } // generuje paramteyr do productFields wystarczy id produtku , glowe

// metoda update
    public void positionUpdate(UdrStruct articleStruct, ISqlDbResource resource,
            String lastEditedWorker, IUdrIdFactory udrIdFactory, boolean can_release) throws EDbControllerExceptionKK20,
            EDbNoneTransactionException, UdrException, ESqlDbException {
        // Writes line changes after a header update. write calls this inside its transaction with
        // can_release false, so nothing here commits or rolls back.
        List<ISqlDbStatementNamedParam> params;
        try {
            // The lines come from the header struct's table field whose name equals
            // productTableName.
            UdrTable productTable = articleStruct.getFieldTableValue(productTableName);
            UdrStruct productStruct;
            for (int i = 0; i < productTable.getCount(); i++) {
                params = new ArrayList<ISqlDbStatementNamedParam>();
                productStruct = (UdrStruct) productTable.getValue(i);
                // The header id is read from the incoming struct. On the path from write it is
                // present, because write calls this only when the field exists.
                this.addProductTableParams(productStruct, params, articleStruct.getFieldIdentifierValue(tableIdName));


                // IsNew is checked first, so a line flagged both new and changed is inserted. A
                // line with neither flag is skipped.
                if (productStruct.getFieldBooleanValue("IsNew")) {


                    TSqlDbNamedFactory.write(resource, insertProductNowDateQuery(), params, "", false);
                } else if (productStruct.getFieldBooleanValue("IsChanged")) {


                    TSqlDbNamedFactory.write(resource, updateProductNowDateQuery(), params, "", false);
                }

            }
        } finally {
            // Release follows can_release whether the loop finished or threw. write passes false
            // so that it can still commit or roll back afterwards.
            if (can_release)
            {
                resource.release();
            }
        }
    }


    public void positionInsert(UdrStruct articleStruct, ISqlDbResource resource, String lastEditedWorker,
            IUdrIdFactory udrIdFactory, boolean can_release, int articleid) throws EDbControllerExceptionKK20,
            EDbNoneTransactionException, UdrException, ESqlDbException {

        List<ISqlDbStatementNamedParam> params;


        try {


            // The header id comes from articleid, the integer returned by the header insert,
            // wrapped as an identifier by the udrIdFactory argument.
            TBasicUdrStruct articleStructInsert = new TBasicUdrStruct();
            articleStructInsert.addIdentifierValue(tableIdName, udrIdFactory.createFromInt(articleid));  // pzywiazuje pozycje do artykułu
            // The combined struct replaces only the local parameter; the line table is then read
            // from it.
            articleStruct = UdrFactory.combineUdrStruct(articleStruct, articleStructInsert); // linkuje articleID z artykuł do pozycji


            UdrTable productTable = articleStruct.getFieldTableValue(productTableName);
            UdrStruct productStruct;
            // Every line is inserted whatever its IsNew or IsChanged flags, since this runs right
            // after a header insert.
            for (int i = 0; i < productTable.getCount(); i++) {
                params = new ArrayList<ISqlDbStatementNamedParam>();

                productStruct = (UdrStruct) productTable.getValue(i);     // porbieramy kolejne i
                // The header id is read back from the small struct built above, so every line gets
                // the newly inserted header id.
                this.addProductTableParams(productStruct, params, articleStructInsert.getFieldIdentifierValue(tableIdName)); // generuje paramtey przydaje rowniez articleID


                // Runs inside the caller's transaction; nothing here commits.
                TSqlDbNamedFactory.write(resource, insertProductNowDateQuery(), params, "", false);// nie używamy transkcji1


            }
        } finally {
            if (can_release)
            {
                resource.release();
            }
        }
    }


    /**
     * Saves a header and its lines in one transaction, then returns the header as read back from
     * the database.
     */
    public UdrStruct write(UdrStruct inStruct,
            ISqlDbResource resource,
            String lastEditedWorker,
            IUdrIdFactory udrIdFactory,
            boolean can_release)
            throws EDbControllerExceptionKK20, EDbNoneTransactionException {

        int articleId;


        try {
            locStartTransaction(resource);
            List<ISqlDbStatementNamedParam> articleParams = new ArrayList<ISqlDbStatementNamedParam>();

            try {
                // Parameters are built before the branch. They include the id only for an existing
                // record, which matches the placeholders of whichever statement is chosen below.
                addTableParams(inStruct, articleParams);

                if (!inStruct.hasField(tableIdName)) { // jeśli nie ma id to insert  
                    // The integer returned by this write, with resource.getLastAddedIdSql() as the
                    // extra query, is taken as the new header id.
                    articleId = TSqlDbNamedFactory.write(resource, insertNowDateQuery(), articleParams, resource.getLastAddedIdSql(), false);
                    // Lines are inserted with can_release false, so the resource stays open for
                    // the commit and the read-back.
                    this.positionInsert(inStruct, resource, lastEditedWorker, udrIdFactory, false, articleId);

                    // The new id is merged into inStruct so that the read-back in the finally
                    // block can find the record.
                    TBasicUdrStruct structID = new TBasicUdrStruct();  // dołączamy nowy identyfikator do struktury
                    structID.addIdentifierValue(tableIdName, udrIdFactory.createFromInt(articleId));
                    inStruct = UdrFactory.combineUdrStruct(inStruct, structID);
                } else { // jak ID to rozpoczyna udpate

                    TSqlDbNamedFactory.write(resource, updateNowDateQuery(), articleParams, "", false);
                    this.positionUpdate(inStruct, resource, lastEditedWorker, udrIdFactory, false);
                }
            } catch (UdrException ex) {
                // A UdrException from building parameters or reading flags is rewrapped as
                // ESqlDbException. It then takes the same rollback path as SQL errors.
                throw new ESqlDbException("Błąd w funkcji " + tableName + "write", ex);
            }


            // The commit runs only after the header and all lines have been written. A failed
            // commit also reaches the rollback in the catch below.
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException ex) {
            locRollbackTransaction(resource);
            throw new EDbControllerExceptionKK20("Błąd w funkcji " + tableName + "write", ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(resource);
            ex.printStackTrace();
            throw new EDbControllerExceptionKK20("Błąd w funkcji " + tableName + "write", ex);
        } finally {
            // The read-back sits in the finally block, so it also runs after a rollback, before
            // the exception leaves. A UdrException during it is ignored, and inStruct keeps its
            // earlier value.
            try {
                // can_release is false here, so the release below, governed by the caller's flag,
                // happens only once.
                inStruct = readById(inStruct.getFieldIdentifierValue(tableIdName), resource, udrIdFactory, false); // odczyt zapisanego rekordu
            } catch (UdrException ex) {
            }
            if (can_release) {
                resource.release();
            }
        }
        return inStruct;
    }


// dla klienta wystawie select dla jednego 
    public UdrStruct readById(UdrIdentifier id, ISqlDbResource resource, IUdrIdFactory udrIdFactory, boolean can_release) throws EDbControllerExceptionKK20 {


        try {
            // Selects the single header row with this id, active or not, and converts it with the
            // header converter. The message string is passed to readStructWithRowConv.
            List<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneIntIdParamList(tableIdName, id, udrIdFactory);

            return TSqlDbNamedFactory.readStructWithRowConv(resource,
                    readQueryById(),
                    params,   // lista parametrów
                    tableRowConverter, // row konwerser
                    "error " + tableName + "ReadById",
                    can_release);

        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {

            if (can_release) {
                resource.release();
            }
        }
    }

    /**
     * Returns header rows changed at or after lastUpdate, optionally only active ones, ordered by
     * LastUpdate and then by id. The resource is released unconditionally.
     */
    public UdrClosableIterator readListForBufferSinceLastUpdate(ISqlDbResource resource, boolean onlyActive, IDateTime lastUpdate, IUdrIdFactory udrIdFactory) throws EDbControllerExceptionKK20 {
        UdrClosableIterator result;
        try {
            result = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                    getSelectSinceLastUpdate(onlyActive),
                    getSelectSinceLastUpdateParam(lastUpdate),
                    tableRowConverter,
                    true);
        } catch (ESqlDbException e) {
            throw new EDbControllerExceptionKK20(e.getMessage(), e);
        } finally {
            resource.release();
        }
        return result;
    }

    /**
     * Example for table Doc with onlyActive true: SELECT Doc.* FROM Doc WHERE
     * Doc.LASTUPDATE>=:LastUpdate  AND Doc.IsActive=1  ORDER BY Doc.LASTUPDATE, Doc.DocId.
     */
    protected String getSelectSinceLastUpdate(boolean onlyActive) {
        String result = selectQuery();
        result += " WHERE " + tableName + ".LASTUPDATE" + ">=:LastUpdate ";
        if (onlyActive) {
            result += " AND " + tableName + ".IsActive=1 ";
        }
        result += " ORDER BY " + tableName + ".LASTUPDATE, " + tableName + "." + tableIdName;
        return result;
    }

    /**
     * Static because the single :LastUpdate parameter depends only on the given time. Both
     * since-last-update reads, full rows and ids only, use it.
     */
    protected static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {
        ArrayList<ISqlDbStatementNamedParam> result = new ArrayList<ISqlDbStatementNamedParam>();
        result.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
        return result;
    }

    /**
     * Both kinds of start failure become EDbNoneTransactionException, which the public writers
     * catch in order to roll back.
     */
    protected static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * A failed commit is thrown as ESqlDbException, so callers roll back and report it.
     */
    protected static void locCommitTransaction(ISqlDbResource resource) throws ESqlDbException {
        try {
            resource.commitTransaction();
        } catch (SQLException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Rollback failures are printed and not rethrown, so the caller sees the exception that caused
     * the rollback.
     */
    protected static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    //zawsze cicha wartość nie zmienia stat
    protected String selectQuery() {
        return selectQuery;
    }

    //zawsze cicha wartość nie zmienia stat
    private String insertQuery() {
        return insertQuery;
    } // dla tabeli dokumentow

    /**
     * Appends the two getdate() values and the closing parentheses to the open header insert; the
     * base insert text is complete only in this form.
     */
    private String insertNowDateQuery() {
        return insertQuery() + nowLastUpdateCreationDateInsert;
    }

    //zawsze cicha wartość nie zmienia stat
    private String insertProductQuery() {
        return insertProductQuery;
    }

    /**
     * Public, unlike the other accessors. positionInsert and positionUpdate use it for line
     * inserts.
     */
    public String insertProductNowDateQuery() {
        return insertProductQuery() + nowLastUpdateCreationDateInsert;
    }

    //zawsze cicha wartość nie zmienia stat
    private String updateQuery() {
        return updateQuery;
    }

    private String updateNowDateQuery() {
        // Completes the header update with the LastUpdate stamp and a WHERE on the header id.
        // addTableParams supplies the id parameter.
        return updateQuery() + nowLastUpdateDateUpdate + "WHERE " + tableIdName + "=:" + tableIdName;
    }

    private String updateProductQuery() {
        return updateProductQuery;
    }

    private String updateProductNowDateQuery() {
        // A line is updated by the pair of header id and line id, both supplied by
        // addProductTableParams.
        return updateProductQuery() + nowLastUpdateDateUpdate
                + "  WHERE " + tableIdName + "=:" + tableIdName
                + " AND " + productTableIdName + "=:" + productTableIdName;
    }

    private String deleteProductQuery() {
        return deleteProductQuery;
    }

    private String readQueryById() {
        // The WHERE column is qualified with the table name, matching the Table.* select list.
        return selectQuery() + " " + "WHERE " + tableName + "." + tableIdName + "=:" + tableIdName;
    }

    private String deleteQuery() {
        return deleteQuery;
    }

    private String restoreQuery() {
        return restoreQuery;
    }

    private String selectProductsQuery() {
        return selectProductsQuery;
    }

    private String readProductsQuery() {
        // Lines are chosen by the header-id column of the line table.
        return selectProductsQuery() + " " + "WHERE " + productTableName + "." + tableIdName + "=:" + tableIdName;
    }

    private String readAllOrderByIdQuery() {
        // The full header list, ordered by id, with no IsActive filter.
        return selectQuery() + " order by " + tableName + "." + tableIdName;
    }

    private String readIdQuery() {
        return readIdQuery;
    }

    private String readIdQuerySinceLastUpdate() {
        // LastUpdate is left unqualified because readIdQuery selects from a single table.
        return readIdQuery() + " WHERE LastUpdate" + ">=:LastUpdate";
    }


// tworznie parametrów zapytan

    private ISqlDbStatementNamedParam getParam(UdrStruct struct, DbFactory.IFieldDefinition field) throws UdrException {
        // Uses the udrIdFactory given to the constructor, not a factory passed to the public
        // methods.
        return DbFactory.getParam(struct, field, udrIdFactory);
    }


// converter do pobierania poszczególnych pól wybranych nazw
    private static class JNameConverter implements UdrRowConverter {

        IUdrIdFactory udrIdFactory;

        JNameConverter(IUdrIdFactory udrIdFactory) {
            this.udrIdFactory = udrIdFactory;
        }

        /**
         * Whatever columns the query returns, the output map has exactly one entry: Name, as a
         * STRING at position 0.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("Name", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // The value is taken from the input column that the source map lists under Name and
            // stored at index 0 to match the converted map. A non-string value there fails the
            // cast with ClassCastException.
            Object[] result = new Object[1];
            result[0] = (String) row[columnMap.get("Name").getColumnNumber()];
            return result;
        }
    }
}
