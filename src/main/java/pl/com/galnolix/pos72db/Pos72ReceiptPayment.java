/*
 * Maps one row of the ReceiptPayment table, a payment form used on a sales receipt, onto the field
 * map inherited from SqlDbTable, with typed accessors over nine columns. Instances are filled from
 * a UdrStruct or left empty, read as a list for one POS and receipt, and written back by store or
 * insert, which switch to MySQL-specific statement builders when the engine is MySQL. Constructors
 * mark the object as changed, and a store that completes without an exception clears that mark.
 * The nested history item turns one payment entry into a semicolon-separated text line and back,
 * and getLatestItem reads the newest group of such lines from a longer encoded string.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Forma płatnosci dla dokumentu
 */
public class Pos72ReceiptPayment extends SqlDbTable implements Cloneable {

   // -------------------------------------------------------------------------
   private String[] idFlds = { "PaymentFormId", "CurrencyId", "PosId", "ReceiptId" };
   /**
    * Table name shared by the existence check, the UPDATE and the INSERT builders, so all
    * statements target the same table.
    */
   private String tableName = "ReceiptPayment";
   /**
    * Columns passed only to the MySQL variants of the statement builders; CHANGE is a reserved
    * word in MySQL, so this column name is kept apart from the others.
    */
   private String quotedFlds[] = { "Change" };

   // -------------------------------------------------------------------------
   /**
    * Inicjalizacja pustego obiektu
    */
   public Pos72ReceiptPayment() {
      // An empty TBasicUdrStruct goes through the same path as the other constructor, so all nine
      // columns get entries in the map and the change flag is set.
      updateStructure( new TBasicUdrStruct() );
   }

   // -------------------------------------------------------------------------
   /**
    * Inicjalizacja wartościami z pola strukturalnego
    * 
    * @param struct
    *           <code>UdrStruct</code> posiadane wartości pól.
    */
   public Pos72ReceiptPayment( UdrStruct struct ) {
      // Only the nine known columns are copied from the struct; any other values it carries are
      // not kept.
      updateStructure( struct );
   }

   // -------------------------------------------------------------------------
   public void setPaymentFormId( int paymentFormId_ ) {
      setInteger( "PaymentFormId", paymentFormId_ );
   }

   // -------------------------------------------------------------------------
   public int getPaymentFormId() {
      return getInteger( "PaymentFormId" );
   }

   // -------------------------------------------------------------------------
   public void setCurrencyId( int currencyId_ ) {
      setInteger( "CurrencyId", currencyId_ );
   }

   // -------------------------------------------------------------------------
   public int getCurrencyId() {
      return getInteger( "CurrencyId" );
   }

   // -------------------------------------------------------------------------
   public void setPosId( int posId_ ) {
      setInteger( "PosId", posId_ );
   }

   // -------------------------------------------------------------------------
   public int getPosId() {
      return getInteger( "PosId" );
   }

   // -------------------------------------------------------------------------
   public void setReceiptId( int receiptId_ ) {
      setInteger( "ReceiptId", receiptId_ );
   }

   // -------------------------------------------------------------------------
   public int getReceiptId() {
      return getInteger( "ReceiptId" );
   }

   // -------------------------------------------------------------------------
   public void setValue( INumber value_ ) {
      // The four amount columns are stored as decimals through INumber, while the four id columns
      // are plain ints.
      setDecimal( "Value", value_ );
   }

   // -------------------------------------------------------------------------
   public INumber getValue() {
      return getDecimal( "Value" );
   }

   // -------------------------------------------------------------------------
   public void setValueInCurrency( INumber valueInCurrency_ ) {
      setDecimal( "ValueInCurrency", valueInCurrency_ );
   }

   // -------------------------------------------------------------------------
   public INumber getValueInCurrency() {
      return getDecimal( "ValueInCurrency" );
   }

   // -------------------------------------------------------------------------
   public void setChange( INumber change_ ) {
      setDecimal( "Change", change_ );
   }

   // -------------------------------------------------------------------------
   public INumber getChange() {
      return getDecimal( "Change" );
   }

   // -------------------------------------------------------------------------
   public void setChangeInCurrency( INumber changeInCurrency_ ) {
      setDecimal( "ChangeInCurrency", changeInCurrency_ );
   }

   // -------------------------------------------------------------------------
   public INumber getChangeInCurrency() {
      return getDecimal( "ChangeInCurrency" );
   }

