/*
 * Wraps one ISqlDatabase on one server and hands out its statement resources. setConnectioSource
 * must be called before connect. connect first closes any current database, then builds a new one
 * from the source's JDBC Connection and notifies the listeners. getResource refuses to serve while
 * the connection is blocked or not established, and otherwise polls for a free resource until
 * waitTime runs out.
 */
package pl.com.galnolix.kk20db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
* zarządza połączeniem z jedną bazą danych na jednym serwerze
*/
public class TDbConnection {
	
	/**
	 * The constructor always replaces this default; the value is used, in brackets, as the prefix
	 * of error messages.
	 */
	private String locDbControllerType = "PosPremium-LOCAL_DB";
	private ISqlDatabase locSqlDb = null;
	/**
	 * Set only after initDbConnection succeeds, and cleared by close.
	 */
	private boolean locConnectionOK = false;
	private int locMaxCursors;
	private ArrayList<IConnectionEventListener> connectionEventsListeners;
	private JCentralDbControllerFactory.IConnectionSource connSrc = null;
	/**
	 * Measured in milliseconds, because getResource adds it to currentTimeMillis.
	 */
	private int waitTime = 0; // jak długo czekać na wolny obiekt sql
	private IUdrIdFactory locIdFactory;
	private int locTransactionLevel;
	
	/**
	 * When true, getResource throws even if the connection is up, so isConnectionValid also
	 * returns false.
	 */
	private boolean isConnectionBlocked = false;
	
	/**
	 * Returns an object that has no database yet; it stays unusable until a source is set and
	 * connect succeeds.
	 */
	static TDbConnection createEmptyDbConnection(IUdrIdFactory idfac, int maxCurs,
			boolean alwaysBlocked, String dbContTypeDesc, int waitTime) {
		return new TDbConnection(idfac, maxCurs, alwaysBlocked,
				dbContTypeDesc, waitTime);
	}

	private TDbConnection(IUdrIdFactory idfac, int maxCurs,
			boolean alwaysBlocked, String dbContTypeDesc, int waitTime) {
		locMaxCursors = maxCurs;
		locIdFactory = idfac;
		locDbControllerType = dbContTypeDesc;		
		this.waitTime = waitTime;
		isConnectionBlocked = alwaysBlocked;
		clearConnectionEventListener();
	}

	/**
	 * The level is stored for the next connect and also applied right away to an existing
	 * database.
	 */
	synchronized void setTransactionIsolationType(int transType) {
		locTransactionLevel = transType;
		if (locSqlDb != null)
			// te dane bedą aktualne przy połączeniu do db
			// sqlDb zostaje aktualizowane czyli w trakcie
			// transakcji nic się nie stanie
			locSqlDb.setTransactionIsolationType(locTransactionLevel);
	}

	/**
	* Zwraca jeden zasób w formie obiektu SqlDbResource do wykonywania zapytań
	* sql.
	* @return zasób w formie obiektu SqlDbResource do wykonywania zapytań sql.
	*/
	public synchronized ISqlDbResource getResource() throws EDbControllerExceptionKK20
	{
		ISqlDbResource resource = null;
		// Example: with waitTime 100, the loop retries about every 10 ms, roughly ten times,
		// before throwing. With 0, a failed first attempt throws right after the first sleep.
		long limit = System.currentTimeMillis() + waitTime;
		if (isConnectionBlocked) {
			throw new EDbControllerExceptionKK20(getDbControllerTypeDesc()
					+ "Zablokowana baza");
		} else if (!locConnectionOK) {
			throw new EDbControllerExceptionKK20(getDbControllerTypeDesc()
					+ "Brak połączenia z bazą");
		} else {
			// czekamy czas zdefiniowany w polu waitTime
			while (resource == null) {
				try {
					resource = locSqlDb.getSingleResource();
				} catch (SqlDbOutOfResourcesException ae) {
					// Running out of resources is only printed, and the loop tries again.
					ae.printStackTrace();
				}
				try {
					if (resource == null) {
						Thread.sleep(10);
					}
				} catch (InterruptedException ex) {
				}
				if (System.currentTimeMillis() > limit)
					throw new EDbControllerExceptionKK20("[TDbConnection:getResource] Brak zasobów bazodanowych");
			}
			return resource;
		}
	}
	
	String getDbControllerTypeDesc() {
		return new String ("[" + locDbControllerType + "]");
	}
	
