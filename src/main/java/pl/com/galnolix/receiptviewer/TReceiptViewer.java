/*
 * Customer display application. Its constructor reads the configuration, starts the server on the
 * configured port, and then opens either the display window or a screen selector. The settings are
 * kept in static fields, and other classes read them through static getters. The order matters:
 * initializeServer() needs the port, and initializeUi() needs the window position, and both are
 * read in initializeConfig(). setWindowPosition() writes a new position back to the same
 * configuration parameter that initializeConfig() parses.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.UIManager;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Wyświetlacz klienta
 */
public class TReceiptViewer {

    /**
     * Created once when the class loads. appVersion() returns its formatted text.
     */
    private static IAppVersion appversion = TAppVersionFactory.createAppVersion(7, 4, 58, 128);
	
    private static TReceiptViewerServer server;                         /** serwer                       */
    private static IConfigParamController config;                       /** kontroler konfiguracji       */
    private static TReceiptViewerUI ui;                                 /** interfejs użytkownika        */
    
    /**
     * The lists start as empty arrays, so the getters return an empty array, not null, before the
     * configuration is read.
     */
    private static File backgroundFileListIdle[]=new File[0];           /** lista plików bez pozycji     */
    private static File backgroundFileListReceipt[]=new File[0];        /** lista plików paragonu        */
    private static File backgroundFileListBarcode[]=new File[0];        /** lista plików pozycji         */
    private static int backgroundTimeout;                               /** czas wyświetlania tła        */
    private static int port;                                            /** numer portu                  */
    private static String screen;                                       /** ekran                        */
    /**
     * Stays at 1.0 if the ScaleFont parameter does not parse as a float.
     */
    private static Float scaleFont = 1.0f;                              /** skala tekstu                 */
    private static int scaleTransparency;                               /** skala przezroczystości       */
    private static int scaleReceipt;                                    /** skala paragonu               */
    private static APP_LANGUAGE language;                               /** język                        */
    private static MODE mode;                                           /** tryb pracy                   */
    private static MODE_POSITION modePosition;                          /** tryb wyświetlania pozycji    */
    private static boolean showDiscount;                                /** wyświetlanie rabatu pozycji  */
    /**
     * Null means that no usable saved position exists, so initializeUi() opens the screen
     * selector.
     */
    private static Rectangle windowPosition=null;                       /** pozycja okna                 */
    
    public static enum APP_LANGUAGE  {POLISH, ENGLISH};
    public static enum MODE  {RECEIPT, POSITION};
    public static enum MODE_POSITION {FULL, BASIC};

    /**
     * Główny konstruktor aplikacji
     * @param configFileName
     * @param forceScreenSelector
     */
    TReceiptViewer(String configFileName, boolean forceScreenSelector) {
        // wczytuje konfiguracj
        initializeConfig(configFileName);
        // inicjalizacja interfejsu usług zdalnych
        initializeServer();
        // inicjalizacja interfejsu użytkownika
        initializeUi(forceScreenSelector);
    }

    /**
     * Funkcja zamykająca aplikację
     */
    public static void shutdown() {
        // The guard covers a shutdown that happens before the server has been created.
        if (server != null) server.stopServer();
    }
    
    // UTILITIES

    /**
     * Funkcja inicjalizuje konfigurację
     */
    private void initializeConfig(String configFileName) {
        System.out.println("Inicjalizacja konfiguracji");
		
        // Kept in a static field because setWindowPosition() and the screen selector use it later
        // to write settings.
        config = AppConfigFactory.createConfigParamController(configFileName);
        String group = "LocalParams";
        // The port defaults to 1002 and is used by initializeServer().
        port = config.readParamAsIntWithDefault(group, "Port", 1002);
        // The default folders are backslash paths under the working directory. For example, a
        // user.dir of C:\app gives C:\app\displaysystem\background\.
        String backgroundDirIdle = config.readParamAsStringWithDefault(group, "BackgroundDirIdle", System.getProperty("user.dir")+"\\displaysystem\\background\\");
        String backgroundDirReceipt = config.readParamAsStringWithDefault(group, "BackgroundDirReceipt", System.getProperty("user.dir")+"\\displaysystem\\receipt\\");
        String backgroundDirBarcode = config.readParamAsStringWithDefault(group, "BackgroundDirBarcode", System.getProperty("user.dir")+"\\displaysystem\\barcode\\");
        // The file lists are built once at startup. Files added later are not picked up by the
        // getters.
        backgroundFileListIdle = TReceiptViewerTools.backgroundFiles(backgroundDirIdle);
        backgroundFileListReceipt = TReceiptViewerTools.backgroundFiles(backgroundDirReceipt);
        backgroundFileListBarcode = TReceiptViewerTools.backgroundFiles(backgroundDirBarcode);
        backgroundTimeout = config.readParamAsIntWithDefault(group, "BackgroundTimeout", 10);
        screen = config.readParamAsStringWithDefault(group, "Screen", "");
        scaleTransparency = config.readParamAsIntWithDefault(group, "ScaleTransparency", 8);
        scaleReceipt = config.readParamAsIntWithDefault(group, "ScaleReceipt", 5);
        // The value is read as text and parsed below, inside a try block, so a bad value cannot
        // stop the rest of the configuration from loading.
        String scaleFontParam = config.readParamAsStringWithDefault(group, "ScaleFont", "1.00");
        // The comparison is exact and case-sensitive. Any other value, including "polish", selects
        // ENGLISH.
        language = config.readParamAsStringWithDefault(group, "Language", "POLISH").equals("POLISH") ? APP_LANGUAGE.POLISH : APP_LANGUAGE.ENGLISH;
        // These values are upper-cased first, so "receipt" gives RECEIPT and anything else gives
        // POSITION. For ModePosition, "basic" gives BASIC and anything else gives FULL.
        mode = config.readParamAsStringWithDefault(group, "Mode", "RECEIPT").toUpperCase().equals("RECEIPT") ? MODE.RECEIPT : MODE.POSITION;
        modePosition = config.readParamAsStringWithDefault(group, "ModePosition", "BASIC").toUpperCase().equals("BASIC") ? MODE_POSITION.BASIC : MODE_POSITION.FULL;
        // Only an exact "Y" turns the discount on. "y" and "N" both turn it off.
        showDiscount = config.readParamAsStringWithDefault(group, "ShowDiscount", "Y").equals("Y");
        // przypisuje do zmiennych
        try {
            scaleFont = Float.parseFloat(scaleFontParam);
        }
        catch (Exception ex) {
        }
        // Screen is read as width:height:x:y, the format setWindowPosition() writes. For example,
        // "1024:768:1920:0" gives a 1024x768 window at (1920,0). Too few parts or a non-numeric
        // part throws, and the exception is ignored, so windowPosition keeps its previous value,
        // which is null on the first read.
        if (screen.length() > 0)
            try {
                String sc[] = TTools.strSplit(screen, ":");
                int w = Integer.parseInt(sc[0]);
                int h = Integer.parseInt(sc[1]);
                int x = Integer.parseInt(sc[2]);
                int y = Integer.parseInt(sc[3]);
                windowPosition = new Rectangle(new Point(x, y), new Dimension(w, h));
            }
            catch (Exception ex) {
            }
    }
    
