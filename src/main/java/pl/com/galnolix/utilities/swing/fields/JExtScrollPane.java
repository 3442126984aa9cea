/*
 * Provides a scroll pane that can switch, once forceHorizontalWidth is called, to a viewport
 * layout that stretches the view to the viewport's width. Only vertical scrolling remains in that
 * mode.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Panel przewijalny, który może dopasować szerokość zawartości do szerokości widoku.
 */
public class JExtScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public JExtScrollPane(Component view) {
		super(view);
	}

	/**
	 * Od tej chwili zawartość ma zawsze szerokość widoku (przewijana jest tylko w pionie), a jej
	 * wysokość to wysokość preferowana, nie mniejsza niż wysokość widoku.
	 */
	public void forceHorizontalWidth() {
		// Replacing the viewport's layout is permanent for this pane, and later layouts keep
		// pinning the view's width.
		getViewport().setLayout(new ViewportLayout() {
			private static final long serialVersionUID = 1L;

			@Override
			public void layoutContainer(Container parent) {
				JViewport vp = (JViewport) parent;
				Component view = vp.getView();
				// An empty viewport has nothing to size, so layout does nothing.
				if (view == null) {
					return;
				}
				Dimension extent = vp.getExtentSize();
				// For a 300x200 viewport and a view preferring height 150, the view becomes
				// 300x200. If the view prefers 500, it becomes 300x500.
				int height = Math.max(view.getPreferredSize().height, extent.height);
				view.setSize(extent.width, height);
				Point pos = vp.getViewPosition();
				// x is always 0, and y is clamped to 0..height-extent. With height 500 and extent
				// 200, a y of 350 becomes 300. When the view is no taller than the viewport, y
				// becomes 0.
				vp.setViewPosition(new Point(0, Math.max(0, Math.min(pos.y, height - extent.height))));
			}
		});
		// revalidate lays the pane out again so that the new layout takes effect without waiting
		// for another change.
		revalidate();
	}
}
