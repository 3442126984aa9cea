/*
 * Builds a modal editor in which the user picks which customers to load: customer types, domestic
 * VAT status, EU and non-EU VAT status, and natural person versus company. The caller supplies a
 * config object and later a container. create() first builds a keyboard context and then a panel
 * per group. Each panel seeds its check boxes from the config and pairs every box with a button
 * that toggles it, bound to a key in that context. On OK the box states are written back into the
 * same config object, the accepted flag is set and the container is closed.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Edytor filtra wczytywanych klientów.
 */
public class TVECustomerFilter implements IVisualEditor {

	/**
	 * Toolkit that creates the keypad and buttons and owns the keyboard whose context is set and
	 * cleared here.
	 */
	private IUiToolkit locUiToolkit = null;
	/**
	 * Assigned only inside create(), so setKeyboardContext() passes null if it is called before
	 * create().
	 */
	private TKbdContext locContext;
	/**
	 * Container given to create() and dropped by cancel(); the toggle listeners repaint it after
	 * each change.
	 */
	private IVisualEditorContainer locCont = null;
	/**
	 * Created only when the config asks for a virtual keyboard, and then handed to the keyboard
	 * context.
	 */
	private IVisualKeypad virtNumKeypad = null;
	/**
	 * Shared config object: it is read to seed every check box and written back only when OK is
	 * pressed.
	 */
	private IVECustomerListConfig locConfig = null;
	
	/**
	 * Check boxes are created by the panel builders during create(), so they stay null until then
	 * and fillFieldsInCustomerConfig() must not run earlier.
	 */
	private JCheckBox cbRetailCustomer;
	private JCheckBox cbCustomer;
	private JCheckBox cbManufacturer;
	private JCheckBox cbSupplier;
	private JCheckBox cbShop;
	private JCheckBox cbCentralStore;
	private JCheckBox cbVATCzynny;
	private JCheckBox cbVATZwolniony;
	private JCheckBox cbVATNiezarejestrowany;
	private JCheckBox cbVatUECzynny;
	private JCheckBox cbVatUENiezarejestrowany;
	private JCheckBox cbVatNonUECzynny;
	private JCheckBox cbVatNonUENiezarejestrowany;
	private JCheckBox cbOsobaFizyczna;
	private JCheckBox cbFirma;
	
	/**
	 * Starts false, is set only by the OK action and is never reset in this class, so it stays
	 * true for the life of the instance once accepted.
	 */
	private boolean isAcceptedFilter = false;

	/**
	 * Konstruktor.
	 * 
	 * @param locUiToolkit
	 *            obiekt implementacji zestawu narzędzi graficznych
	 * @param locConfig
	 *            obiekt implementujący kofigurację wizualnej listy klientów
	 * 
	 */
	public TVECustomerFilter(IUiToolkit locUiToolkit,
			IVECustomerListConfig locConfig) {
		this.locUiToolkit = locUiToolkit;
		this.locConfig = locConfig;
	}

	/**
	 * The editor gives no size, location, sticky component or focused component hint (all null),
	 * and asks for a modal, non-resizable, decorated window.
	 */
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	public Point getHintLocation() {
		return null;
	}

	public Component getHintStickyComponent() {
		return null;
	}

	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	public boolean getHintUndecorated() {
		return false;
	}

	public java.awt.Component getFocusedComponent()
			throws EVisualEditingException {
		return null;
	}

	/**
	 * Installs the context built in create(), so the key bindings attached to the buttons become
	 * active.
	 */
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	public void onVisibilitySet(boolean visible) {
	}

