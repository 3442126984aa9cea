/*
 * Shows a modal open dialog that lists only .kks label projects and returns the chosen file, or
 * null. A preview accessory watches selection changes, reads the selected project and renders it
 * into an image with sample data, then scales it to fit the narrow side panel. TLocFileChooser
 * builds the dialog window itself, so it has no owner, stays always on top and is centred on the
 * parent.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class TLabelFileChooser
{

    /**
     * Returns the selected file only when the user approves; cancelling or closing gives null. The
     * preview is both the accessory, which places it in the dialog, and a property listener. Only
     * the listener makes it load a file, so without addPropertyChangeListener the panel would stay
     * empty.
     */
    public File showDialog(String currentDirectory, Component parent)
    {
        JFileChooser fileChooser = new TLocFileChooser(currentDirectory);
        fileChooser.setDialogTitle("Wybierz etykietę");
        fileChooser.setApproveButtonText("OK");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        TExtensionFileFilter fileFilter = new TExtensionFileFilter("Projekty etykiet (KKEdytor wer. 3.0/4.5)", "kks");
        fileChooser.setFileFilter(fileFilter);
        fileChooser.setMultiSelectionEnabled(false);
        TPreviewPanel preview = new TPreviewPanel();
        fileChooser.setAccessory(preview);
        fileChooser.addPropertyChangeListener(preview);
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
            return fileChooser.getSelectedFile();
        else
            return null;
    }

    /**
     * Prosta klasa do filtrowania plikow po rozszerzeniu.<br>
     * Porownuje rozszerzenia bez wzgledu na wielkosc liter; rozszerzenie musi byc poprzedzone kropka.
     */
    @SuppressWarnings("serial")
    private class TExtensionFileFilter extends FileFilter
    {

        private String description;

        private String[] extensions;

        private TExtensionFileFilter(String description, String extension)
        {
            this(description, new String[] { extension });
        }

        private TExtensionFileFilter(String description, String[] extensions)
        {
            super();
            // With no description, a fallback is built from the first extension and the count,
            // e.g. "kks{ 1} ". This path needs a non-empty array.
            if (description == null)
            {
                this.description = extensions[0] + "{ " + extensions.length + "} ";
            }
            else
            {
                this.description = description;
            }
            // Copies the array before lowercasing, so the caller's array is left unchanged.
            this.extensions = extensions.clone();
            toLower(this.extensions);
        }

        private void toLower(String array[])
        {
            for (int i = 0, n = array.length; i < n; i++)
            {
                String s = array[i];
                array[i] = s.toLowerCase();
            }
        }

        public String getDescription()
        {
            return description;
        }

        /**
         * Directories are always accepted so the user can browse into them. The path is
         * lowercased, so "LABEL.KKS" matches "kks". The character just before the extension must
         * be a dot, so "/x/a.kks" passes: its length is 8, minus 3 minus 1 gives index 4, which is
         * '.'. A file such as "/x/akks" is rejected.
         */
        public boolean accept(File file)
        {
            if (file.isDirectory())
            {
                return true;
            }
            String path = file.getAbsolutePath().toLowerCase();
            for (int i = 0, n = extensions.length; i < n; i++)
            {
                String extension = extensions[i];
                if (path.endsWith(extension) && (path.charAt(path.length() - extension.length() - 1)) == '.')
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Prezentuje zawartosc pliku etykiety w podgladzie.
     */
    private class TPreviewPanel extends JPanel implements PropertyChangeListener
    {

        private static final long serialVersionUID = 1L;

        /**
         * Size of the scaled preview image; paintComponent uses it to centre the image and it
         * stays 0 until a preview is built.
         */
        private int width, height;

        private Image image;

        /**
         * Fixed panel width in pixels; the -1 preferred height leaves the height to the layout.
         */
        private static final int ACCSIZE = 155;

        private Color bg;

        private TPreviewPanel()
        {
            setPreferredSize(new Dimension(ACCSIZE, -1));
            // Saved once, so each repaint clears the panel with the colour it had when it was
            // created.
            bg = getBackground();
        }

        /**
         * Reacts only to selection changes. A null file and any name not ending in ".kks" (in any
         * case) are ignored, so the previous preview stays in place.
         */
        public void propertyChange(PropertyChangeEvent e)
        {
            String prop = e.getPropertyName();
            if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
            {
                File f = (File) e.getNewValue();
                if (f == null)
                {
                    return;
                }
                String text = f.getAbsolutePath();
                if ((text != null) && (text.toLowerCase().endsWith(".kks")))
                {
                    try
                    {
                        TLabelFormatSaver saver = new TLabelFormatSaver();
                        ILabelFormat labelFormat = saver.readFromKKS(text);
                        // Renders at 25 pixels per millimetre, so a 40 x 30 mm label becomes a
                        // 1000 x 750 image.
                        int width = labelFormat.getSizeMm().width * 25;
                        int height = labelFormat.getSizeMm().height * 25;

                        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = (Graphics2D) image.getGraphics();

                        TLabelPrintDataSample prodInfo = new TLabelPrintDataSample();
                        TSingleLabel singleLabel = new TSingleLabel(new Point2D.Double(5, 5), 600, labelFormat, prodInfo);

                        // A new TYPE_INT_RGB image starts black, so it is filled white before the
                        // label is drawn on it.
                        g.setColor(Color.WHITE);
                        g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
                        singleLabel.draw(g);

                        scaleImage();
                        repaint();
                    }
                    catch (Exception ignored)
                    {
                        // Any failure while reading or drawing drops the image, so no half-built
                        // preview is kept.
                        image = null;
                    }
                }
            }
        }

        /**
         * Fits the rendered image into the side panel. An image that is wider than tall, or
         * square, is scaled to width 150: 1000 x 750 gives ratio 0.15 and a 150 x 112 image. A
         * taller image is scaled to height 150 when the panel is taller than 150, otherwise to the
         * panel height. For example, 750 x 1000 in a 100-pixel-high panel gives ratio 0.1 and a 75
         * x 100 image.
         */
        private void scaleImage()
        {
            width = image.getWidth(this);
            height = image.getHeight(this);
            double ratio = 1;
            if (width >= height)
            {
                ratio = 150.0 / width;
                width = 150;
                height = (int) (height * ratio);
            }
            else
            {
                if (getHeight() > 150)
                {
                    ratio = 150.0 / height;
                    height = 150;
                    width = (int) (width * ratio);
                }
                else
                {
                    ratio = (double) getHeight() / height;
                    height = getHeight();
                    width = (int) (width * ratio);
                }
            }
            // Replaces the full-size rendering with the scaled one; the width and height fields
            // now match it.
            image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        }

        public void paintComponent(Graphics g)
        {
            g.setColor(bg);
            g.fillRect(0, 0, ACCSIZE, getHeight());
            // Centres the image in the panel, shifted 5 pixels right.
            g.drawImage(image, getWidth() / 2 - width / 2 + 5, getHeight() / 2 - height / 2, this);
        }
    }

    /**
     * Umozliwia zmiane caption okna szukania projektu etykiety.
     */
    private class TLocFileChooser extends JFileChooser
    {

        private static final long serialVersionUID = 1L;

        public TLocFileChooser(String currentDirectory)
        {
            super(currentDirectory);
        }

        /**
         * Replaces JFileChooser's dialog construction with a new JDialog that has no owner, is
         * modal and always on top, and takes the chooser's title and orientation. Window
         * decorations are applied only when the look and feel both asks for them and supports
         * them. The dialog is packed before setLocationRelativeTo, so its size is known when it is
         * centred on the parent.
         */
        protected JDialog createDialog(Component parent) throws HeadlessException
        {
            String title = getUI().getDialogTitle(this);
            putClientProperty(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, title);

            JDialog dialog = new JDialog();
            dialog.setTitle(title);
            dialog.setModal(true);
            dialog.setAlwaysOnTop(true);
            dialog.setComponentOrientation(this.getComponentOrientation());

            Container contentPane = dialog.getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);

            if (JDialog.isDefaultLookAndFeelDecorated())
            {
                boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
                if (supportsWindowDecorations)
                {
                    dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
                }
            }
            dialog.pack();
            dialog.setLocationRelativeTo(parent);

            return dialog;
        }
    }
}
