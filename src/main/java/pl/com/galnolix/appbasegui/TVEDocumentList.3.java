package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Edytor listy dokumentów z panelami filtrów.
 */
public class TVEDocumentList implements IVisualEditor {

	/**
	 * Every panel builder calls methods on this field, so it must be set before any createPanel
	 * method runs.
	 */
	protected IUiToolkit locUiToolkit = null;

	/**
	 * Supplies every icon and key used here; like locUiToolkit, it must be set before any panel or
	 * button is built.
	 */
	protected TDocumentListButton locBtnDocList = null;

	/**
	 * Each filter field is one instance created with the editor. A Swing component has only one
	 * parent, so building a panel a second time moves its field into the new panel and leaves the
	 * old one without it.
	 */
	private JTextField tfKasjer = createTextField();

	private JTextField tfCustomer = createTextField();

	private JTextField tfProducts = createTextField();

	private JTextField tfDocuments = createTextField();

	private JTextField tfData = createTextField();

	private JTextField tfStatusZamowieniaWewnetrznego = createTextField();

	private JTextField tfStatusDocumentInPcMarket = createTextField();

	private JTextField tfStatus = createTextField();

	/**
	 * Zakres dat
	 * 
	 * @return panel zakres dat
	 */
	public JPanel createPanelData() {
		// The outer row is left-aligned with no gaps. It holds a column with the label above the
		// field, followed by the filter and clear buttons. The other createPanel methods build the
		// same structure around their own field and listeners.
		JPanel panNewDataSelectDate = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataSelectDate2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataSelectDate2.add(new JLabel("Wybierz zakres dat:"));

		JPanel panNewDataSelectDate3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panNewDataSelectDate3.add(tfData);

		JPanel panelBtnsFiltrData = new JPanel(new SpringLayout());

		TIconedKeyButton btnFiltrData = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getConfigIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnFiltrData.addActionListener(new TBtnFilterActionListener());
		panelBtnsFiltrData.add(btnFiltrData);

		TIconedKeyButton btnClearFiltrData = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearFiltrData.addActionListener(new TBtnClearDataChooseListener());
		panelBtnsFiltrData.add(btnClearFiltrData);
		// This lays the panel out as one row by two columns, so it expects exactly the two buttons
		// added above. Adding a third button without changing the column count breaks the grid.
		TSpringUtilities.makeCompactGrid(panelBtnsFiltrData, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataSelectDate4 = new JPanel(new BorderLayout());
		panNewDataSelectDate4.add(panNewDataSelectDate2, BorderLayout.NORTH);
		panNewDataSelectDate4.add(panNewDataSelectDate3, BorderLayout.CENTER);

		panNewDataSelectDate.add(panNewDataSelectDate4);
		panNewDataSelectDate.add(panelBtnsFiltrData);

		return panNewDataSelectDate;
	}

	/**
	 * Wybierz dokumenty
	 * 
	 * @return panel typów dokumentów
	 */
	public JPanel createPanelDokumenty() {
		JPanel panNewDataDocuments = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataDocuments2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocuments2.add(new JLabel("Wybierz dokumenty:"));

		JPanel panNewDataDocuments3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocuments3.add(tfDocuments);

		JPanel panelBtnsDocuments = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseDocuments = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnChooseDocuments.addActionListener(new TBtnChooseDocumentsListener());
		panelBtnsDocuments.add(btnChooseDocuments);

		TIconedKeyButton btnClearDocuments = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearDocuments.addActionListener(new TBtnClearDocumentChooseListener());
		panelBtnsDocuments.add(btnClearDocuments);
		TSpringUtilities.makeCompactGrid(panelBtnsDocuments, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataDocuments4 = new JPanel(new BorderLayout());
		panNewDataDocuments4.add(panNewDataDocuments2, BorderLayout.NORTH);
		panNewDataDocuments4.add(panNewDataDocuments3, BorderLayout.CENTER);

		panNewDataDocuments.add(panNewDataDocuments4);
		panNewDataDocuments.add(panelBtnsDocuments);

		return panNewDataDocuments;
	}

	/**
	 * Stan dokumentów w PC-MARKET
	 * 
	 * @return panel stan dokumentu w PC-market
	 */
	public JPanel createPanelStatusDokumentow() {
		JPanel panNewDataDocumentType = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataDocumentType2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocumentType2.add(new JLabel("Stan w PC-Market:"));

		JPanel panNewDataDocumentType3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocumentType3.add(tfStatusDocumentInPcMarket);

		JPanel panelBtnsDocType = new JPanel(new SpringLayout());

		TIconedKeyButton btnDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnDocType.addActionListener(new TBtnChooseStateInPcMarketListener());
		panelBtnsDocType.add(btnDocType);

		TIconedKeyButton btnClearDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearDocType.addActionListener(new TBtnClearStateInPCMarketChooseListener());
		panelBtnsDocType.add(btnClearDocType);
		TSpringUtilities.makeCompactGrid(panelBtnsDocType, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataDocumentType4 = new JPanel(new BorderLayout());
		panNewDataDocumentType4.add(panNewDataDocumentType2, BorderLayout.NORTH);
		panNewDataDocumentType4.add(panNewDataDocumentType3, BorderLayout.CENTER);

		panNewDataDocumentType.add(panNewDataDocumentType4);
		panNewDataDocumentType.add(panelBtnsDocType);

		return panNewDataDocumentType;
	}

	/**
	 * Wybierz towary
	 * 
	 * @return panel towarów
	 */
	public JPanel createPanelTowar() {
		JPanel panNewDataProduct = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataProduct2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataProduct2.add(new JLabel("Wybierz towary:"));

		JPanel panNewDataProduct3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panNewDataProduct3.add(tfProducts);

		JPanel panelBtnsNewDataProduct = new JPanel(new SpringLayout());

		TIconedKeyButton btnPNewDataProduct = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getBarcodeSearchIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnPNewDataProduct.addActionListener(new TBtnChooseProductsListener());
		panelBtnsNewDataProduct.add(btnPNewDataProduct);

		TIconedKeyButton btnClearNewDataProduct = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearNewDataProduct.addActionListener(new TBtnClearProductsListener());
		panelBtnsNewDataProduct.add(btnClearNewDataProduct);
		TSpringUtilities.makeCompactGrid(panelBtnsNewDataProduct, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataProduct4 = new JPanel(new BorderLayout());
		panNewDataProduct4.add(panNewDataProduct2, BorderLayout.NORTH);
		panNewDataProduct4.add(panNewDataProduct3, BorderLayout.CENTER);

		panNewDataProduct.add(panNewDataProduct4);
		panNewDataProduct.add(panelBtnsNewDataProduct);

		return panNewDataProduct;
	}

	/**
	 * Kasjerzy
	 * 
	 * @return panel kasjer
	 */
	public JPanel createPanelKasjer() {
		JPanel panNewDataCashier = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataCashier2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		// This label is read from Messages, while the other panel labels are written in the code.
		panNewDataCashier2.add(new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_kasjera")));

		JPanel panNewDataCashier3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panNewDataCashier3.add(tfKasjer);

		JPanel panelBtnsCashier = new JPanel(new SpringLayout());

		TIconedKeyButton btnWybierzKasjera = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCashierIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnWybierzKasjera.addActionListener(new TBtnChooseCashierListener());

		TIconedKeyButton btnClearCashier = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearCashier.addActionListener(new TBtnClearCashierListener());

		panelBtnsCashier.add(btnWybierzKasjera);
		panelBtnsCashier.add(btnClearCashier);
		// The column count is taken from the number of buttons added just above, which is 2. Both
		// buttons must be added before this call, or the grid will be too narrow for them.
		TSpringUtilities.makeCompactGrid(panelBtnsCashier,
				1, panelBtnsCashier.getComponentCount(), 0, 0, 5, 0);

		JPanel panNewDataCashier4 = new JPanel(new BorderLayout());
		panNewDataCashier4.add(panNewDataCashier2, BorderLayout.NORTH);
		panNewDataCashier4.add(panNewDataCashier3, BorderLayout.CENTER);

		panNewDataCashier.add(panNewDataCashier4);
		panNewDataCashier.add(panelBtnsCashier);

		return panNewDataCashier;
	}

	/**
	 * Klient
	 * 
	 * @param title tytuł panelu
	 * @return panel klient
	 */
	public JPanel createPanelCustomer(String title) {
		JPanel panNewDataCustomer = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataCustomer2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataCustomer2.add(new JLabel(title));

		JPanel panNewDataCustomer3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panNewDataCustomer3.add(tfCustomer);

		JPanel panelBtnsCustomer = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseCustomer = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCustomerIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnChooseCustomer.addActionListener(new TBtnChooseCustomerListener());
		panelBtnsCustomer.add(btnChooseCustomer);

		TIconedKeyButton btnClearCustomer = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearCustomer.addActionListener(new TBtnClearCustomerListener());
		panelBtnsCustomer.add(btnClearCustomer);
		TSpringUtilities.makeCompactGrid(panelBtnsCustomer, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataCustomer4 = new JPanel(new BorderLayout());
		panNewDataCustomer4.add(panNewDataCustomer2, BorderLayout.NORTH);
		panNewDataCustomer4.add(panNewDataCustomer3, BorderLayout.CENTER);

		panNewDataCustomer.add(panNewDataCustomer4);
		panNewDataCustomer.add(panelBtnsCustomer);

		return panNewDataCustomer;
	}

	/**
	 * Status zamówienia wewnętrznego
	 * 
	 * @return panel status zamówienia wewnętrznego
	 */
	public JPanel createPanelStatusZamowieniaWewnetrznego() {
		JPanel panNewDataOrderStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataOrderStatus2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataOrderStatus2.add(new JLabel("Status zamówienia:"));

		JPanel panNewDataOrderStatus3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataOrderStatus3.add(tfStatusZamowieniaWewnetrznego);

		JPanel panelBtnsOrderStatus = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseOrderStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnChooseOrderStatus.addActionListener(new TBtnChooseStatusZamowieniaWewnListener());
		panelBtnsOrderStatus.add(btnChooseOrderStatus);

		TIconedKeyButton btnClearOrderStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearOrderStatus.addActionListener(new TBtnClearStatusZamowieniaWewnListener());
		panelBtnsOrderStatus.add(btnClearOrderStatus);
		TSpringUtilities.makeCompactGrid(panelBtnsOrderStatus, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataOrderStatus4 = new JPanel(new BorderLayout());
		panNewDataOrderStatus4.add(panNewDataOrderStatus2, BorderLayout.NORTH);
		panNewDataOrderStatus4.add(panNewDataOrderStatus3, BorderLayout.CENTER);

		panNewDataOrderStatus.add(panNewDataOrderStatus4);
		panNewDataOrderStatus.add(panelBtnsOrderStatus);

		return panNewDataOrderStatus;
	}

	/**
	 * Status reklamacji
	 * 
	 * @return panel stan reklamacji
	 */
	public JPanel createPanelStatusReklamacji() {
		JPanel panNewDataComplaintStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataComplaintStatus2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataComplaintStatus2.add(new JLabel("Status reklamacji:"));

		JPanel panNewDataComplaintStatus3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataComplaintStatus3.add(tfStatus);

		JPanel panelComplaintStatus = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseComplaintStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnChooseComplaintStatus.addActionListener(new TBtnChooseStatusListener());
		panelComplaintStatus.add(btnChooseComplaintStatus);

		TIconedKeyButton btnClearComplaintStatus = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearComplaintStatus.addActionListener(new TBtnClearStatusListener());
		panelComplaintStatus.add(btnClearComplaintStatus);
		TSpringUtilities.makeCompactGrid(panelComplaintStatus, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataComplaintStatus4 = new JPanel(new BorderLayout());
		panNewDataComplaintStatus4.add(panNewDataComplaintStatus2, BorderLayout.NORTH);
		panNewDataComplaintStatus4.add(panNewDataComplaintStatus3, BorderLayout.CENTER);

		panNewDataComplaintStatus.add(panNewDataComplaintStatus4);
		panNewDataComplaintStatus.add(panelComplaintStatus);

		return panNewDataComplaintStatus;
	}

	/**
	 * Status zamówienia od odbiorcy
	 * 
	 * @return panel
	 */
	public JPanel createPanelStatusZamowieniaOdOdbiorcy() {
		JPanel panNewDataOrderStatus = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataOrderStatus2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataOrderStatus2.add(new JLabel("Status zamówienia:"));

		JPanel panNewDataOrderStatus3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		// tfStatus is also placed by createPanelStatusReklamacji, and both panels use the same
		// choose and clear listeners. Because a component has one parent, only the panel built
		// last actually shows the field.
		panNewDataOrderStatus3.add(tfStatus);

		JPanel panelBtnsOrderStatus = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseStatusZamowieniaOdOdbiorcy = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		// Uses the same chooser as the complaint-status panel, so both panels edit one shared
		// status filter.
		btnChooseStatusZamowieniaOdOdbiorcy.addActionListener(new TBtnChooseStatusListener());
		panelBtnsOrderStatus.add(btnChooseStatusZamowieniaOdOdbiorcy);

		TIconedKeyButton btnClearStatusZamowieniaOdOdbiorcy = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearStatusZamowieniaOdOdbiorcy.addActionListener(new TBtnClearStatusListener());
		panelBtnsOrderStatus.add(btnClearStatusZamowieniaOdOdbiorcy);
		TSpringUtilities.makeCompactGrid(panelBtnsOrderStatus, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataOrderStatus4 = new JPanel(new BorderLayout());
		panNewDataOrderStatus4.add(panNewDataOrderStatus2, BorderLayout.NORTH);
		panNewDataOrderStatus4.add(panNewDataOrderStatus3, BorderLayout.CENTER);

		panNewDataOrderStatus.add(panNewDataOrderStatus4);
		panNewDataOrderStatus.add(panelBtnsOrderStatus);

		return panNewDataOrderStatus;
	}

	/**
	 * Typ dokumentu zamówienia od odbiorcy
	 * 
	 * @return panel typu dokumentu zamówienia od odbiorcy
	 */
	public JPanel createPanelTypDokumentuZamowieniaOdOdbiorcy() {
		JPanel panNewDataDocType = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panNewDataDocType2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panNewDataDocType2.add(new JLabel("Typ dokumentu:"));

		JPanel panNewDataDocType3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		// The field and chooser here are separate from the status panels. Only the clear action is
		// specific to orders from customers.
		panNewDataDocType3.add(tfDocType);

		JPanel panelBtnsDocType = new JPanel(new SpringLayout());

		TIconedKeyButton btnChooseDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnChooseDocType.addActionListener(new TBtnChooseDocTypeListener());
		panelBtnsDocType.add(btnChooseDocType);

		TIconedKeyButton btnClearDocType = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnClearDocType.addActionListener(new TBtnClearDocTypeZamowieniaOdOdbiorcyListener());
		panelBtnsDocType.add(btnClearDocType);
		TSpringUtilities.makeCompactGrid(panelBtnsDocType, 1, 2, 0, 0, 5, 0);

		JPanel panNewDataDocType4 = new JPanel(new BorderLayout());
		panNewDataDocType4.add(panNewDataDocType2, BorderLayout.NORTH);
		panNewDataDocType4.add(panNewDataDocType3, BorderLayout.CENTER);

		panNewDataDocType.add(panNewDataDocType4);
		panNewDataDocType.add(panelBtnsDocType);

		return panNewDataDocType;
	}

	/**
	 * Buttons appear left to right as accept, additional, print and exit. Accept and print depend
	 * on their visibility flags, and the additional button is added only when listListener gives
	 * it a title. The find button goes on the east side.
	 */
	private JPanel getPanBtns() {
		JPanel panBtns = new JPanel(new FlowLayout());

		if (this.isVisibleAcceptButton) {
			panBtns.add(getBtnAccept());
		}
		// A null title means the additional button is left out.
		if (!(listListener.getTitleAdditionalButton() == null)) {
			panBtns.add(getBtnAdditional());
		}

		if (this.isVisiblePrintButton) {
			panBtns.add(getBtnPrint());
		}

		panBtns.add(getBtnExit());

		JPanel panResult = new JPanel(new BorderLayout());
		panResult.add(panBtns, BorderLayout.CENTER);

		JPanel panFindBtn = new JPanel(new FlowLayout());
		panFindBtn.add(getBtnFind());
		if (panFindBtn.getComponentCount() > 0)
			panResult.add(panFindBtn, BorderLayout.EAST);

		return panResult;
	}

	/**
	 * Przycisk wyjścia z wybierania dokumentów
	 */
	private TIconedKeyButton getBtnExit() {
		// Each call builds a new button and overwrites the btnExit field, so the field holds the
		// button from the most recent call.
		btnExit = locUiToolkit.createIconedKeyButton(locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnExit.setText(Messages.getInstance().getString("TVEDocumentList.Wyjscie"));
		// The exit button is bound to the configured cancel key and shows that key's text.
		btnExit.setVirtualKey(locBtnDocList.getCancelKey().getKeyDefinitions(), locContext,
				locBtnDocList.getCancelKey().getKeyText());
		btnExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cancel(false);
				} catch (EVisualEditingException ex) {
				}
			}
		});
		return btnExit;
	}

	/**
	 * Przycisk zatwierdzenia; przy zamianie na drukowanie ma ikonę drukarki
	 */
	private TIconedKeyButton getBtnAccept() {
		// When listListener asks for it, the accept button keeps its OK role and OK key but shows
		// the print icon. Its label always comes from listListener.
		TIconedKeyButton btnAccept = locUiToolkit.createIconedKeyButton(listListener.isReplaceOkButtonPrintButton()
				? locBtnDocList.getPrintIcon() : locBtnDocList.getYesIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnAccept.setText(listListener.getTitleAcceptButton());
		btnAccept.setVirtualKey(locBtnDocList.getOkKey().getKeyDefinitions(), locContext,
				locBtnDocList.getOkKey().getKeyText());
		btnAccept.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onBtnAccept();
			}
		});
		return btnAccept;
	}

	class TBtnChooseCashierListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locOperatorSelectionList, true);

			// If the dialog is closed without accepting, the current cashier filter and the table
			// stay as they were.
			if (locOperatorSelectionList.isAccepted()) {
				filter.selectedCashierId = locOperatorSelectionList.getSelected().getSelectedIds();
				reloadByFiltr();
				refreshFilterParams();
			}
		}
	}

	class TBtnClearCashierListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The reload and refresh are inside the try block. If setting the selection throws,
			// the filter is already an empty list, but the table is not reloaded.
			try {
				// A new empty list, not a cleared one, so a list returned earlier by the selection
				// dialog is never changed here.
				filter.selectedCashierId = new ArrayList<>();
				// Keeps the selection dialog in step with the filter, so reopening it shows no
				// cashier ticked.
				locOperatorSelectionList.setSelectedByIds(filter.selectedCashierId);
				reloadByFiltr();
				refreshFilterParams();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	class TBtnClearCustomerListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// customerId is cleared only if resetting the customer property succeeds. The reload
			// below runs either way.
			try {
				custDefContainer.getPropCustDef().setValueFromCustomerId(null, null, false);
				customerId = null;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			reloadByFiltr();
		}
	}

	class TBtnChooseProductsListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Unlike the cashier chooser, this does not check whether the dialog was accepted; the
			// table reloads after every close.
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveProductList, true);
			reloadByFiltr();
		}
	}

	class TBtnClearProductsListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// The id list and the name list are cleared together to keep them in step. The
				// reload runs even if clearing fails.
				tveProductList.getSelectProductIdList().clear();
				tveProductList.getSelectProductIdName().clear();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			reloadByFiltr();
		}
	}

	class TBtnClearDocumentChooseListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// One slot for each type returned by documentList.getDocumentTypes(). The array is
			// rebuilt on every clear.
			filter.docTypes = new int[documentList.getDocumentTypes().length];
			for (int i = 0; i < documentList.getDocumentTypes().length; i++)
				filter.docTypes[i] = documentList.getDocumentTypes().length;
			reloadByFiltr();
		}
	}

	class TBtnClearStateInPCMarketChooseListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The filter is reset to empty text on the StanWPCM column and applied straight to the
			// table model. This clear action does not call reloadByFiltr.
			filterData = new TUdrDataSourceDynamicTableFilter("", new String[] {"StanWPCM"});
			tblModel.filtr(filterData);
		}
	}

	class TBtnClearDataChooseListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Resets to today's date with no time part. If creating the date fails,
				// currentDate keeps its old value, but the filter type is still set to Today and
				// the table still reloads.
				currentDate = TDateTimeFactory.createDateTime().asDateOnly();

			} catch (EInvalidDateTimeException e1) {
				e1.printStackTrace();
			}
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Today);
			reloadByFiltr();
		}
	}

	class TBtnClearStatusZamowieniaWewnListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Clears the filter with a zero-length array rather than null.
			filter.internalOrderStatusType = new IDocumentList.OrderInternalStatusType[0];
			reloadByFiltr();
		}
	}

	class TBtnClearStatusListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Shared by the complaint-status panel and the customer-order-status panel. Clearing
			// either one resets the same status filter to its defaults.
			filter.setDefaultStatusType();
			reloadByFiltr();
		}
	}
}
