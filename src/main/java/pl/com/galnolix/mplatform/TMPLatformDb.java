/*
 * Reads and writes the M/platform exchange's settings and data in the PC-Market database. Every
 * query and update goes through getResource, which opens the connection lazily via connect and
 * hands out a resource. query and update release their own resource in finally, while a resource
 * passed in by the caller stays the caller's to release. Settings are Konfig rows keyed by group
 * and name and upserted by writeKonfig. isAvailableShop chooses between single-shop and multi-shop
 * mode, and readMcuIds and readCrypto read from Konfig or from MPlatformSklep accordingly.
 */
package pl.com.galnolix.mplatform;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Baza PC-Market (sekcja [Database]) programu wymiany M/platform. Tryb jednego sklepu trzyma MCUID,
 * domyślny numer kasy, klucz i token w Konfig (grupa "MPlatform"); tryb wielu sklepów w tabeli MPlatformSklep
 * (wiersz na sklep-kontrahenta). Błędy bazy są logowane, odczyt daje wtedy wartość pustą.
 */
public class TMPLatformDb
{
   private static final String GRUPA = "MPlatform";

   private final TMPlatformParamController locParams;
   private final IEventJournal locLog;
   private final IUdrIdFactory locIdFactory = TUdrIdFactory.createIdFactory();
   /**
    * Null until connect succeeds, and again after closeConnection. Every query calls connect
    * first, so a failed connection is retried on the next query.
    */
   private ISqlDatabase locDb = null;

   public TMPLatformDb( TMPlatformParamController params, IEventJournal log )
   {
      locParams = params;
      locLog = log;
   }

   /** Otwiera połączenie (jeśli nie jest otwarte). */
   public synchronized void connect()
   {
      if ( locDb != null )
         return;
      try
      {
         // A failure is only logged and leaves locDb null, so callers see an empty result rather
         // than an exception.
         locDb = TSqlDbFactory.createDb( locParams.getCfgParamCtrl(), "Database", 2, locLog );
      }
      catch ( ESqlDbException e )
      {
         locLog.logEvent( Level.SEVERE, "Brak połączenia z bazą: " + e.getMessage() );
      }
   }

   public synchronized void closeConnection()
   {
      if ( locDb != null )
         locDb.close();
      // Reset to null so the next connect opens a fresh connection.
      locDb = null;
   }

   public synchronized boolean getConnectionStatus()
   {
      return locDb != null;
   }

   /** Zasób bazy do zwolnienia przez wywołującego; null bez połączenia. */
   public ISqlDbResource getResource()
   {
      connect();
      try
      {
         // Returns null both without a connection and when no resource is free, so each caller
         // here checks for null before use.
         return locDb == null ? null : locDb.getSingleResource();
      }
      catch ( SqlDbOutOfResourcesException e )
      {
         locLog.logEvent( Level.SEVERE, "Brak zasobu bazy: " + e.getMessage() );
         return null;
      }
   }

   /** Łączy się z bazą i zgłasza słuchaczowi stan połączenia, tabeli RegulaKod i dostępności M/platform. */
   public void testConnection( boolean silent, IMPlatformProgressListener listener )
   {
      // Connects before the null-listener return, so the connection is opened even with no
      // listener. The table and availability checks run only when the database is reachable.
      connect();
      if ( listener == null )
         return;
      if ( !getConnectionStatus() )
      {
         listener.notifyDbConnectionError();
         return;
      }
      listener.notifyDbConnectionOk();
      ISqlDbResource res = getResource();
      if ( res != null && !TSqlDbNamedFactory.checkIfTableExists( "RegulaKod", res, true ) )
         listener.notifyNotExistTableRegulaKod();
      if ( !isAvailableMPlatform() )
         listener.notifyNotAvailableSerialMPLatform();
   }

