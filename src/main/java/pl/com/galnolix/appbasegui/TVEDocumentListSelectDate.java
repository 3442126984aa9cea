/*
 * Date filter editor for the document list. create shows a range-type combo, a day count, two
 * dd.MM.yyyy date fields and an after-today check box, plus optional buttons that open the cashier
 * and customer pickers. OK passes the texts to accept. accept checks only what the chosen type
 * needs, writes the type, day count, dates and after-today flag into the caller's
 * TSelectFiltrData, and sends the filter's text form to the controller. Errors come back as text
 * and are shown while the window stays open. Back and cancel close without changing the filter.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig.SelectFiltrData;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Filtr listy dokumentów: zakres dat (wszystkie, dziś, ostatnie n dni, od daty, okres; daty dd.MM.yyyy),
 * opcjonalnie kasjerzy i odbiorca. OK zapisuje zakres w podanym TSelectFiltrData i przekazuje go w postaci
 * tekstowej do ISelectDateController.updateSelectDate.
 */
public class TVEDocumentListSelectDate implements IVisualEditor {

	/**
	 * Used both to parse the typed dates and to show stored dates.
	 */
	private static final String FMT = "dd.MM.yyyy";
	/**
	 * May be null; accept then only updates the filter.
	 */
	private final IDocumentList.ISelectDateController locController;
	/**
	 * Filter owned by the caller. create reads it to fill in the form, and accept changes it in
	 * place.
	 */
	private final TSelectFiltrData locFiltr;
	/**
	 * Optional. When null, the cashier button and its label are not added.
	 */
	private final IVisualEditorDBSelectionList locOperators;
	/**
	 * Optional. When null, the customer button and its label are not added.
	 */
	private final TVEDocumentList.TPropertyCustomerDefContainer locCustomer;
	private final TDocumentListButton locBtnDocList;
	private final IUiToolkit locUiToolkit;
	/**
	 * Context in which the OK and back buttons register their virtual keys.
	 */
	private final TKbdContext locContext = new TKbdContext();
	private boolean accepted = false;
	private IVisualEditorContainer locCont;
	/**
	 * Kept as a field because getFocusedComponent returns it; the other inputs are local to
	 * create.
	 */
	private JComboBox<SelectFiltrData> cbType;

