/*
 * Holds the editable definition of one card panel: grid geometry, a background image, a list of
 * buttons, guidelines for automatic building, and an editor type. Callers read it through the
 * ICp2Panel getters and change it through package-private setters. Every static factory goes
 * through one private constructor, which keeps guidelines and buttons of the concrete T types as
 * they are and converts any other implementation with createCopy. createChildAuto derives an
 * automatic child from a parent and a pattern. addButtonAsReferenceToPanel links panels by adding
 * a SubPanelManual button whose action names the target panel, and getTransferable wraps the live
 * panel for Swing drag and drop.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

class TCp2Panel implements ICp2Panel {

	/**
	 * Wymiary siatki.
	 */
	private Dimension gridSizeGr;
	/**
	 * Przesunięcie siatki w pikselach.
	 */
	private Point gridOffsetPx;
	/**
	 * Rozmiar kwadratu siatki w pikselach.
	 */
	private int squareSizePx;
	/**
	 * Nazwa pliku ze zdjęciem.
	 */
	private String imageFile;
	/**
	 * Definicja przycisków na panelu.
	 */
	private ArrayList<TCp2Button> buttons;
	/**
	 * Czy zdjęcie ma się dopasować automatycznie?
	 */
	private boolean imageAutoSize;
	/**
	 * Czy panel jest domyślny?
	 */
	private boolean isDefault;
	/**
	 * Nazwa panelu
	 */
	private String name;
	/**
	 * Czy panel jest statyczny, czy ma być budowany automatycznie?
	 */
	private AutoType autoType;
	/**
	 * W przypadku automatycznego tworzenia panelu, zbiór zasad pozwalających
	 * zbudować panel potomny.
	 */
	private TCp2PanelAutoGuidelines autoGuidelines;
	/**
	 * Typ edytora dla panelu.
	 */
	private TFactoryCardPanels2.EditorType editorType = TFactoryCardPanels2.EditorType.CardPanels;
	/**
	 * Czy panel nie jest używany w drzewie?
	 */
	private boolean treeNotUsed = false;
	/**
	 * Rozmiar obszaru roboczego panelu.
	 */
	private Dimension panelVisibleSize;
	/**
	 * Czy panel ma posiadać ręcznie ustawiany rozmiar obszaru roboczego
	 */
	private boolean manualWorkspaceSize;

	/**
	 * Czy rozmiar siatki jest wyliczany automatycznie?
	 */
	private boolean gridSizeAuto;

	/**
	 * Data flavor używany podczas drag&drop.
	 */
	static DataFlavor dragDropDataFlavor = new DataFlavor(TCp2Panel.class, "Card panel");
	/**
	 * Created lazily by getTransferable and then reused, so each panel hands out the same
	 * Transferable on every drag.
	 */
	private TDragDropTransferrable transferrable = null;

	/**
	 * Metoda tworząca domyślny panel.
	 */
	static TCp2Panel createDefault(TFactoryCardPanels2.EditorType editorType, ILookAndFeelColors colors) {

		// domyślne zasady automatycznego budowania panelu
		TCp2PanelAutoGuidelines defGastroGuidelines = TCp2PanelAutoGuidelines.createDefault(colors);

		// Defaults: not the default panel, empty name, a 9x12 grid at offset 0,0 with 50 px
		// squares, the bundled sample background with image auto-size on, manual build, no
		// buttons, manual workspace size off with a 500x500 visible size, and grid auto-size off.
		// The guidelines built just above are already of the concrete type, so the constructor
		// keeps them without conversion.
		return new TCp2Panel(false, "", new Dimension(9, 12), new Point(0, 0), 50, "/pl/com/galnolix/utilities/swing/cardpanels2/samplebackground.png", true, AutoType.Manual,
				defGastroGuidelines, new ICp2Button[] {}, editorType, false, new Dimension(500, 500), false);

	}

	/**
	 * Passes its arguments straight to the private constructor. Guidelines and buttons that are
	 * not TCp2PanelAutoGuidelines or TCp2Button are converted through their createCopy factories.
	 */
	static TCp2Panel create(boolean isDefault, String name, Dimension gridSizeGr, Point gridOffsetPx, int squareSizePx, String imageFile, boolean imageAutoSize, AutoType autoType,
			ICp2PanelAutoGuidelines autoGuidelines, ICp2Button[] buttons, TFactoryCardPanels2.EditorType editorType, boolean manualWorkspaceSize, Dimension panelVisibleSiz, boolean gridAutosize) {
		return new TCp2Panel(isDefault, name, gridSizeGr, gridOffsetPx, squareSizePx, imageFile, imageAutoSize, autoType, autoGuidelines, buttons, editorType, manualWorkspaceSize,
				panelVisibleSiz, gridAutosize);
	}

	/**
	 * Builds a new panel from any ICp2Panel. Grid size and offset get fresh Dimension and Point
	 * objects, and each button and the guidelines pass through their createCopy factories. The
	 * image file name, the editor type and the object returned by getPanelVisibleSize are passed
	 * on as returned.
	 */
	static TCp2Panel createCopy(ICp2Panel p) {

		ICp2Button[] btns = new ICp2Button[p.getButtons().length];
		for (int i = 0; i < btns.length; ++i) {
			btns[i] = TCp2Button.createCopy(p.getButtons()[i]);
		}

		return new TCp2Panel(p.isDefault(), p.getName(), new Dimension(p.getGridSizeGr()), new Point(p.getGridOffsetPx()), p.getSquareSizePx(), p.getImageFile(), p.getImageAutoSize(),
				p.getAutoType(), TCp2PanelAutoGuidelines.createCopy(p.getAutoGuidelines()), btns, p.getEditorType(), p.getManualWorkspaceSize(), p.getPanelVisibleSize(), p.isGridSizeAuto());
	}

	/**
	 * Derives an automatic child of p. Geometry, image and workspace settings are inherited, the
	 * name is fixed to "auto", and the button list starts empty. The pattern is set on the copy
	 * returned by createCopy, not on p's own guidelines object.
	 */
	static TCp2Panel createChildAuto(ICp2Panel p, ICp2Pattern pattern) {
		TCp2PanelAutoGuidelines g = TCp2PanelAutoGuidelines.createCopy(p.getAutoGuidelines());
		g.setAutoPattern(pattern);

		return new TCp2Panel(false, "auto", new Dimension(p.getGridSizeGr()), new Point(p.getGridOffsetPx()), p.getSquareSizePx(), p.getImageFile(), p.getImageAutoSize(), AutoType.Auto, g,
				new ICp2Button[] {}, p.getEditorType(), p.getManualWorkspaceSize(), p.getPanelVisibleSize(), p.isGridSizeAuto());
	}

	private TCp2Panel(boolean isDefault, String name, Dimension gridSizeGr, Point gridOffsetPx, int squareSizePx, String bgFile, boolean imageAutoSize, AutoType autoType,
			ICp2PanelAutoGuidelines autoGuidelines, ICp2Button[] buttons, TFactoryCardPanels2.EditorType editorType, boolean manualWorkspaceSize, Dimension panelVisibleSize, boolean gridSizeAuto) {

		this.isDefault = isDefault;
		this.name = name;
		this.gridSizeGr = gridSizeGr;
		this.gridOffsetPx = gridOffsetPx;
		this.squareSizePx = squareSizePx;
		this.autoType = autoType;
		this.imageFile = bgFile;
		this.imageAutoSize = imageAutoSize;
		this.editorType = editorType;
		this.manualWorkspaceSize = manualWorkspaceSize;
		this.panelVisibleSize = panelVisibleSize;
		this.gridSizeAuto = gridSizeAuto;

		// Guidelines of the concrete type are kept by reference, so the caller and this panel then
		// share one object. Any other implementation is converted with createCopy, and
		// setAutoGuidelines follows the same rule.
		if (autoGuidelines instanceof TCp2PanelAutoGuidelines)
			this.autoGuidelines = (TCp2PanelAutoGuidelines) autoGuidelines;
		else
			this.autoGuidelines = TCp2PanelAutoGuidelines.createCopy(autoGuidelines);

		// Runs last so the button list exists before any getter can be used; the same
		// keep-or-convert rule applies to each button.
		buttons_init_(buttons);
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	@Override
	public AutoType getAutoType() {
		return autoType;
	}

	void setAutotype(AutoType autotype) {
		this.autoType = autotype;
	}

	@Override
	public ICp2PanelAutoGuidelines getAutoGuidelines() {
		return autoGuidelines;
	}

	void setAutoGuidelines(ICp2PanelAutoGuidelines autoGuidelines) {
		if (autoGuidelines instanceof TCp2PanelAutoGuidelines)
			this.autoGuidelines = (TCp2PanelAutoGuidelines) autoGuidelines;
		else
			this.autoGuidelines = TCp2PanelAutoGuidelines.createCopy(autoGuidelines);

	}

	/**
	 * Always builds a fresh ArrayList, so later add or remove calls never touch the caller's
	 * array; an empty array yields an empty list.
	 */
	private void buttons_init_(ICp2Button[] buttons) {
		this.buttons = new ArrayList<TCp2Button>(buttons.length);

		for (int i = 0; i < buttons.length; ++i) {
			if (buttons[i] instanceof TCp2Button)
				this.buttons.add((TCp2Button) buttons[i]);
			else
				this.buttons.add(TCp2Button.createCopy(buttons[i]));
		}
	}

	@Override
	public ICp2Button[] getButtons() {
		// Returns a new array on every call, so callers can reorder or replace its entries without
		// changing the panel's list, though the button objects themselves are shared.
		return buttons.toArray(new ICp2Button[buttons.size()]);
	}

	/**
	 * There is no duplicate check, so adding the same TCp2Button twice stores it twice.
	 */
	void addButton(ICp2Button button) {
		if (button instanceof TCp2Button)
			buttons.add((TCp2Button) button);
		else
			buttons.add(TCp2Button.createCopy(button));

	}

	void removeAllButtons() {
		buttons.clear();
	}

	void removeButton(TCp2Button button) {
		// ArrayList.remove(Object) drops only the first element equal to button and does nothing
		// if the button is absent.
		buttons.remove(button);
	}

	/**
	 * Removes every button whose description equals buttonName; nothing happens when the list is
	 * empty or no description matches.
	 */
	void removeButtonByDescription(String buttonName) {
		if (buttons.size() > 0) {
			// Indexes are collected first so the list is not modified while it is being scanned.
			ArrayList<Integer> indexes_to_delete = new ArrayList<Integer>();
			for (int i = 0; i < buttons.size(); ++i) {
				if (buttons.get(i).getDescription().equals(buttonName))
					indexes_to_delete.add(i);
			}

			// usuwanie od końca, aby nie przesuwać pozostałych indeksów
			for (int j = indexes_to_delete.size() - 1; j >= 0; --j) {
				// intValue() selects ArrayList.remove(int); passing the Integer itself would call
				// remove(Object) and look for an Integer element. For example, matches at 1 and 3
				// are removed as 3 and then 1, so index 1 still points to the intended button.
				buttons.remove(indexes_to_delete.get(j).intValue());
			}
		}
	}

	@Override
	public Dimension getGridSizeGr() {
		return gridSizeGr;
	}

	void setGridSizeGr(Dimension gridSizeGr) {
		this.gridSizeGr = gridSizeGr;
	}

	@Override
	public int getSquareSizePx() {
		return squareSizePx;
	}

	void setSquareSizePx(int squareSizePx) {
		this.squareSizePx = squareSizePx;
	}

	@Override
	public boolean getImageAutoSize() {
		return imageAutoSize;
	}

	void setImageAutoSize(boolean imageAutoSize) {
		this.imageAutoSize = imageAutoSize;
	}

	void setManualWorkspaceSize(boolean manualWorkspaceSize) {
		this.manualWorkspaceSize = manualWorkspaceSize;
	}

	@Override
	public String getImageFile() {
		return imageFile;
	}

	void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	@Override
	public Point getGridOffsetPx() {
		return gridOffsetPx;
	}

	void setGridOffsetPx(Point gridOffsetPx) {
		this.gridOffsetPx = gridOffsetPx;
	}

	@Override
	public String toString() {
		String sn = null;
		// Picks the message used as the unit word after the button count; CardPanels and Canteen
		// use the same key.
		switch (editorType) {
		case CardPanels:
			sn = Messages.getInstance().getString("TCp2Panel.klaw");
			break;
		case GastroRoom:
			sn = Messages.getInstance().getString("TCp2Panel.stol");
			break;
		case Canteen:
			sn = Messages.getInstance().getString("TCp2Panel.klaw");
			break;
		}

		// Automatic panels show only their name. Other panels append the button count, e.g. "Main"
		// with 3 buttons gives "Main (3 " followed by the message text and ".)". sn is
		// concatenated into the format pattern itself rather than passed as an argument.
		if (autoType == AutoType.Auto) {
			return String.format("%s", name);
		} else {
			return String.format("%s (%d " + sn + ".)", name, buttons.size());
		}
	}

	void setTreePanelNotUsed(boolean value) {
		treeNotUsed = value;
	}

	boolean getTreePanelNotUsed() {
		return treeNotUsed;
	}

	/**
	 * Adds to this panel a button that refers to the given panel by name.
	 */
	void addButtonAsReferenceToPanel(TCp2Panel panel) {
		TCp2Button bt = null;

		/*
		 * Znalezienie buttona do kopiowania. Wybierz ostatni guzik typu
		 * SUBPANELMANUAL
		 */
		for (TCp2Button button : buttons) {
			// After this loop bt is the last SubPanelManual button, or null if there is none.
			if (button.getButtonType() == ICp2Button.ButtonTypeDef.SubPanelManual) {
				bt = button;
			}
		}

		/*
		 * Jeśli taki guzik istnieje, wybierz ostatni guzik panelu
		 */
		if (bt != null) {
			// Only when such a button exists, bt is replaced by the last button in the list, of
			// whatever type, and that button becomes the template.
			for (TCp2Button button : buttons) {
				bt = button;
			}
		}

		/*
		 * Należy skopiować guzik tak, aby powstał równy guzik, ale przesunięty.
		 */
		if (bt != null) {
			// The template is copied and moved one grid step right and down, e.g. from (2,3) to
			// (3,4), so the new button does not cover it exactly. setPosGr stores the moved point
			// whether or not getPosGr returned the copy's own Point.
			bt = TCp2Button.createCopy(bt);
			Point p = bt.getPosGr();
			p.translate(1, 1);
			bt.setPosGr(p);
		} else {
			// With no SubPanelManual button yet, a default CardPanels button is created using the
			// colours held by this panel's guidelines.
			bt = TCp2Button.createDefault(TFactoryCardPanels2.EditorType.CardPanels, autoGuidelines.getLafColors());
		}

		/*
		 * Nadaj właściwe typy
		 */
		bt.setButtonType(ICp2Button.ButtonTypeDef.SubPanelManual);

		// Action and description both become the target panel's name. A later
		// removeButtonByDescription with that name therefore removes these link buttons, and
		// renaming the target panel does not update them.
		bt.setAction(panel.getName());
		bt.setDescription(panel.getName());

		addButton(bt);

	}

	TDragDropTransferrable getTransferable() {
		if (transferrable == null) {
			transferrable = new TDragDropTransferrable(this);
		}
		return transferrable;
	}

	/**
	 * Hands out the panel itself, not a copy, so the drop side receives the live object.
	 */
	private class TDragDropTransferrable implements Transferable {
		final private TCp2Panel panel;

		private TDragDropTransferrable(TCp2Panel panel) {
			this.panel = panel;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { dragDropDataFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Any flavor whose representation class is TCp2Panel is accepted, not only
			// dragDropDataFlavor.
			Class<?> cz = flavor.getRepresentationClass();
			if (cz == TCp2Panel.class)
				return true;
			else
				return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			Class<?> cz = flavor.getRepresentationClass();
			if (cz == TCp2Panel.class)
				return panel;
			else
				throw new UnsupportedFlavorException(flavor);
		}

	}

	@Override
	public TFactoryCardPanels2.EditorType getEditorType() {
		return editorType;
	}

	@Override
	public Dimension getPanelVisibleSize() {
		// A null size is reported as a new 0x0 Dimension on each call. A non-null size is returned
		// as the stored object, so changes made to it change the panel.
		return panelVisibleSize == null ? new Dimension(0, 0) : panelVisibleSize;
	}

	@Override
	public void setPanelVisibleSize(Dimension panelVisibleSize) {
		this.panelVisibleSize = panelVisibleSize;

	}

	@Override
	public boolean getManualWorkspaceSize() {
		return manualWorkspaceSize;
	}

	@Override
	public boolean isGridSizeAuto() {
		return gridSizeAuto;
	}

	public void setGridSizeAuto(boolean gridSizeAuto) {
		this.gridSizeAuto = gridSizeAuto;
	}

}