	/**
	 * Closes the container only if it is still open and then drops the reference, so a second call
	 * leaves the container alone; the keyboard context is cleared on every call, and the config is
	 * not touched.
	 */
	public void cancel(boolean silent) throws EVisualEditingException {
		if (locCont != null) locCont.close();
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * The order matters: locContext must exist before any panel is built, because every button's
	 * setVirtualKey call receives it.
	 */
	public void create(IVisualEditorContainer locCont)
			throws EVisualEditingException {

		// zachowaj wskaźnik do klatki zadanej przez modelkę
		this.locCont = locCont;

		this.locCont.setTitle("Filtr - Lista klientów");

		// BorderLayout puts the filter grid in the centre and the OK strip in the south.
		this.locCont.getContentPane().setLayout(new BorderLayout());

		// Any failure while creating the keypad or context is wrapped in EVisualEditingException,
		// so create() fails before any panel is added.
		try {
			if (locConfig.useVirtualKeyboard()) {
				virtNumKeypad = locUiToolkit.createAlfaNumKeypad(null, null,
						false, false, false);
				locContext = new TKbdContext(virtNumKeypad);
			} else
				locContext = new TKbdContext();

		} catch (Exception e) {
			throw new EVisualEditingException(e.getMessage(), e);
		}
		// An EKeyboardException from createCheckBoxPanel or from the OK key binding is only
		// printed, and the build stops there, so neither mainPanel nor the OK strip reaches the
		// container; the per-group builders catch their own failures instead.
		try {
			// The five titled group panels plus the blank label give six children, which matches
			// the 3 by 2 grid passed to makeCompactGrid below. Row one holds customer type and
			// domestic VAT, row two holds EU and non-EU VAT, and row three holds person/company
			// next to the blank cell.
			JPanel mainPanel = new JPanel(new SpringLayout());
			JPanel customerTypePanel = createCheckBoxPanel();
			customerTypePanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.lightGray, 1, true), 
					Messages.getInstance().getString("TVECustomerFilter.Typ_klienta")));
			mainPanel.add(customerTypePanel);
			JPanel podatnikVATPanel = createPodatnikVATPanel();
			podatnikVATPanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.lightGray, 1, true), 
					Messages.getInstance().getString("TVECustomerFilter.Podatnik_VAT")));
			mainPanel.add(podatnikVATPanel);
			JPanel podatnikUEPanel = createPodatnikVatUEPanel();
			podatnikUEPanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.lightGray, 1, true), 
					Messages.getInstance().getString("TVECustomerFilter.Podatnik_UE")));
			mainPanel.add(podatnikUEPanel);
			JPanel podatnikNonUEPanel = createPodatnikVatNonUEPanel();
			podatnikNonUEPanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.lightGray, 1, true), 
					Messages.getInstance().getString("TVECustomerFilter.Podatnik_Non_UE")));
			mainPanel.add(podatnikNonUEPanel);
			JPanel osobaFizycznaFirmaPanel = createOsobaFizycznaFirmaPanel();
			osobaFizycznaFirmaPanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.lightGray, 1, true), 
					Messages.getInstance().getString("TVECustomerFilter.Osoba_fizyczna_firma")));
			mainPanel.add(osobaFizycznaFirmaPanel);
			// The empty label only fills the sixth grid cell; without it the child count would not
			// match 3 times 2.
			mainPanel.add(new JLabel(""));
			
			TIconedKeyButton btPasOOKPro = locUiToolkit
					.createIconedKeyButton(TCommonIconResource.YES,
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btPasOOKPro.setText("OK");

			// Binds VK_ENTER to the OK button in the editor's keyboard context, alongside the
			// per-box shortcuts built by the panel methods.
			IKeyDefinition[] kdEnter = {TCommonVirtualKeys.createKeyDefinition("VK_ENTER") };
			IVirtualKey vkEnter = TCommonVirtualKeys.createVirtualKey("",
					kdEnter, "", "");

			btPasOOKPro.setVirtualKey(vkEnter.getKeyDefinitions(), locContext,
					vkEnter.getKeyText());

			btPasOOKPro.addActionListener(new ActionListener() {

				// The flag is set and the config filled before cancel() closes the container, so
				// both already hold when it closes. A checked exception cannot leave
				// actionPerformed, so a close failure is only printed.
				public void actionPerformed(ActionEvent e) {
					try {
						isAcceptedFilter = true;
						fillFieldsInCustomerConfig();
						cancel(false);
					} catch (EVisualEditingException e1) {
						e1.printStackTrace();
					}
				}

			});
			btPasOOKPro.setFocusable(true);

            // The same 200 by 80 size is set as actual, preferred, minimum and maximum size.
            // BorderLayout.SOUTH uses the preferred height, so the OK strip is 80 pixels tall.
            Dimension d = new Dimension(200, 80);
			JPanel okButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
             okButtonPanel.add(btPasOOKPro);
             okButtonPanel.setSize(d);
             okButtonPanel.setPreferredSize(d);
             okButtonPanel.setMaximumSize(d);
             okButtonPanel.setMinimumSize(d);
			TSpringUtilities.makeCompactGrid(mainPanel, 3, 2, 20, //x
					20, //y
					20, //xPad
					20);//yPad
			this.locCont.getContentPane().add(mainPanel, BorderLayout.CENTER);
			this.locCont.getContentPane().add(okButtonPanel, BorderLayout.SOUTH);
		} catch (EKeyboardException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the same config reference passed to the constructor; after OK it holds the user's
	 * choices.
	 */
	public IVECustomerListConfig getCustomerTableConfig(){
		return locConfig;
	}
	
	/**
	 * The six type flags and the three domestic VAT flags are copied as plain booleans. The EU,
	 * non-EU and person/company pairs are collapsed into the 0/1/2 codes by the getters below,
	 * which the panel builders later decode again.
	 */
	private void fillFieldsInCustomerConfig() {
		locConfig.setIsRetailCustomerSelected(cbRetailCustomer.isSelected());
		locConfig.setIsCustomerSelected(cbCustomer.isSelected());
		locConfig.setIsManufacturerSelected(cbManufacturer.isSelected());
		locConfig.setIsSupplierSelected(cbSupplier.isSelected());
		locConfig.setIsShopSelected(cbShop.isSelected());
		locConfig.setIsCentralStoreSelected(cbCentralStore.isSelected());
		locConfig.setVatPayerCzynny(cbVATCzynny.isSelected());
		locConfig.setVatPayerZwolniony(cbVATZwolniony.isSelected());
		locConfig.setVatPayerNiezarejestrowany(cbVATNiezarejestrowany.isSelected());
		locConfig.setVatUEPayer(getVatUEPayer());
		locConfig.setVatNonUEPayer(getVatNonUEPayer());
		locConfig.setIsPersonOrCompany(getIsPersonOrCompany());
	}
	
	/**
	 * Metoda zwraca informację czy filtrowane mają być osoby fizyczne czy firmy.
	 * 0 - osoby fizyczne, 1 - firmy
	 * 
	 * @return int
	 */
	public int getIsPersonOrCompany() {
		// Code 2 covers both boxes ticked and both unticked. For example, if both are cleared, 2
		// is stored, and the next create() ticks both boxes.
		if (cbOsobaFizyczna.isSelected() && !cbFirma.isSelected()) 		
			return 0;
		else if (!cbOsobaFizyczna.isSelected() && cbFirma.isSelected()) 
			return 1;
		else 
			return 2;
	}
	
	/**
	 * Metoda zwraca informację o tym jaki podatnik VAT ma być filtrowany dla podatników UE.
	 * 0 - podatnicy niezarejestrowani, 1 - czynni
	 * 
	 * @return int
	 */
	public int getVatUEPayer() {
		// Same 0/1/2 scheme as the person/company pair: only "niezarejestrowany" gives 0, only
		// "czynny" gives 1, and both or neither give 2.
		if ((cbVatUECzynny.isSelected() == false) && (cbVatUENiezarejestrowany.isSelected() == true)) 		
			return 0;
		else if ((cbVatUECzynny.isSelected() == true) && (cbVatUENiezarejestrowany.isSelected() == false)) 
			return 1;
		else 
			return 2;
	}

	/**
	 * Metoda zwraca informację o tym jaki podatnik VAT ma być filtrowany dla podatników spoza UE.
	 * 0 - podatnicy niezarejestrowani, 1 - czynni
	 * 
	 * @return int
	 */
	public int getVatNonUEPayer() {
		// Mirrors getVatUEPayer but reads the non-EU pair of boxes.
		if (cbVatNonUECzynny.isSelected() == false && cbVatNonUENiezarejestrowany.isSelected() == true) 		
			return 0;
		else if (cbVatNonUECzynny.isSelected() == true && cbVatNonUENiezarejestrowany.isSelected() == false) 
			return 1;
		else 
			return 2;
	}
	
	/**
	 * Builds a 2 by 2 grid of button/box pairs. The boxes are created first because each button's
	 * listener keeps a reference to its box.
	 */
	private JPanel createOsobaFizycznaFirmaPanel() {
		JPanel osobaFizycznaFirmaPanel = new JPanel(new SpringLayout());
		try {
			cbOsobaFizyczna = new JCheckBox();
			cbFirma = new JCheckBox();
			TIconedKeyButton btOsobaFizyczna = locUiToolkit
					.createIconedKeyButton(null,
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btOsobaFizyczna.setText("Osoba fizyczna");

			IKeyDefinition[] kdOsobaFizyczna = {TCommonVirtualKeys
					.createKeyDefinition("CTRL+SHIFT+ALT+VK_O") };
			IVirtualKey vkOsobaFizyczna = TCommonVirtualKeys.createVirtualKey(
					"", kdOsobaFizyczna, "", "");

			btOsobaFizyczna.setVirtualKey(vkOsobaFizyczna.getKeyDefinitions(),
					locContext, vkOsobaFizyczna.getKeyText());

			btOsobaFizyczna.addActionListener(new TCheckBoxActionListener(
					cbOsobaFizyczna));

			btOsobaFizyczna.setFocusable(true);
			TIconedKeyButton btFirma = locUiToolkit.createIconedKeyButton(null,
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btFirma.setText("Firma");

			IKeyDefinition[] kdFirma = {TCommonVirtualKeys.createKeyDefinition("CTRL+SHIFT+ALT+VK_F") };
			IVirtualKey vkFirma = TCommonVirtualKeys.createVirtualKey("",
					kdFirma, "", "");

			btFirma.setVirtualKey(vkFirma.getKeyDefinitions(), locContext,
					vkFirma.getKeyText());

			btFirma.addActionListener(new TCheckBoxActionListener(cbFirma));

			btFirma.setFocusable(true);
			
			// Decodes the stored code into the pair of boxes. Any value other than 0, 1 or 2
			// leaves both boxes unticked (the JCheckBox default), and pressing OK without changes
			// then stores 2.
			switch (locConfig.getIsPersonOrCompany()) {
			case 0:
				 cbFirma.setSelected(false);
				 cbOsobaFizyczna.setSelected(true);				
				 break;
			case 1:
				 cbFirma.setSelected(true);
				 cbOsobaFizyczna.setSelected(false);
				 break;
			case 2:
				 cbFirma.setSelected(true);
				 cbOsobaFizyczna.setSelected(true);				
				break;
			default:
				break;
			}
			
			// Added in reading order, button then box, so the 2-column grid shows each label
			// beside its box.
			osobaFizycznaFirmaPanel.add(btOsobaFizyczna);
			osobaFizycznaFirmaPanel.add(cbOsobaFizyczna);
			osobaFizycznaFirmaPanel.add(btFirma);
			osobaFizycznaFirmaPanel.add(cbFirma);
			
			TSpringUtilities.makeCompactGrid(osobaFizycznaFirmaPanel, 2, 2, 5, //initX
                    15, //initY
                    15, //xPad
                    20);//yPad
		
		} catch (EKeyboardException e) {
		     		// A key-binding failure is printed, and the panel is still returned, possibly
		     		// partly filled, so create() goes on with the next group.
		     		e.printStackTrace();
		}
		return osobaFizycznaFirmaPanel;
	}
	
	
	/**
	 * Builds the EU VAT pair as a 2 by 2 grid of toggle buttons and boxes, seeded from the stored
	 * EU code.
	 */
	private JPanel createPodatnikVatUEPanel() {
		JPanel podatnikVatPanel = new JPanel(new SpringLayout());
		try {
			cbVatUECzynny = new JCheckBox();
			cbVatUENiezarejestrowany = new JCheckBox();
			
			TIconedKeyButton czynnyVATButton = locUiToolkit
					.createIconedKeyButton(null,
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			czynnyVATButton.setText("czynny");

			// The C and N letters repeat across the three VAT panels and are kept apart by
			// modifiers: CTRL for domestic, CTRL+SHIFT for EU and CTRL+ALT for non-EU.
			IKeyDefinition[] kdCzynny = {TCommonVirtualKeys.createKeyDefinition("CTRL+SHIFT+VK_C") };
			IVirtualKey vkCzynny = TCommonVirtualKeys.createVirtualKey(
					"", kdCzynny, "", "");

			czynnyVATButton.setVirtualKey(vkCzynny.getKeyDefinitions(),
					locContext, vkCzynny.getKeyText());

			czynnyVATButton.addActionListener(new TCheckBoxActionListener(
					cbVatUECzynny));
			czynnyVATButton.setFocusable(true);
			
			TIconedKeyButton niezarejestrowanyVATButton = locUiToolkit.
				createIconedKeyButton(null,
									  TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			niezarejestrowanyVATButton.setText("niezarejestrowany");

			IKeyDefinition[] kdNiezarejestrowany = {TCommonVirtualKeys.createKeyDefinition("CTRL+SHIFT+VK_N") };
			IVirtualKey vkNiezarejestrowany = TCommonVirtualKeys.createVirtualKey(
					"", kdNiezarejestrowany, "", "");

			niezarejestrowanyVATButton.setVirtualKey(vkNiezarejestrowany.getKeyDefinitions(),
					locContext, vkNiezarejestrowany.getKeyText());

			niezarejestrowanyVATButton.addActionListener(new TCheckBoxActionListener(
					cbVatUENiezarejestrowany));

			niezarejestrowanyVATButton.setFocusable(true);
			
			// Code 0 ticks only "niezarejestrowany", 1 ticks only "czynny", and 2 ticks both;
			// other values leave both unticked.
			switch (locConfig.getVatUEPayer()) {
			case 0:
				 cbVatUECzynny.setSelected(false);
				 cbVatUENiezarejestrowany.setSelected(true);				
				 break;
			case 1:
				 cbVatUECzynny.setSelected(true);
				 cbVatUENiezarejestrowany.setSelected(false);
				 break;
			case 2:
				 cbVatUECzynny.setSelected(true);
				 cbVatUENiezarejestrowany.setSelected(true);				
				break;
			default:
				break;
			}
			
			podatnikVatPanel.add(czynnyVATButton);
			podatnikVatPanel.add(cbVatUECzynny);
			podatnikVatPanel.add(niezarejestrowanyVATButton);
			podatnikVatPanel.add(cbVatUENiezarejestrowany);
			
			// Two rows of button/box pairs in two columns.
			TSpringUtilities.makeCompactGrid(podatnikVatPanel, 2, 2, 5, //initX
                    15, //initY
                    15, //xPad
                    20 ); //yPad
		
		} catch (EKeyboardException e) {
		     		e.printStackTrace();
		}
		return podatnikVatPanel;
	}
	
	/**
	 * Same construction as the EU panel, but it fills the non-EU boxes and uses CTRL+ALT
	 * shortcuts.
	 */
	private JPanel createPodatnikVatNonUEPanel() {
		JPanel podatnikVatPanel = new JPanel(new SpringLayout());
		try {
			cbVatNonUECzynny = new JCheckBox();
			cbVatNonUENiezarejestrowany = new JCheckBox();
			
			TIconedKeyButton czynnyVATButton = locUiToolkit
					.createIconedKeyButton(null,
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			czynnyVATButton.setText("czynny");

			IKeyDefinition[] kdCzynny = {TCommonVirtualKeys.createKeyDefinition("CTRL+ALT+VK_C") };
			IVirtualKey vkCzynny = TCommonVirtualKeys.createVirtualKey(
					"", kdCzynny, "", "");

			czynnyVATButton.setVirtualKey(vkCzynny.getKeyDefinitions(),
					locContext, vkCzynny.getKeyText());

			czynnyVATButton.addActionListener(new TCheckBoxActionListener(
					cbVatNonUECzynny));
			czynnyVATButton.setFocusable(true);
			
			TIconedKeyButton niezarejestrowanyVATButton = locUiToolkit.
				createIconedKeyButton(null,
									  TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			niezarejestrowanyVATButton.setText("niezarejestrowany");

			IKeyDefinition[] kdNiezarejestrowany = {TCommonVirtualKeys.createKeyDefinition("CTRL+ALT+VK_N") };
			IVirtualKey vkNiezarejestrowany = TCommonVirtualKeys.createVirtualKey(
					"", kdNiezarejestrowany, "", "");

			niezarejestrowanyVATButton.setVirtualKey(vkNiezarejestrowany.getKeyDefinitions(),
					locContext, vkNiezarejestrowany.getKeyText());

			niezarejestrowanyVATButton.addActionListener(new TCheckBoxActionListener(
					cbVatNonUENiezarejestrowany));

			niezarejestrowanyVATButton.setFocusable(true);
			
			// Decodes the stored non-EU code with the same 0/1/2 mapping as the EU panel.
			switch (locConfig.getVatNonUEPayer()) {
			case 0:
				 cbVatNonUECzynny.setSelected(false);
				 cbVatNonUENiezarejestrowany.setSelected(true);				
				 break;
			case 1:
				 cbVatNonUECzynny.setSelected(true);
				 cbVatNonUENiezarejestrowany.setSelected(false);
				 break;
			case 2:
				 cbVatNonUECzynny.setSelected(true);
				 cbVatNonUENiezarejestrowany.setSelected(true);				
				break;
			default:
				break;
			}
			
			podatnikVatPanel.add(czynnyVATButton);
			podatnikVatPanel.add(cbVatNonUECzynny);
			podatnikVatPanel.add(niezarejestrowanyVATButton);
			podatnikVatPanel.add(cbVatNonUENiezarejestrowany);
			
			TSpringUtilities.makeCompactGrid(podatnikVatPanel, 2, 2, 5, //initX
                    15, //initY
                    15, //xPad
                    20 ); //yPad
		
		} catch (EKeyboardException e) {
		     		e.printStackTrace();
		}
		return podatnikVatPanel;
	}
	
	/**
	 * Unlike the EU and non-EU groups, the three domestic VAT statuses are independent booleans,
	 * so any combination, including none, is stored as chosen.
	 */
	private JPanel createPodatnikVATPanel() {
		JPanel podatnikVatPanel = new JPanel(new SpringLayout());
		try {
			cbVATCzynny = new JCheckBox();
			cbVATZwolniony = new JCheckBox();
			cbVATNiezarejestrowany = new JCheckBox();
			
			TIconedKeyButton czynnyVATButton = locUiToolkit
					.createIconedKeyButton(null,
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			czynnyVATButton.setText("czynny");

			IKeyDefinition[] kdCzynny = {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_C") };
			IVirtualKey vkCzynny = TCommonVirtualKeys.createVirtualKey(
					"", kdCzynny, "", "");

			czynnyVATButton.setVirtualKey(vkCzynny.getKeyDefinitions(),
					locContext, vkCzynny.getKeyText());

			czynnyVATButton.addActionListener(new TCheckBoxActionListener(
					cbVATCzynny));
			czynnyVATButton.setFocusable(true);
			
			TIconedKeyButton zwolnionyVATButton = locUiToolkit.
				createIconedKeyButton(null,
									  TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			zwolnionyVATButton.setText("zwolniony");

			IKeyDefinition[] kdZwolniony = {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_Z") };
			IVirtualKey vkZwolniony = TCommonVirtualKeys.createVirtualKey(
					"", kdZwolniony, "", "");

			zwolnionyVATButton.setVirtualKey(vkZwolniony.getKeyDefinitions(),
					locContext, vkZwolniony.getKeyText());

			zwolnionyVATButton.addActionListener(new TCheckBoxActionListener(
					cbVATZwolniony));
			zwolnionyVATButton.setFocusable(true);
			
			TIconedKeyButton niezarejestrowanyVATButton = locUiToolkit.
				createIconedKeyButton(null,
									  TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			niezarejestrowanyVATButton.setText("niezarejestrowany");

			IKeyDefinition[] kdNiezarejestrowany = {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_N") };
			IVirtualKey vkNiezarejestrowany = TCommonVirtualKeys.createVirtualKey(
					"", kdNiezarejestrowany, "", "");

			niezarejestrowanyVATButton.setVirtualKey(vkNiezarejestrowany.getKeyDefinitions(),
					locContext, vkNiezarejestrowany.getKeyText());

			niezarejestrowanyVATButton.addActionListener(new TCheckBoxActionListener(
					cbVATNiezarejestrowany));
			niezarejestrowanyVATButton.setFocusable(true);
						
			// Seeded directly from the three config flags, with no code to decode.
			cbVATCzynny.setSelected(locConfig.isVatPayerCzynny());
			cbVATZwolniony.setSelected(locConfig.isVatPayerZwolniony());
			cbVATNiezarejestrowany.setSelected(locConfig.isVatPayerNiezarejestrowany());
			
			podatnikVatPanel.add(czynnyVATButton);
			podatnikVatPanel.add(cbVATCzynny);
			podatnikVatPanel.add(zwolnionyVATButton);
			podatnikVatPanel.add(cbVATZwolniony);
			podatnikVatPanel.add(niezarejestrowanyVATButton);
			podatnikVatPanel.add(cbVATNiezarejestrowany);
			
			// Three rows of button/box pairs in two columns.
			TSpringUtilities.makeCompactGrid(podatnikVatPanel, 3, 2, 5, //initX
                    15, //initY
                    15, //xPad
                    20);//yPad
		
		} catch (EKeyboardException e) {
			     e.printStackTrace();
		}
		return podatnikVatPanel;
	}
	
	/**
	 * Declares EKeyboardException instead of catching it, so a binding failure here aborts the
	 * whole build in create().
	 */
	private JPanel createCheckBoxPanel() throws EKeyboardException {

		cbRetailCustomer = new JCheckBox();
		cbCustomer = new JCheckBox();
		cbManufacturer = new JCheckBox();
		cbSupplier = new JCheckBox();
		cbShop = new JCheckBox();
		cbCentralStore = new JCheckBox();

		TIconedKeyButton btSuppliers = locUiToolkit.createIconedKeyButton(null,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btSuppliers
				.setText(Messages.getInstance().getString("TVECustomerList.Dostawcy"));

		// Customer-type shortcuts use plain CTRL with D, O, K, P, S and M; the VAT and person
		// panels add extra modifiers to their letters.
		IKeyDefinition[] kbSuppliers = { TCommonVirtualKeys
				.createKeyDefinition("CTRL+VK_D") };
		IVirtualKey vkSuppliers = TCommonVirtualKeys.createVirtualKey("",
				kbSuppliers, "", "");

		btSuppliers.setVirtualKey(vkSuppliers.getKeyDefinitions(), locContext,
				vkSuppliers.getKeyText());

		btSuppliers.addActionListener(new TCheckBoxActionListener(cbSupplier));

		btSuppliers.setFocusable(true);

		TIconedKeyButton btCustomers = locUiToolkit.createIconedKeyButton(null,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btCustomers
				.setText(Messages.getInstance().getString("TVECustomerList.Odbiorcy"));

		IKeyDefinition[] kbCustomers = { TCommonVirtualKeys
				.createKeyDefinition("CTRL+VK_O") };
		IVirtualKey vkCustomers = TCommonVirtualKeys.createVirtualKey("",
				kbCustomers, "", "");

		btCustomers.setVirtualKey(vkCustomers.getKeyDefinitions(), locContext,
				vkCustomers.getKeyText());

		btCustomers.addActionListener(new TCheckBoxActionListener(cbCustomer));

		btCustomers.setFocusable(true);

		TIconedKeyButton btRetailCustomers = locUiToolkit
				.createIconedKeyButton(null,
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btRetailCustomers
				.setText(Messages.getInstance().getString("TVECustomerList.Stali_klienci"));

		IKeyDefinition[] kbRetailCustomers = { TCommonVirtualKeys
				.createKeyDefinition("CTRL+VK_K") };
		IVirtualKey vkRetailCustomers = TCommonVirtualKeys.createVirtualKey(
				"", kbRetailCustomers, "", "");

		btRetailCustomers.setVirtualKey(vkRetailCustomers.getKeyDefinitions(),
				locContext, vkRetailCustomers.getKeyText());

		btRetailCustomers.addActionListener(new TCheckBoxActionListener(
				cbRetailCustomer));

		btRetailCustomers.setFocusable(true);

		TIconedKeyButton btManufacturer = locUiToolkit.createIconedKeyButton(
				null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btManufacturer
				.setText(Messages.getInstance().getString("TVECustomerList.Producenci"));

		IKeyDefinition[] kbManufacturer = { TCommonVirtualKeys
				.createKeyDefinition("CTRL+VK_P") };
		IVirtualKey vkManufacturer = TCommonVirtualKeys.createVirtualKey("",
				kbManufacturer, "", "");

		btManufacturer.setVirtualKey(vkManufacturer.getKeyDefinitions(),
				locContext, vkManufacturer.getKeyText());

		btManufacturer.addActionListener(new TCheckBoxActionListener(
				cbManufacturer));

		btManufacturer.setFocusable(true);

		TIconedKeyButton btShops = locUiToolkit.createIconedKeyButton(null,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btShops
				.setText(Messages.getInstance().getString("TVECustomerList.Sklepy"));

		IKeyDefinition[] kbShops = { TCommonVirtualKeys
				.createKeyDefinition("CTRL+VK_S") };
		IVirtualKey vkShops = TCommonVirtualKeys.createVirtualKey("", kbShops,
				"", "");
		btShops.setVirtualKey(vkShops.getKeyDefinitions(), locContext,
				vkShops.getKeyText());

		btShops.addActionListener(new TCheckBoxActionListener(cbShop));

		btShops.setFocusable(true);

		TIconedKeyButton btCentralStore = locUiToolkit.createIconedKeyButton(
				null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btCentralStore
				.setText(Messages.getInstance().getString("TVECustomerList.Magazyn_centralny"));

		IKeyDefinition[] kbCentralStore = { TCommonVirtualKeys
				.createKeyDefinition("CTRL+VK_M") };
		IVirtualKey vkCentralStore = TCommonVirtualKeys.createVirtualKey("",
				kbCentralStore, "", "");
		btCentralStore.setVirtualKey(vkCentralStore.getKeyDefinitions(),
				locContext, vkCentralStore.getKeyText());

		btCentralStore.addActionListener(new TCheckBoxActionListener(
				cbCentralStore));

		btCentralStore.setFocusable(true);

		// The seeded values come from config and are written back by fillFieldsInCustomerConfig()
		// even when the controls below are disabled, so a locked filter keeps its values
		// unchanged.
		cbRetailCustomer.setSelected(locConfig.isRetailCustomerSelected());
		cbCustomer.setSelected(locConfig.isCustomerSelected());
		cbManufacturer.setSelected(locConfig.isManufacturerSelected());
		cbSupplier.setSelected(locConfig.isSupplierSelected());
		cbShop.setSelected(locConfig.isShopSelected());
		cbCentralStore.setSelected(locConfig.isCentralStoreSelected());

		// When type changes are not allowed, both the boxes and their toggle buttons are disabled,
		// so clicking neither the box nor its button changes the selection.
		if (!locConfig.isFilterTypeChangeAllowed()) {

			cbRetailCustomer.setEnabled(false);
			cbCustomer.setEnabled(false);
			cbManufacturer.setEnabled(false);
			cbSupplier.setEnabled(false);
			cbShop.setEnabled(false);
			cbCentralStore.setEnabled(false);

			btRetailCustomers.setEnabled(false);
			btCustomers.setEnabled(false);
			btManufacturer.setEnabled(false);
			btSuppliers.setEnabled(false);
			btShops.setEnabled(false);
			btCentralStore.setEnabled(false);
		}

		// Pairs are added button then box, so each row of the 4-column grid holds two pairs:
		// suppliers and customers, retail customers and manufacturers, shops and central store.
		JPanel checkBoxPanel = new JPanel(new SpringLayout());
		checkBoxPanel.add(btSuppliers);
		checkBoxPanel.add(cbSupplier);
		checkBoxPanel.add(btCustomers);
		checkBoxPanel.add(cbCustomer);
		checkBoxPanel.add(btRetailCustomers);
		checkBoxPanel.add(cbRetailCustomer);
		checkBoxPanel.add(btManufacturer);
		checkBoxPanel.add(cbManufacturer);
		checkBoxPanel.add(btShops);
		checkBoxPanel.add(cbShop);
		checkBoxPanel.add(btCentralStore);
		checkBoxPanel.add(cbCentralStore);
		
		// Twelve children fill the 3 by 4 grid exactly, and the smaller xPad of 5 keeps the two
		// pairs in a row close together.
		TSpringUtilities.makeCompactGrid(checkBoxPanel, 3, 4, 5, //initX
                15, //initY
                 5, //xPad
                20);//yPad
		       
		return checkBoxPanel;
	}
	
	/**
	 * Shared listener that lets a large labelled button stand in for its small check box, whether
	 * triggered by a click or by its bound key.
	 */
	private class TCheckBoxActionListener implements ActionListener {

		private JCheckBox locCb = null;

		public TCheckBoxActionListener(JCheckBox locCb) {
			this.locCb = locCb;
		}

		/**
		 * Flips the box's current state, so two presses return it to where it started.
		 */
		public void actionPerformed(ActionEvent e) {
			if (locCb.isSelected()) {
				locCb.setSelected(false);
			} else {
				locCb.setSelected(true);
			}
			// Repaints the whole container so the flipped box shows at once.
			locCont.repaint();
		}
	}
	
	/**
	 * True only after OK was pressed; closing through cancel() alone leaves it false and the
	 * config as it was.
	 */
	public boolean isAcceptedFilter() {
		return isAcceptedFilter;
	}
}
