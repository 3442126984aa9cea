/*
 * Lays out card-panel buttons on a square grid. Each component is registered with a Rectangle in
 * grid squares. toPixels maps that rectangle to pixels using the grid offset and square size set
 * by setDefs, and place adds the container insets and sets the bounds. The preferred and minimum
 * size cover the whole grid plus any button outside it.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

/**
 * Układ panelu kart: przyciski rozmieszczone na siatce. Ograniczeniem komponentu jest prostokąt w polach siatki
 * (pozycja i rozmiar); piksele = przesunięcie siatki + pola * rozmiar pola.
 */
class TVCpLayout implements LayoutManager2 {

	/**
	 * Keyed by component. Only components added with a Rectangle constraint are ever positioned.
	 */
	private final HashMap<Component, Rectangle> constraints = new HashMap<>();
	private int squareSizePx;
	private Point gridOffsetPx;
	private Dimension gridSizeGr;

	TVCpLayout(ICp2Panel panel) {
		setDefs(panel);
	}

	void setDefs(ICp2Panel panel) {
		squareSizePx = panel.getSquareSizePx();
		gridOffsetPx = new Point(panel.getGridOffsetPx());
		gridSizeGr = new Dimension(panel.getGridSizeGr());
	}

	/** Granice przycisku w pikselach (bez marginesów kontenera). */
	Rectangle toPixels(Rectangle gr) {
		// Example: with offset (5,5) and a square of 40, the grid rectangle (2,1,2,2) gives pixels
		// (85,45,80,80).
		return new Rectangle(gridOffsetPx.x + gr.x * squareSizePx, gridOffsetPx.y + gr.y * squareSizePx, gr.width * squareSizePx,
				gr.height * squareSizePx);
	}

	/**
	 * Przycisk dostaje swoje granice od razu przy dodaniu: menedżer po przebudowie panelu tylko go unieważnia i
	 * odrysowuje, więc nic nie układa go ponownie.
	 */
	@Override
	public void addLayoutComponent(Component comp, Object constr) {
		if (constr instanceof Rectangle) {
			// Stored as a copy, so later changes to the caller's Rectangle do not move the
			// component.
			constraints.put(comp, new Rectangle((Rectangle) constr));
			if (comp.getParent() != null)
				place(comp.getParent(), comp);
		}
	}

	/**
	 * String constraints are ignored, so a component added this way gets no bounds from this
	 * layout.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	/** Cała siatka, powiększona o przyciski wystające poza nią (pokazuje je przewijanie). */
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// The area starts at the grid offset, so the offset counts in the size. A 10x5 grid of
		// 40px squares at offset (5,5) spans (5,5,400,200) and gives 405x205 plus insets. A button
		// at (12,0,2,2) widens it to 565.
		Rectangle all = toPixels(new Rectangle(0, 0, gridSizeGr.width, gridSizeGr.height));
		for (Component c : parent.getComponents()) {
			Rectangle gr = constraints.get(c);
			if (gr != null)
				all = all.union(toPixels(gr));
		}
		Insets in = parent.getInsets();
		return new Dimension(all.x + all.width + in.left + in.right, all.y + all.height + in.top + in.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent) {
		for (Component c : parent.getComponents())
			place(parent, c);
	}

	private void place(Container parent, Component c) {
		Rectangle gr = constraints.get(c);
		if (gr == null)
			return;
		Insets in = parent.getInsets();
		Rectangle px = toPixels(gr);
		px.translate(in.left, in.top);
		c.setBounds(px);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}
