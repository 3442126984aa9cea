/*
 * Holds the rules for building a panel automatically: the data pattern, the direction and sorting
 * of buttons, and the look given to each generated button (size, spacing, colours, font,
 * description pattern, second action and image settings). createDefault supplies the values used
 * when no rules are configured. createCopy turns any implementation, such as the lazily parsed one
 * from the XML provider, into this fixed-field form. Only the pattern can change afterwards.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

/**
 * Zasady automatycznego budowania panelu: wzorzec danych, kierunek i kolejność przycisków, ich wygląd oraz opis
 * (wzorzec z polami _name_, _price_, _barcode_ ...).
 */
class TCp2PanelAutoGuidelines implements ICp2Panel.ICp2PanelAutoGuidelines {

	private ICp2Pattern autoPattern;
	private Direction direction;
	private Sorting sorting;
	private Dimension buttonSizeGr;
	private int buttonDistanceGr;
	private Color buttonBackground;
	private Color buttonForeground;
	private Font buttonFont;
	private int imageGap;
	private String buttonDescriptionPattern;
	private ButtonSecondAction buttonSecondAction;
	private ICp2Button.ImgScaleType imgScaleType;
	private int imgSizeX;
	private int imgSizeY;
	private ICp2Button.ImgSource imgSource;
	private ILookAndFeelColors lafColors;

	/** Grupy towarowe, od lewej do prawej, przyciski 2x2 z nazwą. */
	static TCp2PanelAutoGuidelines createDefault(ILookAndFeelColors lafColors) {
		TCp2PanelAutoGuidelines g = new TCp2PanelAutoGuidelines();
		g.autoPattern = TCp2Pattern.createPatternGroupList();
		g.direction = Direction.LeftToRight;
		g.sorting = Sorting.Standard;
		g.buttonSizeGr = new Dimension(2, 2);
		g.buttonDistanceGr = 0;
		g.buttonBackground = Color.LIGHT_GRAY;
		g.buttonForeground = Color.BLACK;
		g.buttonFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		g.imageGap = 2;
		// The description pattern names only _name_, so default generated buttons show just the
		// name.
		g.buttonDescriptionPattern = "_name_";
		g.buttonSecondAction = ButtonSecondAction.None;
		g.imgScaleType = ICp2Button.ImgScaleType.None;
		g.imgSource = ICp2Button.ImgSource.None;
		g.lafColors = lafColors;
		return g;
	}

	static TCp2PanelAutoGuidelines createCopy(ICp2Panel.ICp2PanelAutoGuidelines s) {
		// Every getter of the source is called once here. A source that parses on demand therefore
		// reports bad values from this method, for example an IllegalArgumentException from
		// valueOf.
		TCp2PanelAutoGuidelines g = new TCp2PanelAutoGuidelines();
		g.autoPattern = s.getAutoPattern();
		g.direction = s.getDirection();
		g.sorting = s.getSorting();
		// Only the size Dimension is copied, because it is mutable, and a null size throws
		// NullPointerException. Colours and fonts are immutable, and the pattern is shared by
		// reference.
		g.buttonSizeGr = new Dimension(s.getButtonSizeGr());
		g.buttonDistanceGr = s.getButtonDistanceGr();
		g.buttonBackground = s.getButtonBackground();
		g.buttonForeground = s.getButtonForeground();
		g.buttonFont = s.getButtonFont();
		g.imageGap = s.getImageGap();
		g.buttonDescriptionPattern = s.getButtonDescriptionPattern();
		g.buttonSecondAction = s.getButtonSecondAction();
		g.imgScaleType = s.getImgScaleType();
		g.imgSizeX = s.getImgSizeX();
		g.imgSizeY = s.getImgSizeY();
		g.imgSource = s.getImgSource();
		g.lafColors = s.getLafColors();
		return g;
	}

	/**
	 * Replaces only the reference, so a pattern shared with the source of createCopy is not
	 * changed.
	 */
	void setAutoPattern(ICp2Pattern autoPattern) { this.autoPattern = autoPattern; }

	@Override public ICp2Pattern getAutoPattern() { return autoPattern; }
	@Override public Direction getDirection() { return direction; }
	@Override public Sorting getSorting() { return sorting; }
	/**
	 * Returns the stored Dimension, so changes made by the caller alter these rules.
	 */
	@Override public Dimension getButtonSizeGr() { return buttonSizeGr; }
	@Override public int getButtonDistanceGr() { return buttonDistanceGr; }
	@Override public Color getButtonBackground() { return buttonBackground; }
	@Override public Color getButtonForeground() { return buttonForeground; }
	@Override public Font getButtonFont() { return buttonFont; }
	@Override public int getImageGap() { return imageGap; }
	@Override public String getButtonDescriptionPattern() { return buttonDescriptionPattern; }
	@Override public ButtonSecondAction getButtonSecondAction() { return buttonSecondAction; }
	@Override public ICp2Button.ImgScaleType getImgScaleType() { return imgScaleType; }
	@Override public int getImgSizeX() { return imgSizeX; }
	@Override public int getImgSizeY() { return imgSizeY; }
	@Override public ICp2Button.ImgSource getImgSource() { return imgSource; }
	@Override public ILookAndFeelColors getLafColors() { return lafColors; }
}
