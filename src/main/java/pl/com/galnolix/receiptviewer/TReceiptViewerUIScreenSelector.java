/*
 * Small window with one button per attached screen, labelled with its number, size and origin, for
 * example "2: 1920x1080 (1920,0)". Clicking a button stores that screen's bounds as the window
 * position, disposes the selector and opens the receipt screen.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;

import pl.com.galnolix.appconfig.IConfigParamController;

/**
 * Wybór ekranu wyświetlacza: przycisk na każdy monitor; wybór zapisuje Screen w [LocalParams] i otwiera okno.
 */
public class TReceiptViewerUIScreenSelector {

    private final JFrame frame = new JFrame("ReceiptViewer");

    public TReceiptViewerUIScreenSelector(IConfigParamController config) {
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        // One row per screen, in a single column.
        frame.setLayout(new GridLayout(screens.length, 1));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        for (int i = 0; i < screens.length; i++) {
            Rectangle r = screens[i].getDefaultConfiguration().getBounds();
            JButton button = new JButton((i + 1) + ": " + r.width + "x" + r.height + " (" + r.x + "," + r.y + ")");
            button.addActionListener(e -> {
                // Each lambda captures its own screen's rectangle r, so every button stores the
                // bounds of the screen it is labelled with.
                TReceiptViewer.setWindowPosition(r, true);
                frame.dispose();
                TReceiptViewer.showScreen();
            });
            frame.add(button);
        }
        frame.pack();
        frame.setLocationRelativeTo(null);
    }

    public void show() {
        frame.setVisible(true);
    }
}
