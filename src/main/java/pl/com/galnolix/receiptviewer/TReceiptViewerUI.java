/*
 * Undecorated Swing window that paints a background image and the current receipt. A Swing timer
 * cycles the background through one of three file lists chosen by state: idle, position mode or
 * receipt mode. showReceipt swaps in a new receipt and restarts the cycle whenever the state moves
 * between idle and active. paintScreen, called from the content pane, draws either a welcome line
 * or a partly transparent white panel on the right holding the receipt rows, the discount and the
 * total.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import pl.com.galnolix.receiptviewer.TReceiptViewerReceipt.TReceiptViewerReceiptLine;

/**
 * Okno wyświetlacza: tło (obrazy z katalogów tła zmieniane co BackgroundTimeout s) i paragon.
 * Tryb RECEIPT pokazuje wszystkie linie, tryb POSITION ostatnią pozycję (BASIC: nazwa i wartość,
 * FULL: także ilość, cena i opisy). Bez pozycji wyświetlane jest tło spoczynkowe i powitanie.
 */
public class TReceiptViewerUI {

    private final JFrame frame = new JFrame("ReceiptViewer " + TReceiptViewer.appVersion());
    private final TReceiptViewerLanguage lang = TReceiptViewerLanguage.getInstance(TReceiptViewer.getLanguage());
    private TReceiptViewerReceipt receipt;
    /**
     * A running counter into the current file list, taken modulo the list length; besides starting
     * at 0, it is reset only when the idle or active state switches.
     */
    private int backgroundIndex = 0;
    /**
     * Null when the list is empty or the image could not be read; the screen then paints plain
     * black.
     */
    private Image background;

