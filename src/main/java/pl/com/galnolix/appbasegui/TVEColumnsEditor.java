/*
 * Column chooser editor. create fills the right list with the chosen columns and the left list
 * with available columns whose names are not chosen. It wires buttons to move and reorder columns
 * and, optionally, a sort combo listing every available name. OK copies the right list, in order,
 * back into the chosen list, stores the sort name, sets accepted and closes. Cancel only closes,
 * so the caller's lists are left untouched.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Wybór i kolejność kolumn listy: kolumny dostępne po lewej, wybrane po prawej, opcjonalnie
 * kolumna sortowania. OK zapisuje wybór do listy wybranych (w miejscu) i do SortByColumn.
 */
public class TVEColumnsEditor implements IVEColumnsEditor {

	/** Kolumna: nazwa pola, szerokość i opcjonalny tytuł. */
	public static class Column {
		private final String name;
		private final int rozmiar;
		private final String title;

		public Column(String name, int rozmiar) {
			this(name, rozmiar, null);
		}

		public Column(String name, int rozmiar, String title) {
			this.name = name;
			this.rozmiar = rozmiar;
			this.title = title;
		}

		public String getName() {
			return name;
		}

		public int getRozmiar() {
			return rozmiar;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public String toString() {
			// List cells show the title when one is set, and the field name otherwise.
			return title != null ? title : name;
		}
	}

	/** Lista kolumn. */
	public interface IColumnList {
		/**
		 * accept calls getList several times and clears and refills it. Its changes only last if
		 * every call returns the same live list.
		 */
		ArrayList<Column> getList();
	}

	/** Nazwa kolumny sortowania. */
	public interface SortByColumn {
		String getString();

		void setString(String s);
	}

	/** Ustawienia przycisków edytora. */
	public interface IColumnsEditorBtnConfig {
	}

	private final IUiToolkit locUiToolkit;
	private final String title;
	private final IColumnList available;
	private final IColumnList chosen;
	private final SortByColumn sortBy;
	/**
	 * Set by create. Until then it is null, which is why accept and cancel check it before
	 * closing.
	 */
	private IVisualEditorContainer locCont;
	/**
	 * Reset to false by each create; only accept sets it to true.
	 */
	private boolean accepted = false;
	/**
	 * Holds the columns that are not chosen. Both models belong to this editor and are cleared and
	 * rebuilt on every create.
	 */
	private final DefaultListModel<Column> leftModel = new DefaultListModel<Column>();
	/**
	 * Holds the chosen columns in display order; this order is what accept writes back.
	 */
	private final DefaultListModel<Column> rightModel = new DefaultListModel<Column>();
	private JList<Column> leftList;
	/**
	 * Stays null when no SortByColumn was given, because create only builds the combo in that
	 * case.
	 */
	private JComboBox<String> cbSort;

	public TVEColumnsEditor(IUiToolkit uiToolkit, String title, IColumnList available, IColumnList chosen,
			SortByColumn sortBy, IColumnsEditorBtnConfig btnConfig) {
		this.locUiToolkit = uiToolkit;
		this.title = title;
		this.available = available;
		this.chosen = chosen;
		this.sortBy = sortBy;
	}

