/*
 * Search editor for a document list. create shows a text field holding the current filter's search
 * text, and one check box per table field, ticked when that field is among the filter's columns.
 * OK collects the ticks and calls accept, which builds a new filter from the trimmed text and the
 * ticked field names. If nothing is ticked, an error is shown and the window stays open. Back and
 * cancel close without changing anything, so getFilter then returns the filter passed in.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Wyszukiwanie na liście dokumentów: tekst i kolumny (pola listy), w których go szukać. Zaczyna od
 * podanego filtru; po OK getFilter zwraca nowy filtr.
 */
public class TVEDocumentListSearch implements IVisualEditor {

	private final IUiToolkit locUiToolkit;
	private final TDocumentListButton locBtnDocList;
	private final TVEDocumentList.TableProperties locProps;
	/**
	 * The editor's own keyboard context. The OK and back buttons register their virtual keys in
	 * it, and setKeyboardContext makes it active.
	 */
	private final TKbdContext locContext = new TKbdContext();
	/**
	 * Starts as the given filter. accept replaces it with a new object and never changes the
	 * original.
	 */
	private TUdrDataSourceDynamicTableFilter locFilter;
	/**
	 * True only after accept has built a new filter.
	 */
	private boolean accepted = false;
	private IVisualEditorContainer locCont;
	private JTextField fldSearch;
	private JCheckBox[] cbColumns;

	public TVEDocumentListSearch(IUiToolkit toolkit, TDocumentListButton btnDocList,
			TVEDocumentList.TableProperties props, TUdrDataSourceDynamicTableFilter filter) {
		locUiToolkit = toolkit;
		locBtnDocList = btnDocList;
		locProps = props;
		locFilter = filter;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public TUdrDataSourceDynamicTableFilter getFilter() {
		return locFilter;
	}

	/**
	 * Przyjmuje tekst i zaznaczone kolumny (indeksy pól tabeli).
	 *
	 * @return false, gdy nie zaznaczono żadnej kolumny (filtr bez zmian)
	 */
	boolean accept(String search, boolean[] columns) {
		List<String> names = new ArrayList<>();
		// Index i maps to getFieldsName()[i]. For example, fields [nr, date, name] with ticks
		// [true, false, true] give [nr, name]. columns must not be longer than the field list.
		for (int i = 0; i < columns.length; i++)
			if (columns[i])
				names.add(locProps.getFieldsName()[i]);
		if (names.isEmpty())
			return false;
		// The text is trimmed, so "  abc " searches for "abc". An empty text is still accepted.
		locFilter = new TUdrDataSourceDynamicTableFilter(search.trim(), names.toArray(new String[0]));
		accepted = true;
		return true;
	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		locCont = container;
		locCont.setTitle("Wyszukaj");
		locCont.getContentPane().setLayout(new BorderLayout());
		// locFilter must not be null, because its text and column names fill in the form.
		fldSearch = new JTextField(locFilter.getSearch());
		// Ticks are matched against field names, not against the column titles shown on screen.
		List<String> chosen = Arrays.asList(locFilter.getColumns());
		String[] fields = locProps.getFieldsName();
		JPanel cols = new JPanel(new GridLayout(0, 2));
		cbColumns = new JCheckBox[fields.length];
		for (int i = 0; i < fields.length; i++) {
			// The label comes from getColumnNames()[i], but the box stands for getFieldsName()[i],
			// so both arrays are read at the same index and must line up.
			cbColumns[i] = new JCheckBox(locProps.getColumnNames()[i], chosen.contains(fields[i]));
			cols.add(cbColumns[i]);
		}
		TIconedKeyButton ok = locUiToolkit.createIconedKeyButton(locBtnDocList.getYesIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		ok.setText("OK");
		// The OK key is registered in locContext, so it works only while that context is active.
		ok.setVirtualKey(locBtnDocList.getOkKey().getKeyDefinitions(), locContext, locBtnDocList.getOkKey().getKeyText());
		ok.addActionListener(e -> {
			// Ticks are read in check-box order, which is field order, so the indexes match what
			// accept expects.
			boolean[] sel = new boolean[cbColumns.length];
			for (int i = 0; i < sel.length; i++)
				sel[i] = cbColumns[i].isSelected();
			// When accept returns false, the filter and accepted stay unchanged and the window
			// stays open.
			if (accept(fldSearch.getText(), sel))
				locCont.close();
			else
				locUiToolkit.showErrorMessage("Wyszukaj", "Zaznacz co najmniej jedną kolumnę");
		});
		TIconedKeyButton back = locUiToolkit.createIconedKeyButton(locBtnDocList.getCancelIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		back.setText(Messages.getInstance().getString("TVEDocumentList.Wyjscie"));
		back.setVirtualKey(locBtnDocList.getCancelKey().getKeyDefinitions(), locContext, locBtnDocList.getCancelKey().getKeyText());
		// Closes without calling accept.
		back.addActionListener(e -> locCont.close());
		JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btns.add(ok);
		btns.add(back);
		locCont.getContentPane().add(fldSearch, BorderLayout.NORTH);
		locCont.getContentPane().add(cols, BorderLayout.CENTER);
		locCont.getContentPane().add(btns, BorderLayout.SOUTH);
	}

	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		if (locCont != null)
			locCont.close();
	}

	@Override
	public void setKeyboardContext() { locUiToolkit.getKeyboard().setContext(locContext); }

	@Override
	public void clearKeyboardContext() { locUiToolkit.getKeyboard().clearContext(); }

	@Override
	public Dimension getHintSize() { return new Dimension(500, 400); }

	@Override
	public Point getHintLocation() { return null; }

	@Override
	public Component getHintStickyComponent() { return null; }

	@Override
	public boolean getHintModal() { return true; }

	@Override
	public boolean getHintResizable() { return true; }

	@Override
	public boolean getHintUndecorated() { return false; }

	/**
	 * Focus starts in the search field. This is null before create.
	 */
	@Override
	public Component getFocusedComponent() { return fldSearch; }

	@Override
	public void onVisibilitySet(boolean visible) { }
}
