package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customersui.ICheckChooseCustomer;
import pl.com.galnolix.retail.customersui.IVECustomerListColumnConfig;
import pl.com.galnolix.retail.customersui.IVECustomerListConfig;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Visual editor for a document list. With a list type set, it shows a collapsible filter panel
 * whose content depends on that type. Without one, it shows a customer search row, but only when
 * the customer-list settings are all set. The table sits in the center, optional date buttons on
 * the east and the buttons on the south.
 */
public class TVEDocumentList implements IVisualEditor {

	private final TKbdContext locContext = new TKbdContext();

	protected IVisualEditorContainer locCont;
	/**
	 * Date passed to reloadToDay whenever the customer selection is changed or cleared.
	 */
	private IDateTime currentDate = TDateTimeFactory.createDateTime();

	protected IUiToolkit locUiToolkit = null;

	/**
	 * When false, getPanMain leaves the date buttons out of the EAST region.
	 */
	private boolean locIsVisiblePanDate = true;
	private JTextField searchFld = null;
	private JCheckBox onlyIfNewDoc = new JCheckBox();

	private TIconedKeyButton btnChooseKontrahent = null;
	private UdrIdentifier customerId = null;
	private IPropertyCustomerDef propCustDef = null;
	private IVECustomerListConfig listConfig = null;
	private IVECustomerListColumnConfig customerConfig = null;
	private TDocumentListFilter filter = null;
	protected TDocumentListButton locBtnDocList = null;
	private IDocumentPendingListCheckBoxConfig documentPendingListCheckBoxConfig = null;
	private IDocumentList.TDocumentListType listType;

	private JPanel panMain = new JPanel(new BorderLayout());
	private JPanel northPanel = new JPanel(new SpringLayout());
	private JPanel northPanelFilter = new JPanel(
			new FlowLayout(FlowLayout.RIGHT, 75, 10));
	private JCheckBox cbShowNorthPanel = new JCheckBox();
	private JCheckBox cbShowNorthPanelFilter = new JCheckBox();
	// guards against the two filter checkboxes re-triggering each other
	private boolean disableListener = false;

