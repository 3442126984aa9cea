/*
 * Entry point that takes the config path, defaulting to receiptviewer.conf, and recognises -screen
 * only as the second argument, in any letter case.
 */
package pl.com.galnolix.receiptviewer;

/**
 * Uruchomienie wyświetlacza paragonu: TReceiptViewerMain [plik konfiguracji [-screen]].
 * Port serwera: [LocalParams] Port; "-screen" wymusza wybór ekranu.
 */
public class TReceiptViewerMain {

    public static void main(String[] args) {
        String configFile = args.length > 0 ? args[0] : "receiptviewer.conf";
        boolean forceScreenSelector = args.length > 1 && args[1].equalsIgnoreCase("-screen");
        // The hook runs TReceiptViewer.shutdown on any JVM exit, including the System.exit
        // triggered by closing the window.
        Runtime.getRuntime().addShutdownHook(new Thread(TReceiptViewer::shutdown));
        new TReceiptViewer(configFile, forceScreenSelector);
    }
}
