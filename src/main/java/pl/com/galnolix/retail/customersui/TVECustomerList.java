/*
 * Shows customers from the definition's list view in a three-column Swing table, with a search
 * field and OK and cancel buttons. create must run before search or choose, because it fetches the
 * view and builds the model and table that they use. Searching sets a name filter on the view and
 * refreshes the model. Choosing, from OK or a double click, checks the allow parameter and the
 * choose check, stores the customer id in the definition, and then closes the container.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.retail.customers.CustomerInvalidParameterException;
import pl.com.galnolix.retail.customers.ICustomerTableView;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter.ColumnFilterConditionType;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Lista wyboru klienta: nazwa, NIP i miasto z widoku listy klientów, szukanie po nazwie; OK (lub dwuklik)
 * zapisuje zaznaczonego klienta w definicji właściwości, gdy kontrola wyboru na to pozwala.
 */
class TVECustomerList implements IVisualEditor {

	private final IUiToolkit locUiToolkit;
	private final IPropertyCustomerDefForList locDef;
	private final IVECustomerListConfig locConfig;
	private final String locTitle;
	private final String locSearch;
	private final UdrIdentifier locSelectedId;
	private final IVECustomerParams locParams;
	private final ICheckChooseCustomer locCheck;
	private final TKbdContext locContext;
	/**
	 * This field and the next three stay null until create runs.
	 */
	private ICustomerTableView locView;
	private IVisualEditorContainer locCont;
	private JTable locTable;
	private AbstractTableModel locModel;

	TVECustomerList(IUiToolkit toolkit, IPropertyCustomerDefForList def, IVECustomerListConfig config, String title,
			String searchText, UdrIdentifier selectedId, IVECustomerParams params, ICheckChooseCustomer check,
			IVisualKeypad keypad) {
		locUiToolkit = toolkit;
		locDef = def;
		locConfig = config;
		locTitle = title;
		locSearch = searchText;
		locSelectedId = selectedId;
		locParams = params;
		locCheck = check;
		// Without a keypad, a plain keyboard context is used.
		locContext = keypad != null ? new TKbdContext(keypad) : new TKbdContext();
	}

	/** Szuka po fragmencie nazwy; pusty tekst zdejmuje filtr. */
	void search(String text) {
		// Null and empty text both switch the filter off.
		boolean on = text != null && !text.isEmpty();
		// The text is wrapped in asterisks for the CONTAINS condition, so 'kow' becomes '*kow*';
		// with the filter off the value is null.
		locView.Filtr(on, "Name", ColumnFilterConditionType.CONTAINS, on ? "*" + text + "*" : null);
		// The model reads its row count straight from the view, so the table has to be told that
		// the data changed after filtering.
		locModel.fireTableDataChanged();
		// JTable clears the selection on a data change, so the first row is reselected to let OK
		// work at once; an empty result leaves nothing selected.
		if (locView.getCount() > 0)
			locTable.setRowSelectionInterval(0, 0);
	}

	/**
	 * Wybiera klienta z wiersza; przy braku zgody na wybór lub błędzie nic nie zmienia.
	 *
	 * @return true, gdy klient został zapisany w definicji
	 */
	boolean choose(int row) {
		// A row of -1 means nothing is selected; any AllowType other than YES blocks every choice.
		if (row < 0 || locParams.getAllowChoose() != IVECustomerParams.AllowType.YES)
			return false;
		try {
			// Table rows map one to one onto view rows because the table has no row sorter.
			UdrIdentifier id = locView.getCustomerId(row);
			if (!locCheck.isChooseAllowed(locUiToolkit, id))
				return false;
			locDef.setValueFromCustomerId(id, null, true);
			return true;
		} catch (Exception e) {
			// Any exception, including one from the choose check, is shown in an error dialog
			// titled with the list title, and false keeps the window open.
			locUiToolkit.showErrorMessage(locTitle, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Column 0 is the name, 1 the NIP and any other column the city. A lookup error becomes an
	 * empty cell instead of breaking table painting.
	 */
	private String cell(int row, int col) {
		try {
			return col == 0 ? locView.getCustomerName(row) : col == 1 ? locView.getCustomerNIP(row)
					: locView.getCustomerCity(row);
		} catch (CustomerInvalidParameterException e) {
			return "";
		}
	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		locCont = container;
		// The view is fetched each time create runs, and the model reads from it directly rather
		// than copying rows.
		locView = locDef.getCustomerListEditor().getListDefinition();
		final String[] names = { Messages.getInstance().getString("TVECustomerList.Nazwa"), "NIP",
				Messages.getInstance().getString("TVECustomerList.Miasto") };
		locModel = new AbstractTableModel() {
			public int getRowCount() { return locView.getCount(); }
			public int getColumnCount() { return names.length; }
			public String getColumnName(int c) { return names[c]; }
			public Object getValueAt(int r, int c) { return cell(r, c); }
		};
		locTable = new JTable(locModel);
		// Single selection ensures that getSelectedRow names the one customer to choose.
		locTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		locTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The list closes only after a successful choice; a refused double click leaves it
				// open.
				if (e.getClickCount() == 2 && choose(locTable.getSelectedRow()))
					locCont.close();
			}
		});
		final JTextField fld = new JTextField(locSearch == null ? "" : locSearch);
		// Search runs on the field's action, which is Enter, not on every keystroke.
		fld.addActionListener(e -> search(fld.getText()));
		TIconedKeyButton ok = locUiToolkit.createIconedKeyButton(TCommonIconResource.YES,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		ok.setText("OK");
		ok.addActionListener(e -> { if (choose(locTable.getSelectedRow())) locCont.close(); });
		TIconedKeyButton back = locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		back.setText(Messages.getInstance().getString("TVECustomerList.Anuluj"));
		// Cancel closes the list without touching the definition.
		back.addActionListener(e -> locCont.close());
		// Without a config, the Swing default fonts remain.
		if (locConfig != null) {
			fld.setFont(locConfig.getTextFieldFont());
			ok.setFont(locConfig.getButtonFont());
			back.setFont(locConfig.getButtonFont());
		}
		JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btns.add(ok);
		btns.add(back);
		locCont.setTitle(locTitle);
		locCont.getContentPane().setLayout(new BorderLayout());
		locCont.getContentPane().add(fld, BorderLayout.NORTH);
		locCont.getContentPane().add(new JScrollPane(locTable), BorderLayout.CENTER);
		locCont.getContentPane().add(btns, BorderLayout.SOUTH);
		// The initial search runs before the preselection because filtering resets the selection
		// to the first row.
		search(locSearch);
		try {
			if (locSelectedId != null) {
				// A negative index leaves the first-row selection set by search in place.
				int idx = locView.getIndexById(locSelectedId);
				if (idx >= 0)
					locTable.setRowSelectionInterval(idx, idx);
			}
		} catch (CustomerInvalidParameterException e) {
			// klient spoza widoku: zostaje pierwszy wiersz
		}
	}

	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		// Does nothing before create has run, since the container is set there; force is ignored.
		if (locCont != null)
			locCont.close();
	}

	@Override
	public void setKeyboardContext() { locUiToolkit.getKeyboard().setContext(locContext); }

	@Override
	public void clearKeyboardContext() { locUiToolkit.getKeyboard().clearContext(); }

	@Override
	public Dimension getHintSize() { return new Dimension(700, 500); }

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
	 * Focus starts on the table rather than the search field, so row navigation works immediately.
	 */
	@Override
	public Component getFocusedComponent() { return locTable; }

	@Override
	public void onVisibilitySet(boolean visible) { }
}
