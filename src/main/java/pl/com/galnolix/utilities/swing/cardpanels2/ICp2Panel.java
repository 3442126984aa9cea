/*
 * Read-only configuration of one card panel: name, default flag, square size in pixels, grid size
 * and pixel offset, background image, visible size, editor type and the buttons it holds. The
 * nested ICp2PanelAutoGuidelines bundles a pattern, direction, sorting, button size and distance,
 * colours, font, description pattern, second action and image settings. For its image settings it
 * reuses ICp2Button's enums.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

public interface ICp2Panel {
	
	public enum AutoType { Auto, Manual }
	
	public boolean isDefault();
	
	public String getName();
	
	public int getSquareSizePx();
	
	public Dimension getGridSizeGr();
	
	public Point getGridOffsetPx();
	
	public String getImageFile();
	
	public boolean getImageAutoSize();
	
	public Dimension getPanelVisibleSize();
	
	public AutoType getAutoType();
	
	public ICp2PanelAutoGuidelines getAutoGuidelines();
	
	public ICp2Button[] getButtons();
	
	/**
	 * The type is an enum nested in TFactoryCardPanels2, so this interface depends on that factory
	 * class.
	 */
	public TFactoryCardPanels2.EditorType getEditorType();
	
	/**
	 * This is the only setter, so the visible size is the one value callers can change through
	 * this interface.
	 */
	public void setPanelVisibleSize(Dimension size);
	
	public boolean getManualWorkspaceSize();
	
	public boolean isGridSizeAuto();
	
	//==========================================================================
	
	public interface ICp2PanelAutoGuidelines {
		
		public enum Sorting { Standard, Name }
		
		public enum ButtonSecondAction { None, PanelBack, PanelBackToTop }
		
		public enum Direction { LeftToRight, UpToDown }
		
		public ICp2Pattern getAutoPattern();
		
		public Direction getDirection();
		
		public Sorting getSorting();
		
		public Dimension getButtonSizeGr();
		
		public int getButtonDistanceGr();
		
		public Color getButtonBackground();
		
		public Color getButtonForeground();
		
		public Font getButtonFont();
		
		public int getImageGap();
		
		public String getButtonDescriptionPattern();
		
		public ButtonSecondAction getButtonSecondAction();
		
		public ICp2Button.ImgScaleType getImgScaleType();
		
		public int getImgSizeX();
		
		public int getImgSizeY();
		
		public ICp2Button.ImgSource getImgSource();
		
		public ILookAndFeelColors getLafColors();
		
	}
	
	
	
}