   // -------------------------------------------------------------------------
   public void setDescription( String description_ ) {
      setString( "Description", description_ );
   }

   // -------------------------------------------------------------------------
   public String getDescription() {
      return getString( "Description" );
   }

   // -------------------------------------------------------------------------
   // PRIVATE METODY
   // -------------------------------------------------------------------------

   // -------------------------------------------------------------------------
   // updateStructure - aktualizuje strukture tabeli
   // -------------------------------------------------------------------------
   private void updateStructure( UdrStruct struct ) {
      // A fresh map replaces any earlier contents, so this method rebuilds the object's state
      // instead of merging into it.
      elements = new HashMap<>();

      // The four id columns come first; together they form the row key that store uses in its
      // lookup and as the UPDATE key fields.
      putInteger( "PaymentFormId", struct );
      putInteger( "CurrencyId", struct );
      putInteger( "PosId", struct );
      putInteger( "ReceiptId", struct );

      putDecimal( "Value", struct );
      putDecimal( "ValueInCurrency", struct );
      putDecimal( "Change", struct );
      putDecimal( "ChangeInCurrency", struct );

      // Description is the only text column; it is not part of the key.
      putString( "Description", struct );

      // Marks the object as modified; store clears this flag only after its write succeeds.
      super.setChangeFlag();
   }

   // -------------------------------------------------------------------------
   /**
    * readListReceiptPayment - odczytuje liste form platnosci dokumentu sprzedaży
    * 
    * @throws Exception
    */
   public static List<Pos72ReceiptPayment> readListReceiptPayment( ISqlDbResource resource, int posId, int receiptId, boolean releaseResource ) throws Exception {
      UdrClosableIterator resultSet = null;
      try {
         // Named parameters :dPosId and :dReceiptId are bound by name from the list built below,
         // so the order of the add calls does not matter.
         String sqlStmt = "select * from ReceiptPayment where PosId = :dPosId and ReceiptId = :dReceiptId";
         ArrayList wrkList = TSqlDbNamedFactory.createEmptyParamList();
         wrkList.add( TSqlDbNamedFactory.createParam( "dPosId", posId ) );
         wrkList.add( TSqlDbNamedFactory.createParam( "dReceiptId", receiptId ) );
         // The iterator must be closed by the caller of readIteratorWithRowConv, which the finally
         // block below does.
         resultSet = TSqlDbNamedFactory.readIteratorWithRowConv( resource, sqlStmt, wrkList, null, false );

         ArrayList result = new ArrayList();
         // Each row becomes its own object through the struct constructor; when no row matches, an
         // empty list is returned rather than null.
         while( resultSet.next() )
            result.add( new Pos72ReceiptPayment( resultSet.getCurrentValue() ) );
         return result;
      }
      catch( ESqlDbException e ) {
         // Database errors are rethrown as a plain Exception with the same message, and the
         // original is kept as the cause.
         throw new Exception( e.getMessage(), e );
      }
      finally {
         // The resource is released only when the caller asks for it, which happens whether the
         // read succeeded or failed; the iterator is closed afterwards.
         if( releaseResource )
            resource.release();
         if( resultSet != null )
            resultSet.close();
      }
   }

