package pl.com.galnolix.crm.workflow.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.fields.JExtScrollPane;
import pl.com.galnolix.utilities.swing.fields.TButtonDescription;
import pl.com.galnolix.utilities.swing.fields.TButtonGridPanel;
import pl.com.galnolix.utilities.swing.fields.TMatrixLayout;

/**
 * Klasa zarządzająca UI zakładki z obiegiem dokumentów.
 * Zakładka zbudowana jest z panelu jw. oraz panelu z 
 * przyciskami (prawa strona ekranu). Przyciski zamieszczone
 * są na panelu wklejonym na panel przewijalny, wyrównany do
 * prawej strony ekranu.
 * </p>
 * Na zawartość panelu składają się poszczególne czynności.
 * W razie przekroczenia ilości czynności pionowa zawartość
 * panelu jest przewijalna.
 * </p>
 */
public class TWorkflowUiEngine implements IVisualEditor {

	private String locWorkflowTitle = "";
	private IVirtualIcon locWorkflowIcon = null;
	private IVisualEditorContainer locCont = null;
	private IWorkflowActionUi[] locActions = null;
	private IUiToolkit locUiToolkit = null;
	private Font locBtnFont = null;
	private TLocActionBtnPanel locActionBtnPanel = null;
	private int locScrollBarSize = 0;
	/** Ikona buttona zamykajacego okno */
	private IVirtualIcon locCancelIcon = null;
	/** Klawisz zamykajacy okno */
	private IVirtualKey locCancelKey = null;
	/** Czy pokazywac informacje o klawiszu dla buttona */
	private boolean locIsKeyInfoOnButton = false;
	/** Wirtualny kontekst klawiatury */
	private TBaseKbdContext locKbdContext = new TKbdContext();

	
	/**
	 * Closes the container only once create has stored it; called before create, this does
	 * nothing.
	 */
	@Override
	public void cancel(boolean pOnlyActiveControlsNeedsRecreate)
			throws EVisualEditingException {
		if (locCont != null) {
			locCont.close();
		}
	}

	@Override
	public void clearKeyboardContext() {
		// Nie przewidywane na razie uzycie
	}

	@SuppressWarnings("serial")
	@Override
	public void create(IVisualEditorContainer pContainer)
			throws EVisualEditingException {
		
		this.locCont=pContainer;
		this.locCont.getContentPane().setLayout(new BorderLayout());
		
				
		// locWorkflowIcon must be non-null. This line runs outside the try block, so a null icon
		// escapes as a NullPointerException and is not wrapped in EVisualEditingException.
		this.locCont.setIcon(locWorkflowIcon.getIcon(50, false));
		// Tytul zakladki
		this.locCont.setTitle(locWorkflowTitle);
		this.locCont.getContentPane().setBackground(Color.white);
		
		// Panel z zawartoscia obiegu dokumentow. W razie przekroczenia
		// ilosci czynnosci pojawia sie przewijalnosc pionowa
		JPanel zPath = new JPanel();
		zPath.setBackground(Color.white);
		// Vertical matrix layout, so actions appear top to bottom in the order of locActions.
		zPath.setLayout(new TMatrixLayout(10,1,TMatrixLayout.MatrixDirection.Vertical,false,null,null));
		JExtScrollPane zPathScrollPane = new JExtScrollPane(zPath);
		zPathScrollPane.forceHorizontalWidth();
		zPathScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		zPathScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Powiększ szerokosc scrollbara. Celem tego jest poprawa responsywności
		// na dotyk (touch screen).
		Dimension d = zPathScrollPane.getVerticalScrollBar().getPreferredSize();
		// Both width and height grow by locScrollBarSize. For example, a preferred width of 15
		// with a size of 10 becomes 25. A value of 0 keeps the default size.
		zPathScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(d.width + locScrollBarSize, d.height + locScrollBarSize));
		
		// Do panelu dodajemy po kolei czynnosci.
		try {
			// A null locActions array fails here and is rethrown as EVisualEditingException. An
			// empty array leaves the path panel empty.
			for(int i=0;i<locActions.length;i++) {
				zPath.add(locActions[i].create(new IWorkflowActionUi.IWorkflowActionUiContainer() {
					@Override
					public void validate() {
						// Przewalidowanie panelu wyzwala zdarzenie na przebudowe panelu
						// odwzorowaniem manualnym
						locCont.validate(true);
					}
				}));
			}
			locCont.getContentPane().add(zPathScrollPane, BorderLayout.CENTER);
			// The button panel is built inside the try block, so failures there, such as a null
			// cancel key, are wrapped too.
			locCont.getContentPane().add(createActionBtnPanel(),BorderLayout.EAST);
			
		} 
		catch (Exception e) {
			// Every exception is wrapped, keeping its message and cause.
			throw new EVisualEditingException(e.getMessage(),e);
		} 

	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public void onVisibilitySet(boolean pIsVisible) {
		// Nic nie robi
	}

