/*
 * Drives a touch-style panel of buttons that is built from configured panel definitions and laid
 * out on a grid inside a scroll pane. Definitions are loaded from the config provider, and copies
 * of the default ones form the bottom of a navigation stack. Pressing a sub-panel button pushes a
 * new panel, while the back, back-to-top and empty-area clicks pop panels; after each change
 * refreshPanel rebuilds the Swing buttons for the panel on top. Auto panels get their buttons from
 * the data source by pattern. A shared search index of panel contents lets typed text filter both
 * auto and manual panels.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ButtonTypeDef;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ImgSource;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.AutoType;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines.Direction;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines.Sorting;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo.ButtonType;
import pl.com.galnolix.utilities.swing.cardpanels2.TFactoryCardPanels2.EditorType;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class TVCardPanelsManager implements ICp2CardPanels {

	private final static boolean SHOW_PANEL_NAMES = false;
	
	/**
	 * The providers and config values below are fixed at construction; they supply definitions,
	 * data, permissions and image lookup for the whole lifetime of the manager.
	 */
	private final ICp2ConfigProvider configProvider;
	private final ICp2PanelDataSource dataSource;
	private final ICp2PermissionProvider permissionProvider;
	private final ICp2ActionListener actionListener;
	private final boolean cfgFocusableButtons;
	private final String cfgIconURLPath;
	private final String cfgIconURLExt;
	private final String cfgWorkingDir;
	
	/**
	 * Whole configuration as returned by configProvider.load(); it is replaced on every reload and
	 * is used to resolve manual sub-panel names and hidden panels.
	 */
	private ICp2Panel[] panelsDef;
	/**
	 * Navigation history: the bottom entry is a copy of a default panel and the top entry is the
	 * panel currently shown. Each entry is a copy, so search filtering can remove buttons from it
	 * without touching panelsDef.
	 */
	private final Stack<TCp2Panel> panelsStack = new Stack<>();
	/**
	 * Swing wrappers for the panel on screen, in the order they were added; focusLeft and
	 * focusRight step through this order and wrap at its ends.
	 */
	private final ArrayList<TVCpButton> buttons = new ArrayList<>(30);

	/**
	 * Index used by takeFocus; it is -1 during a refresh and 0 after one, so focus goes to the
	 * first button.
	 */
	private int lastFocusedBtnIndex = -1;	
	
	private final TMainPanel mainPanel;
	private final JPanel searchPanel;
	private final TPanel tPanel;
	private JScrollPane scrollPane;
	private TVCpProgress progress = new TVCpProgress();
	private EditorType editorType = TFactoryCardPanels2.EditorType.CardPanels;	
	private Dimension editorSize = new Dimension(1024, 768);
	private ICp2ExtDataProvider extDataProvider;

	private ActionListener quantityBtnActionListener;
    private boolean isQuantityWithLabel;
	private ILookAndFeelColors locLafColors = null;
    
	private JButton btnQuantity = new JButton();
	private TIconedKeyButton btnExit = null;
	private TIconedKeyButton btnSearch = null;
	private JTextField searchField = null;
	/**
	 * Applied as both width and height of the preferred size of each scroll bar.
	 */
	private int locSrollBarSize = 0;
	/**
	 * Current recursion depth of isPanelContainAnyMatchedButton, capped at 20 and reset to 0 on
	 * every refreshPanel.
	 */
	private int searchRecurencyCount = 0;
	
	/**
	 * Icon cache for this instance. The key depends on the image source: the barcode for the
	 * barcode sources, the full imgFile for files, and only the file-name part for Database
	 * images.
	 */
	private HashMap<String, ImageIcon> iconContainer = new HashMap<String, ImageIcon>();
	/**
	 * Static, so it is shared by every instance in the JVM and is built only by the first instance
	 * that has a search panel; later instances reuse it.
	 */
	private static HashMap<String, ArrayList<TSearchButtonInfo>> searchIndex = null;
	
	/**
	 * Construction order matters: createMainPanel must run before reloadPanelsDef because the
	 * reload reads scrollPane, and createSearchPanel must run before it because refreshPanel
	 * checks searchField. The search index is built last, after the stack holds the root panel.
	 */
	TVCardPanelsManager(ICp2ConfigProvider configProvider, ICp2PanelDataSource dataSource, ICp2ActionListener actionListener, boolean focusableButtons, String cfgIconURLPath, String cfgIconURLExt, String cfgWorkingDir, ICp2PermissionProvider permissionProvider, EditorType editorType, ICp2ExtDataProvider extDataProvider, ActionListener quantityBtnActionListener, boolean isQuantityWithLabel, TIconedKeyButton btnExit, TIconedKeyButton btnSearch, ILookAndFeelColors locLafColors, int locSrollBarSize) throws ECp2Exception {
		this.configProvider = configProvider;		
		this.dataSource = dataSource;
		this.actionListener = actionListener;
		this .cfgFocusableButtons = focusableButtons;
		this.cfgIconURLPath = cfgIconURLPath;
		this.cfgIconURLExt = cfgIconURLExt;
		this.cfgWorkingDir = cfgWorkingDir;
		this.editorType = editorType;
		this.extDataProvider = extDataProvider;
		this.quantityBtnActionListener = quantityBtnActionListener;
		this.isQuantityWithLabel = isQuantityWithLabel;
		this.locLafColors = locLafColors;
		this.tPanel = new TPanel(Color.WHITE, Color.GREEN, false, 0);
		this.btnExit = btnExit;
		this.btnSearch = btnSearch;
		// A missing permission provider is replaced by one that allows every operation.
		if (permissionProvider != null)
			this.permissionProvider = permissionProvider;
		else
			this.permissionProvider = new ICp2PermissionProvider() {				
				@Override
				public boolean isOperationAllowed(ICp2Operations operation) {
					return true;
				}
			};
		this.locSrollBarSize = locSrollBarSize;			
		mainPanel = createMainPanel();
		searchPanel = createSearchPanel();
		reloadPanelsDef();
		if ((searchPanel != null) && (searchIndex == null))
			createSearchIndex();
	}
	
	@Override
	public void dispose() {
		// Releases only the data source; the Swing components are left to their owner.
		dataSource.dispose();		
	}
		
	/**
	 * Reloading resets navigation to the root. The stack is emptied and a copy of every panel
	 * marked default is pushed, so the last default in configuration order ends up on top and is
	 * shown. Throws ECp2Exception when no default exists.
	 */
	private void reloadPanelsDef() throws ECp2Exception {
		panelsDef = configProvider.load();
		panelsStack.removeAllElements();

		for (ICp2Panel panelIngorujacy: panelsDef) {
			if (panelIngorujacy.isDefault())
				panelsStack.push(TCp2Panel.createCopy(panelIngorujacy));
		}
		
		if (panelsStack.size() == 0) throw new ECp2Exception(Messages.getInstance().getString("TVCardPanelsManager.W_konfiguracji_brak_zaprojektowanych_paneli")); //$NON-NLS-1$
		TCp2Panel panel = panelsStack.peek();
		// The layout is installed once. Later reloads only pass new definitions to the existing
		// layout, which refreshPanel does.
		if (!(tPanel.getLayout() instanceof TVCpLayout))
			tPanel.setLayout(new TVCpLayout(panel));
		if (panel.isGridSizeAuto()) {
			// On the first call from the constructor the scroll pane is not yet laid out, so its
			// size is usually zero, recalculateGridSizeGr returns false and the grid keeps its
			// configured size.
			recalculateGridSizeGr(scrollPane.getSize().getWidth(), scrollPane.getSize().getHeight(), panel);
		}
		refreshPanel(panel);
	}

	/**
	 * Fits as many whole squares as the pane holds. The width in cells goes into Dimension.width
	 * and the height into Dimension.height. Example: a pane of 800x600 with 64 px squares gives
	 * 800/64 = 12 columns and 600/64 = 9 rows, so the grid becomes 12x9. Returns true only when
	 * the size actually changed, so callers can skip a needless rebuild.
	 */
	public boolean recalculateGridSizeGr(double paneWidth, double paneHeight, TCp2Panel panel) {
		if ((paneWidth == 0) || (paneHeight == 0))
			return false;
		
		double squareSize = panel.getSquareSizePx();
						
		int gridSizeXGr = (int) (paneHeight / squareSize);
		int gridSizeYGr = (int) (paneWidth / squareSize);
		// A pane smaller than one square in either direction would give a zero-sized grid, so the
		// current size is kept.
		if ((gridSizeXGr == 0) || (gridSizeYGr == 0))
			return false;
		
		Dimension gridSize = panel.getGridSizeGr();
		if ((gridSize.width == gridSizeYGr) && (gridSize.getHeight() == gridSizeXGr))
			return false;
		
		panel.setGridSizeGr(new Dimension(gridSizeYGr, gridSizeXGr));
		return true;
	}
	
	@Override
	public void refreshGridSize(Dimension contentPaneSize) {
		TCp2Panel panel = panelsStack.peek();
		if (panel.isGridSizeAuto()) {
			Dimension size = (contentPaneSize != null) ? contentPaneSize : scrollPane.getSize();
			if (recalculateGridSizeGr(size.getWidth(), size.getHeight(), panel)) {
				refreshPanel(panel);
			}
		}	
	}
		
	/**
	 * Builds the outer panel: the grid scroll pane in the center, an optional progress strip on
	 * top, and a south area that holds the navigation buttons on the right and the exit button
	 * below them.
	 */
	private TMainPanel createMainPanel() {
	    TMainPanel panGlowny = new TMainPanel(new BorderLayout(0,0));

		scrollPane = new JScrollPane(tPanel);
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(locSrollBarSize, locSrollBarSize));
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(locSrollBarSize, locSrollBarSize));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
			
		panGlowny.add(scrollPane, BorderLayout.CENTER);
				
		JPanel panSouth = new JPanel(new BorderLayout(0,0));
		panGlowny.add(panSouth, BorderLayout.SOUTH);
			
		// GastroRoom and Canteen editors get no progress strip. progress.setProgress is still
		// called so the object holds a depth value.
		if ((editorType != EditorType.GastroRoom) && (editorType != EditorType.Canteen)) {
			panGlowny.add(progress.getJPanel(), BorderLayout.NORTH);
		}
		progress.setProgress(1);
		
		final JPanel btnsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		
		// The Canteen editor gets no quantity, back-to-top, back or refresh buttons; only the exit
		// button, if one is given, is shown.
		if (editorType != EditorType.Canteen) {
			panSouth.add(btnsPanel, BorderLayout.EAST);
			
			// The quantity button exists as a field in every case but is added only when a
			// listener is given. With isQuantityWithLabel its text starts at 1 and is updated
			// later by refreshQuantity.
			if (quantityBtnActionListener != null) {
				ImageIcon icon0 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/ilosc.png")); //$NON-NLS-1$
				ImageIcon icon1 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/ilosc_c.png")); //$NON-NLS-1$						
		    	btnQuantity.setIcon(icon0);
		    	btnQuantity.setPressedIcon(icon1);
		    	btnQuantity.setFocusable(false);
		    	btnQuantity.setMargin(new Insets(0, 0, 0, 0));		    	
		    	btnQuantity.setContentAreaFilled(false);
		    	btnQuantity.setBorderPainted(false);
		    	btnQuantity.addActionListener(quantityBtnActionListener);
		    	btnQuantity.setVerticalTextPosition(SwingConstants.CENTER);
		    	btnQuantity.setHorizontalTextPosition(SwingConstants.LEFT);
		    	if (isQuantityWithLabel)
		    		btnQuantity.setText("1"); //$NON-NLS-1$
		    	btnsPanel.add(btnQuantity);
			}
			
			ImageIcon icon0;
			ImageIcon icon1;
			JButton btnBackToTop = new JButton();
			icon0 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/poczatek.png")); //$NON-NLS-1$
			icon1 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/poczatek_c.png")); //$NON-NLS-1$						
			btnBackToTop.setIcon(icon0);
			btnBackToTop.setPressedIcon(icon1);
			btnBackToTop.setFocusable(false);
			btnBackToTop.setMargin(new Insets(0, 0, 0, 0));		    	
			btnBackToTop.setContentAreaFilled(false);
			btnBackToTop.setBorderPainted(false);
			btnBackToTop.addActionListener(new ActionListener() {								
				@Override
				public void actionPerformed(ActionEvent e) {
					onButtonBackToTopPressed();					
				}
			});		    	
			btnsPanel.add(btnBackToTop);
	
			JButton btnBack = new JButton();
			icon0 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wstecz.png")); //$NON-NLS-1$
			icon1 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wstecz_c.png")); //$NON-NLS-1$				
			btnBack.setIcon(icon0);
			btnBack.setPressedIcon(icon1);
			btnBack.setFocusable(false);
			btnBack.setMargin(new Insets(0, 0, 0, 0));		    	
			btnBack.setContentAreaFilled(false);
			btnBack.setBorderPainted(false);			
			btnBack.addActionListener(new ActionListener() {								
				@Override
				public void actionPerformed(ActionEvent e) {
					onButtonBackPressed();					
				}
			});		    	
			btnsPanel.add(btnBack);

			JButton btnRefresh = new JButton();			
			icon0 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/przeladuj.png")); //$NON-NLS-1$
			icon1 = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/przeladuj_c.png")); //$NON-NLS-1$						
			btnRefresh.setIcon(icon0);
			btnRefresh.setPressedIcon(icon1);
			btnRefresh.setFocusable(false);
			btnRefresh.setMargin(new Insets(0, 0, 0, 0));		    	
			btnRefresh.setContentAreaFilled(false);
			btnRefresh.setBorderPainted(false);
			btnRefresh.addActionListener(new ActionListener() {								
				@Override
				public void actionPerformed(ActionEvent e) {
					onButtonRefreshPressed();
				}
			});		    	
			btnsPanel.add(btnRefresh);
		}		
		
		if (btnExit != null) {
			JPanel panExit = new JPanel();
			panExit.add(btnExit);
			panSouth.add(panExit, BorderLayout.SOUTH);
		}
				
		return panGlowny;
	}
	@Override
	public JTextField getSearchField() {
		return this.searchField;
	}
	/**
	 * Returns null when no search button is supplied. The constructor uses that null to skip
	 * building the search index, and getSearchKeyword then always returns an empty keyword.
	 */
	private JPanel createSearchPanel() {
		if (btnSearch == null)
			return null;
		this.searchField = new JTextField(20);
		this.searchField.setFocusable(false);
		this.searchField.setFont(this.searchField.getFont().deriveFont(Font.BOLD, 20));
		// The custom document re-filters the current panel on every insert or removal, so typing
		// searches live.
		this.searchField.setDocument(new TSearchFieldDocument());
		
		JPanel panSearch = new JPanel(new BorderLayout());
		panSearch.setBorder(BorderFactory.createEmptyBorder(5,2,0,0));
		panSearch.add(new JLabel(Messages.getInstance().getString("TVCardPanelsManager.Szukaj")), BorderLayout.WEST);		 //$NON-NLS-1$
		panSearch.add(this.searchField, BorderLayout.CENTER);
		panSearch.add(btnSearch, BorderLayout.EAST);		
				
		return panSearch;
	}
		
	/**
	 * Rebuilds the Swing content for a panel. Auto panels are refilled from the data source.
	 * Manual panels are pruned in place only when a search keyword is set, and because the pruning
	 * changes the panel object itself, it should be a stack copy. Buttons whose action names a
	 * panel that the data source reports as hidden are not shown.
	 */
	private void refreshPanel(TCp2Panel panelDoWyswietlenia) {
		searchRecurencyCount = 0;
		lastFocusedBtnIndex = -1;
		
		// Checked before the old buttons are removed, so that focus can be handed to the new first
		// button only when the user was already navigating by keyboard.
		boolean hadFocusedButton = false;
        for( TVCpButton button : buttons ) {
			if (button.getJButton().hasFocus()) {
				hadFocusedButton = true;
				break;
			}
		}
		
		
		tPanel.removeAll();
		tPanel.setDefs(panelDoWyswietlenia);
		
		LayoutManager layout = tPanel.getLayout();		
		if (layout instanceof TVCpLayout)
			((TVCpLayout) layout).setDefs(panelDoWyswietlenia);
		
		switch (panelDoWyswietlenia.getAutoType()) {
			case Auto:
				emplaceAutoButtons(panelDoWyswietlenia);
				break;
			case Manual:
				if ((searchField != null) && (!getSearchKeyword().isEmpty()))
					filterManualButtons(panelDoWyswietlenia);				
				break;
		}
		
		// Cleared only after the focus check above, which still needs the old buttons.
		buttons.clear();
		for (ICp2Button btnIngorujacy : panelDoWyswietlenia.getButtons()) {
			TCp2Button btn;
			if (btnIngorujacy instanceof TCp2Button)
				btn = (TCp2Button) btnIngorujacy;
			else
				btn = TCp2Button.createCopy(btnIngorujacy);

			boolean subPanelJestUkryty = false;
			// A button is hidden when any configured panel whose name equals its action is hidden;
			// actions that are item codes simply match no panel.
			for (ICp2Panel panel : panelsDef) {				
				if (panel.getName().equals(btn.getAction()))
					if (dataSource.isHidden(panel)) {
						subPanelJestUkryty = true;
					}
			}
			
			if (!subPanelJestUkryty) {
				final TVCpButton newButton = new TVCpButton(btn, this, null, this.cfgFocusableButtons);			
				buttons.add(newButton);			
				tPanel.add(newButton.getJButton(), newButton.getConstraints());
			}
		}
		lastFocusedBtnIndex = 0;
		if (hadFocusedButton && (buttons.size() > 0))
			buttons.get(0).getJButton().requestFocusInWindow();
		
		// The progress indicator shows the navigation depth, which is the stack size; it is 1 at
		// the root.
		progress.setProgress(panelsStack.size());
		this.scrollPane.getVerticalScrollBar().setValue(0);
		this.scrollPane.getHorizontalScrollBar().setValue(0);
		
		tPanel.invalidate();
		tPanel.repaint();
	}	
	
	/**
	 * Removes from a manual panel each item whose description does not contain the keyword, and
	 * each sub-panel button whose target has no matching item anywhere below it according to the
	 * search index. Returns true when nothing is left.
	 */
	private boolean filterManualButtons(TCp2Panel panel) {
		
		if (panel.getAutoType() != ICp2Panel.AutoType.Manual)
			return false;
		
		for (ICp2Button button : panel.getButtons()) {
			switch (button.getButtonType()) {
				case Item:				
				case ItemAndBack:
				case ItemAndBackToTop:
					if (!isButtonMatchSearchKeyword(button.getDescription()))
						panel.removeButtonByDescription(button.getDescription());
					break;
					
				case SubPanelAuto:
				case SubPanelManual:
					TCp2Panel subPanel = getDestinationPanel(button, panel);
					if (!isPanelContainAnyMatchedButton(subPanel))
						panel.removeButtonByDescription(button.getDescription());
									
					break;
			}							
		}
		
		return panel.getButtons().length == 0;
	}
	
	/**
	 * Replaces all buttons of an auto panel with ones built from the data source rows matching its
	 * pattern. The rows are sorted, then filtered by the search keyword, then positioned by
	 * relocateAutoButtons. An ECp2Exception is printed, and the panel keeps whatever buttons were
	 * added before it.
	 */
	private void emplaceAutoButtons(TCp2Panel panel) {
		panel.removeAllButtons();
		
		try {
			ICp2PanelAutoGuidelines autoParam = panel.getAutoGuidelines();
			Iterable<ICp2ButtonDataSourceInfo> buttons = dataSource.getButtonsByPattern(autoParam.getAutoPattern());
			buttons = sort(buttons, autoParam.getSorting());
					
			for (ICp2ButtonDataSourceInfo buttonInfo : buttons) {
				
				if (!shouldAddButton(buttonInfo))
					continue;
				
				ButtonTypeDef buttonType;
				// Data-source items take their second action from the guidelines, so pressing one
				// can also go back one level or to the top. Every other row type becomes an auto
				// sub-panel button.
				if (buttonInfo.getButtonType() == ICp2ButtonDataSourceInfo.ButtonType.Item) {
					switch (autoParam.getButtonSecondAction()) {
						case PanelBack:
							buttonType = ButtonTypeDef.ItemAndBack;
							break;
						case PanelBackToTop:
							buttonType = ButtonTypeDef.ItemAndBackToTop;
							break;
						default:
							buttonType = ButtonTypeDef.Item;
					}
				}
					
				else
					buttonType = ButtonTypeDef.SubPanelAuto;
				
				String action;
				// A pattern action is stored as its string form; onButtonPressed and
				// getDestinationPanel turn it back into a pattern with
				// TCp2Pattern.createFromPatternString.
				if (buttonInfo.getButtonAction() instanceof ICp2Pattern)
					action = ((ICp2Pattern) buttonInfo.getButtonAction()).toString();
				else
					action = (String) buttonInfo.getButtonAction();
				
				String description;
				if (buttonInfo.getButtonType() == ICp2ButtonDataSourceInfo.ButtonType.SubPanelAuto)
					description = buttonInfo.getName(); 
				else
					description = prepareButtonText(autoParam, buttonInfo);
				
				ImgSource imgSource;
				if (autoParam.getImgSource() == ImgSource.AutoByBarcodeFromDb)
					imgSource = ImgSource.AutoByBarcodeFromDb;
				else
					imgSource = ImgSource.AutoByBarcode;
				
				ICp2Button btn = TCp2Button.create(buttonType, 
						null, 
						autoParam.getButtonSizeGr(), 
						autoParam.getButtonBackground(), 
						autoParam.getButtonForeground(), 
						autoParam.getButtonFont(), 
						description, 
						action, 
						autoParam.getImageGap(), 
						autoParam.getImgScaleType(), 
						autoParam.getImgSizeX(), 
						autoParam.getImgSizeY(), 
						imgSource,
						"", false, false,							 //$NON-NLS-1$
						autoParam.getLafColors()
							);
					
				panel.addButton(btn);
			}
			relocateAutoButtons(panel, autoParam);
		} catch (ECp2Exception e) {
			e.printStackTrace();
		}		
	}	
	
	/**
	 * With an empty keyword every row is kept. Item rows must contain the keyword, and sub-panel
	 * rows are kept when the indexed panel of that name has a matching item somewhere below it.
	 */
	private boolean shouldAddButton(ICp2ButtonDataSourceInfo buttonInfo) {
		
		if (getSearchKeyword().isEmpty())
			return true;
				
		switch (buttonInfo.getButtonType()) {
			case Item:
				return isButtonMatchSearchKeyword(buttonInfo.getName());
			case SubPanelAuto:				
				return isDestinationPanelContainAnyMatchedButton(buttonInfo.getName());
			default:
				return true;
		}		
	}
		
	/**
	 * Walks the search index by panel name. Items are matched by name and sub-panels are followed
	 * recursively. A name that is not yet indexed gets an empty list inserted by
	 * getSearchButtonsList and yields false.
	 */
	private boolean isDestinationPanelContainAnyMatchedButton(String panelName) {
				
		ArrayList<TSearchButtonInfo> panelIndex = getSearchButtonsList(panelName);

		for (TSearchButtonInfo buttonInfo : panelIndex) {
			if (buttonInfo.destination == null) {
				if (isButtonMatchSearchKeyword(buttonInfo.name))
					return true;
			}
			else {
				if (isDestinationPanelContainAnyMatchedButton(buttonInfo.destination.getName()))
					return true;
			}			
		}
		
		return false;
	}
	
	/**
	 * Same walk as above but starting from a panel object, with a depth cap of 20 levels. The
	 * finally block undoes the increment on every exit path, so the counter returns to its value
	 * from before the call.
	 */
	private boolean isPanelContainAnyMatchedButton(TCp2Panel panelItems) {
		
		if (panelItems == null)		
			return false;
		
		if (searchRecurencyCount + 1 > 20)
			return false;

		searchRecurencyCount++;
				
		try {
			ArrayList<TSearchButtonInfo> panelIndex = searchIndex.get(panelItems.getName());
			if (panelIndex == null)
				return false;

			for (TSearchButtonInfo itemIndex : panelIndex) {
				if (itemIndex.destination != null) {
					if (isPanelContainAnyMatchedButton(itemIndex.destination))
						return true;
				}
				else {
					if (isButtonMatchSearchKeyword(itemIndex.name))
						return true;
				}
			}			
		}
		finally {
			searchRecurencyCount--;
		}
		
		return false;
	}	
		
	/**
	 * Resolves the panel a button leads to. Item buttons lead nowhere. Auto sub-panels are built
	 * as child auto panels from the action pattern and named by the button description, while
	 * manual sub-panels return the matching definition from panelsDef itself rather than a copy.
	 */
	private TCp2Panel getDestinationPanel(ICp2Button button, TCp2Panel panel) {

		switch (button.getButtonType()) {
			case Item:				
			case ItemAndBack:
			case ItemAndBackToTop:				
				return null;
				
			case SubPanelAuto:
				try {
					TCp2Panel subPanel = TCp2Panel.createChildAuto(panel, TCp2Pattern.createFromPatternString(button.getAction()));
					subPanel.setName(button.getDescription());
					return subPanel;
				} catch (ECp2Exception e1) {
					e1.printStackTrace();
				}

			case SubPanelManual:
				for (ICp2Panel _panel : panelsDef) {
					if (_panel.getName().equals(button.getAction()))
						return (TCp2Panel) _panel;
				}
				
			default:
				return null;
		}							
	}
	
	/**
	 * Data-source variant: a String action is a panel name looked up in panelsDef, a pattern
	 * action gives a new child auto panel named after the row, and any other action type gives
	 * null.
	 */
	private TCp2Panel getDestinationPanel(ICp2ButtonDataSourceInfo buttonInfo, TCp2Panel panel) {
		if (buttonInfo.getButtonAction() instanceof String) {
			for (ICp2Panel _panel : panelsDef) {
				if (_panel.getName().equals(buttonInfo.getButtonAction()))
					return (TCp2Panel) _panel;
			}
		}
		else
		if (buttonInfo.getButtonAction() instanceof ICp2Pattern) {
			TCp2Panel subPanel = TCp2Panel.createChildAuto(panel, (ICp2Pattern) buttonInfo.getButtonAction());
			subPanel.setName(buttonInfo.getName());
			return subPanel;
		}
		return null;
	}
	
	/**
	 * Returns null for manual panels or when the guidelines cannot be read;
	 * createIndexForAutoPanel then indexes nothing further.
	 */
	private Iterable<ICp2ButtonDataSourceInfo> getButtonsFromAutoPanel(TCp2Panel panel){
		if (panel.getAutoType() == AutoType.Auto)
		{
			try {
				final ICp2Panel.ICp2PanelAutoGuidelines autoParam = panel.getAutoGuidelines();
				return dataSource.getButtonsByPattern(autoParam.getAutoPattern());
			} catch (ECp2Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Case-insensitive substring test. An empty keyword matches everything, since every string
	 * contains "". A null description is treated as empty, so it matches only an empty keyword.
	 * Example: "Cola Zero" matches "zer".
	 */
	private boolean isButtonMatchSearchKeyword(String btnDescription){
		String keyword = getSearchKeyword();
		
		String text = (btnDescription == null) ? "" : btnDescription;
		keyword = keyword.toLowerCase();
		text = text.toLowerCase();

		return text.contains(keyword);
	}
	
	private String getSearchKeyword(){
		if (this.searchField == null)
			return "";
		return this.searchField.getText();
	}
	
	/**
	 * Name sorting uses a Collator for the default locale. Sub-panel rows come first and item rows
	 * after them, each group in alphabetical order. Every other sorting value returns the input
	 * unchanged.
	 */
	public Iterable<ICp2ButtonDataSourceInfo> sort(Iterable<ICp2ButtonDataSourceInfo> buttonsList, Sorting sorting) {
				
		switch (sorting) {
			
			case Name:				 
				
				 final Collator plCollator = Collator.getInstance(); 
				
				 Comparator<ICp2ButtonDataSourceInfo> buttonComparator = new Comparator<ICp2ButtonDataSourceInfo>() {
					public int compare(ICp2ButtonDataSourceInfo o1, ICp2ButtonDataSourceInfo o2) {
						return plCollator.compare(o1.getName(), o2.getName());
						
					}				
				};
				
				ArrayList<ICp2ButtonDataSourceInfo> panels = new ArrayList<ICp2ButtonDataSourceInfo>();
				ArrayList<ICp2ButtonDataSourceInfo> items  = new ArrayList<ICp2ButtonDataSourceInfo>();

				if (sorting == Sorting.Name) {
				
					for (ICp2ButtonDataSourceInfo button: buttonsList) {						
						if (button.getButtonType() == ButtonType.SubPanelAuto)
							panels.add(button);
						else
							items.add( button );
					}
					
					Collections.sort(panels, buttonComparator);
					Collections.sort(items, buttonComparator);
										
					ArrayList<ICp2ButtonDataSourceInfo> sortedList = new ArrayList<ICp2ButtonDataSourceInfo>();					
					
					sortedList.addAll(panels);
					sortedList.addAll(items);
					
					return sortedList;					
				}
				else
				{
					ArrayList<ICp2ButtonDataSourceInfo> panelsNItems = new ArrayList<ICp2ButtonDataSourceInfo>();
					
					for (ICp2ButtonDataSourceInfo button: buttonsList) {
						panelsNItems.add(button);
					}
							
					Collections.sort(panelsNItems, buttonComparator);
					
					return panelsNItems;					
				}				
			default:
				return buttonsList;
		}			
	}
	
	/**
	 * Fills the description pattern by plain text replacement. Example: pattern "_name_ (_unit_)"
	 * with name Cola and unit pcs gives "Cola (pcs)". "_price_" does not occur inside "_price1_"
	 * and the other numbered tokens, so the order of replacement does not mix them up. Prices and
	 * stock amount are formatted with the "0.00" pattern.
	 */
	private String prepareButtonText(ICp2PanelAutoGuidelines autoParam, ICp2ButtonDataSourceInfo buttonInfo) {
		
		String result = autoParam.getButtonDescriptionPattern();
		
		result = result.replace("_name_", buttonInfo.getName()); //$NON-NLS-1$		
		result = result.replace("_price_", buttonInfo.getPrice().toStringFormatted("0.00"));  //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("_price1_", buttonInfo.getPrice1().toStringFormatted("0.00"));  //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("_price2_", buttonInfo.getPrice2().toStringFormatted("0.00"));  //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("_price3_", buttonInfo.getPrice3().toStringFormatted("0.00"));  //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("_price4_", buttonInfo.getPrice4().toStringFormatted("0.00"));  //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("_unit_", buttonInfo.getUnitName());		 //$NON-NLS-1$
		result = result.replace("_barcode_", buttonInfo.getBarcode());		 //$NON-NLS-1$
		result = result.replace("_nameShort_", buttonInfo.getNameShort());		 //$NON-NLS-1$
		result = result.replace("_amount_", buttonInfo.getStockAmount().toStringFormatted("0.00"));		 //$NON-NLS-1$ //$NON-NLS-2$
		
		return result;
	}
	
	/**
	 * Gives positions to the buttons that still have none, in grid cells, placing one button per
	 * slot in list order. LeftToRight fills a row across and then moves down by button height plus
	 * gap; UpToDown fills a column and then moves right by button width plus gap. The same
	 * distance is used as both gap values.
	 */
	private void relocateAutoButtons(TCp2Panel panel, ICp2PanelAutoGuidelines autoParam) {
		
		int guiXSizeGr = panel.getGridSizeGr().width;
		int guiYSizeGr = panel.getGridSizeGr().height;
		
		int btnXGapGr = autoParam.getButtonDistanceGr();
		int btnYGapGr = autoParam.getButtonDistanceGr();
		
		int emplacedBtns = 0;
		
		int btnHeightGr = autoParam.getButtonSizeGr().height;
		int btnWidthGr = autoParam.getButtonSizeGr().width;
		
		if (autoParam.getDirection() == Direction.LeftToRight) {
			int btnPosX = 0;
			int btnPosY = 0;
			
			while (true) {
				
				// When one button is wider than the grid, no row slot exists, so every button is
				// stacked in a single column at x = 0 with one row step between them, even past
				// the visible area.
				if (guiXSizeGr - btnWidthGr + 1 <= 0) {
					// przestaja sie mieiscic kolejne buttony
					// na wszystkich buttonach ustawi x na 0 - beda sie wyswietlac pozaekranowo
					for (int c=0; c < panel.getButtons().length; c++) {
						((TCp2Button) panel.getButtons()[c]).setPosGr(new Point(0,c * (btnHeightGr + btnYGapGr)));
					}
					break;
				}				
				
				// Slots start every width+gap cells while a button still fits. Example: grid width
				// 10, button width 3, gap 1 gives the bound 10-3+1 = 8 and slots at x = 0 and 4,
				// so two buttons per row.
				for (int x=0; x < guiXSizeGr - btnWidthGr + 1; x = x + btnWidthGr + btnXGapGr) {
					btnPosX = x;
					
					for (ICp2Button button : panel.getButtons()) {
						ICp2Button bt = button;
						
						if (bt.getPosGr() == null) {
							((TCp2Button) bt).setPosGr(new Point(btnPosX,btnPosY));
							
							emplacedBtns++;
							
							// tylko pierwszy wolny button
							break;
						}						
					}
					// wszystkie buttony rozlokowane					
					if (emplacedBtns >= panel.getButtons().length) {
						// Stops inside the row as soon as the last button is placed. The check
						// after the loop also ends the outer while.
						break;
					}					
				}					// end of for
				// wszystkie buttony rozlokowane
				if (emplacedBtns >= panel.getButtons().length) {
					break;
				}				
				
				btnPosY = btnPosY + btnHeightGr + btnYGapGr;
			}	// end of infinite while loop
			
		} //kierunek od lewej do prawej
		else
		if (autoParam.getDirection() == Direction.UpToDown) {
			int btnPosX = 0;
			int btnPosY = 0;
			
			while (true) {
				
				// UpToDown counterpart of the fallback above: a button taller than the grid makes
				// all buttons line up in one row at y = 0.
				if (guiYSizeGr - btnHeightGr + 1 <= 0) {
					// przestaja sie mieiscic kolejne buttony - ustawi y na 0
					for (int c=0; c < panel.getButtons().length; c++) {
						((TCp2Button) panel.getButtons()[c]).setPosGr(new Point(c * (btnWidthGr + btnXGapGr), 0));
					}
					break;
				}
				
				for (int y=0; y < guiYSizeGr - btnHeightGr + 1; y = y + btnHeightGr + btnYGapGr) {
					btnPosY = y;
					for (ICp2Button button : panel.getButtons()) {
						ICp2Button bt = button;
						
						if (bt.getPosGr() == null) {
							((TCp2Button) bt).setPosGr(new Point(btnPosX,btnPosY));
							emplacedBtns++;
							// tylko pierwszy wolny button
							break;
						}						
					}
					// wszystkie buttony rozlokowane					
					if (emplacedBtns >= panel.getButtons().length) {
						break;
					}					
				} // end of for loop
				// wszystkie buttony rozlokowane
				if (emplacedBtns >= panel.getButtons().length) {
					break;
				}				
				
				btnPosX = btnPosX + btnWidthGr + btnXGapGr;
			} // end of infinite while loop										
		} // kierunek z gory do dolu
	}
	
	/**
	 * The root panel is never popped, so going back at the root does nothing.
	 */
	void onButtonBackPressed() {
		if (panelsStack.size() > 1) {
			panelsStack.pop();
			refreshPanel(panelsStack.peek());
		}	
	}
	
	/**
	 * A failed reload is only printed. The stack was already cleared by then, so it may stay empty
	 * when the configuration has no default panel.
	 */
	void onButtonRefreshPressed(){
		try {
			reloadPanelsDef();
			
		} catch (ECp2Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pops one level at a time and rebuilds after each pop, so every level between the top and the
	 * root is shown once on the way back.
	 */
	void onButtonBackToTopPressed() {
		
		while (panelsStack.size() > 1) {
			panelsStack.pop();
			refreshPanel(panelsStack.peek());
		}		
	}
	
	/**
	 * Logs the press to monitoring, then notifies the action listener before any navigation, so
	 * the listener runs while the old panel is still on screen. Item variants may then go back or
	 * to the top; sub-panel variants push a new panel.
	 */
	void onButtonPressed(ButtonTypeDef type, String action) {
		TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.CardPanels2, TFactoryCardPanels2.TMonCardPanels2OperationTypes.ButtonPressed, "ButtonType: " + type +", action: " + action); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			switch(type){
				case Item:
					actionListener.onItemButtonPressed(action);
					break;
				case ItemAndBack:
					actionListener.onItemButtonPressed(action);
					onButtonBackPressed();
					break;
				case ItemAndBackToTop:
					actionListener.onItemButtonPressed(action);
					onButtonBackToTopPressed();
					break;
				case SubPanelAuto:
					actionListener.onPanelButtonPressed(action);
					
					final TCp2Pattern pattern = TCp2Pattern.createFromPatternString(action);
					final TCp2Panel nowyPanel = TCp2Panel.createChildAuto(panelsStack.peek(), pattern);
					
					panelsStack.push(nowyPanel);
					refreshPanel(nowyPanel);
					break;				
				case SubPanelManual:
					actionListener.onPanelButtonPressed(action);
					// Each definition whose name equals the action is copied and pushed, so
					// duplicate names push more than one level, and the last one pushed is shown.
					for (ICp2Panel panelIngorujacy : panelsDef) {
						if (panelIngorujacy.getName().equals(action)) {
							TCp2Panel newPanel = TCp2Panel.createCopy(panelIngorujacy);
							panelsStack.push(newPanel);
							refreshPanel(newPanel);
						}
					}
					break;
				default:
					break;
			}
		} catch (ECp2Exception e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves focus to the next button in list order and wraps from the last to the first. Nothing
	 * happens when no button has focus. The focused button is scrolled into view.
	 */
	void focusRight() {
		
		int current = getFocusedButtonIndex();
		if (current == -1)
			return;
		
		TVCpButton nextButton = null;
						
		if (current < buttons.size() - 1) {
			nextButton = buttons.get(current + 1);
		}
		else {
			nextButton = buttons.get(0);
		}
		
		nextButton.getJButton().requestFocusInWindow();
		Rectangle rect = nextButton.getJButton().getBounds();
		
		tPanel.scrollRectToVisible(rect);
	}
	
	/**
	 * Mirror of focusRight: moves to the previous button and wraps from the first to the last.
	 */
	void focusLeft() {
		
		int current = getFocusedButtonIndex();
		if (current == -1)
			return;
		
		TVCpButton nextButton = null;
						
		if (current > 0) {
			nextButton = buttons.get(current - 1);
		}
		else {
			nextButton = buttons.get(buttons.size() - 1);			
		}
		nextButton.getJButton().requestFocusInWindow();
		Rectangle rect = nextButton.getJButton().getBounds();
		
		tPanel.scrollRectToVisible(rect);
	}

	/**
	 * Up and down reuse the linear list order rather than grid geometry.
	 */
	void focusUp() {
		focusLeft();
	}
	
	void focusDown() {
		focusRight();
	}
	
	/**
	 * Returns a cached icon when there is one, otherwise loads it by source: a URL built from the
	 * configured path, barcode and extension; the image manager by file name or by barcode; or a
	 * classpath resource or disk file. A successful load is cached, while a failure returns null
	 * and is not cached, so the next call tries again. The barcode must not be null, even for
	 * None, because endsWith is called on it first.
	 */
	ImageIcon getButtonIcon(ImgSource imgSource, String barcode, String imgFile) {
		
		ImageIcon icon = null;
	
		// All question marks are removed, but only when the barcode ends with one; a barcode
		// "123?" is looked up as "123".
		if (barcode.endsWith("?")) //$NON-NLS-1$
			barcode = barcode.replaceAll("\\?", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		//Szukaj w liscie
		switch (imgSource) {
			case None:
				return null;
			case AutoByBarcode:
				icon = iconContainer.get(barcode);
				break;
			case ManualByFile:
				icon = iconContainer.get(imgFile);
				break;
			case Database:
				File plik = new File(imgFile);
				icon = iconContainer.get(plik.getName());
				break;
			case AutoByBarcodeFromDb:
				icon = iconContainer.get(barcode);
				break;
		}
		
		// Znaleziono
		if (icon != null)
			return icon;
		
		if (imgSource == ImgSource.AutoByBarcode) {
			
			// An empty path or extension disables URL icons. Example: path "icons/", barcode 123
			// and extension png give "icons/123.png".
			if ((cfgIconURLPath.length() == 0) || (cfgIconURLExt.length() == 0))
				return null;			
			
			String fileName = cfgIconURLPath + barcode + "." + cfgIconURLExt; //$NON-NLS-1$
									
			try {
					BufferedImage image = ImageIO.read(new URL(fileName));
					icon = new ImageIcon(image);
					iconContainer.put(barcode, icon);
			}
			catch (Exception ex) {
					icon = null;
			}
			
		}
		
		else
		if (imgSource == ImgSource.Database) {
			
			final File plik = new File(imgFile);			
			final IImageManager imageManager = configProvider.getImageManager();
			
			try {
					BufferedImage image = (BufferedImage) imageManager.getImage(plik.getName(), true);
					icon = new ImageIcon(image);
					iconContainer.put(plik.getName(), icon);
			}
			catch (Exception ex) {
					icon = null;
			}			
		}
		
		else
		if (imgSource == ImgSource.AutoByBarcodeFromDb) {
			
			final IImageManager imageManager = configProvider.getImageManager();
			
			try {
					BufferedImage image = (BufferedImage) imageManager.getImage(barcode, true);
					icon = new ImageIcon(image);
					iconContainer.put(barcode, icon);
			}
			catch (Exception ex) {
					icon = null;
			}			
		}
		else {
		// zasob na dysku
			try {				
				// A leading slash means a classpath resource; anything else is read as a file
				// path.
				if (imgFile.startsWith("/")) { //$NON-NLS-1$
					URL imageURL = getClass().getResource(imgFile);
					icon = new ImageIcon(imageURL);
				}
				else {
					BufferedImage image = ImageIO.read(new File(imgFile));
					icon = new ImageIcon(image);
				}
				iconContainer.put(imgFile, icon);
			} catch (Exception e) {
				icon = null;
			}		
		}
		return icon;
	}
	
	
	
	ICp2ExtDataProvider getExtDataProvider() {
		return extDataProvider;
	}
	
	private int getFocusedButtonIndex() {
		
        int index = -1;
        for( int i=0;  i < buttons.size(); i++) {
			if (buttons.get(i).getJButton().hasFocus()) {
				index =  i;
				break;
			}
		}
        
        return index;
	}
	
	@Override
	public JPanel getJPanel() {
		return mainPanel;
	}
		
	@Override
	public JScrollPane getScrollPane() {
		return scrollPane;
	}
	
	@Override
	public JPanel getSearchPanel() {
		return searchPanel;
	}
	
	@Override
	public void setEditorSize(Dimension size) {
		this.editorSize = size;		
	}
	
	@Override
	public void resetView() {
		onButtonBackToTopPressed();
	}
	
	/**
	 * Updates the quantity button text only when it was built with a label; the number is
	 * formatted by toStringFormattedNoTrailingZeros(4).
	 */
	@Override
	public void refreshQuantity(INumber quantity) {
		if (!isQuantityWithLabel)
			return;
		
		String sQty = quantity.toStringFormattedNoTrailingZeros(4);
		btnQuantity.setText(sQty);
	}
	
	/**
	 * The constructor of TPanel already registers popupListener. Enabling adds it again only when
	 * the panel has no mouse listener at all, so it is not registered twice.
	 */
	@Override
	public void setPopupEnabled(boolean enabled) {
		
		if (enabled) {
			if (tPanel.getMouseListeners().length == 0) {
				tPanel.addMouseListener(tPanel.popupListener);
			}
		}
		else
			tPanel.removeMouseListener(tPanel.popupListener);
	}
	
	/**
	 * Indexes the whole panel tree reachable from the root panel on the stack, then writes a
	 * readable dump on a separate thread so the constructor does not wait for file output.
	 */
	private void createSearchIndex() {
		searchIndex = new HashMap<>();
		TCp2Panel rootPanel = panelsStack.peek();

		switch(rootPanel.getAutoType()){
		case Auto:
			createIndexForAutoPanel(rootPanel);
			break;
		case Manual:
			createIndexForManualPanel(rootPanel);
			break;
		}			
				
		Thread dumpThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				dumpSearchIndex();
			}
		});
		
		dumpThread.start();
	}
	
	/**
	 * Writes each panel name followed by its entries in braces to searchIndex.txt in the working
	 * directory. Any error, including one from the writer, is only printed.
	 */
	private void dumpSearchIndex() {
		
		try {		
			FileWriter writer = new FileWriter(TTools.prepareDir(cfgWorkingDir) +  "searchIndex.txt"); //$NON-NLS-1$
			for(String panelName : searchIndex.keySet()){
				writer.write(String.format("%s -> {\n", panelName)); //$NON-NLS-1$
				for(TSearchButtonInfo btn : searchIndex.get(panelName)){
					writer.write(String.format("  %s\n", btn.toString())); //$NON-NLS-1$
				}
				writer.write("}\n\n"); //$NON-NLS-1$
			}
			writer.close();
		}
		catch(Throwable exc) {
			exc.printStackTrace();
		}
	}
	
	/**
	 * Adds every data-source row of an auto panel to its index list: items as leaves, sub-panels
	 * with their destination, which is indexed recursively. Rows of other types are skipped.
	 */
	void createIndexForAutoPanel(TCp2Panel panel){
		ArrayList<TSearchButtonInfo> panelIndex = getSearchButtonsList(panel.getName());

		Iterable<ICp2ButtonDataSourceInfo> buttonList = getButtonsFromAutoPanel(panel);
		if (buttonList == null)
			return;
		for(ICp2ButtonDataSourceInfo btn : buttonList){
			switch (btn.getButtonType()){
				case Item:
					panelIndex.add(new TSearchButtonInfo(btn.getName(), null));
					break;
				case SubPanelAuto:
					TCp2Panel subPanelItems  = getDestinationPanel(btn, panel);
					panelIndex.add(new TSearchButtonInfo(btn.getName(), subPanelItems));
					if (subPanelItems != null)
						createIndexForAutoPanel(subPanelItems);
					break;
			}
		}
	}
	
	/**
	 * Indexes a manual panel's buttons. A sub-panel is added and indexed only when its name has no
	 * index entry yet. Because this panel's own entry is created first, self-references and cycles
	 * of panels are not followed again.
	 */
	void createIndexForManualPanel(TCp2Panel panel){
		ArrayList<TSearchButtonInfo> panelIndex = getSearchButtonsList(panel.getName());

		for(ICp2Button btn : panel.getButtons()){
			switch (btn.getButtonType()){
				case Item:
				case ItemAndBack:
				case ItemAndBackToTop:
					panelIndex.add(new TSearchButtonInfo(btn.getDescription(), null));
					break;
				case SubPanelAuto:
				case SubPanelManual:
					TCp2Panel subPanelItems  = getDestinationPanel(btn, panel);
					if((subPanelItems != null) && (searchIndex.get(subPanelItems.getName()) == null)){
						panelIndex.add(new TSearchButtonInfo(btn.getDescription(), subPanelItems));

						if (subPanelItems.getAutoType() == AutoType.Auto)
							createIndexForAutoPanel(subPanelItems);
						else
							createIndexForManualPanel(subPanelItems);
					}
					break;
			}
			
		}
	}
	
	/**
	 * Returns the index list for a panel name, inserting an empty one on first use; the insertion
	 * is what marks a panel as already indexed.
	 */
	private ArrayList<TSearchButtonInfo> getSearchButtonsList(String key){
		ArrayList<TSearchButtonInfo> panelIndex = searchIndex.get(key);
		if (panelIndex == null){
			panelIndex = new ArrayList<TSearchButtonInfo>(); 
			searchIndex.put(key, panelIndex);
		}
		return panelIndex;
	}
		
	/**
	 * One index entry: destination is null for an item, whose name is matched against the keyword,
	 * and non-null for a sub-panel button to descend into.
	 */
	private class TSearchButtonInfo{		
		String name;
		TCp2Panel destination;
		
		TSearchButtonInfo(String name, TCp2Panel destination){
			this.name = name;
			this.destination = destination;
		}
		
		public String toString(){
			return String.format("%s->%s", name, (destination != null) ? destination.getName() : "null"); //$NON-NLS-1$ //$NON-NLS-2$
		}		
	}
		
	/**
	 * Grid surface that paints a background color, an optional background image and optional
	 * dashed grid lines under the buttons. The grid values come from setDefs; the constructor
	 * values are used until the first refresh.
	 */
	private class TPanel extends JPanel {	
			
		private static final long serialVersionUID = 1L;
		
		private Color colorBackground;
		private Color colorForeground;
		private boolean drawGrid;
		private int space;		
		private int squareSizePx;
		private int gridSizeXGr;
		private int gridSizeYGr;
		private String imageFile;
		private boolean imageAutoSize;
		
		private TPanelMouseListener popupListener = new TPanelMouseListener();
		
		private TPanel(Color background, Color gridColor, boolean drawGrid, int positionGap) {
			
			this.colorBackground = background;
			this.colorForeground = gridColor;
			this.drawGrid = drawGrid;
			this.space = positionGap;
			this.squareSizePx = 64;
			this.gridSizeXGr = 10;
			this.gridSizeYGr = 10;
			this.imageFile = ""; //$NON-NLS-1$
			this.imageAutoSize = false;
			
			this.addMouseListener(popupListener);			
		}
		
		private void setDefs(ICp2Panel panel) {
		
			// gridSizeXGr receives the width in cells and gridSizeYGr the height, matching the
			// Dimension that recalculateGridSizeGr stores.
			this.squareSizePx = panel.getSquareSizePx();
			this.gridSizeXGr = panel.getGridSizeGr().width;
			this.gridSizeYGr = panel.getGridSizeGr().height;
			this.imageFile = panel.getImageFile();
			this.imageAutoSize = panel.getImageAutoSize();
		}

		@Override
		public void paint(Graphics g) {				
			Graphics2D g2 = (Graphics2D)g;
			Color oldColor = g.getColor();
			Stroke oldStroke = g2.getStroke();
					
			// Made non-opaque so the default painting in super.paint does not cover the background
			// and image drawn here first.
			this.setOpaque(false);
			
			// Rysuje kolor tla panelu
			if (colorBackground != null) {				
				Rectangle bounds = getVisibleRect();
				g.setColor(colorBackground);				
				g.fillRect(0, 0, bounds.width, bounds.height);
			}
			
			Image image = null;
			
			// Rysuje obrazek tla
			try {
				if (imageFile.length() > 0) {				
					// Image locations: a leading slash is a classpath resource, a leading question
					// mark names an image fetched from the image manager by the file-name part of
					// the rest, and anything else is a disk file. The image is loaded again on
					// every paint.
					if (imageFile.startsWith("/")){ //$NON-NLS-1$
						URL imageURL = getClass().getResource(imageFile);
						image = new ImageIcon(imageURL).getImage();					
					}
					else
					if (imageFile.startsWith("?")) { //$NON-NLS-1$
						String fileName = imageFile.substring(1);
						File plik = new File(fileName);
						IImageManager imageManager = (IImageManager) configProvider.getImageManager();
						String name = plik.getName();
						BufferedImage buffImage = (BufferedImage) imageManager.getImage(name, false);
						image = new ImageIcon(buffImage).getImage();
					}
					else {													
						image = new ImageIcon(ImageIO.read(new File(imageFile))).getImage();
					}
					Rectangle bounds;
					// GastroRoom anchors the image to the panel bounds; other editors draw it over
					// the visible area so it stays put while scrolling.
					if (TVCardPanelsManager.this.editorType == EditorType.GastroRoom)
						bounds = getBounds();	
					else
						bounds = getVisibleRect();
					
					if (imageAutoSize)
						g.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, null);
					else
						g.drawImage(image, bounds.x, bounds.y, null);
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}
			
			// Rysuje Grid		
			if (drawGrid) {
						
				final float dash1[] = { 5.0f, 10.0f };
				final BasicStroke dashed = new BasicStroke(
						1.0f,
						BasicStroke.CAP_BUTT,
		                BasicStroke.JOIN_MITER,
		                1.0f,
						dash1,
						0.0f);
								
				g2.setColor(colorForeground);
				g2.setStroke(dashed);		
				int xy = this.space;										
			
				// Draws one line per cell boundary, with the space value added before each cell.
				// Example: 64 px squares, space 2 and 3 rows give horizontal lines at y = 2, 68,
				// 134 and 200.
				for (int x=0; x<= gridSizeYGr; x++) {
					g2.drawLine(xy, x * (squareSizePx + xy) + xy, gridSizeXGr * (squareSizePx + xy) + xy, x * (squareSizePx + xy) + xy);
				}
					
				for (int x=0; x <= gridSizeXGr; x++) {
					g2.drawLine(x * (squareSizePx + xy) + xy, xy, x * (squareSizePx + xy) + xy, gridSizeYGr * (squareSizePx + xy) + xy);				
				}			
			}
			g.setColor(oldColor);
			g2.setStroke(oldStroke);
			// Called last so the child buttons are painted over the background, image and grid.
			super.paint(g);
		}			
	}
		
	/**
	 * Handles clicks on the panel itself, not on its buttons. A single left click goes back one
	 * level, and the popup trigger is checked on both press and release because platforms raise it
	 * at different moments.
	 */
	private class TPanelMouseListener extends MouseAdapter {
		
		TPopupMenu popup = new TPopupMenu();
		
		@Override
		public void mouseClicked(MouseEvent e) {
			if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 1))
				onButtonBackPressed();
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}		
	}
	
	private class TPopupMenu extends JPopupMenu {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Offers one configuration entry whose label depends on the editor type. After the dialog
		 * closes, the definitions are reloaded, which also returns the view to the root panel. The
		 * dialog opens only when the permission provider allows OpenConfigFromPanel.
		 */
		private TPopupMenu() {			
			
			JMenuItem configItem = null;
			switch(TVCardPanelsManager.this.editorType) {				
				case CardPanels:
					configItem = new JMenuItem(Messages.getInstance().getString("TVCardPanelsManager.Konfiguruj_panele")); //$NON-NLS-1$
					break;
				case GastroRoom:
					configItem = new JMenuItem(Messages.getInstance().getString("TVCardPanelsManager.Konfiguruj_stoliki")); //$NON-NLS-1$
					break;
				case Canteen:
					configItem = new JMenuItem(Messages.getInstance().getString("TVCardPanelsManager.Konfiguruj_panele")); //$NON-NLS-1$
					break;
			}
						
			configItem.addActionListener(new ActionListener() {				
					@Override
					public void actionPerformed(ActionEvent e) {
						
						try {	
							if (TVCardPanelsManager.this.permissionProvider.isOperationAllowed(ICp2PermissionProvider.ICp2Operations.OpenConfigFromPanel)) {															
								TFactoryCardPanels2.showCardPanelsConfigDialog(configProvider, cfgWorkingDir, editorType, editorSize, locLafColors, 0);
								reloadPanelsDef();
							}
						} catch (ECp2Exception ex) {													
							ex.printStackTrace();
						}							
					}
				}
			);		
			
			add(configItem);			
		}		
	}
	
	/**
	 * Lets a focus loop controller move focus into the card panel; focus always lands on a button,
	 * not on the panel itself.
	 */
	private class TMainPanel extends JPanel implements IFocusLoopController.IFocusable {
		
		private static final long serialVersionUID = 1L;

		private TMainPanel(LayoutManager layout) {
			super(layout);			
		}

		public boolean canTakeFocus() {
			return true;
		}

		/**
		 * A null listener removes every focus listener; any other listener is added to the ones
		 * already there.
		 */
		public void setFocusListener(FocusListener l) {
			if (l == null) {
				FocusListener[] listeners = super.getFocusListeners();
				for (FocusListener _l : listeners)
					super.removeFocusListener(_l);
			}
			else
				super.addFocusListener(l);
		}

		public void takeFocus() {
			
			// Deferred with invokeLater so it runs after pending refreshes have rebuilt the
			// buttons list. When the list is empty, focus does not move.
			EventQueue.invokeLater(new Runnable() {				
				@Override
				public void run() {
					Component comp = null;
					
					if (lastFocusedBtnIndex == -1) {
						if (buttons.size() > 0)
							comp = buttons.get(0).getJButton();
					}
					else
					if (buttons.size() > lastFocusedBtnIndex)
						comp = buttons.get(lastFocusedBtnIndex).getJButton();					
					
					if (comp != null) {					
						comp.requestFocusInWindow();					
					}
				}
			});			
		}
		
	}
	
	private class TSearchFieldDocument extends PlainDocument {
		
		private static final long serialVersionUID = 1L;
				
		private int lastStrLength = 0;
		
		/**
		 * A deletion shortens the text. Buttons hidden by earlier filtering were removed from the
		 * panel copies, so the definitions are reloaded first, which also returns to the root
		 * panel. The current top panel is then rebuilt and filtered with the shorter keyword.
		 */
		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
			if (lastStrLength > getLength())
				try {
					reloadPanelsDef();
				} catch (ECp2Exception e) {
					e.printStackTrace();
				}
			lastStrLength = getLength();
			refreshPanel(panelsStack.peek());
		}
				
		/**
		 * Null text is ignored. When the text only grows, no reload is needed: filtering the
		 * current panel further can only remove more buttons.
		 */
		public void insertString(int offs, String str, AttributeSet a) {
			if (str != null) {
				String text = searchField.getText();
                StringBuffer newText = new StringBuffer(text);
                newText.insert(offs, str);
                
				try {
					super.insertString(offs, str, a);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
				
				// Filtering removes buttons from the panel copies. When the resulting text is
				// shorter than after the previous edit (for example after setText), the
				// definitions are reloaded first so removed buttons can match again. newText holds
				// the text as it will be after the insert.
				if (lastStrLength > newText.length())					
					try {
						reloadPanelsDef();
					} catch (ECp2Exception e) {						
						e.printStackTrace();
					}
								
				lastStrLength = newText.length();
				refreshPanel(panelsStack.peek());				
			}
		}		
	}
}