   // -------------------------------------------------------------------------
   /**
    * store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) - zapamietuje informacje formie platnosci dokumentu sprzedaży
    * 
    * @throws ESqlDbException
    */
   public void store( boolean checkExisting, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException {
      try {
         if( checkExisting ) {
            // Parameters built with true are used both for the existence select and, when a row is
            // found, for the UPDATE.
            ArrayList wrkList = prepareParams( true );
            String sqlStmt = "select PaymentFormId from " + tableName + " where PaymentFormId = :dPaymentFormId and CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId";
            boolean isRowStored;
            // The row counts as present when the key lookup returns any struct, so the select
            // needs only one column.
            isRowStored = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sqlStmt, wrkList, null, false ) != null;

            if( isRowStored ) {
               // The update is keyed on the four idFlds columns; on MySQL the statement is rebuilt
               // with quotedFlds included.
               sqlStmt = prepareUpdateSql( true, tableName, idFlds, new String[] {} );
               if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL )
                  sqlStmt = prepareUpdateSql( true, tableName, idFlds, new String[] {}, quotedFlds );
               // The UPDATE reuses wrkList, the same parameter list that served the existence
               // check.
               TSqlDbNamedFactory.write( resource, sqlStmt, wrkList, "", false );
            }
            else {
               // No row matched, so an INSERT is built with idFlds as the third argument and
               // filled from parameters prepared with false.
               sqlStmt = prepareInsertSqlSkipIdentityFields( tableName, new String[] {}, idFlds );
               if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL )
                  sqlStmt = prepareInsertSqlSkipIdentityFields( tableName, new String[] {}, idFlds, quotedFlds );
               // A new parameter list is prepared here because the insert needs the false variant,
               // not the list built for the lookup.
               TSqlDbNamedFactory.write( resource, sqlStmt, prepareParams( false ), "", false );
            }
         }
         else {
            // Without checkExisting the method always inserts; if a row with the same four key
            // values already exists, the result depends on the database.
            String sqlStmt = prepareInsertSqlSkipIdentityFields( tableName, new String[] {}, idFlds );
            if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL )
               sqlStmt = prepareInsertSqlSkipIdentityFields( tableName, new String[] {}, idFlds, quotedFlds );