	@Override
	public void setKeyboardContext() {
		// This context holds the close-key action that TLocGridDesc registered when the button
		// panel was built.
		locUiToolkit.getKeyboard().setContext(locKbdContext);
	}

	/**
	 * Konstruktor
	 * 
	 * @param pActions			- czynnosci wchodzace w sklad obiegu dokumentow
	 * @param pUiToolkit		- obiekt obslugujacy toolkit wizualny
	 * @param pWorkflowIcon		- ikona zakladki z obiegiem dokumentow
	 * @param pCancelIcon		- ikona buttona zamykajacego okno
	 * @param pCancelKey		- klawisz zamykajacy okno
	 * @param pWorkflowTitle	- tytul zakladki z obiegiem dokumentow
	 * @param pIsKeyOnBtn		- czy pokazywac informacje o klawiszu zamykajacym okno dla buttona
	 * @param pScrollBarSize	- poprawa responsywności na dotyk (touch screen). 
	 * @param pBtnFont			- czcionka buttonow
	 */
	public TWorkflowUiEngine(IWorkflowActionUi[] pActions,
			IUiToolkit pUiToolkit, IVirtualIcon pWorkflowIcon, IVirtualIcon pCancelIcon, IVirtualKey pCancelKey,
			String pWorkflowTitle, boolean pIsKeyOnBtn, int pScrollBarSize, Font pBtnFont) {
		locWorkflowTitle = pWorkflowTitle;
		locWorkflowIcon = pWorkflowIcon;
		locCancelIcon = pCancelIcon;
		locCancelKey = pCancelKey;
		locActions = pActions;
		locUiToolkit = pUiToolkit;
		locIsKeyInfoOnButton = pIsKeyOnBtn;
		locScrollBarSize = pScrollBarSize;
		locBtnFont = pBtnFont;
		
	}
	
