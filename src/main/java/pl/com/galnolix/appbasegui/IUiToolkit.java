package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;
import pl.com.galnolix.utilities.systemclock.ISystemClock;

/** Interfejs fabryki komponentów i nośnika funkcji typowych dla platformy wizualnej */

public interface IUiToolkit extends IUiToolkitBase,IVisualBlockingProgressProvider {

    /**
     * Tworzy guzik z wizualizacja 
     * Wizualizacja skalowalna i bez standardowego podświetlenia
     * @param icon wizualizacja
     */
    public TIconedKeyButton createIconedKeyButton( IVirtualIcon icon, TIconedKeyButton.ButtonAlignment pHorizontalAlignment );
    /**
     * Same parameters as createIconedKeyButton(IVirtualIcon, ButtonAlignment), with a separate
     * entry point for the unscaled variant.
     */
    public TIconedKeyButton createIconedKeyButtonUnscaled(IVirtualIcon icon, TIconedKeyButton.ButtonAlignment pHorizontalAlignment);
    /**
     * Adds an integer image ratio to the same icon and alignment parameters.
     */
    public TIconedKeyButton createIconedKeyButtonWithScale(IVirtualIcon icon, TIconedKeyButton.ButtonAlignment pHorizontalAlignment, int pImageRatio);
    /**
     * Tworzy pusty guzik z domyślną wizualizacja guzików 
     */
    public TIconedKeyButton createDefaultIconedButton(ImageIcon pLayer,ImageIcon pLayerSelected,TIconedKeyButton.ButtonAlignment pHorizontalAlignment );
    
    /**
     * 
     * @param pListener callback
     * @param pOwner jesli nie modalny to opcjonalny 
     * @param pModal czy keypad ma by modalny
     * @param pCentered czy keypad ma być wyśrodkowany
     *
     * @throws VisualKeypadException
     */
    IVisualKeypad createNumKeypad(IVisualKeypad.IKeypadListener pListener, Component pOwner, boolean pModal, boolean pCentered, boolean pAutoConfirm)
            throws VisualKeypadException;

    /**
     * Extends the five-argument overload with a column count and a font.
     */
    public IVisualKeypad createNumKeypad(IVisualKeypad.IKeypadListener pListener,Component pOwner, boolean pModal, boolean pCentered, boolean pAutoConfirm, int pNumColumns, Font pFont) throws VisualKeypadException;
    /**
     * 
     * @param pListener callback
     * @param pOwner jesli nie modalny to opcjonalny 
     */
    IVisualKeypad createAlfaKeypad(IVisualKeypad.IKeypadListener pListener,Component pOwner) throws VisualKeypadException;
    
    /**
     * Same parameter list as createNumKeypad. The keypad kind is chosen by which method is called,
     * not by a flag.
     */
    IVisualKeypad createAlfaNumKeypad(IVisualKeypad.IKeypadListener pListener, Component pOwner, boolean pModal, boolean pCentered, boolean pAutoConfirm)
            throws VisualKeypadException;

    /**
     * Same parameters as createAlfaNumKeypad.
     */
    IVisualKeypad createAlfaNumKeypadUnPressed(IVisualKeypad.IKeypadListener pListener, Component pOwner, boolean pModal, boolean pCentered, boolean pAutoConfirm)
            throws VisualKeypadException;

    IVisualKeypad createCursorsKeypad(IVisualKeypad.KeypadCursorsLayout pLayout, IVisualKeypad.IKeypadListener pListener) throws VisualKeypadException;
    
    public TNumberField createDefaultNumberField( int pLength, int pAlignment );
    public TNumberField createDefaultNumberField( String pToolTip );
    public JTextField createRightAlignedNonFocusableTextField();
    JPasswordField createDefaultPasswordField();
    /**
     * The DisposeOnClose and DoNothingOnClose variants take identical arguments. The close
     * behaviour is chosen by the method called.
     */
    void showVisualEditorAsModalDialogDisposeOnClose(IVisualEditor pEditor, boolean pClosingAnimationAllowed);
    void showVisualEditorAsModalDialogDoNothingOnClose( IVisualEditor pEditor, boolean pClosingAnimationAllowed );