	private JPanel getPanMain() {
		// A list type selects the filter layout built by createPanelParams. locUiToolkit is used
		// on every path through this method, so it must be set before this runs.
		if (listType != null) {
			cbShowNorthPanel.setText("Pokaż filtr");
			cbShowNorthPanelFilter.setText("Pokaż filtr");
			// Both boxes start selected because createPanelParams puts the expanded northPanel at
			// NORTH.
			cbShowNorthPanel.setSelected(true);
			cbShowNorthPanelFilter.setSelected(true);

			cbShowNorthPanel.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					boolean isSelected = cbShowNorthPanel.isSelected();
					// The flag is reset only after the other box has been brought into step, so
					// the mirrored setSelected cannot run the swap a second time.
					if (!disableListener) {
						disableListener = true;
						refreshNorthPanel(isSelected);
						cbShowNorthPanelFilter.setSelected(isSelected);
						disableListener = false;
					}
				}
			});

			cbShowNorthPanelFilter.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					boolean isSelected = cbShowNorthPanelFilter.isSelected();
					// The label is set before the guard, so it follows this box's own state on
					// every action it handles.
					if (isSelected) {
						cbShowNorthPanelFilter.setText("Pokaż filtr");
					} else {
						cbShowNorthPanelFilter.setText("Ukryj filtr");
					}
					if (!disableListener) {
						disableListener = true;
						refreshNorthPanel(isSelected);
						cbShowNorthPanel.setSelected(isSelected);
						disableListener = false;
					}
				}
			});
			// This strip is not shown yet; refreshNorthPanel puts it at NORTH once the filter is
			// hidden.
			northPanelFilter.add(cbShowNorthPanelFilter);
			createPanelParams();
		} else {
			// If any of the three customer settings is null, nothing is placed at NORTH.
			if (propCustDef != null && listConfig != null
					&& customerConfig != null) {
				JPanel panel = new JPanel(new BorderLayout());
				// locBtnDocList must be set on this path, since it supplies the icons and the
				// virtual key for the customer button.
				searchFld = locUiToolkit.createRightAlignedNonFocusableTextField();
				searchFld.setHorizontalAlignment(JTextField.LEFT);
				btnChooseKontrahent = locUiToolkit.createIconedKeyButton(
						locBtnDocList.getCustomerIcon(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
				btnChooseKontrahent.setText(Messages.getInstance().getString(
						"TVEDocumentList.Wybierz_kontrahenta"));
				btnChooseKontrahent.setVirtualKey(locBtnDocList.getCustomerKey()
						.getKeyDefinitions(), locContext, locBtnDocList
						.getCustomerKey().getKeyText());
				btnChooseKontrahent.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						final IVECustomerParams customerListParams = TVECustomerFactory
								.createVECustomerParams(IVECustomerParams.CheckType.NO, false,
										IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
										IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
										IVECustomerParams.CheckType.NO, IVECustomerParams.CheckType.NO,
										IVECustomerParams.CheckUniqueTIN.NO, IVECustomerParams.AllowType.YES);
						final ICheckChooseCustomer customerListChooseChecker = TCheckChooseCustomerFactory
								.createDefault();
						final IVisualEditor customerSelectEditor = TVECustomerFactory.createVECustomerList(
								locUiToolkit, propCustDef, false, listConfig, customerConfig,
								true, false, true, false, false,
								false, null, null,
								customerListParams, customerListChooseChecker,
								null);
						// The dialog is modal, so the lines below run only after it closes. They
						// take whatever customer propCustDef reports at that moment, show its name
						// and reload the list for currentDate.
						locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(customerSelectEditor, true);
						customerId = propCustDef.getCustomerId();
						searchFld.setText(propCustDef.getCustomerName());
						reloadToDay(currentDate);
					}
				});
				TIconedKeyButton btnClear = locUiToolkit
						.createIconedKeyButtonWithScale(
								locBtnDocList.getCancelIcon(),
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT,
								75);
				btnClear.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						searchFld.setText("");
						// A null customerId marks that no customer is chosen, and the list is
						// reloaded for currentDate straight away.
						customerId = null;
						reloadToDay(currentDate);
					}
				});
				panel.add(searchFld, BorderLayout.CENTER);
				JPanel buttonPanel = new JPanel(new SpringLayout());
				buttonPanel.add(btnChooseKontrahent);
				buttonPanel.add(btnClear);
				// One row, with one column per button and a 5 px gap between them.
				TSpringUtilities.makeCompactGrid(buttonPanel, 1,
						buttonPanel.getComponentCount(), 0, 0, 5, 0);
				panel.add(buttonPanel, BorderLayout.EAST);
				panel.setBorder(BorderFactory.createTitledBorder(Messages
						.getInstance().getString("TVEDocumentList.Nazwa")));
				panMain.add(panel, BorderLayout.NORTH);
			}
		}
		// Only with this config is the table wrapped together with the checkbox, whose starting
		// state comes from the config value.
		if (documentPendingListCheckBoxConfig != null) {
			onlyIfNewDoc.setSelected(documentPendingListCheckBoxConfig
					.getValue());
			JPanel checkBoxPanel = new JPanel(new FlowLayout(
					FlowLayout.LEFT));
			checkBoxPanel.add(onlyIfNewDoc);
			checkBoxPanel.add(new JLabel("Pokazuj tylko przy aktualizacji"));
			JPanel southPanel = new JPanel(new BorderLayout());
			southPanel.add(getTable(), BorderLayout.CENTER);
			southPanel.add(checkBoxPanel, BorderLayout.SOUTH);
			panMain.add(southPanel, BorderLayout.CENTER);
		} else {
			panMain.add(getTable(), BorderLayout.CENTER);
		}
		if (locIsVisiblePanDate) {
			panMain.add(getPanDateBtns(), BorderLayout.EAST);
		}
		panMain.add(getPanBtns(), BorderLayout.SOUTH);
		// keep the panel no wider than the screen
		Double screenWidth = locUiToolkit.getScreenSize().getWidth();
		Double panelHeight = panMain.getPreferredSize().getHeight();
		Double panelWidth = panMain.getPreferredSize().getWidth();
		// This runs after every child has been added, because the preferred size depends on them.
		// Only the width is clamped, to the screen width minus 20 px, and the height is kept. For
		// example, a 1280 px screen and a 1400 px panel give a width of 1260. intValue drops any
		// fraction.
		if (screenWidth < panelWidth) {
			panMain.setPreferredSize(new Dimension(screenWidth.intValue() - 20, panelHeight.intValue()));
		}
		return panMain;
	}

	/**
	 * BorderLayout holds one component per region, so the panel being replaced is removed before
	 * the other goes to NORTH. Selected shows the full filter panel. Unselected shows the strip
	 * holding only cbShowNorthPanelFilter.
	 */
	private void refreshNorthPanel(boolean isSelected) {
		if (!isSelected) {
			panMain.remove(northPanel);
			panMain.add(northPanelFilter, BorderLayout.NORTH);
		} else {
			panMain.remove(northPanelFilter);
			panMain.add(northPanel, BorderLayout.NORTH);
		}
		// The layout changes while the editor is on screen, so the container is revalidated and
		// repainted for the swap to appear.
		locCont.validate(true);
		locCont.repaint();
	}

	/**
	 * Builds the expanded filter panel. Up to three columns are filled according to listType, and
	 * the show/hide checkbox sits on a row beneath them. A list type matched by no branch leaves
	 * all three columns empty. Some panels are fixed at 340 by 98 px.
	 */
	private void createPanelParams() {
		JPanel panColumnLeft = new JPanel(new SpringLayout());
		JPanel panColumnCenter = new JPanel(new SpringLayout());
		JPanel panColumnRight = new JPanel(new SpringLayout());
		if (listType == IDocumentList.TDocumentListType.ZBIORCZA) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_odbiorce"));
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel docStatusInfo = createPanelDokumenty();
			docStatusInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(docStatusInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.SERWISOWY_EKSPORT_DOKUMENTOW) {
			JPanel docStatusInfo = createPanelDokumenty();
			docStatusInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel statusInfo = createPanelStatusDokumentow();
			statusInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(docStatusInfo);
			panColumnCenter.add(statusInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.PZ
				|| listType == IDocumentList.TDocumentListType.PZ_AKTUALIZACJA || listType == IDocumentList.TDocumentListType.PZ_ZWROT
				|| listType == IDocumentList.TDocumentListType.PZ_ROZBIEZNOSC
				|| listType == IDocumentList.TDocumentListType.MP || listType == IDocumentList.TDocumentListType.MP_AKTUALIZACJA
				|| listType == IDocumentList.TDocumentListType.MP_ZWROT
				|| listType == IDocumentList.TDocumentListType.MP_ROZBIEZNOSC 
				|| listType == IDocumentList.TDocumentListType.ZAMOWIENIE_ZEWNETRZNE) {
			JPanel dealerInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Wybierz dostawce:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			summInfo.setPreferredSize(new Dimension(340, 98));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(dealerInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.WYDANIE_WEWNETRZNE || listType == IDocumentList.TDocumentListType.WYDANIE_ZEWNETRZNE || listType == IDocumentList.TDocumentListType.FAKTURA_VAT) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Wybierz odbiorce:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			summInfo.setPreferredSize(new Dimension(340, 98));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.OBROT_OPAKOWANIAMI 
				|| listType == IDocumentList.TDocumentListType.OBROT_OPAKOWANIAMI_AKTUALIZACJA
				|| listType == IDocumentList.TDocumentListType.PARAGONY
				|| listType == IDocumentList.TDocumentListType.WZ
				|| listType == IDocumentList.TDocumentListType.WZ_PARAGONOWE 
				|| listType == IDocumentList.TDocumentListType.FAKTURA_DO_PARAGONU
				|| listType == IDocumentList.TDocumentListType.ZWROT_DO_PARAGONU
				|| listType == IDocumentList.TDocumentListType.KOREKTA_FAKTURY_DO_ZWROTU) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Wybierz kontrahenta:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			summInfo.setPreferredSize(new Dimension(340, 98));
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.REKLAMACJA
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_AKTYWNE
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_POZYTYWNIE_ROZPATRZONE
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_ODRZUCONE
				|| listType == IDocumentList.TDocumentListType.REKLAMACJA_STATUS_DO_ZWROTU) {
			JPanel dealerInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Klient:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			JPanel statusComplaintInfo = createPanelStatusReklamacji();
			panColumnLeft.add(dealerInfo);
			panColumnLeft.add(statusComplaintInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(customerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.REKLAMACJA_AKCEPTACJA) {
			JPanel dealerInfo = createPanelCustomer("Klient:");
			dealerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));
			JPanel statusComplaintInfo = createPanelStatusReklamacji();
			panColumnLeft.add(summInfo);
			panColumnLeft.add(statusComplaintInfo);
			panColumnCenter.add(dealerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.OBROT_OPAKOWANIAMI_AKCEPTACJA) {
			JPanel cusomerInfo = createPanelCustomer("Wybierz kontrahenta:");
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(cusomerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_WEWNETRZNE
				|| listType == IDocumentList.TDocumentListType.ZAMOWIENIE_WEWNETRZNE_AKTUALIZACJA) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Zamówienie do:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));

			JPanel statusOrderInfo = createPanelStatusZamowieniaWewnetrznego();
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(statusOrderInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(customerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_OD_ODBIORCY) {
			JPanel cashInfo = createPanelKasjer();
			JPanel customerInfo = createPanelCustomer("Odbiorca:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));

			JPanel statusOrderInfo = createPanelStatusZamowieniaOdOdbiorcy();
			panColumnLeft.add(cashInfo);
			panColumnLeft.add(statusOrderInfo);
			panColumnCenter.add(summInfo);
			panColumnCenter.add(customerInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_OD_ODBIORCY_AKCEPTACJA) {
			JPanel customerInfo = createPanelCustomer("Odbiorca:");
			customerInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			dateInfo.setPreferredSize(new Dimension(340, 98));

			JPanel statusOrderInfo = createPanelStatusZamowieniaOdOdbiorcy();
			JPanel typeOrderInfo = null;
			// filter must be set for this list type. The type panel is created only when more than
			// one document type is filtered. Otherwise summInfo is alone in the center column and
			// gets the fixed 340 by 98 px size instead.
			if (filter.docTypes.length > 1) {
				typeOrderInfo = createPanelTypDokumentuZamowieniaOdOdbiorcy();
			}
			panColumnLeft.add(statusOrderInfo);
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
			if (typeOrderInfo != null) {
				panColumnCenter.add(typeOrderInfo);
			} else {
				summInfo.setPreferredSize(new Dimension(340, 98));
			}
		} else if (listType == IDocumentList.TDocumentListType.REMANENT || listType == IDocumentList.TDocumentListType.REMANENT_AKTUALIZACJA || listType == IDocumentList.TDocumentListType.STRATA || listType == IDocumentList.TDocumentListType.STRATA_AKTUALIZACJA 
				|| listType == IDocumentList.TDocumentListType.PRZESUNIECIE_TOWAROW || listType == IDocumentList.TDocumentListType.RECEPTURA 
				|| listType == IDocumentList.TDocumentListType.RW_PARAGONOWE) {
			JPanel cashInfo = createPanelKasjer();
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(cashInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.ZAMOWIENIE_WEWNETRZNE_AKCEPTACJA) {
			JPanel customerInfo = createPanelCustomer("Zamówienie do:");
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(customerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);

		} else if (listType == IDocumentList.TDocumentListType.PZ_AKCEPTACJA || listType == IDocumentList.TDocumentListType.ZAMOWIENIE_ZEWNETRZNE_AKCEPTACJA) {
			JPanel dealerInfo = createPanelCustomer("Wybierz dostawce:");
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(dealerInfo);
			panColumnCenter.add(summInfo);
			panColumnRight.add(dateInfo);

		} else if (listType == IDocumentList.TDocumentListType.MP_AKCEPTACJA || 
				listType == IDocumentList.TDocumentListType.REMANENT_AKCEPTACJA || 
				listType == IDocumentList.TDocumentListType.STRATA_AKCEPTACJA) {
			JPanel summInfo = createPanelTowar();
			JPanel dateInfo = createPanelData();
			panColumnLeft.add(summInfo);
			panColumnCenter.add(dateInfo);
		} else if (listType == IDocumentList.TDocumentListType.PW || listType == IDocumentList.TDocumentListType.RW) {
			JPanel summInfo = createPanelTowar();
			panColumnLeft.add(summInfo);
		}

		// Each column becomes a single-column grid with one row per panel added above, with no
		// padding.
		TSpringUtilities.makeCompactGrid(panColumnLeft, panColumnLeft.getComponentCount(), 1, 0, 0, 0, 0);
		TSpringUtilities.makeCompactGrid(panColumnCenter, panColumnCenter.getComponentCount(), 1, 0, 0, 0, 0);
		TSpringUtilities.makeCompactGrid(panColumnRight, panColumnRight.getComponentCount(), 1, 0, 0, 0, 0);

		JPanel createPanDate = new JPanel(new FlowLayout(FlowLayout.LEFT));
		createPanDate.add(panColumnLeft);
		createPanDate.add(panColumnCenter);
		createPanDate.add(panColumnRight);
		JPanel onOffPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 75, 0));
		onOffPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		onOffPanel.add(cbShowNorthPanel);
		// Two rows: first the parameter columns, then the strip with cbShowNorthPanel, which has
		// 10 px of empty border below it.
		northPanel.add(createPanDate);
		northPanel.add(onOffPanel);
		TSpringUtilities.makeCompactGrid(northPanel, northPanel.getComponentCount(), 1, 0, 0, 0, 0);
		panMain.add(northPanel, BorderLayout.NORTH);
	}

}
