/*
 * Keeps a static stack of shown dialogs so that the most recently shown one is raised above the
 * rest. Showing a dialog pushes it, demotes the previous top and raises the new one. A
 * windowClosed listener removes it and raises whichever dialog is then on top. Raising uses the
 * always-on-top flag on Windows and toFront/toBack elsewhere, and all of it is skipped when
 * czyUzywacWindowStack is false. Subclasses get screen placement helpers and must implement
 * windowClosing, which runs when the user tries to close the window.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * baza dla dialogów, utrzymująca stos otwartych okien,
 * w którym na wierzchu jest ostatnio pokazany dialog
 */
public abstract class TBaseDialog extends JDialog
{
    /**
     * Set once by the constructor from the os.name property; it picks how setBringToFront raises
     * or lowers the dialog.
     */
    private boolean isWindows = true;
    
    /**
     * flaga określająca czy stosować stos okien
     */
    static public boolean czyUzywacWindowStack = true;
    /**
     * kolejka aktywnych dialogów
     */
    private static ArrayList<TBaseDialog> locWindowStack = new ArrayList<TBaseDialog>();

    /**
     * metoda statyczna - dodaje okno do stosu ostatnio aktywnych
     * i wysuwa je na wierzch
     */
    private static void appendNewDialog(TBaseDialog cityMin)
    {
        if (czyUzywacWindowStack)
        {
            // Only the demotion of the previous top depends on the list being non-empty; the add
            // and the raise below run for every shown dialog, the first one included.
            if (locWindowStack.size() > 0)
                locWindowStack.get(locWindowStack.size() - 1).setBringToFront(false);
                locWindowStack.add(cityMin);
                cityMin.setBringToFront(true);
        }
    }

    /**
     * usuwa dane okno z kolejki
     */
    private static void removeDialog(TBaseDialog cityMin)
    {
        if (czyUzywacWindowStack)
            if (locWindowStack.size() > 0)
            {
                // Only the top entry holds the raised state: closing it demotes and pops it, then
                // raises the new top. A dialog further down is removed by equality and the current
                // top stays raised.
                TBaseDialog locked = locWindowStack.get(locWindowStack.size() - 1);
                if (locked == cityMin)
                {
                    locked.setBringToFront(false);
                    locWindowStack.remove(locWindowStack.size() - 1);
                    if (locWindowStack.size() > 0)
                        locWindowStack.get(locWindowStack.size() - 1).setBringToFront(true);
                }
                else
                {
                    locWindowStack.remove(cityMin);
                }
            }
    }

    private static final long serialVersionUID = 1L;

    protected String key = "";

    private boolean locIsDisposed = false;

    @Override
    public void dispose()
    {
        // The flag is never reset, so only the first call reaches JDialog.dispose and later calls
        // do nothing.
        if (!locIsDisposed)
        {
            locIsDisposed = true;
            super.dispose();
        }
    }

    protected boolean isRealAlwaysOnTop = true;

