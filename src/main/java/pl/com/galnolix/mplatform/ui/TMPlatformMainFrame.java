/*
 * Top-level window that hosts the configuration panel and shows modal message and question
 * dialogs. Both the window close button and the panel's exit callback lead to closeWindow, which
 * shuts the exchange down and ends the JVM.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import pl.com.galnolix.mplatform.TMPlatformApp;

/**
 * Główne okno programu wymiany M/platform: panel konfiguracji (zapis/wyjście zamyka program) i komunikaty.
 */
public class TMPlatformMainFrame extends JFrame
{
   private static final long serialVersionUID = 1L;

   /** @param locExe program uruchomiony z launchera (bez lokalnego serwera zasobów) */
   public TMPlatformMainFrame( boolean locExe )
   {
      super( "PC-Market M/platform " + TMPlatformApp.getAppversion().toStringFormatted() );
      // The default close is disabled so that closing always goes through closeWindow rather than
      // only hiding the frame.
      setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
      addWindowListener( new WindowAdapter()
      {
         @Override
         public void windowClosing( WindowEvent e )
         {
            closeWindow();
         }
      } );
      // The panel receives the application's database and a callback that closes the whole
      // program.
      setContentPane( new TMPlatformConfigServicePanel( TMPlatformApp.getApp().getDb(), true, e -> closeWindow() ) );
   }

   public void showGui()
   {
      // pack sizes the frame to the panel before it is centred, since centring uses the frame
      // size.
      pack();
      setLocationRelativeTo( null );
      setVisible( true );
   }

   public void showErrorMessage( String title, String message )
   {
      JOptionPane.showMessageDialog( this, message, title, JOptionPane.ERROR_MESSAGE );
   }

   public void showInfoMessage( String title, String message )
   {
      JOptionPane.showMessageDialog( this, message, title, JOptionPane.INFORMATION_MESSAGE );
   }

   /** @return JOptionPane.YES_OPTION albo NO_OPTION */
   public int showQuestion( String title, String message )
   {
      return JOptionPane.showConfirmDialog( this, message, title, JOptionPane.YES_NO_OPTION );
   }

   /** Zatrzymuje wymianę, zamyka bazę i kończy program. */
   public void closeWindow()
   {
      // The exchange is stopped before the frame is disposed, and System.exit then terminates the
      // JVM even if other threads are still alive.
      TMPlatformApp.getApp().closeMPlatformApp();
      dispose();
      System.exit( 0 );
   }
}