   /**
    * Czy licencja bazy obejmuje M/platform. Sposób sprawdzenia licencji (numer seryjny bazy) nie wynika z kodu,
    * więc sprawdzenie pozostaje zamknięte: nic go nie przechodzi.
    */
   public boolean isAvailableMPlatform()
   {
      locLog.logEvent( Level.WARNING, "Brak licencji M/platform dla numeru seryjnego " + readSerialNumber() );
      return false;
   }

   /** Tryb wielu sklepów: baza centralna z opisanymi sklepami w MPlatformSklep. */
   public boolean isAvailableShop()
   {
      List< String[] > r = query( "select count(*) from MPlatformSklep" );
      // A failed query returns no rows, so a database error makes this false and the code falls
      // back to single-shop mode.
      return !r.isEmpty() && Integer.parseInt( r.get( 0 )[0] ) > 0;
   }

   public String readSerialNumber()
   {
      try
      {
         return locParams.readParamDatabaseSerialNo();
      }
      catch ( Exception e )
      {
         // Any exception while reading the parameter gives an empty serial number.
         return "";
      }
   }

   public String readPcMarketVersion()
   {
      return readKonfig( "Wersja", "PCMarket" );
   }

   /** Czy baza jest w wersji PC-Market 12.1 lub nowszej (wersja "główna.podrzędna..." z Konfig). */
   public boolean getVersion121()
   {
      // "12.1.3" gives 12 and 1, so true. "11" gives minor 0, so false. An empty or non-numeric
      // version throws inside the try and gives false.
      String[] v = readPcMarketVersion().split( "\\." );
      try
      {
         int major = Integer.parseInt( v[0].trim() ), minor = v.length > 1 ? Integer.parseInt( v[1].trim() ) : 0;
         return major > 12 || ( major == 12 && minor >= 1 );
      }
      catch ( NumberFormatException e )
      {
         return false;
      }
   }

   /** Wersja PC-POS 7 kasy (zapisywana przez kasę w Konfig). */
   public String readPcPos7Version( int kasaId )
   {
      return readKonfig( GRUPA, "WersjaPcPos7_" + kasaId );
   }

   /** Zapisuje w Konfig domyślne parametry wymiany, których jeszcze nie ma. */
   public void writeDefaultParams( TMPlatformParamController params )
   {
      // readKonfig returns an empty string both for a missing row and for a null value, so either
      // counts as not set.
      if ( readKonfig( GRUPA, "TransmissionDelaySec" ).isEmpty() )
         writeParamTransmissionDelaySec( params.readParamTransmissionDelaySec() );
   }

   public void writeParamTransmissionDelaySec( Integer delaySec )
   {
      writeKonfig( GRUPA, "TransmissionDelaySec", String.valueOf( delaySec ) );
   }

   public void writeLastUpdateErrorMsg( String msg )
   {
      writeKonfig( GRUPA, "OstatniBlad", msg );
   }

   /** Dokument, od którego zaczyna się eksport (zapisany przy pierwszym starcie). */
   public int readLastDokId()
   {
      String s = readKonfig( GRUPA, "PierwszyStartDokId" );
      // 0 when the setting is absent.
      return s.isEmpty() ? 0 : Integer.parseInt( s );
   }

   /** Tekst statusu wysyłki dokumentu (TekstDok, znaczenie 80); insert gdy isNew, inaczej update. */
   public void writeTekstDokMPlatform( ISqlDbResource res, Integer dokId, String tekst, boolean isNew )
   {
      // Both statements bind tekst first and dokId second, which is why the insert lists Tekst
      // before DokId.
      update( res, isNew ? "insert into TekstDok (Tekst, DokId, Znaczenie) values (?, ?, 80)"
            : "update TekstDok set Tekst = ? where DokId = ? and Znaczenie = 80", tekst, dokId );
   }

   // ----------------------------------------------------------------- tryb jednego sklepu

   public String readMcuId()
   {
      return readKonfig( GRUPA, "McuId" );
   }

   public String readDomyslnyNumerKasy()
   {
      return readKonfig( GRUPA, "DomyslnyNumerKasy" );
   }

