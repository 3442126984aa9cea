/*
 * Holds the definition of one card-panel button: its type, place and size in grid squares,
 * colours, font, description text, action string, image settings and the two receipt-display
 * flags. Instances are made only through the static factories. create copies the Point and
 * Dimension it is given, createCopy rebuilds a button from any ICp2Button, and createDefault gives
 * the editor's starting button. After creation only the type, position, description and action can
 * change, through the package-private setters.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

/**
 * Przycisk panelu kart. Pozycja i rozmiar w polach siatki; pozycja null oznacza przycisk jeszcze nierozmieszczony.
 */
class TCp2Button implements ICp2Button {

	private ButtonTypeDef buttonType;
	/**
	 * Grid position. A null value marks a button that is not yet placed: TVCpButton draws it at
	 * the top-left corner, and the XML provider saves it without a pos attribute.
	 */
	private Point posGr;
	private Dimension sizeGr;
	private Color background;
	private Color foreground;
	private Font font;
	private String description;
	private String action;
	private int imageGap;
	private ImgScaleType imgScaleType;
	private int imgSizeX;
	private int imgSizeY;
	private ImgSource imgSource;
	private String imgFile;
	private boolean showReceiptsNumber;
	private boolean showReceiptsValue;
	private ILookAndFeelColors lafColors;

	static TCp2Button create(ButtonTypeDef buttonType, Point posGr, Dimension sizeGr, Color background, Color foreground, Font font,
			String description, String action, int imageGap, ImgScaleType imgScaleType, int imgSizeX, int imgSizeY, ImgSource imgSource,
			String imgFile, boolean showReceiptsNumber, boolean showReceiptsValue, ILookAndFeelColors lafColors) {
		TCp2Button b = new TCp2Button();
		b.buttonType = buttonType;
		// Copied so that later changes to the caller's Point do not move this button. A null is
		// kept as the unplaced marker.
		b.posGr = posGr == null ? null : new Point(posGr);
		// sizeGr has no null check, so a null size makes the Dimension copy constructor throw
		// NullPointerException.
		b.sizeGr = new Dimension(sizeGr);
		b.background = background;
		b.foreground = foreground;
		b.font = font;
		b.description = description;
		b.action = action;
		b.imageGap = imageGap;
		b.imgScaleType = imgScaleType;
		b.imgSizeX = imgSizeX;
		b.imgSizeY = imgSizeY;
		b.imgSource = imgSource;
		b.imgFile = imgFile;
		b.showReceiptsNumber = showReceiptsNumber;
		b.showReceiptsValue = showReceiptsValue;
		b.lafColors = lafColors;
		return b;
	}

	/**
	 * Works only through the interface, so it accepts any ICp2Button. create then copies the
	 * position and size, giving the copy its own Point and Dimension.
	 */
	static TCp2Button createCopy(ICp2Button b) {
		return create(b.getButtonType(), b.getPosGr(), b.getSizeGr(), b.getBackground(), b.getForeground(), b.getFont(), b.getDescription(),
				b.getAction(), b.getImageGap(), b.getImgScaleType(), b.getImgSizeX(), b.getImgSizeY(), b.getImgSource(), b.getImgFile(),
				b.getShowReceiptsNumber(), b.getShowReceiptsValue(), b.getLafColors());
	}

	/**
	 * Przycisk towaru 2x2 w lewym górnym rogu; na sali gastronomicznej (stoliki) 3x3 z liczbą i wartością rachunków.
	 */
	static TCp2Button createDefault(TFactoryCardPanels2.EditorType editorType, ILookAndFeelColors lafColors) {
		// Example: GastroRoom gives a 3x3 button with both receipt flags true, while CardPanels
		// and Canteen give a 2x2 button with both flags false.
		boolean room = editorType == TFactoryCardPanels2.EditorType.GastroRoom;
		int size = room ? 3 : 2;
		return create(ButtonTypeDef.Item, new Point(0, 0), new Dimension(size, size), Color.LIGHT_GRAY, Color.BLACK,
				new Font(Font.SANS_SERIF, Font.PLAIN, 12), "", "", 2, ImgScaleType.None, 0, 0, ImgSource.None, "", room, room, lafColors);
	}

	void setButtonType(ButtonTypeDef buttonType) { this.buttonType = buttonType; }
	/**
	 * Stores the given Point itself, unlike create, so the caller must not change it afterwards.
	 */
	void setPosGr(Point posGr) { this.posGr = posGr; }
	void setDescription(String description) { this.description = description; }
	void setAction(String action) { this.action = action; }

	@Override public ButtonTypeDef getButtonType() { return buttonType; }
	/**
	 * Returns the stored Point, not a copy, so changing it moves the button.
	 */
	@Override public Point getPosGr() { return posGr; }
	@Override public Dimension getSizeGr() { return sizeGr; }
	@Override public int getImageGap() { return imageGap; }
	@Override public Color getBackground() { return background; }
	@Override public Color getForeground() { return foreground; }
	@Override public Font getFont() { return font; }
	@Override public String getDescription() { return description; }
	@Override public String getAction() { return action; }
	@Override public ImgScaleType getImgScaleType() { return imgScaleType; }
	@Override public int getImgSizeX() { return imgSizeX; }
	@Override public int getImgSizeY() { return imgSizeY; }
	@Override public ImgSource getImgSource() { return imgSource; }
	@Override public String getImgFile() { return imgFile; }
	@Override public boolean getShowReceiptsNumber() { return showReceiptsNumber; }
	@Override public boolean getShowReceiptsValue() { return showReceiptsValue; }
	@Override public ILookAndFeelColors getLafColors() { return lafColors; }
}
