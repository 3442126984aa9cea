/*
 * Checks database access end to end: it opens a connection through TPcmBazaDanych.getBaza() with
 * fixed credentials and reports the outcome in a dialog, then disconnects, reconnects and reads
 * the Towar table ordered by TowId. Rows flow from the JDBC ResultSet through TSimpleResultSet
 * into a UdrClosableIterator, and each row's TowId and Nazwa are printed. The connection is
 * reached only through getBaza(), so rozlacz comes before the second polacz, and the Conn field is
 * read only after that reconnect.
 */
package test;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * test połączenia z bazą
 */

public class ConnectionTest {
	
	public static void main(String[] args) {
		
		/**
		 * tworze łącze z bazą
		 */		
				
		String KonfigServiceName = ""; 
		String KonfigUser = ""; 
        String KonfigPassword = ""; 
        
        KonfigServiceName = "KlientA";
        KonfigUser = "KlientA";
        KonfigPassword = "HASLO";
        
        // showMessageDialog blocks until the user closes it, so the rest of main waits for that
        // click in either branch.
        if (!TPcmBazaDanych.getBaza().polacz(KonfigServiceName, KonfigUser, KonfigPassword)){
			 String msg = "";			 
			 msg = "Błąd ustanowienia połączenia z bazą" + " \n\r " ;
			 msg +=  " \n\rBaza: " + KonfigServiceName +
			 "\n\rUżytkownik: " + KonfigUser +
			 "\n\rHasło: "+ KonfigPassword + " \n\r ";	            	          
	         JOptionPane.showMessageDialog(null, msg, "Błąd", JOptionPane.ERROR_MESSAGE);
			}
		else
		{
			String msg = "";			 
			msg = "Połączenie z bazą udane";			
	        JOptionPane.showMessageDialog(null, msg, "Informacja", JOptionPane.INFORMATION_MESSAGE);
		 }

        /**
         * rozłączam i ponownie zestawiam połączenie
         */
        
        String sql = ""; 
        // The order by clause is appended separately; the trailing space after Towar keeps the two
        // fragments from running together.
        sql = "select TowId, Nazwa, Kod " + 
				"from Towar ";
        
        sql += "order by TowId";          
        
        try {
        	// Any SQLException raised from createStatement onward goes to the outer catch, which
        	// prints it and skips closing the statement.
        	TPcmBazaDanych.getBaza().rozlacz();
        	
	        if (!TPcmBazaDanych.getBaza().polacz(KonfigServiceName, KonfigUser, KonfigPassword)){
				 String msg = "";			 
				 msg = "Błąd ustanowienia połączenia z bazą" + " \n\r " ;
				 msg +=  " \n\rBaza: " + KonfigServiceName +
				 "\n\rUżytkownik: " + KonfigUser +
				 "\n\rHasło: "+ KonfigPassword + " \n\r ";	            	          
		         JOptionPane.showMessageDialog(null, msg, "Błąd", JOptionPane.ERROR_MESSAGE);
				}
			
	        Statement statement = null;
	        ResultSet rs = null;
	        
			statement = TPcmBazaDanych.getBaza().Conn.createStatement();
			rs = statement.executeQuery(sql);
						
			ResultSetMetaData md = rs.getMetaData();
			// JDBC column indexes start at 1, so column i+1 lands in slot i; for this query slots
			// 0 to 2 receive the names of TowId, Nazwa and Kod as the driver reports them.
			String[] columns = new String[ md.getColumnCount()];
			for ( int i = 0; i < columns.length; ++i)
				columns[i] = md.getColumnName(i+1);
			
	        int count = 0;
			
	 		ITimeMeasure timeMeasure = TDateTimeFactory.createTimeMeasure();
	 		timeMeasure.start();
	        
	        try 
	        {
		        // The converter returns both the row and the column map unchanged, so the iterator
		        // yields rows exactly as TSimpleResultSet reads them from rs.
		        final UdrClosableIterator it = UdrFactory.createUdrClosableIterator( 
		        		new TSimpleResultSet( rs), 
		        		new UdrRowConverter() {
							
							@Override
							public Object[] convertRow(UdrColumnMap fields, Object[] row) throws UdrException {
								return row;
							}
	
							@Override
							public UdrColumnMap convertColumnMap(UdrColumnMap fields) {
								return fields;
							}});
	        
		        // next advances and reports whether a row is available; getCurrentValue is read
		        // only after it returns true.
		        while ( it.next()){
		        	UdrStruct aaa = it.getCurrentValue();
		        	System.out.println(aaa.getFieldIdentifierValue("TowId") + ", " + aaa.getFieldStringValue("Nazwa"));
		        }

	        } catch ( UdrException e1) { e1.printStackTrace();}
	 		
	 		// The measured span covers the whole iteration including console printing; a
	 		// UdrException stops iteration early, yet timing and statement closing still run.
	 		timeMeasure.stop();

 			System.out.println( "Iteracji: " + count + ", czas [ms]: " + timeMeasure.getTimeDiffMilisec());

			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