    /**
     * funkcja ustawiajĄca lokalizację
     * obiektu, tak żeby był przy
     * obiekcie na który sie wskazuje,
     * jeśli nie starcza miejsca na dole strony, to
     * wyświetla górą, jeśli nie starczy i z góry, to strona jest
     * niestety za mała.
     */
    protected void stickToComponent(Component component)
    {
        Dimension baseSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dlgSize = this.getSize();
        // Uses the full screen size. Example: on a 1920x1080 screen, a component at (100,500)
        // sized 200x20 and a 300x200 dialog give y2 = 520; 520+200+1 < 1080, so the dialog goes
        // below; xC = 200 and 50..350 fits, so the location is (50, 521).
        int y1 = component.getLocationOnScreen().y;
        int x2 = component.getLocationOnScreen().x + component.getWidth();
        int y2 = y1 + component.getHeight();
        int yC = component.getLocationOnScreen().y + component.getHeight() / 2;
        int xC = component.getLocationOnScreen().x + component.getWidth() / 2;
        //ustalamy czy wyświetlić na dole czy na górze komponentu
        if (y2 + dlgSize.height + 1 < baseSize.height)
        {//startuje na dole
            // The dialog is centred on the component when both halves fit; if it overflows the
            // right edge it is pinned 1 px from that edge; otherwise it starts at x = 0.
            if (xC - dlgSize.width / 2 > 0 &&
                    xC + dlgSize.width / 2 < baseSize.width)
                this.setLocation(new Point(xC - dlgSize.width / 2, y2 + 1));
            else if (xC - dlgSize.width / 2 > 0 &&
                    xC + dlgSize.width / 2 >= baseSize.width)
                //dosunięcie do prawej krawędzi ekranu
                this.setLocation(new Point(baseSize.width - dlgSize.width - 1, y2 + 1));
            else
                this.setLocation(new Point(0, y2 + 1));
        }
        else
        {
            // The dialog goes above only if there is room; when it fits neither below nor above,
            // its location is left unchanged.
            if (y1 - dlgSize.height - 1 > 0)
            {
                if (xC - dlgSize.width / 2 > 0 &&
                        xC + dlgSize.width / 2 < baseSize.width)
                    this.setLocation(new Point(xC - dlgSize.width / 2, y1 - dlgSize.height - 1));
                else if (xC - dlgSize.width / 2 > 0 &&
                        xC + dlgSize.width / 2 >= baseSize.width)
                    this.setLocation(new Point(baseSize.width - dlgSize.width - 1, y1 - dlgSize.height - 1));
                else
                    this.setLocation(new Point(0, y1 - dlgSize.height - 1));
            }
        }
    }

    /**
     * centruje okienko na ekranie
     */
    protected void centerOnScreen()
    {
        Dimension baseSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The size must already be final, for example after pack. A 400x300 dialog on a 1920x1080
        // screen lands at (760, 390).
        this.setLocation((baseSize.width - getWidth()) / 2, (baseSize.height - getHeight()) / 2);
    }

    protected abstract void windowClosing() throws EVisualEditingException;

    protected TBaseDialog(JFrame frame)
    {
        super(frame);
        // A case-insensitive prefix test, so any os.name beginning with "Windows" selects the
        // always-on-top path.
        if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
            isWindows=true;
        else isWindows=false;
        // Subclasses may replace this; the progress dialog switches to DO_NOTHING_ON_CLOSE.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.addWindowListener(new WindowListener()
            {
                @Override
                public void windowOpened(WindowEvent e)
                {
                }

                @Override
                public void windowClosing(WindowEvent e)
                {
                    try
                    {
                        // The exception is swallowed. Swing applies the default close operation
                        // after listeners run, so the exception alone does not keep a
                        // DISPOSE_ON_CLOSE dialog open.
                        TBaseDialog.this.windowClosing();
                    }
                    catch (EVisualEditingException ex)
                    {
                        return;
                    }
                }

                @Override
                public void windowClosed(WindowEvent e)
                {
                    // windowClosed fires on dispose, not on hide, so only disposing takes the
                    // dialog off the stack.
                    if (czyUzywacWindowStack)
                        TBaseDialog.removeDialog(TBaseDialog.this);
                }

                @Override
                public void windowIconified(WindowEvent e)
                {
                }

                @Override
                public void windowDeiconified(WindowEvent e)
                {
                }

                @Override
                public void windowActivated(WindowEvent e)
                {
                }

                @Override
                public void windowDeactivated(WindowEvent e)
                {
                }
            });
    }
    
/**
 * utrzymująca dialog na widoku pomimo zmiany focusu
 */
    private void setBringToFront(boolean _toFront)
    {
        // On Windows the always-on-top flag holds the dialog above others across focus changes;
        // elsewhere it is only moved to the front or back once.
        if (czyUzywacWindowStack)
            if(isWindows)
                setAlwaysOnTop(_toFront);
            else
                if(_toFront)
                    super.toFront();
                else
                    super.toBack();
    }

    /**
     * zmienia widoczność
     */
    @Override
    public void setVisible(boolean visible)
    {
        // The push happens before super.setVisible because that call blocks for a modal dialog
        // until it is hidden. Hiding does not pop the entry, and each setVisible(true) adds
        // another one.
        if (czyUzywacWindowStack)
            if (visible)
                TBaseDialog.appendNewDialog(this);

        super.setVisible(visible);
    }
}