	/**
	 * Tworzy panel z buttonami (prawa strona ekranu)
	 */
	private JScrollPane createActionBtnPanel() throws EVisualEditingException {
		// Arguments: text centred (pTextOnTop true), focusable buttons, one column, buttons
		// fitted, each 140 by 100.
		locActionBtnPanel = new TWorkflowUiEngine.TLocActionBtnPanel(locKbdContext,	locBtnFont, true, true, 1, true, new Dimension(140, 100),locUiToolkit.getLog());
		JExtScrollPane zActionBtnPanelScrollPane = new JExtScrollPane(locActionBtnPanel);
		zActionBtnPanelScrollPane.forceHorizontalWidth();
		zActionBtnPanelScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		zActionBtnPanelScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Powiększ szerokosc scrollbara. Celem tego jest poprawa responsywności
		// na dotyk (touch screen).
		Dimension d = zActionBtnPanelScrollPane.getVerticalScrollBar().getPreferredSize();
		zActionBtnPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(d.width + locScrollBarSize, d.height + locScrollBarSize));
		return zActionBtnPanelScrollPane;
	}
		
	/**
	 * Definicja listy przyciskow obiegu dokumentow (po prawej stronie ekranu)
	 */
	private TButtonDescription[] getBtnDef() {
		TButtonDescription[] zRv = new TButtonDescription[1];
		
		TButtonDescription zClose = new TButtonDescription("Zamknij",
				locCancelIcon,
				"DocumentWorkflowUiClose", 
				"Zamyka zakładkę z obiegiem dokumentów", 
				Color.white);
		// locCancelKey must be non-null. TLocGridDesc always reads its key definitions, because
		// locKbdContext is never null.
		zClose.btnKey = locCancelKey;
		if(locIsKeyInfoOnButton) {
			// With the flag set, the key text is prefixed to the label, for example "Esc Zamknij".
			zClose.btnName = zClose.btnKey.getKeyText() +" "+ zClose.btnName;
		}
		
		zRv[0] = zClose;
		
		return zRv;
	}
	
	/**
	 * Panel przyciskow obiegu dokumentow. Panel jest umieszczany
	 * na scrollpanie, dzieki czemu moze pojawic sie przewijalnosc pionowa
	 * </p>
	 */
	private class TLocActionBtnPanel extends TButtonGridPanel implements IFocusLoopController.IFocusable {

		private static final long serialVersionUID = 1L;

		private TLocActionBtnPanel(TBaseKbdContext pKbdContext,	Font pFont, boolean pTextOnTop,	boolean pBtnFocusable, int pColNum,	boolean pBtnFit, Dimension pBtnSize, IEventJournal pEventJournal) {
			// The listener is created first because setButtonDescription takes it together with
			// the grid description. Building TLocGridDesc also registers the close key in
			// pKbdContext.
			ButtonGridActionListener zLocActionListener = new TLocActionListener();
			// Dodaj przyciski
			super.setButtonDescription(new TLocGridDesc(pKbdContext, pTextOnTop, pBtnFocusable, pBtnSize, pEventJournal), zLocActionListener, pColNum, pFont, pBtnFit, true, null );
		}
		
	    @Override
	    public void setFocusListener(FocusListener pFocusListener) {
	        super.setExtFocusListener( pFocusListener );
	    }
	   
	    @Override
	    public void takeFocus() {
	        // Runs later on the event queue, after events already queued. If no button has held
	        // focus yet, nothing gets focus.
	        EventQueue.invokeLater( new Runnable() {
	            @Override
	            public void run() {
	                final Component lastFocused = TLocActionBtnPanel.super.getLastFocusedComponent();
	                if (lastFocused != null)
	                    lastFocused.requestFocusInWindow();
	            }
	        } );
	    }

	    @Override
	    public boolean canTakeFocus() {
	    	// An empty panel refuses focus, so the focus loop can pass over it.
	    	if(super.getComponentCount()==0) {
	    		return false;
	    	}
	        return true;
	    }
	    
		/**
		 * Uruchomienie akcji ze zdarzenia jak dla buttona
		 */
		private class TSpcBtnExternalAction implements IExternalAction {
			
			String actionCommand;

			TSpcBtnExternalAction(String pActionCommand) {
				super();
				this.actionCommand = pActionCommand;
			}

			@Override
			public boolean executeAction(Component comp, int type, KeyEvent event) {
				JButton zBtn = getButtonByActionCommand(actionCommand);
				if(zBtn!=null) {
					// Clicks only on key release, so a press and release pair gives one click. It
					// returns true in every case, even when no button has the command.
					if(type==KeyEvent.KEY_RELEASED) {
						zBtn.doClick();
					}
				}
				return true;
			}
		}

		private class TLocGridDesc implements TButtonGridPanel.ButtonGridDescription {

			private boolean locIsBtnFocusable = false;
			private int locTextPosition = JButton.CENTER;
			private Dimension locBtnSize = null;

			private ArrayList<TButtonDescription> locBtnTab = new ArrayList<TButtonDescription>();

			TLocGridDesc(TBaseKbdContext pKbdCont, boolean pTextOnTop, boolean pBtnFocusable, Dimension pBtnSize, IEventJournal pEventJournal) {
				super();
				// Text on top maps to CENTER, otherwise to BOTTOM.
				if(pTextOnTop) {
					this.locTextPosition = JButton.CENTER;
				}
				else {
					this.locTextPosition = JButton.BOTTOM;
				}
				this.locIsBtnFocusable = pBtnFocusable;
				this.locBtnSize = pBtnSize;
				// Dodaj przyciski z obiegu dokumentow
				TButtonDescription[] zBtns = getBtnDef();
				for(int i=0;i<zBtns.length;i++) {
					TButtonDescription zBtn = zBtns[i];
					// Null entries from getBtnDef get neither a button nor a key binding.
					if(zBtn != null) {
						this.locBtnTab.add(zBtn);
						if(pKbdCont != null) {
							pKbdCont.addAction(zBtn.btnKey.getKeyDefinitions(), new TSpcBtnExternalAction(zBtn.actionCode));
						}
					}
				}
			}

			@Override
			public int getButtonCount() {
				return locBtnTab.size();
			}

			@Override
			public IButtonDescription getButtonDescription(int pIndex) {
				return locBtnTab.get(pIndex);
			}

			@Override
			public boolean isButtonFocusable() {
				return this.locIsBtnFocusable;
			}

			@Override
			public boolean isTextOnButtonAsHtml() {
				return true;
			}

			@Override
			public int getTextPosition() {
				return this.locTextPosition;
			}

			@Override
			public Dimension getButtonSize() {
				return this.locBtnSize;
			}
		}
	}

	/**
	 * Obsluga przyciskow akcji obiegu dokumentow
	 * </p>
	 */
	private class TLocActionListener implements TButtonGridPanel.ButtonGridActionListener {

		public TLocActionListener() {
			super();
		}

		@Override
		public void executeAction(String pComand, String[] pParam, ActionEvent pEvent) {
			String zCmd = pComand;
			// Only the part before the first '-' is compared. For example,
			// "DocumentWorkflowUiClose-1" becomes "DocumentWorkflowUiClose". A null command throws
			// here.
			if(zCmd.contains("-")) {
				/*
				 *  Jesli w nazwie akcji jest parametr, to nalezy go odciac
				 *  i uzyc do identyfikacji akcji
				 */
				zCmd = zCmd.substring(0,zCmd.indexOf("-"));
			}
			
			/*
			 * _____________________________________
			 * | Zamykanie UI obiegu dokumentow    |
			 * |___________________________________|
			 */
			if(zCmd.compareToIgnoreCase("DocumentWorkflowUiClose")==0) {
				/*
				 * Zamkniecie okna bez sprawdzania... 
				 */
				try {
					// Closes without any check. A failure is only printed and does not reach the
					// caller.
					cancel(false);
				} catch (EVisualEditingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