	@Override
	public boolean isAccepted() {
		return accepted;
	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		locCont = container;
		accepted = false;
		leftModel.clear();
		rightModel.clear();
		// chosen may be null. The right list then starts empty, and accept writes nothing back.
		if (chosen != null)
			for (Column c : chosen.getList())
				rightModel.addElement(c);
		// Columns are matched by name. For example, available [a, b, c] with chosen [b] gives a
		// left list of [a, c]. available must not be null.
		for (Column c : available.getList())
			if (indexOf(rightModel, c.getName()) < 0)
				leftModel.addElement(c);
		leftList = new JList<Column>(leftModel);
		final JList<Column> rightList = new JList<Column>(rightModel);
		JPanel mid = new JPanel(new GridLayout(4, 1, 4, 4));
		// > appends every selected left column to the end of the right list. < appends back to the
		// end of the left list, so the left list's original order is not restored.
		mid.add(button(">", () -> move(leftList, leftModel, rightModel)));
		mid.add(button("<", () -> move(rightList, rightModel, leftModel)));
		// The up and down buttons move only the first selected chosen column.
		mid.add(button("\u2191", () -> shift(rightList, -1)));
		mid.add(button("\u2193", () -> shift(rightList, 1)));
		JPanel lists = new JPanel(new BorderLayout(4, 4));
		lists.add(new JScrollPane(leftList), BorderLayout.WEST);
		lists.add(mid, BorderLayout.CENTER);
		lists.add(new JScrollPane(rightList), BorderLayout.EAST);
		JPanel south = new JPanel();
		if (sortBy != null) {
			// The combo lists every available name, including columns that are not chosen.
			cbSort = new JComboBox<String>();
			for (Column c : available.getList())
				cbSort.addItem(c.getName());
			// A stored name that is not among the items leaves the selection unchanged, which is
			// the first name added.
			cbSort.setSelectedItem(sortBy.getString());
			south.add(new JLabel("Sortuj:"));
			south.add(cbSort);
		}
		south.add(button("OK", this::accept));
		// Anuluj only closes, so accepted stays false and nothing is written back.
		south.add(button("Anuluj", () -> locCont.close()));
		container.getContentPane().setLayout(new BorderLayout());
		container.getContentPane().add(lists, BorderLayout.CENTER);
		container.getContentPane().add(south, BorderLayout.SOUTH);
		container.setTitle(title);
	}

	private JButton button(String text, Runnable action) {
		JButton b = new JButton(text);
		b.addActionListener(e -> action.run());
		return b;
	}

	/**
	 * Linear search by name that returns -1 when the name is absent.
	 */
	private static int indexOf(DefaultListModel<Column> model, String name) {
		for (int i = 0; i < model.size(); i++)
			if (model.get(i).getName().equals(name))
				return i;
		return -1;
	}

	private void move(JList<Column> from, DefaultListModel<Column> fromModel, DefaultListModel<Column> toModel) {
		// Loops over a selection list taken before the loop, so removals do not change which
		// columns move. removeElement drops the first matching element.
		for (Column c : from.getSelectedValuesList()) {
			fromModel.removeElement(c);
			toModel.addElement(c);
		}
	}

	private void shift(JList<Column> list, int dir) {
		int i = list.getSelectedIndex();
		int j = i + dir;
		// Does nothing when nothing is selected or the move would go past either end. For example,
		// with three chosen columns, moving index 2 down gives j = 3 and nothing happens.
		if (i < 0 || j < 0 || j >= rightModel.size())
			return;
		// Removing at i and inserting at j swaps the column with its neighbour. Reselecting it
		// lets repeated presses keep moving the same column.
		Column c = rightModel.remove(i);
		rightModel.add(j, c);
		list.setSelectedIndex(j);
	}

	/** Zapisuje wybrane kolumny (w kolejności) i kolumnę sortowania, po czym zamyka edytor. */
	void accept() {
		if (chosen != null) {
			chosen.getList().clear();
			for (int i = 0; i < rightModel.size(); i++)
				chosen.getList().add(rightModel.get(i));
		}
		// With no available columns the combo is empty, and the stored sort name becomes null.
		if (sortBy != null && cbSort != null)
			sortBy.setString((String) cbSort.getSelectedItem());
		// Set even when chosen is null and nothing was written.
		accepted = true;
		if (locCont != null)
			locCont.close();
	}

	@Override
	public void cancel(boolean flag) throws EVisualEditingException {
		if (locCont != null)
			locCont.close();
	}

	@Override
	public void setKeyboardContext() {
	}

	@Override
	public void clearKeyboardContext() {
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Preferred window size in pixels; the window is modal and can be resized.
		return new Dimension(560, 420);
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// Focus starts on the list of available columns. This is null before create.
		return leftList;
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}
}