    IEditorForm createAsModalDialogDoNothingOnClose(IVisualEditor pEditor, boolean pClosingAnimationAllowed);

    /**
     *
     * @return indeks wprowadzonej zakładki
     */
    int showVisualEditorAsTab(IVisualEditor pEditor, boolean pClosingAnimationAllowed);
    
    /**
     * Accessors for the services the toolkit carries: clock, event journal, keyboard and
     * clipboard.
     */
    ISystemClock getTimer();
    IEventJournal getLog();
    IProgrammableKeyboard getKeyboard();
    IContextClipboard getClipboard();
    
    /**
     * A single-method interface, so it can be supplied as a lambda.
     */
    public static interface IAppVersionProvider {
      public String getVersionString();
    }

    /**
     * tworzy definicję przycisku z ikoną kontekstu i parametrami (aplikacyjnymi)
     */
    IButtonDefinition createButtonDefinition(IVirtualKey pVKey, IVirtualIcon pVICon);

    /**
     * These overloads add parameters in a fixed order: pHidden, then text and horizontal
     * alignment, then either an ActionListener or pIFColor. The last two differ only in that final
     * parameter.
     */
    IButtonDefinition createButtonDefinition(IVirtualKey pVKey, IVirtualIcon pVICon, boolean pHidden);
    IButtonDefinition createButtonDefinition(IVirtualKey pVKey, IVirtualIcon pVICon, boolean pHidden, int pTextAlignment, TIconedKeyButton.ButtonAlignment pHorizontalAlignment);
    IButtonDefinition createButtonDefinition(IVirtualKey pVKey, IVirtualIcon pVICon, boolean pHidden, int pTextAlignment, TIconedKeyButton.ButtonAlignment pHorizontalAlignment, ActionListener pActionListener);
    IButtonDefinition createButtonDefinition(IVirtualKey pVKey, IVirtualIcon pVICon, boolean pHidden, int pTextAlignment, TIconedKeyButton.ButtonAlignment pHorizontalAlignment,boolean pIFColor);

    /**
     * Tworzy guzik z wizualizacja i kontraktem na predefiniowaną obsługę akcji
     */
    public TIconedKeyButton createIconedKeyButton( TKbdContext pContext, IButtonDefinition pDefinition );

    /**
     * Edytor pola numerycznego
     *
     * @param pTitle tytuł
     * @param pCurrencySymbol symbol waluty
     * @param pInitialValue wartość startowa
     * @param pAcceptAction akcja na wciśnięcie ENTER (ma być nie null)
     * @param pKeybLayout layout klawiatury
     * @param pNSeparatorComp localizacja i typ obsługi graficznej separatora liczb
     * @param pCompareWithInitialValue czy porównywać z wartością początkową - włącza wsk na niezgodność
     * @param pSupportFractions czy obsługa liczb ułamkowych
     * @param pBarcodeReader skaner kodów kreskowych
     * @param pBarcodeReaderLocked czy skaner ma być blokowany
     * @param pMsrReader czytnik kart
     * @param pMSRReaderLocked czy czytnik kart ma być zablokowany
     * @param pAcceptButtonKey klawisz przycisku zatwierdzenia
     * @param pAcceptButtonIcon ikona przycisku zatwierdzenia
     * @param pCompareButtonFont font przycisku porównania
     */
    IVisualEditor createNumericValueEditor(
        String pTitle, String pCurrencySymbol,
        INumber pInitialValue,
        INumberAcceptAction pAcceptAction,
        int pKeybLayout, 
        int pNSeparatorComp, 
        boolean pCompareWithInitialValue, boolean pSupportFractions,
        IBarcodeReader pBarcodeReader, boolean pBarcodeReaderLocked,
        IMsrReader pMsrReader, boolean pMSRReaderLocked,
        IVirtualKey pAcceptButtonKey,
        IVirtualIcon pAcceptButtonIcon,
        Font pCompareButtonFont,
        int pKbdDlgMzlkOfs);

    public boolean isHintUndecoretedInUse();
    
  /**
   * Reordering these constants changes their ordinal() and natural order.
   */
  public static enum AnswerType {
    NO,YES,OPTION1
  }
  
  public IFocusLoopController createFocusLoopController();
}
