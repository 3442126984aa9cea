/*
 * Modal progress window behind BlockingListenerUiAdapter. The caller shows it with showProgress,
 * feeds it percent or count values and a main description while work runs, polls shouldBreak to
 * learn whether abort was requested, and ends it with hideProgress. One constructor lays out a
 * plain SpringLayout column, one adds an animated icon beside a three-row grid, and one adds an
 * abort button that sets the break flag and notifies the registered AbortListener. The break flag
 * and the listener are read and written under the object's monitor.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.progress.BlockingListenerUiAdapter;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TBlockingProgressDialog extends TBaseDialog implements
        BlockingListenerUiAdapter
{

    private static final long serialVersionUID = 1L;
    private String progressText = "";
    private String descText = "";
    private JLabel progresslbl = null;
    private JLabel descLbl = null;
    private String title;
    private JProgressBar progress = new JProgressBar();
    private boolean locToBreak = false;
    private ProgressImageAnimation.ProgressAnimationWorker locAnimWorker = null;
    private BlockingListenerUiAdapter.AbortListener locAbortListener = null;

    /**
     * konstruktor z opisem, licznikiem i paskiem postępu
     */
    TBlockingProgressDialog(JFrame frame, String titleIn, boolean showDescription,
            boolean isRealAlwaysOnTop, boolean stop, String message,
            String progressTextIn)
    {

        // The base constructor registers the close listeners; the settings below then override its
        // DISPOSE_ON_CLOSE.
        super(frame);

        descText = message;
        progressText = progressTextIn;
        super.setModal(true);
        // The window's close button does nothing, so only hideProgress ends the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        title = titleIn;
        super.setResizable(false);

        progress.setStringPainted(true);
        progress.setPreferredSize(new Dimension(370, 30));

        JPanel pnl = new JPanel(new SpringLayout());

        descLbl = new JLabel(descText);
        // The initial text has no space before the 0, while the COUNT branch of setProgressValue
        // inserts one when it replaces it.
        progresslbl = new JLabel(progressText + "0");
        pnl.add(descLbl);
        if (!showDescription)
        {
            // With showDescription false the description row stays hidden for the dialog's whole life.
            descLbl.setVisible(false);
        }

        pnl.add(progresslbl);
        // The count label and the bar both start hidden, and the first setProgressValue call shows
        // exactly one of them.
        progresslbl.setVisible(false);

        pnl.add(progress);
        progress.setVisible(false);

        //formatka
        TSpringUtilities.makeCompactGrid(pnl, pnl.getComponentCount(), 1, 10,
                10, 10, 10);

        getContentPane().add(pnl);

        setTitle(title);
    }

    /**
     * konstruktor z animacją
     */
    public TBlockingProgressDialog(final JFrame frame, String titleIn,
            String message, String progressTextIn)
    {

        super(frame);

        descText = message;
        progressText = progressTextIn;
        super.setModal(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        title = titleIn;
        super.setResizable(false);

        final Dimension dim = new Dimension(370, 30);
        progress.setStringPainted(true);
        progress.setPreferredSize(dim);
        progress.setMinimumSize(dim);

        descLbl = new JLabel(descText);
        descLbl.setPreferredSize(dim);
        descLbl.setMinimumSize(dim);
        progresslbl = new JLabel(progressText + "0");
        progresslbl.setPreferredSize(dim);
        progresslbl.setMinimumSize(dim);

        //stworzenie obiektu animacji
        locAnimWorker = ProgressImageAnimation.createWorker();

        JPanel pnl = new JPanel();
        JPanel pnlCenter = new JPanel();
        //formatka
        pnl.setLayout(new GridBagLayout());
        //obrazek
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        // The icon sits in the left cell, anchored to the bottom-left corner, with 10 px to its
        // right.
        pnl.add(locAnimWorker.getIconWrapper(), gridBagConstraints);

        pnlCenter.setPreferredSize(new Dimension(370, 75));
        // Three fixed rows: description, count label and bar. Unlike the other constructors, none
        // is hidden here, so the label shows the "0" text and the bar shows 0 until the first
        // setProgressValue call.
        pnlCenter.setLayout(new GridLayout(3, 1));
        descLbl.setHorizontalTextPosition(SwingConstants.LEFT);
        descLbl.setMinimumSize(new Dimension(370, 30));
        descLbl.setPreferredSize(new Dimension(370, 30));
        pnlCenter.add(descLbl);
        progresslbl.setHorizontalTextPosition(SwingConstants.LEFT);
        progresslbl.setMinimumSize(new Dimension(370, 30));
        progresslbl.setPreferredSize(new Dimension(370, 30));
        pnlCenter.add(progresslbl);
        progress.setPreferredSize(new Dimension(370, 30));
        pnlCenter.add(progress);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        // The text grid goes in the right cell, and the whole panel is then centred with a 5 px
        // margin.
        pnl.add(pnlCenter, gridBagConstraints);
        //formatka
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().setLayout(new GridBagLayout());
        this.getContentPane().add(pnl, gridBagConstraints);

        setTitle(title);
    }

    /**
     * konstruktor z przyciskiem przerwania
     */
    TBlockingProgressDialog(JFrame frame, String titleIn, boolean showDescription,
            boolean isRealAlwaysOnTop, boolean stop, TIconedKeyButton button,
            String message, String progressTextIn)
    {

        super(frame);

        descText = message;
        progressText = progressTextIn;
        super.setModal(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        title = titleIn;
        super.setResizable(false);

        progress.setStringPainted(true);
        progress.setPreferredSize(new Dimension(370, 30));

        JPanel pnl = new JPanel(new SpringLayout());

        descLbl = new JLabel(descText);
        progresslbl = new JLabel(progressText + " 0");
        pnl.add(descLbl);
        if (!showDescription)
        {
            descLbl.setVisible(false);
        }

        pnl.add(progresslbl);
        progresslbl.setVisible(false);

        pnl.add(progress);

        progress.setVisible(false);

        //listener dla przycisku
        button.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The click runs on the event thread and calls the abort listener right away
                    // while holding the dialog's lock.
                    setToBreak(true);
                }
            });
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(button);
        pnl.add(panel);

        //formatka
        TSpringUtilities.makeCompactGrid(pnl, pnl.getComponentCount(), 1, 5, 5,
                5, 5);

        getContentPane().add(pnl);

        setTitle(title);
    }

    /**
     * ustawia flagę isRealAlwaysOnTop
     */
    public void setRealAlwaysOnTop(boolean realAlwaysOnTop)
    {
        // Only stores the inherited flag.
        isRealAlwaysOnTop = realAlwaysOnTop;
    }

    synchronized
    private void setToBreak(boolean toBreak)
    {
        locToBreak = toBreak;
        // The listener is called only when the flag becomes true and a listener is already set; a
        // listener set later is not called, but shouldBreak still returns true.
        if (locToBreak && locAbortListener != null)
            locAbortListener.abortPressed();
    }

    @Override
    synchronized
    public boolean shouldBreak()
    {
        return locToBreak;
    }

    @Override
    synchronized
    public void setAbortListener(BlockingListenerUiAdapter.AbortListener abortListener)
    {
        this.locAbortListener = abortListener;
    }

    @Override
    public void showProgress()
    {
        // pack must come first because centerOnScreen uses the packed size.
        pack();
        centerOnScreen();

        if (locAnimWorker != null) {
            // The animation starts before setVisible, since on this modal dialog that call blocks
            // the calling thread until hideProgress hides it.
            locAnimWorker.start();
        }

        this.setVisible(true);
    }

    @Override
    public void hideProgress()
    {
        if (locAnimWorker != null) {
            locAnimWorker.dispose();
        }
        // Hiding releases the blocked showProgress caller, and dispose then fires windowClosed,
        // which takes the dialog off the base stack.
        this.setVisible(false);
        dispose();
    }

    @Override
    public void setProgressValue(ProgressListener.ProgressValueType aType, int aValue,
            String aMessage)
    {
        switch (aType)
        {
            case PERCENT:
            {
                // The value goes through JProgressBar's model, whose default range is 0 to 100.
                progress.setValue(aValue);

                progress.setVisible(true);
                progresslbl.setVisible(false);
                break;
            }
            case COUNT:
            {
                // Example: progressText "Items", value 12 and message "of 40" give "Items 12 of
                // 40".
                progresslbl.setText(progressText + " " + new Integer(aValue).toString() + " " + aMessage);

                progress.setVisible(false);
                progresslbl.setVisible(true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setProgressMainDescription(String aMainDescription)
    {
        // The text is always built from the constructor's message, so each call replaces the
        // previous suffix rather than adding to it.
        descLbl.setText(descText + aMainDescription);
    }

    /**
     * Stage descriptions are ignored by this dialog.
     */
    @Override
    public void setProgressStageDescription(String aStageDescription)
    {
    }

    @Override
    protected void windowClosing() throws EVisualEditingException
    {
    }

    /**
     * Messages are ignored; only the main description and the progress value are shown.
     */
    @Override
    public void addMessage(MessageListener.ProgressMessageLevel aLevel, String aMessage)
    {
    }

    /**
     * Stops the animation without hiding or disposing the dialog.
     */
    public void stopAnimation() {
        if (locAnimWorker != null) {
            locAnimWorker.dispose();
        }
    }
}