	ISqlDatabase.SqlEngineType getEngineType() {
		// Needs connect to have created locSqlDb; before that, locSqlDb is null.
		return locSqlDb.getEngineType();
	}

	/**
	* Sparawdza poprawność połączenia z bazą danych.
	* @return true jeśli zapytanie testowe się wykonało, false w przypadku błędu.
	*/
	synchronized boolean isConnectionValid() { 
		// Returns false for a blocked or missing connection as well as for a failed query. The
		// resource is released in every case.
		boolean recordFound = false;
		ISqlDbResource res = null;
		try {
			res = getResource();
			PreparedStatement st = null;
			st = res.prepareStatement("select 1");
			st.executeQuery(); 
			st.close();
			recordFound = true;
		} catch(SQLException e){
			recordFound = false;
		} catch (SqlDbOutOfResourcesException e) {
			recordFound = false;
		} catch (EDbControllerExceptionKK20 e) {
			recordFound = false;
		} finally {
			if(res != null)
				res.release();
		}
		return recordFound;
	}

	/**
	* Zamyka połączenie z bazą danych. Uwaga, nie kasuje JSqlDb
	*
	*/
	public synchronized void close()
	{
		if(locSqlDb != null)
			locSqlDb.close();
		// Listeners are told about the disconnection even if no connection was ever made.
		locConnectionOK = false;
		if (connectionEventsListeners != null) {
			for (IConnectionEventListener listener : connectionEventsListeners)
				listener.notifyDisconnection();
		}
	}	
	
	private void initDbConnection(Connection conn, int maxCurs, int transLvl)
	throws SQLException, SqlDbOutOfResourcesException, 
	EDbControllerExceptionKK20, EDbSerializationException {
		// Cleared first, so if creating the database throws, the flag stays false.
		locConnectionOK = false;
		locSqlDb = TSqlDbFactory.createDb(conn, maxCurs, 
				getDbControllerTypeDesc(),
				transLvl, JCentralDbControllerFactory.getLog());
		locConnectionOK = true;
	}

	void setConnectioSource(JCentralDbControllerFactory.IConnectionSource cSrc) {
		this.connSrc = cSrc;
	}
	
	/**
	* Nawiązuje połączenie z bazą danych
	* 
	*/
	synchronized void connect() throws Exception {
		// close() has just cleared locConnectionOK, so the check below always passes. Listeners
		// therefore see a disconnection before each new connection.
		close();
		// Throws NullPointerException if setConnectioSource was never called.
		Connection dbConn = connSrc.getConnection();
		if (!locConnectionOK) {
			try {
				initDbConnection(dbConn, locMaxCursors, locTransactionLevel);
			} catch (SQLException ex) {
				// Only the message is kept when the exception is rewrapped.
				// EDbSerializationException passes through unchanged under throws Exception.
				throw new EDbControllerExceptionKK20(ex.getMessage());
			} catch (SqlDbOutOfResourcesException ae) {
				throw new EDbControllerExceptionKK20(ae.getMessage());
			} catch (EDbControllerExceptionKK20 ex) {
				throw new EDbControllerExceptionKK20(ex.getMessage());
			}
			if (connectionEventsListeners != null) {
				for (IConnectionEventListener listener : connectionEventsListeners)
					listener.notifyConnection(this);
			}
		}
	}

	IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}

	String getLastAddedIdSql() {
		// Chooses the engine's own SQL for the last generated key; unknown engines fall back to
		// the @@IDENTITY form.
		switch (getEngineType()) {
		case MS_SQL_SERVER:
			return new String("Select @@IDENTITY as LastId");
		case SYBASE:
			return new String("Select @@IDENTITY as LastId");
		case MYSQL:
			return new String("Select LAST_INSERT_ID() as LastId");
		case POSTGRESQL:
			return new String("Select lastval() as LastId");
		default:
			return new String("Select @@IDENTITY as LastId");
		}
	}

	void addConnectionEventListener(IConnectionEventListener ieList) {
		// Recreates the list if it is null, so adding never fails on a missing list.
		if (connectionEventsListeners == null) clearConnectionEventListener();
		connectionEventsListeners.add(ieList);
	}

	void clearConnectionEventListener() {
		connectionEventsListeners = new ArrayList<IConnectionEventListener>();
	}

	void setBlockConnection(boolean val) {
		isConnectionBlocked = val;
	}
}