            TSqlDbNamedFactory.write( resource, sqlStmt, prepareParams( false ), "", false );
         }
         // Reached only after the write returns normally, so a failed write leaves the change flag
         // set.
         super.clearChangeFlag();
      }
      finally {
         // Release happens in finally, so it runs on both success and failure when releaseResource
         // is true.
         if( releaseResource ) {
            resource.release();
         }
      }
   }

   // -------------------------------------------------------------------------
   /**
    * insert(ISqlDbResource resource) - zapamietuje w bazie danych formę platnosci dokumentu sprzedaży
    * 
    * @throws ESqlDbException
    */
   public void insert( ISqlDbResource resource ) throws ESqlDbException {
      // This builds its statement with prepareInsertSql, or on MySQL with quotedFlds and no
      // skipped fields. Unlike store, it neither releases the resource nor clears the change flag.
      String sqlStmt = prepareInsertSql( tableName, new String[] {} );
      if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL )
         sqlStmt = prepareInsertSqlSkipIdentityFields( tableName, new String[] {}, new String[] {}, quotedFlds );
      // The statement and the parameters both come from the current field map, and nothing else in
      // the object changes after the write.
      TSqlDbNamedFactory.write( resource, sqlStmt, prepareParams( false ), "", false );
   }

   // -------------------------------------------------------------------------
   // clone() - zwraca kopie obiektu
   // -------------------------------------------------------------------------
   @Override
   public Object clone() {
      // The no-argument constructor builds the full set of columns and sets the change flag on the
      // copy before values are copied over.
      Pos72ReceiptPayment result = new Pos72ReceiptPayment();
      // Values are copied from this object's map into the new object's map, so the copy carries
      // the same column values as the original.
      super.copyTo( result.elements );
      return result;
   }

   // -----------------------------------------------------------------------
   public static class PosReceiptPaymentHistoryItem {
      /**
       * Defaults are zero ids, zero amounts, an empty description and a timestamp taken when the
       * object is created, so a new item encodes without any null branches.
       */
      private int locPaymentFormId = 0;
      private int locCurrencyId = 0;
      private INumber locValue = TNumbersFactory.ZERO;
      private INumber locValueInCurrency = TNumbersFactory.ZERO;
      private INumber locChange = TNumbersFactory.ZERO;
      private INumber locChangeInCurrency = TNumbersFactory.ZERO;
      private INumber locTotal = TNumbersFactory.ZERO;
      private INumber locTotalInCurrency = TNumbersFactory.ZERO;
      private INumber locCurrencyRate = TNumbersFactory.ZERO;
      private String locDescription = "";
      /**
       * Unlike the other fields, the date is never null-checked in encode, so setting it to null
       * makes encode fail.
       */
      private IDateTime locData = TDateTimeFactory.createDateTime();

      // -----------------------------------------------------------------------
      public void setPaymentFormId( int paymentFormId_ ) {
         locPaymentFormId = paymentFormId_;
      }

      // -----------------------------------------------------------------------
      public int getPaymentFormId() {
         return locPaymentFormId;
      }

      // -----------------------------------------------------------------------
      public void setCurrencyId( int currencyId_ ) {
         locCurrencyId = currencyId_;
      }

      // -----------------------------------------------------------------------
      public int getCurrencyId() {
         return locCurrencyId;
      }

      // -----------------------------------------------------------------------
      public void setValue( INumber value_ ) {
         locValue = value_;
      }

      // -----------------------------------------------------------------------
      public INumber getValue() {
         return locValue;
      }

      // -----------------------------------------------------------------------
      public void setValueInCurrency( INumber valueInCurrency_ ) {
         locValueInCurrency = valueInCurrency_;
      }

      // -----------------------------------------------------------------------
      public INumber getValueInCurrency() {
         return locValueInCurrency;
      }

      // -----------------------------------------------------------------------
      public void setChange( INumber change_ ) {
         locChange = change_;
      }

      // -----------------------------------------------------------------------
      public INumber getChange() {
         return locChange;
      }

      // -----------------------------------------------------------------------
      public void setChangeInCurrency( INumber changeInCurrency_ ) {
         locChangeInCurrency = changeInCurrency_;
      }

      // -----------------------------------------------------------------------
      public INumber getChangeInCurrency() {
         return locChangeInCurrency;
      }

      // -----------------------------------------------------------------------
      public void setTotal( INumber total_ ) {
         locTotal = total_;
      }

      // -----------------------------------------------------------------------
      public INumber getTotal() {
         return locTotal;
      }

      // -----------------------------------------------------------------------
      public void setTotalInCurrency( INumber totalInCurrency_ ) {
         locTotalInCurrency = totalInCurrency_;
      }

      // -----------------------------------------------------------------------
      public INumber getTotalInCurrency() {
         return locTotalInCurrency;
      }

      // -----------------------------------------------------------------------
      public void setCurrencyRate( INumber currencyRate_ ) {
         locCurrencyRate = currencyRate_;
      }

      // -----------------------------------------------------------------------
      public INumber getCurrencyRate() {
         return locCurrencyRate;
      }

      // -----------------------------------------------------------------------
      public void setDescription( String description_ ) {
         locDescription = description_;
      }

      // -----------------------------------------------------------------------
      public String getDescription() {
         return locDescription;
      }

      // -----------------------------------------------------------------------
      public void setData( IDateTime data_ ) {
         locData = data_;
      }

      // -----------------------------------------------------------------------
      public IDateTime getData() {
         return locData;
      }

      // -----------------------------------------------------------------------
      public static String encode( PosReceiptPaymentHistoryItem toEncode ) {
         // Produces exactly eleven fields joined by ten semicolons, in the order that decode reads
         // them: form id, currency id, value, value in currency, change, change in currency,
         // description, currency rate, total, total in currency, date.
         StringBuilder result = new StringBuilder( "" );
         String nc = ";";
         // The two ids are written as plain decimal integers, so Integer.parseInt in decode can
         // read them back.
         result.append( toEncode.locPaymentFormId + nc );
         result.append( toEncode.locCurrencyId + nc );
         // Each amount is written with up to four decimal places and trailing zeros dropped; a
         // null amount is written as the literal text null.
         result.append( ( toEncode.locValue != null ? toEncode.locValue.toStringFormattedNoTrailingZeros( 4 ) : "null" ) + nc );
         result.append( ( toEncode.locValueInCurrency != null ? toEncode.locValueInCurrency.toStringFormattedNoTrailingZeros( 4 ) : "null" ) + nc );
         result.append( ( toEncode.locChange != null ? toEncode.locChange.toStringFormattedNoTrailingZeros( 4 ) : "null" ) + nc );
         result.append( ( toEncode.locChangeInCurrency != null ? toEncode.locChangeInCurrency.toStringFormattedNoTrailingZeros( 4 ) : "null" ) + nc );
         // The description is written as is, so any semicolon inside it becomes an extra separator
         // and changes the field count that decode checks.
         result.append( ( toEncode.locDescription != null ? toEncode.locDescription : "null" ) + nc );
         // The currency rate is written before the two totals, which is not the order of the
         // fields in the class; decode reads indexes 7, 8 and 9 in this same order.
         result.append( ( toEncode.locCurrencyRate != null ? toEncode.locCurrencyRate.toStringFormattedNoTrailingZeros( 4 ) : "null" ) + nc );
         result.append( ( toEncode.locTotal != null ? toEncode.locTotal.toStringFormattedNoTrailingZeros( 4 ) : "null" ) + nc );
         result.append( ( toEncode.locTotalInCurrency != null ? toEncode.locTotalInCurrency.toStringFormattedNoTrailingZeros( 4 ) : "null" ) + nc );
         // The date uses the same pattern string that decode passes to createDateTime, so both
         // sides must be changed together.
         result.append( toEncode.locData.toStringFormatted( "yyyy-MM-dd HH:mm:ss.SSS" ) );
         return result.toString();
      }

      // -----------------------------------------------------------------------------
      // decode(String toDecode) - dekoduje element
      // -----------------------------------------------------------------------------
      public static PosReceiptPaymentHistoryItem decode( String toDecode ) throws Exception {
         try {
            PosReceiptPaymentHistoryItem temp = new PosReceiptPaymentHistoryItem();
            // Java's split drops trailing empty strings, so a line that ends in a semicolon yields
            // fewer parts than it has separators.
            String[] splitedString = toDecode.split( "[;]" );

            // Any count other than eleven is rejected; for example, a description holding one
            // semicolon gives twelve parts and fails here.
            if( splitedString.length != 11 ) {
               throw new Exception( "Nieprawidlowa ilosc elementow: " + splitedString.length );
            }

            temp.setPaymentFormId( Integer.parseInt( splitedString[0] ) );
            temp.setCurrencyId( Integer.parseInt( splitedString[1] ) );
            temp.setValue( TNumbersFactory.createNumber( splitedString[2] ) );
            temp.setValueInCurrency( TNumbersFactory.createNumber( splitedString[3] ) );
            temp.setChange( TNumbersFactory.createNumber( splitedString[4] ) );
            temp.setChangeInCurrency( TNumbersFactory.createNumber( splitedString[5] ) );
            // The description is taken as is at index 6, so an empty description is stored as an
            // empty string rather than null.
            temp.setDescription( splitedString[6] );
            temp.setCurrencyRate( TNumbersFactory.createNumber( splitedString[7] ) );
            temp.setTotal( TNumbersFactory.createNumber( splitedString[8] ) );
            temp.setTotalInCurrency( TNumbersFactory.createNumber( splitedString[9] ) );
            // The date must match the pattern used by encode, including the milliseconds.
            temp.setData( TDateTimeFactory.createDateTime( "yyyy-MM-dd HH:mm:ss.SSS", splitedString[10] ) );
            return temp;
         }
         catch( Throwable e ) {
            // Any failure, including number-parsing errors and a null input, is rethrown as an
            // Exception with a fixed prefix before the message and the original error as the
            // cause.
            throw new Exception( "[PosReceiptPaymentHistory.decode] " + e.getMessage(), e );
         }
      }

      // -----------------------------------------------------------------------------
      /**
       * getLatestItem(String toDecode) - odczytuje zakodowana tablice ostatniego wpisu
       */
      public static PosReceiptPaymentHistoryItem[] getLatestItem( String toDecode ) {
         try {
            // Records are separated by '@' and the last one is taken as the newest; for example,
            // "A|B@C|D" gives records "A|B" and "C|D".
            String records[] = toDecode.split( "[@]" );
            // Zero records happen only when the input holds nothing but '@' characters, because
            // split removes all trailing empty strings.
            if( records.length == 0 )
               return null;
            // With the input "A|B@C|D" this picks "C|D"; with "A@" the trailing empty record is
            // dropped by split, so "A" is picked.
            toDecode = records[records.length - 1];
            // An empty input gives one empty record, which ends here with null instead of an item
            // that cannot be decoded.
            if( toDecode.length() == 0 ) {
               return null;
            }
            // Entries within the newest record are separated by '|', and each entry is one line
            // produced by encode.
            String[] splitedString = toDecode.split( "[|]" );
            PosReceiptPaymentHistoryItem[] result;

            result = new PosReceiptPaymentHistoryItem[splitedString.length];

            for( int i = 0; i < splitedString.length; ++i ) {
               // With "C|D" this decodes two items in order; if any one of them fails, the whole
               // call returns null instead of a partial array.
               result[i] = decode( splitedString[i] );
            }

            return result;
         }
         catch( Throwable e ) {
            // Every failure, including a null input, gives null, so callers must treat null as
            // meaning no usable history.
            return null;
         }
      }
   }// end of PosReceiptPaymentHistoryItem
}// end of Pos72ReceiptPayment
