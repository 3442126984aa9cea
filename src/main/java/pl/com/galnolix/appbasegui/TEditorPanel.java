/*
 * Embeds an IVisualEditor in a plain panel. The constructor lets the editor build into the panel
 * through the inner container, then sizes the panel from the editor's hint and focuses its chosen
 * component. An EVisualEditingException from any step is swallowed, and that step is simply
 * skipped. The container maps the editor's requests onto the panel: a title becomes a titled
 * border, and closing hides the panel and drops the editor. nextFocus and prevFocus walk the focus
 * traversal policy of the enclosing focus cycle root and record where they stopped in lastFocused.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TEditorPanel extends JPanel {

	static final long serialVersionUID = 0;
	/**
	 * Cursor shared by nextFocus and prevFocus; it is trusted only while it still has focus, and
	 * otherwise the walk restarts from the policy's default component.
	 */
	private Component lastFocused = null;
	IVisualEditor locViEditor = null;
	
	public TEditorPanel(IVisualEditor ed) {
		super();
		
		locViEditor = ed;
		try {
			ed.create(new TDefaultContainer());
		}
		catch (EVisualEditingException e) {
		}
		try {
			// If the editor fails here, the panel keeps its default preferred size.
			setPreferredSize(locViEditor.getHintSize());
		}
		catch (EVisualEditingException e) {
		}

		try {
			// An editor may name no component (TSelectionWindowEditor returns null), and then
			// focus stays where it is.
			Component focused = ed.getFocusedComponent();
			if (focused != null)
				focused.requestFocusInWindow();
		}
		catch (EVisualEditingException e) {
		}

		
	}

	private class TDefaultContainer implements IVisualEditorContainer {

		@Override
		public Container getContentPane() {
			return TEditorPanel.this;
		}

		@Override
		public void close() {
			// The editor reference is dropped before hiding, and hiding is the only visible effect
			// of a close.
			locViEditor = null;
			TEditorPanel.this.setVisible(false);
		}

		@Override
		public void setVisible(boolean vis) {
			// Only hiding is acted on; setVisible(true) is ignored.
			if ( !vis )
				close();
		}

		@Override
		public boolean getHintResetInsteadClose() {
			return false;
		}

		@Override
		public void repaint() {
			TEditorPanel.this.repaint();
		}

		@Override
		public void validate(boolean reset) {
			// The reset argument is ignored; the panel is just revalidated.
			TEditorPanel.this.validate();
		}

		@Override
		public void setTitle(String t) {
			TEditorPanel.this.setBorder(new TitledBorder(t));
		}

		@Override
		public void setIcon(Icon i) {
			
		}

		@Override
		public void requestFocus() {
			
		}

		@Override
		public Component prevFocus() {
			Container root = getContentPane()
					.getFocusCycleRootAncestor();
			FocusTraversalPolicy policy = root
					.getFocusTraversalPolicy();
			// If the last stop still has focus, the walk steps back from it directly.
			if (lastFocused != null && lastFocused.hasFocus()) {
				lastFocused = policy.getComponentBefore(root,
						lastFocused);
			} else {
				lastFocused = policy.getDefaultComponent(root);
				// Starting from the default component, the walk goes backward until it reaches the
				// focused component, a null, or the start again, then steps one further. Example:
				// order A,B,C,D, default A, focus on C: before A comes D, then C has focus, so the
				// result is B.
				if (lastFocused == null
						|| !lastFocused
								.hasFocus()) {
					Component cm = lastFocused;
					Component cprev = lastFocused;
					while (true) {
						if (cm == null)
							break;
						cm = policy
								.getComponentBefore(
										root,
										cm);
						if (cm == null
								|| cm == cprev
								|| cm.hasFocus())
							break;
					}
					if (cm != null)
						lastFocused = policy
								.getComponentBefore(
										root,
										cm);
				} else {
					lastFocused = policy
							.getComponentBefore(
									root,
									lastFocused);
				}
			}
			// The focus request is asynchronous; the returned component is the target, not yet the
			// focus owner.
			if (lastFocused != null) {
				lastFocused
						.requestFocusInWindow();
			}
			return lastFocused;
		}

		@Override
		public Component nextFocus() {
			Container root = getContentPane()
					.getFocusCycleRootAncestor();
			FocusTraversalPolicy policy = root
					.getFocusTraversalPolicy();
			// Mirror of prevFocus going forward.
			if (lastFocused != null && lastFocused.hasFocus()) {
				lastFocused = policy.getComponentAfter(root,
						lastFocused);
			} else {
				lastFocused = policy.getDefaultComponent(root);
				// Example: order A,B,C,D, default A, focus on C: the walk meets B, then C, and the
				// result is D. If no focused component is met, the walk returns to A and the
				// result is B.
				if (lastFocused == null
						|| !lastFocused
								.hasFocus()) {
					Component cm = lastFocused;
					Component cprev = lastFocused;
					while (true) {
						if (cm == null)
							break;
						cm = policy
								.getComponentAfter(
										root,
										cm);
						if (cm == null
								|| cm == cprev
								|| cm.hasFocus())
							break;
					}
					if (cm != null)
						lastFocused = policy
								.getComponentAfter(
										root,
										cm);
				} else {
					lastFocused = policy
							.getComponentAfter(
									root,
									lastFocused);
				}
			}
			if (lastFocused != null) {
				lastFocused
						.requestFocusInWindow();
			}
			return lastFocused;
		}

		
	}

}
