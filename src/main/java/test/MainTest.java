/*
 * Connects to the database with fixed credentials via TPcmBazaDanych.getBaza() and reports the
 * result in a dialog, then runs a product query joined with extra codes and per-product stock
 * totals. It reads the column names from the result metadata, times a span, prints the count and
 * time, and closes the statement.
 */
package test;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class MainTest {
	
	public static void main(String[] args) {
		
		/**
		 * tworze łącze z bazą
		 */		
				
		String KonfigServiceName = ""; 
		String KonfigUser = ""; 
        String KonfigPassword = ""; 
        
        KonfigServiceName = "KlientB";
        KonfigUser = "KlientB";
        KonfigPassword = "HASLO";
        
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
        
        Statement statement = null;
        ResultSet rs = null;
        String sql = ""; 
        // Each fragment ends in a space or a comma and space so the concatenated pieces stay
        // separated; because of the left outer join a product appears once per KodDod row, or once
        // with null KodExt and IleWKodzieExt when it has none.
        sql = "select T.TowId, KD.Kod as KodExt, KD.IleWKodzie as IleWKodzieExt, T.AsId, T.JMId, T.Indeks1, " +
				"T.TypTowaru, T.Stawka, T.Nazwa, T.Skrot, T.Indeks2, T.Kod, ";

		sql += "T.CenaDet, T.CenaEw, T.CenaHurt, T.CenaNoc, T.CenaDod, "; 
			
		// The correlated subquery sums StanMag over all Istw rows of the product, so StanMag is
		// null for a product with no Istw rows.
		sql += "(select sum(StanMag) from Istw where Istw.TowId = T.TowId) as StanMag ";

		sql +=  "from Towar T ";
		
		sql += "left outer join KodDod KD on (KD.TowId = T.TowId)";  
			  			
        sql += "order by T.TowId";          
				    
		try {
			statement = TPcmBazaDanych.getBaza().Conn.createStatement();
			rs = statement.executeQuery(sql);
						
			ResultSetMetaData md = rs.getMetaData();
			String[] columns = new String[ md.getColumnCount()];
			// JDBC numbers columns from 1, so the first column, TowId, goes into columns[0].
			for ( int i = 0; i < columns.length; ++i)
				columns[i] = md.getColumnName(i+1);
			
	        int count = 0;
			
	 		ITimeMeasure timeMeasure = TDateTimeFactory.createTimeMeasure();
	 		timeMeasure.start();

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