    public TReceiptViewerUI() {
        frame.setUndecorated(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // A configured window rectangle takes priority; otherwise the window fills the usable
        // desktop area.
        frame.setBounds(TReceiptViewer.getWindowPosition() != null ? TReceiptViewer.getWindowPosition()
            : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
        frame.setContentPane(new JPanel() {
            private static final long serialVersionUID = 1L;
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintScreen((Graphics2D) g, getWidth(), getHeight());
            }
        });
        // The timeout is in seconds and clamped to at least 1, so a zero or negative setting still
        // gives a 1000 ms tick.
        new Timer(Math.max(1, TReceiptViewer.getBackgroundTimeout()) * 1000, e -> nextBackground()).start();
        // Picks up a receipt that arrived before the window existed.
        receipt = TReceiptViewer.getServer() != null ? TReceiptViewer.getServer().getReceipt() : null;
        nextBackground();
    }

    public void show() {
        frame.setVisible(true);
    }

    /**
     * Wyświetla nowy stan paragonu (wywoływane w wątku Swing).
     */
    public void showReceipt(TReceiptViewerReceipt newReceipt) {
        // Compares idleness before and after the swap: the first line arriving, or the receipt
        // emptying, restarts the background at index 0, while other updates just advance it.
        boolean stateChanged = isIdle() != (newReceipt == null || newReceipt.getLines().isEmpty());
        receipt = newReceipt;
        if (stateChanged) backgroundIndex = 0;
        nextBackground();
    }

    private boolean isIdle() {
        return receipt == null || receipt.getLines().isEmpty();
    }

    private void nextBackground() {
        // Idle uses the idle list; otherwise POSITION mode uses the barcode list and every other
        // mode uses the receipt list.
        File[] files = isIdle() ? TReceiptViewer.getBackgroundFileListIdle()
            : TReceiptViewer.getMode() == TReceiptViewer.MODE.POSITION ? TReceiptViewer.getBackgroundFileListBarcode()
            : TReceiptViewer.getBackgroundFileListReceipt();
        // Clearing first means a failed read shows black rather than the previous image.
        background = null;
        if (files.length > 0) {
            try {
                // Post-increment plus modulo cycles the list: with 3 files, indexes 0, 1, 2, 3
                // load files 0, 1, 2, 0.
                background = ImageIO.read(files[backgroundIndex++ % files.length]);
            }
            catch (Exception ex) {
            }
        }
        frame.repaint();
    }

    private void paintScreen(Graphics2D g, int w, int h) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, w, h);
        if (background != null) g.drawImage(background, 0, 0, w, h, null);
        // Font height follows window height: at 1080 px and scale 1.0 it is 36 px, and each row
        // then takes 54 px.
        int fontSize = Math.round(h / 30f * TReceiptViewer.getScaleFont());
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fontSize));
        if (isIdle()) {
            g.setColor(Color.WHITE);
            g.drawString(lang.getString("welcome"), fontSize, h - fontSize);
            return;
        }
        // panel paragonu: szerokość ScaleReceipt/10 ekranu, przezroczystość ScaleTransparency/10
        int pw = w * Math.min(10, Math.max(1, TReceiptViewer.getScaleReceipt())) / 10;
        int px = w - pw;
        // Opacity is clamped to 0..10 tenths, so 0 leaves the panel invisible and 10 paints it
        // fully white.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(10, Math.max(0, TReceiptViewer.getScaleTransparency())) / 10f));
        g.setColor(Color.WHITE);
        g.fillRect(px, 0, pw, h);
        // Restores full opacity so the text is not drawn transparent.
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(Color.BLACK);
        List<String[]> rows = new ArrayList<String[]>();
        List<TReceiptViewerReceiptLine> lines = receipt.getLines();
        if (TReceiptViewer.getMode() == TReceiptViewer.MODE.POSITION) {
            // Position mode shows only the last line; the idle check above guarantees there is at
            // least one.
            TReceiptViewerReceiptLine l = lines.get(lines.size() - 1);
            rows.add(new String[] { l.getName(), l.getValue().toStringFormatted("0.00") });
            if (TReceiptViewer.getModePosition() == TReceiptViewer.MODE_POSITION.FULL) {
                rows.add(new String[] { lang.getString("quantity") + " " + l.getAmount().toStringFormattedNoTrailingZeros(3) + " " + l.getUnit(),
                    lang.getString("price") + " " + l.getPrice().toStringFormatted("0.00") });
                // Only non-empty descriptions are added, each as a row with an empty value column.
                for (String d : new String[] { l.getDesc1(), l.getDesc2(), l.getDesc3(), l.getDesc4(), l.getDesc5() })
                    if (!d.isEmpty()) rows.add(new String[] { d, "" });
            }
        }
        else {
            // ostatnie linie, ile zmieści się na ekranie
            int max = Math.max(1, h / (fontSize * 3 / 2) - 4);
            // Reserves four rows for the top offset, the blank separator, the discount and the
            // total: at 1080 px with a 36 px font, 1080 / 54 = 20, minus 4 leaves 16, so the last
            // 16 lines show, and never fewer than one.
            for (TReceiptViewerReceiptLine l : lines.subList(Math.max(0, lines.size() - max), lines.size()))
                rows.add(new String[] { (l.isReturn() ? lang.getString("return") + ": " : "") + l.getName() + "  "
                    + l.getAmount().toStringFormattedNoTrailingZeros(3) + " x " + l.getPrice().toStringFormatted("0.00"),
                    l.getValue().toStringFormatted("0.00") });
        }
        // Blank separator row before the totals.
        rows.add(new String[] { "", "" });
        // The discount row appears only when it is enabled and the discount is non-zero.
        if (TReceiptViewer.getShowDiscount() && !receipt.getDiscountValue().isZero())
            rows.add(new String[] { lang.getString("discount"), receipt.getDiscountValue().toStringFormatted("0.00") });
        rows.add(new String[] { lang.getString("total"), receipt.getTotal().toStringFormatted("0.00") });
        // The first baseline sits one and a half font sizes below the top edge.
        int y = fontSize * 3 / 2;
        for (String[] r : rows) {
            g.drawString(r[0], px + fontSize / 2, y);
            // Right-aligns the value column by measuring its width against the right edge, inset
            // by half a font size.
            g.drawString(r[1], w - fontSize / 2 - g.getFontMetrics().stringWidth(r[1]), y);
            y += fontSize * 3 / 2;
        }
    }
}
