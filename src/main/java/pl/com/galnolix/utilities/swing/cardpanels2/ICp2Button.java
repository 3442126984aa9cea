/*
 * Read-only description of one button on a card panel: its type, placement and size, colours and
 * font, label text, action string, image scaling and image source settings, and whether receipt
 * counts or values are shown. The nested enums fix the allowed values for those settings, and
 * ICp2Panel reuses the image ones.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

public interface ICp2Button {
	
	public enum ButtonTypeDef {
		SubPanelAuto, SubPanelManual, Item, ItemAndBackToTop, ItemAndBack 
	}
	
	public enum CreationType { Auto, Manual }
	
	public enum ImgScaleType { None, ButtonSize, ButtonSizeWithAspect, UserDefined }
	
	public enum ImgSource { None, AutoByBarcode, ManualByFile, Database, AutoByBarcodeFromDb }
	
	public ButtonTypeDef getButtonType();
	
	public Point getPosGr();
	
	public Dimension getSizeGr();
	
	public int getImageGap();
	
	public Color getBackground();
	
	public Color getForeground();
	
	public Font getFont();
	
	public String getDescription();
	
	public String getAction();
	
	public ImgScaleType getImgScaleType();
	
	public int getImgSizeX();
	
	public int getImgSizeY();
	
	public ImgSource getImgSource();
	
	public String getImgFile();
	
	public boolean getShowReceiptsNumber();
	
	public boolean getShowReceiptsValue();
	
	public ILookAndFeelColors getLafColors();
	
}