	public TVEDocumentListSelectDate(IDocumentList.ISelectDateController controller, TSelectFiltrData filtr,
			IVisualEditorDBSelectionList operators, TVEDocumentList.TPropertyCustomerDefContainer customer,
			TDocumentListButton btnDocList, IUiToolkit toolkit) {
		locController = controller;
		locFiltr = filtr;
		locOperators = operators;
		locCustomer = customer;
		locBtnDocList = btnDocList;
		locUiToolkit = toolkit;
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Zapisuje zakres w filtrze; teksty nieużywane przez dany typ są pomijane.
	 *
	 * @return null po zapisie albo opis błędu (filtr bez zmian)
	 */
	String accept(SelectFiltrData type, String days, String date1, String date2, boolean afterToday) {
		// These stay null unless the type needs them. For example, saving All after LastDay clears
		// the stored day count and both dates.
		Integer n = null;
		IDateTime t1 = null, t2 = null;
		try {
			if (type == SelectFiltrData.LastDay) {
				// Surrounding spaces are allowed: " 14 " gives 14, and 0 is accepted. Text such as
				// "abc" returns the day-count error.
				n = Integer.valueOf(days.trim());
				if (n < 0)
					return "Liczba dni nie może być ujemna";
			}
			// FromDate and Beetwen both need the start date.
			if (type == SelectFiltrData.FromDate || type == SelectFiltrData.Beetwen)
				t1 = TDateTimeFactory.createDateTime(FMT, date1.trim());
			if (type == SelectFiltrData.Beetwen) {
				t2 = TDateTimeFactory.createDateTime(FMT, date2.trim());
				// Dates are compared as yyyyMMdd strings, which sort in calendar order. An end
				// date one day before the start gives a smaller string and is rejected; equal
				// dates pass.
				if (t2.toStringFormatted("yyyyMMdd").compareTo(t1.toStringFormatted("yyyyMMdd")) < 0)
					return "Data końcowa jest wcześniejsza od początkowej";
			}
		} catch (NumberFormatException e) {
			return "Błędna liczba dni: " + days;
		} catch (EInvalidDateTimeException e) {
			return "Błędna data (" + FMT + ")";
		}
		// Nothing is written until every check has passed, so an error never leaves the filter
		// half updated.
		locFiltr.setFiltrType(type);
		locFiltr.setLastDay(n);
		locFiltr.setTime1(t1);
		locFiltr.setTime2(t2);
		// Forced to false for Beetwen and All, whatever the check box says. For example, LastDay
		// with the box ticked stores true.
		locFiltr.setAfterTodayDate(afterToday && type != SelectFiltrData.Beetwen && type != SelectFiltrData.All);
		if (locController != null)
			locController.updateSelectDate(locFiltr.toStingParamValueDb());
		// Set even when there is no controller to notify.
		accepted = true;
		return null;
	}

	private static String fmt(IDateTime t) {
		// Uses a date from TDateTimeFactory.createDateTime() when nothing is stored, so the date
		// fields never start empty.
		return t == null ? TDateTimeFactory.createDateTime().toStringFormatted(FMT) : t.toStringFormatted(FMT);
	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		locCont = container;
		locCont.setTitle(Messages.getInstance().getString("TVEDocumentList.Ustaw_filtr"));
		// The combo offers every SelectFiltrData constant and starts on the filter's current type.
		cbType = new JComboBox<>(SelectFiltrData.values());
		cbType.setSelectedItem(locFiltr.getFiltrType());
		// The day count starts at 7 when the filter has none.
		final JTextField fldDays = new JTextField(locFiltr.getLastDay() == null ? "7" : locFiltr.getLastDay().toString());
		final JTextField fldDate1 = new JTextField(fmt(locFiltr.getTime1()));
		final JTextField fldDate2 = new JTextField(fmt(locFiltr.getTime2()));
		final JCheckBox cbAfter = new JCheckBox("Także dokumenty z datą po dziś", locFiltr.isAfterTodayDate());
		// Two columns of label and input pairs. The empty label after the check box fills the
		// second cell so the following rows stay paired.
		JPanel main = new JPanel(new GridLayout(0, 2, 5, 5));
		main.add(new JLabel("Zakres"));
		main.add(cbType);
		main.add(new JLabel(Messages.getInstance().getString("TVEDocumentList.Z_ostatnich_dni")));
		main.add(fldDays);
		main.add(new JLabel(Messages.getInstance().getString("TVEDocumentList.Od")));
		main.add(fldDate1);
		main.add(new JLabel(Messages.getInstance().getString("TVEDocumentList.Do")));
		main.add(fldDate2);
		main.add(cbAfter);
		main.add(new JLabel());
		if (locOperators != null) {
			TIconedKeyButton btn = locUiToolkit.createIconedKeyButton(locBtnDocList.getCashierIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btn.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_kasjera"));
			final JLabel lbl = new JLabel();
			btn.addActionListener(e -> {
				// After the picker call returns, the label shows how many ids are selected if the
				// picker was accepted. A cancelled pick leaves the label as it was.
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locOperators, true);
				if (locOperators.isAccepted())
					lbl.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybranych_kasjerow")
							+ locOperators.getSelected().getSelectedIds().size());
			});
			main.add(btn);
			main.add(lbl);
		}
		if (locCustomer != null) {
			TIconedKeyButton btn = locUiToolkit.createIconedKeyButton(locBtnDocList.getCustomerIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btn.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_odbiorce"));
			// The label starts with the stored customer name only when a customer id is set.
			final JLabel lbl = new JLabel(locCustomer.getPropCustDef().getCustomerId() != null
					? locCustomer.getPropCustDef().getCustomerName() : "");
			btn.addActionListener(e -> {
				IVECustomerParams params = TVECustomerFactory.createVECustomerParams(IVECustomerParams.CheckType.NO, false,
						IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
						IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
						IVECustomerParams.CheckUniqueTIN.NO, IVECustomerParams.AllowType.YES);
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(TVECustomerFactory.createVECustomerList(locUiToolkit,
						locCustomer.getPropCustDef(), false, locCustomer.getListConfig(), locCustomer.getCustomerConfig(),
						true, false, true, false, false, false, null, null, params,
						TCheckChooseCustomerFactory.createDefault(), null), true);
				// Re-reads the name from the same customer definition passed to the list, whether
				// or not a customer was picked.
				lbl.setText(locCustomer.getPropCustDef().getCustomerName());
			});
			main.add(btn);
			main.add(lbl);
		}
		TIconedKeyButton ok = locUiToolkit.createIconedKeyButton(locBtnDocList.getYesIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		ok.setText("OK");
		ok.setVirtualKey(locBtnDocList.getOkKey().getKeyDefinitions(), locContext, locBtnDocList.getOkKey().getKeyText());
		ok.addActionListener(e -> {
			// Every text is passed whatever the type; accept reads only the ones that type needs.
			String err = accept((SelectFiltrData) cbType.getSelectedItem(), fldDays.getText(), fldDate1.getText(),
					fldDate2.getText(), cbAfter.isSelected());
			// null means the filter was saved. Any other string is the error shown, and the window
			// stays open.
			if (err == null)
				locCont.close();
			else
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDocumentList.Ustaw_filtr"), err);
		});
		TIconedKeyButton back = locUiToolkit.createIconedKeyButton(locBtnDocList.getCancelIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		back.setText(Messages.getInstance().getString("TVEDocumentList.Wyjscie"));
		back.setVirtualKey(locBtnDocList.getCancelKey().getKeyDefinitions(), locContext, locBtnDocList.getCancelKey().getKeyText());
		// Closes without calling accept, so the filter is unchanged.
		back.addActionListener(e -> locCont.close());
		JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btns.add(ok);
		btns.add(back);
		locCont.getContentPane().setLayout(new BorderLayout());
		locCont.getContentPane().add(main, BorderLayout.CENTER);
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
	public Dimension getHintSize() { return new Dimension(520, 360); }

	@Override
	public Point getHintLocation() { return null; }

	@Override
	public Component getHintStickyComponent() { return null; }

	@Override
	public boolean getHintModal() { return true; }

	/**
	 * Fixed layout: the suggested 520x360 window cannot be resized.
	 */
	@Override
	public boolean getHintResizable() { return false; }

	@Override
	public boolean getHintUndecorated() { return false; }

	/**
	 * Focus starts on the range-type combo. This is null before create.
	 */
	@Override
	public Component getFocusedComponent() { return cbType; }

	@Override
	public void onVisibilitySet(boolean visible) { }
}