   public void writeMcuid( Integer mcuId, Integer domyslnyNumerKasy )
   {
      // Zero-padded to eight digits, e.g. 1234 is stored as "00001234".
      writeKonfig( GRUPA, "McuId", String.format( "%08d", mcuId ) );
      writeKonfig( GRUPA, "DomyslnyNumerKasy", String.valueOf( domyslnyNumerKasy ) );
   }

   /** Proponowany domyślny numer kasy: o jeden większy od najwyższego numeru kasy magazynu (-1: wszystkich). */
   public int przygotujDomyslnyNumerKasy( int magId )
   {
      // Starting from 0 makes the proposal 1 when the store has no tills; tills 1, 3 and 7 give 8.
      int max = 0;
      for ( TMPlatformKasa k : readKasy( magId ) )
         max = Math.max( max, k.getNumer() );
      return max + 1;
   }

   public ArrayList< TMPlatformKasa > readKasy( int magId )
   {
      ArrayList< TMPlatformKasa > kasy = new ArrayList< TMPlatformKasa >();
      // magId is bound twice. -1 satisfies the first test and returns the tills of all stores,
      // ordered by number. A null Numer becomes 0.
      for ( String[] r : query( "select KasaId, Numer from Kasa where (? = -1 or MagId = ?) order by Numer", magId, magId ) )
         kasy.add( new TMPlatformKasa( Integer.parseInt( r[0] ), r[1] == null ? 0 : Integer.parseInt( r[1] ) ) );
      return kasy;
   }

   public int readLastReceiptNo( int kasaId )
   {
      List< String[] > r = query( "select max(ParId) from Paragon where KasaId = ?", kasaId );
      // max returns one row holding null when the till has no receipts, which gives 0.
      return r.isEmpty() || r.get( 0 )[0] == null ? 0 : Integer.parseInt( r.get( 0 )[0] );
   }

   public String readNipForPos()
   {
      return readKonfig( "Firma", "NIP" );
   }

   public String readNipForKontrahent( UdrIdentifier kontrId )
   {
      List< String[] > r = query( "select Nip from MPlatformSklep where KontrId = ?", toInt( kontrId ) );
      return r.isEmpty() || r.get( 0 )[0] == null ? "" : r.get( 0 )[0];
   }

   // ----------------------------------------------------------------- klucze

   /** Klucz i token sklepu (identyfikator pusty: tryb jednego sklepu); null gdy sklep nie był rejestrowany. */
   public TCryptoMPlatform readCrypto( UdrIdentifier kontrId )
   {
      String key, token;
      if ( kontrId == null || kontrId.isNull() )
      {
         key = readKonfig( GRUPA, "CryptoKey" );
         token = readKonfig( GRUPA, "Token" );
      }
      else
      {
         List< String[] > r = query( "select CryptoKey, Token from MPlatformSklep where KontrId = ?", toInt( kontrId ) );
         key = r.isEmpty() ? null : r.get( 0 )[0];
         token = r.isEmpty() ? null : r.get( 0 )[1];
      }
      // A missing or empty key or token, in either mode, yields null rather than a half-filled
      // object.
      return key == null || key.isEmpty() || token == null || token.isEmpty() ? null : new TCryptoMPlatform( key, token );
   }

   public boolean writeCryptoKey( UdrIdentifier kontrId, TCryptoMPlatform crypto )
   {
      String key = crypto == null ? "" : crypto.getCryptoKey();
      String token = crypto == null ? "" : crypto.getToken();
      if ( kontrId == null || kontrId.isNull() )
         return writeKonfig( GRUPA, "CryptoKey", key ) && writeKonfig( GRUPA, "Token", token );
      // In multi-shop mode the result is true only if the shop's row exists and was updated.
      return update( null, "update MPlatformSklep set CryptoKey = ?, Token = ? where KontrId = ?", key, token, toInt( kontrId ) ) > 0;
   }