    /**
     * Funkcja inicjalizuje serwer
     */
    private void initializeServer() {
        System.out.println("Inicjalizacja servera");
        // Listens on the port read in initializeConfig(), so that method must run first.
        server = new TReceiptViewerServer(port);
        server.startServer();
    }

    /**
     * Funkcja inicjalizuje interfejs użytkownika
     */
    private void initializeUi(boolean forceScreenSelector) {
        System.out.println("Inicjalizacja interfejsu użytkownika");
        try {
            // The look and feel is set before any window is created, so both the display and the
            // selector use it.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // A saved position is used only when no forced selection was requested. Otherwise the
            // selector gets the configuration controller.
            if (windowPosition!=null && forceScreenSelector==false) {
                showScreen();
            }
            else {
                TReceiptViewerUIScreenSelector screenSelector = new TReceiptViewerUIScreenSelector(config);
                screenSelector.show();
            }
        } catch (Exception ex) {
            // Failures are only printed. Construction still completes, but no window may be shown.
            ex.printStackTrace();
        }
    }
    
    /**
     * Funkcja wyświetla okno
     */
    public static void showScreen() {
        // Each call creates a new UI and replaces the one that getUI() returns.
        ui = new TReceiptViewerUI();
        ui.show();
    }

    //**************** GETTERS
    
    public static TReceiptViewerServer getServer() {
        return server;
    }

    public static TReceiptViewerUI getUI() {
        return ui;
    }

    public static File[] getBackgroundFileListIdle() {
        return backgroundFileListIdle;
    }

    public static File[] getBackgroundFileListReceipt() {
        return backgroundFileListReceipt;
    }

    public static File[] getBackgroundFileListBarcode() {
        return backgroundFileListBarcode;
    }

    public static int getBackgroundTimeout() {
        return backgroundTimeout;
    }

    public static Float getScaleFont() {
        return scaleFont;
    }

    public static int getScaleTransparency() {
        return scaleTransparency;
    }

    public static int getScaleReceipt() {
        return scaleReceipt;
    }

    public static APP_LANGUAGE getLanguage() {
        return language;
    }

    public static MODE getMode() {
        return mode;
    }

    public static MODE_POSITION getModePosition()
    {
        return modePosition;
    }

    public static boolean getShowDiscount()
    {
        return showDiscount;
    }

    /**
     * With saveToConfig false, only the in-memory position changes. With true, the position is
     * stored as width:height:x:y, matching what initializeConfig() parses. For example, a
     * rectangle at (1920,0) of size 1024x768 gives "1024:768:1920:0". The casts drop any
     * fractional part.
     */
    public static void setWindowPosition(Rectangle rect, boolean saveToConfig) {
        windowPosition = rect;
        if (saveToConfig == true) {
            screen = new String();
            screen+= Integer.valueOf((int)rect.getWidth()).toString();
            screen+= ":";
            screen+= Integer.valueOf((int)rect.getHeight()).toString();
            screen+= ":";
            screen+= Integer.valueOf((int)rect.getX()).toString();
            screen+= ":";
            screen+= Integer.valueOf((int)rect.getY()).toString();
            try {
                // A failed write is ignored. The in-memory position and the screen string stay
                // updated.
                config.writeParamAsString("LocalParams", "Screen", screen);
            }
            catch (EAppConfigException ex) {
            }
        }
    }

    public static Rectangle getWindowPosition() {
        return windowPosition;
    }

    public static String appVersion() {
        return appversion.toStringFormatted();
    }
}