   public void removeKeysAndToken()
   {
      writeKonfig( GRUPA, "CryptoKey", "" );
      writeKonfig( GRUPA, "Token", "" );
      // Clears the keys of both modes at once, including every MPlatformSklep row.
      update( null, "update MPlatformSklep set CryptoKey = null, Token = null" );
   }

   // ----------------------------------------------------------------- lista sklepów

   /**
    * Sklepy wymiany z MCUID (w trybie jednego sklepu jeden wpis z Konfig), z kasami gdy wczytajKasy.
    * @throws EMcuIdException brak skonfigurowanego identyfikatora sklepu
    */
   public List< TMPLatformMCUID > readMcuIds( boolean wczytajKasy ) throws EMcuIdException
   {
      List< TMPLatformMCUID > list = new ArrayList< TMPLatformMCUID >();
      if ( !isAvailableShop() )
      {
         // Single-shop mode needs both settings. The single entry uses store 0, shop number 0 and
         // a null identifier, so readCrypto reads the Konfig keys.
         if ( readMcuId().isEmpty() || readDomyslnyNumerKasy().isEmpty() )
            throw new EMcuIdException( "Brak identyfikatora sklepu M/platform lub domyślnego numeru kasy" );
         UdrIdentifier nul = locIdFactory.createNullIdentifier();
         list.add( new TMPLatformMCUID( readMcuId(), 0, nul, 0, Integer.parseInt( readDomyslnyNumerKasy() ), readCrypto( nul ) ) );
      }
      else
      {
         for ( TMPlatformMCUIDEditor e : readMcuIdsForShop( true ) )
         {
            // Shops without an MCUID are left out silently. A shop with an MCUID but no default
            // till number aborts the whole read.
            if ( e.getMcuId().isEmpty() )
               continue;
            if ( e.getDomyslnyNumerKasy().isEmpty() )
               throw new EMcuIdException( "Brak domyślnego numeru kasy dla sklepu " + e.getNrSklepu() );
            list.add( new TMPLatformMCUID( e.getMcuId(), e.getMagId(), e.getKontrId(), e.getNrSklepu(),
                  Integer.parseInt( e.getDomyslnyNumerKasy() ), readCrypto( e.getKontrId() ) ) );
         }
         // Also throws when the table has shops but none of them has an MCUID.
         if ( list.isEmpty() )
            throw new EMcuIdException( "Żaden sklep nie ma identyfikatora M/platform" );
      }
      if ( wczytajKasy )
         for ( TMPLatformMCUID m : list )
            m.setKasyList( readKasy( isAvailableShop() ? m.getMagId() : -1 ) );
      return list;
   }

   /** Sklepy do edycji w panelu (magazyn centralny tylko gdy showCentral). */
   public ArrayList< TMPlatformMCUIDEditor > readMcuIdsForShop( boolean showCentral )
   {
      ArrayList< TMPlatformMCUIDEditor > list = new ArrayList< TMPlatformMCUIDEditor >();
      // showCentral is passed as 1 or 0. With 0, only rows whose Centralny is 0 or null remain,
      // since coalesce turns null into 0.
      for ( String[] r : query( "select KontrId, MagId, NrSklepu, Nazwa, McuId, DomyslnyNumerKasy from MPlatformSklep"
            + " where (? = 1 or coalesce(Centralny, 0) = 0) order by NrSklepu", showCentral ? 1 : 0 ) )
         list.add( new TMPlatformMCUIDEditor( locIdFactory.createFromInt( Integer.parseInt( r[0] ) ), Integer.parseInt( r[1] ),
               Integer.valueOf( r[2] ), r[3] == null ? "" : r[3], r[4] == null ? "" : r[4], r[5] == null ? "" : r[5] ) );
      return list;
   }

   public void writeMcuIdsForShop( ArrayList< TMPlatformMCUIDEditor > list )
   {
      for ( TMPlatformMCUIDEditor e : list )
      {
         // Rows are matched by KontrId and only McuId and DomyslnyNumerKasy are written. Each
         // entry is marked with saved() after its update.
         update( null, "update MPlatformSklep set McuId = ?, DomyslnyNumerKasy = ? where KontrId = ?", e.getMcuId(),
               e.getDomyslnyNumerKasy(), toInt( e.getKontrId() ) );
         e.saved();
      }
   }

   // ----------------------------------------------------------------- SQL

   private int toInt( UdrIdentifier id )
   {
      try
      {
         // An identifier the factory cannot convert becomes 0.
         return locIdFactory.getIntFromId( id );
      }
      catch ( UdrException e )
      {
         return 0;
      }
   }

   private String readKonfig( String grupa, String nazwa )
   {
      List< String[] > r = query( "select ParWartosc from Konfig where ParGrupa = ? and ParNazwa = ?", grupa, nazwa );
      // A missing row and a null value both give an empty string, so callers cannot tell an unset
      // setting from an empty one.
      return r.isEmpty() || r.get( 0 )[0] == null ? "" : r.get( 0 )[0];
   }

   private boolean writeKonfig( String grupa, String nazwa, String wartosc )
   {
      // Works as an upsert: the insert runs only when the update changed no row, and an update
      // error (-1) also leads to the insert attempt.
      if ( update( null, "update Konfig set ParWartosc = ? where ParGrupa = ? and ParNazwa = ?", wartosc, grupa, nazwa ) > 0 )
         return true;
      return update( null, "insert into Konfig (ParWartosc, ParGrupa, ParNazwa) values (?, ?, ?)", wartosc, grupa, nazwa ) > 0;
   }

   private List< String[] > query( String sql, Object... params )
   {
      List< String[] > rows = new ArrayList< String[] >();
      ISqlDbResource res = getResource();
      if ( res == null )
         return rows;
      try ( PreparedStatement st = res.prepareStatement( sql ) )
      {
         // Parameters are bound by position in the order given, starting at index 1 as JDBC
         // requires.
         for ( int i = 0; params != null && i < params.length; i++ )
            st.setObject( i + 1, params[i] );
         try ( ResultSet rs = st.executeQuery() )
         {
            while ( rs.next() )
            {
               // Every column is read as a string, and SQL nulls arrive as null, which is why
               // callers test the first column for null.
               String[] row = new String[rs.getMetaData().getColumnCount()];
               for ( int c = 0; c < row.length; c++ )
                  row[c] = rs.getString( c + 1 );
               rows.add( row );
            }
         }
      }
      catch ( SQLException | SqlDbOutOfResourcesException e )
      {
         // After an error the rows read so far are still returned, so a failure looks like an
         // empty or short result.
         locLog.logEvent( Level.SEVERE, "Błąd zapytania [" + sql + "]: " + e.getMessage() );
      }
      finally
      {
         // Released in finally whether or not the query succeeded, because this call took the
         // resource itself.
         res.release();
      }
      return rows;
   }

   /** Zapis; res == null: własny zasób. Zwraca liczbę zmienionych wierszy (-1 przy błędzie). */
   private int update( ISqlDbResource res, String sql, Object... params )
   {
      // A caller's resource is used as is and not released here, so writeTekstDokMPlatform runs on
      // the resource its caller holds.
      ISqlDbResource r = res == null ? getResource() : res;
      if ( r == null )
         return -1;
      try ( PreparedStatement st = r.prepareStatement( sql ) )
      {
         for ( int i = 0; i < params.length; i++ )
            st.setObject( i + 1, params[i] );
         return st.executeUpdate();
      }
      catch ( SQLException | SqlDbOutOfResourcesException e )
      {
         locLog.logEvent( Level.SEVERE, "Błąd zapisu [" + sql + "]: " + e.getMessage() );
         return -1;
      }
      finally
      {
         if ( res == null )
            r.release();
      }
   }
}
