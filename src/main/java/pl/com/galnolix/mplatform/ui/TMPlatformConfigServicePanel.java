/*
 * A Swing panel that edits the connection, timing and logging parameters of the M/platform service
 * and the per-shop identifiers, and lets the user save them, restore defaults, test the connection
 * or register shops. The constructor reads two flags from the database: isSerialAvailableShop
 * picks a single-shop form or a table of shop editors, and connectionStatus says whether the
 * database is reachable. It then builds the layout, loads the current values (remembering them as
 * org* baselines) and applies the edit lock. Save compares the fields with the baselines and the
 * stored identifiers, validates them, stops a running service, writes the changes and starts the
 * service again. Test and registration build a list of shops from the current, possibly unsaved,
 * field values, call getEvents for each one and then send a diagnostics packet.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.mplatform.TMPLatformDb;
import pl.com.galnolix.mplatform.TMPLatformMCUID;
import pl.com.galnolix.mplatform.TMPlatformApp;
import pl.com.galnolix.mplatform.TMPlatformKasa;
import pl.com.galnolix.mplatform.TMPlatformMCUIDEditor;
import pl.com.galnolix.mplatform.TMPlatformParamController;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.ECryptoException;
import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnostics;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsCompanies;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsDevices;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsLocations;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLRegistrationEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLRegistrationResponse;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformVerifyPacketException;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.filechooser.TFileChooserFactory;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableExtended;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;

/**
 * All state is held in instance fields shared by the button handlers. The table model is an inner
 * class, so it reads isEnable and writes into the same editor objects that verifyMcuIdS,
 * saveMcuIdS and prepareMcuidList use.
 */
public class TMPlatformConfigServicePanel extends JPanel {
    private static final long serialVersionUID =1L;

	/**
	 * Column kinds for the shop table. The order of the columns on screen comes from the array
	 * passed to TTableModelExtended, not from the order of these constants.
	 */
	private enum TLocFieldType {NAZWA, NR, MCUID, DOMYSLNY_NUMER_KASY};
	
    /**
     * Labels and fields are built in field initializers through createLabel/createTextField. They
     * therefore exist before the constructor body runs create, prepareParams and setEnable.
     */
    private JLabel lblServerAddress =createLabel("Adres serwera");
    private JTextField tfServerAdress=createTextField(30);
    private JLabel lblConnectTimeoutSec = createLabel("Timeout przy nawiązywaniu połączenia [s]");
    private JTextField tfConnectTimeoutSec = createTextField(30);
    private JLabel lblReadTimeoutSec = createLabel("Timeout przy odczytywaniu danych [s]");
    private JTextField tfReadTimeoutSec = createTextField(30);
    private JLabel lblTransmitionDelay =createLabel("Czas pomiędzy kolejnymi trans. [s]");
    private JTextField tfTransmitionDelay =createTextField(30);
    private JLabel lblDiagnosticInterval =createLabel("Co którą transmisję wysyłać pakiet diagnostyczny");
    private JTextField tfDiagnosticInterval =createTextField(30);

    private JLabel lblLogLevel =createLabel("Poziom logowania");
    private JComboBox<String> cbLogLevel =new JComboBox<String>();
    private JLabel lblEventPath =createLabel("Ścieżka do pliku zdarzeń");
    private JTextField tfEventPath=createTextField(35);
    
    /**
     * These strings must match java.util.logging.Level names. prepareParams selects
     * Level.getName() and restore selects Level.FINEST.toString(), and a non-editable JComboBox
     * ignores setSelectedItem for a value that is not in its list.
     */
    private String [] cbLogLevelTypes= new String [] {"SEVERE","WARNING","INFO","FINE","FINER","FINEST"};
    
    /**
     * Set once in the constructor from db.isAvailableShop(). When false, the two text fields below
     * hold the single shop's identifier and till number. When true, the table over mcuIdEditorList
     * is used instead.
     */
    private boolean isSerialAvailableShop = false;
    /**
     * Used only in single-shop mode, but restore, verifyMcuIdS, prepareMcuidList,
     * sendDiagnosticPackage and saveMcuIdS all read or write it.
     */
    private JTextField tfMCuidPos=createTextField(20);
    private JTextField tfDomyslnyNumerKasyPos=createTextField(20);

    /**
     * The org* fields are assigned only in prepareParams. They are the baseline that
     * isParamChanged and saveParamsToFile compare the edited fields against.
     */
    private String orgServerAddress=null;
    private String orgLogLevel=null;
    /**
     * Filled in the constructor only when the database is connected and in multi-shop mode;
     * otherwise it stays this empty list. The table model keeps this same list instance, so cell
     * edits change these editors directly.
     */
    private ArrayList<TMPlatformMCUIDEditor> mcuIdEditorList = new ArrayList<TMPlatformMCUIDEditor>();
    private int orgTransmitionDelay;
    private int orgDiagnosticInterval;
    private int orgConnectTimeoutSec = 0;
    private int orgReadTimeoutSec = 0;
    private String orgEventPath;
    /**
     * Read by setEnable and by the table model's isCellEditable. When false, fields become
     * read-only and table cells cannot be edited.
     */
    private boolean isEnable =true;
    
    /**
     * Kept as fields, not locals in create, because setEnable enables or disables them afterwards.
     */
    private JButton btnSave = new JButton("Zapisz");
    private JButton btnRestore = new JButton("Przywróć domyślne ust.");
    /**
     * Created only when the database is connected in multi-shop mode, and null otherwise. restore
     * touches it only on that same branch.
     */
    private JTableExtended tblShop;
    
    /**
     * Copied from db.getConnectionStatus() in the constructor. When false, identifier handling is
     * skipped and the test, registration, save and restore buttons are disabled.
     */
    boolean connectionStatus=true;
    
    private TMPLatformDb db;


    /**
     * The order matters. Mode, connection status and the editor list must be set before create,
     * because create hands mcuIdEditorList to the table model and chooses its layout from both
     * flags. prepareParams then fills the fields, and setEnable applies the lock last.
     */
    public TMPlatformConfigServicePanel(TMPLatformDb db, boolean isEnable, final ActionListener closeActionListener) {
    	this.db=db;
        this.isEnable=isEnable;
        
        isSerialAvailableShop = db.isAvailableShop();
        connectionStatus=db.getConnectionStatus();
        
        if(connectionStatus) {
        	if(isSerialAvailableShop) {
   			 // The shop editors are loaded with the central-warehouse parameter from the param
   			 // controller. This only happens when connected and in multi-shop mode.
   			 mcuIdEditorList =db.readMcuIdsForShop(TMPlatformApp.getApp().getParamController().readParamShowCentralWarehouse());
        	}
        }

        create(closeActionListener);
        prepareParams();
        
        setEnable();
    }
    
    /**
     * Stacks the sections into one single-column SpringLayout grid. closeActionListener is called
     * by Close unconditionally, and by Save only after a successful save.
     */
    private void create(final ActionListener closeActionListener) {
        for(String item : cbLogLevelTypes){
            cbLogLevel.addItem(item);
        }
        cbLogLevel.setFont(TMPlatformFont.fnTahoma12);

        tfTransmitionDelay.setHorizontalAlignment(SwingConstants.RIGHT);
        JPanel panPodstawowe=new JPanel(new SpringLayout());
        panPodstawowe.add(lblServerAddress);
        panPodstawowe.add(tfServerAdress);
        panPodstawowe.add(lblConnectTimeoutSec);
        tfConnectTimeoutSec.setHorizontalAlignment(SwingConstants.RIGHT);
        panPodstawowe.add(tfConnectTimeoutSec);
        panPodstawowe.add(lblReadTimeoutSec);
        tfReadTimeoutSec.setHorizontalAlignment(SwingConstants.RIGHT);
        panPodstawowe.add(tfReadTimeoutSec);
        panPodstawowe.add(lblTransmitionDelay);
        panPodstawowe.add(tfTransmitionDelay);
       
        // The row count is componentCount/2 because components are added as label/field pairs. The
        // 8 components here give a 4 x 2 grid.
        TSpringUtilities.makeCompactGrid(panPodstawowe,panPodstawowe.getComponentCount()/2, 2,
                0, 0,  
                5, 8);
        
        JPanel panDiagnostyczne=new JPanel(new SpringLayout());
        panDiagnostyczne.add(lblDiagnosticInterval);
        tfDiagnosticInterval.setHorizontalAlignment(SwingConstants.RIGHT);
        panDiagnostyczne.add(tfDiagnosticInterval);
        // A single row whose column count equals its component count: one label and one field, so
        // 1 x 2.
        TSpringUtilities.makeCompactGrid(panDiagnostyczne, 
        		1, panDiagnostyczne.getComponentCount(),
                0, 0,  
                5, 0);

        JPanel panLogowanie=new JPanel(new SpringLayout());
        panLogowanie.add(lblEventPath);
        panLogowanie.add(tfEventPath);
        
        panLogowanie.add(lblLogLevel);
        panLogowanie.add(cbLogLevel);
        TSpringUtilities.makeCompactGrid(panLogowanie, 
        		panLogowanie.getComponentCount()/2, 2,
                0, 0,  
                5, 8);
        
        
       
        btnSave.setFont(TMPlatformFont.fnTahoma12);
        btnSave.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                // saveParams returns false on validation failure or on an exception. In that case
                // the panel stays open so the user can correct the input.
                if(!saveParams())
                    return;

                closeActionListener.actionPerformed(evt);
            }
        });
        JButton btnExit =new JButton("Zamknij");
        btnExit.setFont(TMPlatformFont.fnTahoma12);
        btnExit.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                closeActionListener.actionPerformed(evt);
            }
        });
        
        JButton btnTestConnection =new JButton("Test połączenia");
        btnTestConnection.setFont(TMPlatformFont.fnTahoma12);
        btnTestConnection.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
            	testConnection();
            }
        });
        // Both test and registration read shop data and keys from the database, so they are
        // disabled when it is not connected.
        btnTestConnection.setEnabled(connectionStatus);
        
        JButton btnRegistration =new JButton("Rejestracja");
        btnRegistration.setFont(TMPlatformFont.fnTahoma12);
        btnRegistration.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
            	register();
            }
        });
        btnRegistration.setEnabled(connectionStatus);
        
        btnRestore.setFont(TMPlatformFont.fnTahoma12);
        btnRestore.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                restore();
            }
        });
    	  
        JPanel panBottom=new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel panBottomRight = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panBottomRight.add(btnSave);
        panBottomRight.add(btnExit);
        panBottom.add(btnRestore);
        panBottom.add(btnTestConnection);
        panBottom.add(btnRegistration);
        
        
        // Built after connectionStatus and isSerialAvailableShop are known. It returns either the
        // red no-connection label, the two-field form or the table.
        JPanel konfWykaz = createMcuIdConfigPanel();
        
        JPanel panForm =  new JPanel(new SpringLayout());
        panForm.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10,10,10,10),
                BorderFactory.createEmptyBorder()));
        panForm.add(createPanHeader("Konfiguracja serwisu"));
        panForm.add(panPodstawowe);
        panForm.add(panDiagnostyczne);
        
        JPanel panLog =  createPanHeader("Konfiguracja logowania us\u0142ug serwisu");
        panLog.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        
        panForm.add(panLog);
        panForm.add(panLogowanie);
        panForm.add(konfWykaz);
        // This extra row appears only when editing is locked. Because the grid below counts rows
        // from getComponentCount(), the added row is included without further changes.
        if(isEnable == false) {
	        JPanel panMessage = createPanHeader("Edycja parametr\u00f3w jest mo\u017cliwa przy wy\u0142\u0105czonej us\u0142udze");
	        panMessage.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
	        panForm.add(panMessage); 
        } 
        panForm.add(panBottom);
        panForm.add(panBottomRight);
        
        // One column, with one row per section added above: seven rows, or eight with the lock
        // message.
        TSpringUtilities.makeCompactGrid(panForm, 
        		panForm.getComponentCount(),1,
        		0, 0,  
        		0, 0);

        
        // A left-aligned FlowLayout with no gaps keeps panForm at its preferred size instead of
        // stretching it.
        this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        this.add(panForm);
    }
    
    /**
     * Returns one of three contents. With no database connection it shows a red message; in
     * single-shop mode it shows an identifier field and a till-number field; in multi-shop mode it
     * shows a scrolled table of the shop editors.
     */
    private JPanel createMcuIdConfigPanel() { 
    	
    	JPanel panMcuIdConfig=new JPanel();
    	
    	if(!connectionStatus){
    		JLabel lbl =new JLabel("Brak połączenia z bazą PC-Market");
    		lbl.setForeground(Color.RED);
    		lbl.setFont(TMPlatformFont.fnTahoma14);
    		panMcuIdConfig.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    		panMcuIdConfig.add(lbl);
    	}else{
    		panMcuIdConfig.setLayout(new SpringLayout());
    		panMcuIdConfig.add(createPanHeader("Konfiguracja sklep\u00f3w"));
    		if (isSerialAvailableShop == false){
    			// In single-shop mode the fields are filled straight from the database.
    			// isMcuIdsChanged later compares them against fresh reads of the same values.
    			tfMCuidPos.setText(db.readMcuId());
    			
    			String domyslnyNumerKasy = db.readDomyslnyNumerKasy();
    			
    			// An empty stored till number is replaced by one computed by
    			// przygotujDomyslnyNumerKasy(-1). -1 is the same magId argument that single-shop
    			// mode passes to readKasy and verifyDomyslnyNumerKasy.
    			if(domyslnyNumerKasy.length() == 0) {
    				domyslnyNumerKasy = String.valueOf(db.przygotujDomyslnyNumerKasy(-1));
    			}
    			
    			tfDomyslnyNumerKasyPos.setText(domyslnyNumerKasy);
    			
    			
    			
                JPanel panSklepKasa = new JPanel(new SpringLayout());
    			panSklepKasa.add(createLabel("Id sklepu:"));
    			panSklepKasa.add(tfMCuidPos);
    			
    			panSklepKasa.add(createLabel("Domy\u015blny numer kasy:"));
    			panSklepKasa.add(tfDomyslnyNumerKasyPos);
    			// Two label/field pairs laid out as a 2 x 2 grid with 3-pixel gaps.
    			TSpringUtilities.makeCompactGrid(panSklepKasa,
    					2, 2,
    					0, 0,  
    					3, 3);
    			panMcuIdConfig.add(panSklepKasa);
        		
            }else{
             
             
    			 // The columns shown are name, shop number, till number, then identifier. Only the
    			 // last two are editable, as decided by isCellEditable.
    			 TTableModelExtended tableModel =new TTableModelExtended(
    					 new TLocFieldType[] {TLocFieldType.NAZWA, TLocFieldType.NR, TLocFieldType.DOMYSLNY_NUMER_KASY , TLocFieldType.MCUID}, mcuIdEditorList);
		         tblShop =new JTableExtended();
		         tblShop.setModel(tableModel);
		         tblShop.setFont(TMPlatformFont.fnTahoma12);
		         // Row height is the font size plus 12. For a font of size s, the viewport below
		         // is (s + 12) * 10 pixels tall, which shows ten rows.
		         tblShop.setRowHeight(TMPlatformFont.fnTahoma12.getSize()+12);
		         tblShop.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		         
		
		         int tblWidth =0;
		         tblShop.getTableHeader().setFont(TMPlatformFont.fnTahoma12);
		         // Sums the per-column widths to size the viewport. For the four columns used here
		         // that is 200 + 60 + 140 + 80 = 480.
		         for(int i=0; i< tableModel.getColumnCount(); i++) {
		        	 tblWidth +=  tableModel.getColumnWidth(i);
		         }
		         tblShop.setPreferredScrollableViewportSize(new Dimension(tblWidth,  tblShop.getRowHeight()*10 ) );
		         tblShop.getTableHeader().setReorderingAllowed(false);
		
		         for(int i=0; i< tableModel.getColumnCount(); i++) {
		        	 // Each column gets a renderer aligned by getColumnJustify, so the shop number
		        	 // is centred and the others are left-aligned. Preferred widths repeat the
		        	 // model's widths.
		        	 tblShop.getColumnModel().getColumn(i).setCellRenderer(new TCellRenderer(tableModel.getColumnJustify(i)));
		        	 tblShop.getColumnModel().getColumn(i).setResizable(true);
		        	 tblShop.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getColumnWidth(i));
		         }

                JScrollPane srcl =new  JScrollPane(tblShop);
             
                srcl.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                srcl.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                 
                 // The width is the model's total of 480. The height comes from getTableHeight,
                 // which uses a fixed 24 per row capped at 10 rows, plus 28. For example, 3 shops
                 // give 72 + 28 = 100 and 15 shops give 240 + 28 = 268.
                 srcl.setPreferredSize(new Dimension(tableModel.getColumnWidth(),tableModel.getTableHeight()+28));

                 panMcuIdConfig.add(srcl);
                 panMcuIdConfig.setBorder(BorderFactory.createEmptyBorder(0, 0, 7, 0));
            }
    		// A single-column grid of the section header followed by either the form or the scroll
    		// pane.
    		TSpringUtilities.makeCompactGrid(panMcuIdConfig,
    				panMcuIdConfig.getComponentCount(), 1,
    				0, 0,  
    				0, 0);
    		
    	}

    	return panMcuIdConfig;
     
    }  
    
    
    /**
     * Builds a centred, bold, blue section title with a 5-pixel bottom gap. Some callers replace
     * this border with their own.
     */
    private JPanel createPanHeader(String napis) {
    	JLabel lbl = createLabel(napis);
    	lbl.setFont(TMPlatformFont.fnTahoma12Bold);
    	lbl.setForeground(Color.BLUE);
    	JPanel pan =new JPanel(new FlowLayout(FlowLayout.CENTER));
    	pan.add(lbl);
    	
    	 pan.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    	 return pan;
    }
    
    /**
     * Each value is shown in its field and also stored in the matching org* field. That org* copy
     * is the baseline that decides which parameters Save writes.
     */
    private void prepareParams(){
    	TMPlatformParamController paramsController = TMPlatformApp.getApp().getParamController();
        orgServerAddress =paramsController.readParamMPlatformServiceHost();
        tfServerAdress.setText(orgServerAddress);
        
        // The level is stored by its Level name so that it matches an entry of cbLogLevelTypes.
        orgLogLevel=paramsController.readParamMPlatformServiceLogLevel().getName();
        cbLogLevel.setSelectedItem(orgLogLevel);
		orgTransmitionDelay=paramsController.readParamTransmissionDelaySec();
		tfTransmitionDelay.setText(String.valueOf(orgTransmitionDelay));
        orgDiagnosticInterval=paramsController.readParamDiagnosticInterval();
		tfDiagnosticInterval.setText(String.valueOf(orgDiagnosticInterval));
		
		orgConnectTimeoutSec = paramsController.readParamConnectTimeoutSec();
		tfConnectTimeoutSec.setText(String.valueOf(orgConnectTimeoutSec));
		orgReadTimeoutSec = paramsController.readParamReadTimeoutSec();
		tfReadTimeoutSec.setText(String.valueOf(orgReadTimeoutSec));
        
        // If reading the path fails, orgEventPath stays null and the field stays empty.
        // isParamChanged then reports a change, and a save writes the field's text.
        try {
	        orgEventPath =paramsController.readParamMPlatformServiceLogFileName();
	        tfEventPath.setText(orgEventPath);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }
    /**
     * Only changes what is on screen after the user confirms; nothing is persisted until Save. If
     * an exception occurs part way through, it is logged at WARNING and the fields already set
     * keep their new values.
     */
    private void restore(){
    
		if(TMPlatformApp.getApp().getMainWindow().showQuestion ("Czy przywr\u00f3ci\u0107 ustawienia domy\u015blne? ", 
						   					  "Czy przywr\u00f3ci\u0107 ustawienia domy\u015blne? ")!=JOptionPane.YES_OPTION)		
				return;
		try {
	      	  TMPlatformParamController paramsController = TMPlatformApp.getApp().getParamController();
	
	          tfServerAdress.setText(paramsController.readParamMPlatformServiceHostDefault());
	          // The default log level is fixed to FINEST here rather than read from the param
	          // controller.
	          cbLogLevel.setSelectedItem(Level.FINEST.toString());
	    	  tfTransmitionDelay.setText(String.valueOf(paramsController.readParamTransmissionDelaySecDefault()));
	    	  tfDiagnosticInterval.setText(String.valueOf(paramsController.readParamDiagnosticIntervalDefault()));
	    	  tfConnectTimeoutSec.setText(String.valueOf(paramsController.readParamConnectTimeoutSecDefault()));
	    	  tfReadTimeoutSec.setText(String.valueOf(paramsController.readParamReadTimeoutSecDefault()));
	    	  
	    	  
	    	  tfEventPath.setText(paramsController.readParamMPlatformServiceLogFileNameDefault());
	          
	          // Identifier defaults are applied only when connected. In single-shop mode the
	          // identifier is cleared and the till number is recomputed. In multi-shop mode each
	          // editor gets an empty identifier and a till number computed from its magId.
	          if(connectionStatus){
	        	    if (isSerialAvailableShop == false){
	        	      tfMCuidPos.setText("");
	        	      tfDomyslnyNumerKasyPos.setText(String.valueOf(db.przygotujDomyslnyNumerKasy(-1)));
	        	    }else{
	        	    	for(TMPlatformMCUIDEditor tmp : mcuIdEditorList) {
	        	    		tmp.setMcuId("");
	        	    		tmp.setDomyslnyNumerKasy(String.valueOf(db.przygotujDomyslnyNumerKasy(tmp.getMagId())));
	        	    	}
	        	    	// The model fires no change events, because addTableModelListener is
	        	    	// empty. The table must therefore be refreshed explicitly to show the
	        	    	// edited editors.
	        	    	tblShop.refreshColumn();
	        	  }
	          }
	
		  } catch(Exception ex) {
		  			TMPlatformApp.getApp().getLogger().logEvent(Level.WARNING, "B\u0142ad przy ustawieniu domyslnych parametrow konfiguracji M/platform ", ex);
		  } 
    }
    /**
     * Returns true when there is nothing to save or when saving succeeds, and false when
     * validation rejects the input or an exception occurs. Any exception, including a
     * NumberFormatException from a non-numeric field, is logged and turned into false.
     */
    private boolean saveParams(){
        try{
            // Both checks run before validation. isParamChanged parses the numeric fields, so
            // non-numeric text already fails here and is caught below.
            boolean isParamChanged=isParamChanged();
            boolean isMcuIdsChanged = isMcuIdsChanged();
            if (isParamChanged == false && isMcuIdsChanged == false ){
                return true;
            }

            // With both flags false, multi-shop validation covers only changed or unsaved editors.
            // Editors with an empty identifier are accepted without a question.
            if (connectionStatus && !verifyMcuIdS(false,false))
                return false;

            // The service is stopped before writing and restarted afterwards only if it was
            // running before. A stopped service is not started by Save.
            boolean appRunning = TMPlatformApp.getApp().isRunning();
            if(appRunning) {
                TMPlatformApp.getApp().closeMPLatformWithBlock(true);
            }

            if(isParamChanged)
                saveParamsToFile();
            // Identifiers are written only when connected. In that case they were also validated
            // at the earlier check.
            if (connectionStatus && isMcuIdsChanged)
            	saveMcuIdS();

            if(appRunning) {
                TMPlatformApp.getApp().startMPlatformServiceAndDatabase(true);
            }
            
        } catch(Exception e){
        	e.printStackTrace();
        	TMPlatformApp.getApp().getLogger().logEvent(Level.WARNING, "B\u0142ad przy zapisywaniu parametrow konfiguracji M/platform", e);
        	return false;
        }
        return true;
    }
    /**
     * Returns true at the first field that differs from its org* baseline. Integer.valueOf throws
     * NumberFormatException for empty or non-numeric text, and the exception propagates to
     * saveParams.
     */
    private boolean isParamChanged(){
        if (((String)cbLogLevel.getSelectedItem()).equals(orgLogLevel) == false)
            return true;
        if (tfServerAdress.getText().equals(orgServerAddress) ==false)
            return true;
        if (Integer.valueOf(tfConnectTimeoutSec.getText()).intValue()  !=  orgConnectTimeoutSec)
        	return true;
        if (Integer.valueOf(tfReadTimeoutSec.getText()).intValue()  !=  orgReadTimeoutSec)
        	return true;
        if (Integer.valueOf(tfTransmitionDelay.getText()).intValue()  !=  orgTransmitionDelay)
            return true;
        if (Integer.valueOf(tfDiagnosticInterval.getText()).intValue()  !=  orgDiagnosticInterval)
            return true;
        // This comparison ignores letter case, so changing only the case of the path is not
        // reported as a change.
        if (tfEventPath.getText().equalsIgnoreCase(orgEventPath)  == false)
            return true;

        return false;
    }

    /**
     * Writes only the parameters whose field differs from its baseline. The numeric fields are
     * parsed again, so the same parsing rules as isParamChanged apply. EAppConfigException from
     * the controller propagates to saveParams.
     */
    private void saveParamsToFile()throws EAppConfigException{
    	TMPlatformParamController paramsController = TMPlatformApp.getApp().getParamController();
        String newItem = (String)cbLogLevel.getSelectedItem();
        if (newItem.equals(orgLogLevel) == false)
            paramsController.writeParamMPlatformServiceLogLevel(newItem);

        newItem = tfServerAdress.getText();
        if (newItem.equals(orgServerAddress) ==false)
            paramsController.writeParamMPlatformServiceHost(newItem);
        
        
        newItem = tfConnectTimeoutSec.getText();
        int iNewItem = Integer.valueOf(newItem).intValue();
        if ( iNewItem != orgConnectTimeoutSec)
            paramsController.writeParamConnectTimeoutSec(Integer.valueOf(newItem));
        
        newItem = tfReadTimeoutSec.getText();
        iNewItem = Integer.valueOf(newItem).intValue();
        if ( iNewItem != orgReadTimeoutSec)
            paramsController.writeParamReadTimeoutSec(Integer.valueOf(newItem));
        
        newItem = tfTransmitionDelay.getText();
        iNewItem = Integer.valueOf(newItem).intValue();
        if ( iNewItem != orgTransmitionDelay){
            paramsController.writeParamTransmissionDelaySec(Integer.valueOf(newItem));
            // The transmission delay is written twice: once to the param controller and once to
            // the database through db.
            db.writeParamTransmissionDelaySec(Integer.valueOf(newItem));
        }
        newItem = tfDiagnosticInterval.getText();
        iNewItem = Integer.valueOf(newItem).intValue();
        if ( iNewItem != orgDiagnosticInterval)
            paramsController.writeParamDiagnosticInterval(Integer.valueOf(newItem));
        
        newItem = tfEventPath.getText();
        if ( newItem.equals(orgEventPath)  == false)
            paramsController.writeParamMPlatformServiceLogFileName(newItem);
    }

    /**
     * Validates the identifier and till number of each shop to be checked, and shows an error
     * dialog at the first invalid value. In multi-shop mode, test and registration check every
     * editor, while save checks only changed or unsaved ones. For example, with three shops and
     * one empty identifier, a test validates the other two and then asks whether to continue with
     * only those.
     */
    private boolean verifyMcuIdS(boolean isTestConnection, boolean isRegistration){
    	if(isSerialAvailableShop == false){
    	 if (verifyMcuId(tfMCuidPos.getText()) == false)
             return false;
    	 // Single-shop mode validates against the tills returned for magId -1.
    	 if (verifyDomyslnyNumerKasy(tfDomyslnyNumerKasyPos.getText(),-1) == false)
             return false;
    	}else{
    		ArrayList<TMPlatformMCUIDEditor>  tmpMCUIDToVerification = new ArrayList<TMPlatformMCUIDEditor>(); 
    		 
    		for(TMPlatformMCUIDEditor tmp : mcuIdEditorList) {
    			if(isTestConnection  == true  || isRegistration == true || tmp.isChangedMCUid() == true || tmp.isChangedDomyslnyNumerKasy() == true || tmp.isDomyslnyNumerKasyNieZapisany() == true) {
    				tmpMCUIDToVerification.add(tmp);
    			}
    		}
    		
    		if(tmpMCUIDToVerification.size() > 0) {
    			ArrayList<TMPlatformMCUIDEditor> shopPustyMCUID = new ArrayList<TMPlatformMCUIDEditor>();
    			for(TMPlatformMCUIDEditor tmp : tmpMCUIDToVerification) {
    				// Editors with an empty identifier are collected rather than validated.
    				// prepareMcuidList and sendDiagnosticPackage skip the same editors.
    				if(tmp.getMcuId().equals(""))  {
    			   			shopPustyMCUID.add(tmp);
    			   			continue;
    		   		}
    				
    				if (verifyMcuId(tmp.getMcuId()) == false)
   					 	return false;
    				
    				if (verifyDomyslnyNumerKasy(tmp.getDomyslnyNumerKasy(),tmp.getMagId()) == false)
      					 return false;
    			}
    		   
    		   if (shopPustyMCUID.size() > 0 ) {
    			   // res starts as YES. On save, where both flags are false, no question is asked
    			   // and the empty identifiers are simply accepted.
    			   int res=JOptionPane.YES_OPTION;
    			   if(isTestConnection == true) {
    				 res = TMPlatformApp.getApp().getMainWindow().showQuestion ("Czy kontynuowa\u0107? ","Czy kontynuowa\u0107 wykonanie testu po\u0142\u0105czenia \n(tylko dla sklep\u00f3w z uzupe\u0142nionym \"Id sklepu\"?)");
                   } else if(isRegistration == true) {
                	 res = TMPlatformApp.getApp().getMainWindow().showQuestion ("Czy kontynuowa\u0107? ","Czy kontynuowa\u0107 operacje rejestracji \\ odnowienia \n(tylko dla sklep\u00f3w z uzupe\u0142nionym \"Id sklepu)\"?");
                   }
    			   
    			   if(res!=JOptionPane.YES_OPTION) {
    				   return false;
    			   }
    		   }
    		 }
    		}
        return true;
    }


    /**
     * Uses the current field values, not the saved ones. It validates, builds the shop list,
     * creates a client and calls getEvents for each shop with that shop's stored crypto. A
     * token-renewal code or a verify-packet error is reported for that shop and the loop moves on
     * to the next shop; any other server error, connection failure or unexpected exception ends
     * the loop. The diagnostics packet is sent only if no shop failed.
     */
    private void testConnection(){
        if (!verifyMcuIdS(true,false))
        	return;

        ArrayList<TMPLatformMCUID> mcuIdList= prepareMcuidList();
        IEventJournal eventLog = TMPlatformApp.getApp().getLogger();
        
        TMPlatformServiceClient clientMPlatform = null;
        try {
        	// The fields are in seconds and the client takes milliseconds, so "10" becomes 10000.
        	int connectTimeout = Integer.valueOf(tfConnectTimeoutSec.getText()).intValue() * 1000;
        	int readTimeout = Integer.valueOf(tfReadTimeoutSec.getText()).intValue()  * 1000;
        	
			// If the client cannot be created, the failure is only logged and no dialog is shown.
			clientMPlatform = new TMPlatformServiceClient(tfServerAdress.getText(), connectTimeout, readTimeout,  TMPlatformApp.getApp().getServiceLog(), new TXMLHandlerCreator());
		} catch (EJsonCommException e) {
			eventLog.logEvent(Level.WARNING, "[Test polaczenia] - blad przy tworzeniu klienta M/platform ", e);
			return;
		}

        boolean isErrorOccurred = false;
        for(TMPLatformMCUID tmp: mcuIdList){
            try{
                clientMPlatform.getEvents(tmp.getMcuidWithFirstPos(), tmp.getCrypto());
            } catch (EJsonCommException e) {
                // For this code the server was reached but the shop must be registered again. The
                // shop is marked as an error, and continue skips the break below so the next shop
                // is still tested.
                if  (TMPlatformServiceClient.ErrorMplClientApiV2.isTokenToRenewal(e.getCode()) ) { 
                    isErrorOccurred = true;
                    String msg = "Dla numeru sklepu: " + tmp.getNrSklepu() + " nale\u017cy przeprowadzi\u0107 proces rejestracji.";
                    eventLog.logEvent(Level.WARNING, "[Test polaczenia] - "+ msg , e);
                    TMPlatformApp.getApp().getMainWindow().showErrorMessage("Uzyskano po\u0142\u0105czenia z serwerem","Uzyskano po\u0142\u0105czenie z serwerem.\n"+msg);
                    continue;
                } else if (TMPlatformServiceClient.ErrorMplClientApiV2.getError(e.getCode()) != null) {
                    isErrorOccurred = true;
                    String msg = TMPlatformServiceClient.ErrorMplClientApiV2.getError(e.getCode()).getMessage();
                    eventLog.logEvent(Level.WARNING, "[Test polaczenia] - Dla numeru sklepu: " + tmp.getNrSklepu() + " serwer zwr\u00f3ci\u0142 kod b\u0142\u0119du: [" + e.getCode()+"]"+msg, e);

                    TMPlatformApp.getApp().getMainWindow().showErrorMessage("Uzyskano po\u0142\u0105czenia z serwerem","Uzyskano po\u0142\u0105czenie z serwerem.\nDla numeru sklepu: " + tmp.getNrSklepu() + " serwer zwr\u00f3ci\u0142 kod b\u0142\u0119du: " + e.getCode()+".\n"+msg);
                } else {
                    isErrorOccurred = true;
                    String msg = "Brak po\u0142\u0105czenia z serwerem.\nSprawd\u017a adres serwera oraz po\u0142\u0105czenie sieciowe.";
                    eventLog.logEvent(Level.WARNING, "[Test polaczenia] - Brak po\u0142aczenia ", e);
                    TMPlatformApp.getApp().getMainWindow().showErrorMessage("Brak po\u0142\u0105czenia z serwerem",msg);
                }
                // Reached for the other two EJsonCommException branches. A server error code or a
                // lost connection stops testing the remaining shops.
                break;
            } catch (TMPlatformVerifyPacketException e) {
            	isErrorOccurred = true;
                String strMsgShort =""; 
                String strMsgLong ="";
                
                eventLog.logEvent(Level.WARNING, "[Test polaczenia] - Brak polaczenia dla identyfikatora sklepu: " +tmp.getNrSklepu(), e);
                // Error 303 selects the unknown-identifier message pair; any other error uses the
                // generic no-connection pair. This branch has no break, so testing continues with
                // the next shop.
                if(e.getError() == 303) {
                	strMsgShort ="Nieznany identyfikator sklepu"; 
                	strMsgLong ="Uzyskano po\u0142\u0105czenie z serwerem.\nNieznany identyfikator sklepu: " + tmp.getNrSklepu() + " lub powi\u0105zany numer kasy.";
                } else {
                	strMsgShort = "Nie uzyskano po\u0142\u0105czenia z serwerem";
                	strMsgLong = "Nie uzyskano po\u0142\u0105czenia z serwerem dla identyfikatora sklepu: " +tmp.getNrSklepu() +".";
                }
                
                TMPlatformApp.getApp().getMainWindow().showErrorMessage(strMsgShort,strMsgLong);
	        } catch (Exception e) {
	        	isErrorOccurred = true;
	            eventLog.logEvent(Level.WARNING, "[Test polaczenia] - b\u0142ad przy probie polaczenia z serwerem", e);
	            TMPlatformApp.getApp().getMainWindow().showErrorMessage("B\u0142\u0105d przy pr\u00f3bie po\u0142\u0105czenia z serwerem","B\u0142\u0105d przy pr\u00f3bie po\u0142\u0105czenia z serwerem");
	            break;
	        }
        }

        // Diagnostics need every shop to have passed. A failure while sending them is logged at
        // SEVERE, and the message still says the connection itself works.
        if (isErrorOccurred  == false) {
            //wysylanie pakietu diagnostycznego
            try{
                sendDiagnosticPackage(clientMPlatform);
                TMPlatformApp.getApp().getMainWindow().showInfoMessage("Test po\u0142\u0105czenia zako\u0144czony sukcesem","Test po\u0142\u0105czenia zako\u0144czony sukcesem. Wys\u0142ano dane diagnostyczne. ");
            } catch (Exception e) {
                eventLog.logEvent(Level.SEVERE, "Test po\u0142\u0105czenia - b\u0142\u0105d przy wysy\u0142aniu danych diagnostycznych: "+e.getMessage(), e);
                TMPlatformApp.getApp().getMainWindow().showErrorMessage("Nie wys\u0142ano poprawnie danych diagnostycznych","Po\u0142\u0105czenie jest prawid\u0142owe. Nie wys\u0142ano poprawnie danych diagnostycznych. ");
            }
        }
    }
    
    /**
     * Collects the shops that need registration: those with no stored crypto, and those whose
     * getEvents answer carries a token-renewal code. Any other error stops the process before
     * anything is registered. After a confirmation listing the shop numbers, each shop is
     * registered, its new key and token are stored and a confirm packet is sent. Diagnostics
     * follow only if no step failed.
     */
    private void register(){
    	  
    	  if(verifyMcuIdS(false,true) == false) {
    	    	return;
    	  }
    	  
    	  ArrayList<TMPLatformMCUID> mcuIdList = prepareMcuidList();
          IEventJournal eventLog = TMPlatformApp.getApp().getLogger();
                    
          TMPlatformServiceClient clientMPlatform = null;
          try {
        	  int connectTimeout = Integer.valueOf(tfConnectTimeoutSec.getText()).intValue() * 1000;
          	 int readTimeout = Integer.valueOf(tfReadTimeoutSec.getText()).intValue()  * 1000;
          	
  			clientMPlatform = new TMPlatformServiceClient(tfServerAdress.getText(), connectTimeout, readTimeout,  TMPlatformApp.getApp().getServiceLog(),new TXMLHandlerCreator());
  		} catch (EJsonCommException e) {
  			eventLog.logEvent(Level.WARNING, "[Rejestracja] - blad przy tworzeniu klienta M/platform ", e);
  			return;
  		}
          
          boolean isError = false;
          
          ArrayList<TMPLatformMCUID> toRegisterList = new ArrayList<TMPLatformMCUID>();
          for(TMPLatformMCUID tmp: mcuIdList){
              try{
            	  // A shop without stored crypto cannot call getEvents, so it is queued for
            	  // registration without contacting the server.
            	  if(tmp.getCrypto() ==  null) {
            		  toRegisterList.add(tmp);
            		  continue;
            	  }
            	  
                  clientMPlatform.getEvents(tmp.getMcuidWithFirstPos(), tmp.getCrypto());
              } catch (EJsonCommException e) {
            	  if(TMPlatformServiceClient.ErrorMplClientApiV2.isTokenToRenewal(e.getCode())) {
                      toRegisterList.add(tmp);
                      continue;
                  } else if(TMPlatformServiceClient.ErrorMplClientApiV2.getError(e.getCode()) !=  null) {
                	  isError = true;
                	  String msg = TMPlatformServiceClient.ErrorMplClientApiV2.getError(e.getCode()).getMessage();
                      eventLog.logEvent(Level.WARNING, "[Rejestracja] - Dla numeru sklepu: " + tmp.getNrSklepu() + " serwer zwr\u00f3ci\u0142 kod b\u0142\u0119du: ["+e.getCode()+"]"+msg, e);
                      TMPlatformApp.getApp().getMainWindow().showErrorMessage("Uzyskano po\u0142\u0105czenia z serwerem","Uzyskano po\u0142\u0105czenie z serwerem.\nDla numeru sklepu: " + tmp.getNrSklepu() + " serwer zwr\u00f3ci\u0142 kod b\u0142\u0119du: " + e.getCode()+".\n"+msg);
                  } else {
                	  isError = true;
                	  String msg = "Brak po\u0142\u0105czenia z serwerem.\nSprawd\u017a adres serwera oraz po\u0142\u0105czenie sieciowe.";
                      eventLog.logEvent(Level.WARNING, "[Rejestracja] - Brak po\u0142aczenia ", e);
                      TMPlatformApp.getApp().getMainWindow().showErrorMessage("Brak po\u0142\u0105czenia z serwerem",msg);
                  } 
                  // Any server error code other than token renewal, or a lost connection, stops
                  // checking further shops. isError then makes the method return before
                  // registering anything.
                  break;
              } catch (TMPlatformVerifyPacketException e) {
                  // A verify-packet error marks isError but does not break, so the remaining shops
                  // are still checked before the method returns at the isError check.
                  isError = true;
                  String strMsgShort =""; 
                  String strMsgLong ="";
                  
                  eventLog.logEvent(Level.WARNING, "[Rejestracja] - Brak polaczenia dla identyfikatora sklepu: " + tmp.getNrSklepu(), e);
                  if(e.getError() == 303) {
                  	strMsgShort ="Nieznany identyfikator sklepu"; 
                  	strMsgLong ="Uzyskano po\u0142\u0105czenie z serwerem.\nNieznany identyfikator sklepu: " + tmp.getNrSklepu() + " lub powi\u0105zany numer kasy.";
                  } else {
                  	strMsgShort = "Nie uzyskano po\u0142\u0105czenia z serwerem";
                  	strMsgLong = "Nie uzyskano po\u0142\u0105czenia z serwerem dla identyfikatora sklepu: " +tmp.getNrSklepu() +".";
                  }
                  
                  TMPlatformApp.getApp().getMainWindow().showErrorMessage(strMsgShort,strMsgLong);
  	        } catch (Exception e) {
  	        	isError = true;
  	            eventLog.logEvent(Level.WARNING, "[Rejestracja] - b\u0142ad przy probie polaczenia z serwerem", e);
  	            TMPlatformApp.getApp().getMainWindow().showErrorMessage("B\u0142\u0105d przy pr\u00f3bie po\u0142\u0105czenia z serwerem","B\u0142\u0105d przy pr\u00f3bie po\u0142\u0105czenia z serwerem");
  	            break;
  	        }
          }


          if(isError == true) {
        	  return;
          }
          
          // If every shop answered without needing renewal, there is nothing to register and the
          // user is told so.
          if(toRegisterList.size() == 0) {
          	TMPlatformApp.getApp().getMainWindow().showErrorMessage("Brak sklep\u00f3w...","Brak sklep\u00f3w dla kt\u00f3rych mo\u017cna wykona\u0107 operacje rejestracji / odnowienia.");
            return;
          }
          
          String numeryToRegister = "";
          for(TMPLatformMCUID tmp: toRegisterList){
          	numeryToRegister+=tmp.getNrSklepu() + ",";
        	
          }
 
          // Drops the trailing comma; the list is non-empty because of the check above. For
          // example, shops 12 and 15 give "12,15".
          numeryToRegister = numeryToRegister.substring(0,numeryToRegister.length()-1);
          
          int res;
          String msg = "";
		// Only the wording differs: one shop uses the singular message, several use the plural.
		if(toRegisterList.size() == 1) {
			msg ="Sklep: " +  numeryToRegister + " wymaga procesu rejestracji.\nCzy chcesz kontynuowa\u0107?";
			res = TMPlatformApp.getApp().getMainWindow().showQuestion ("Czy kontynuowa\u0107...",msg);
		} else {
			msg ="Sklepy: " +  numeryToRegister + " wymagaj\u0105 procesu rejestracji.\nCzy chcesz kontynuowa\u0107?";
			res = TMPlatformApp.getApp().getMainWindow().showQuestion ("Czy kontynuowa\u0107...",msg);
		}

		if(res != JOptionPane.YES_OPTION) {
				return;
		}
    				
    		for(TMPLatformMCUID tmp: toRegisterList){
    			try {
		    		String nrSklepuMPlatform ="";
		    		// The database is asked again here only to add both shop numbers to the log
		    		// lines.
		    		if(db.isAvailableShop() == true) {
		    			nrSklepuMPlatform = " [nr sklepu M/platform: " + tmp.getNrSklepu() + ", PC-Market: " + tmp.getNrSklepuPCMarket() + "]";
		    		}
		     	
          	
		    		String id =tmp.getNrSklepu(); 
		    		String serialNumber =db.readSerialNumber();
		    		
		    		eventLog.logEvent(Level.FINE, "[Rejestracja] Wysylanie pakietu: Registration" + nrSklepuMPlatform);
					TMPLRegistrationEntry reg = new TMPLRegistrationEntry(serialNumber, id);
					// The registration request carries the database serial number and the shop
					// number. It is sent with the shop's current crypto, which is null for shops
					// queued at the crypto check above.
					TMPlatformServiceClient.THTTPResponseJson response = clientMPlatform.v2_registration(reg, tmp.getCrypto());
			        eventLog.logEvent(Level.FINE, "[Rejestracja] Odebranie pakietu: Registration" + nrSklepuMPlatform);
			        
			        // The response body supplies the new key and token. These form the
			        // TCryptoMPlatform that is stored and then used for the confirm packet.
			        TMPLRegistrationResponse regResponse = new TMPLRegistrationResponse(response.body);	
					TCryptoMPlatform crypto = new TCryptoMPlatform(regResponse.getCrypto_key(), regResponse.getToken());
					// Confirm is sent only after the new key and token are stored for the shop. If
					// storing fails, this shop gets no confirm, an error is reported, and the loop
					// moves on to the next shop.
					if(db.writeCryptoKey(tmp.getKontrIdPcMarket(), crypto) == false) {
						isError = true;
						eventLog.logEvent(Level.WARNING, "[Rejestracja] - b\u0142ad przy rejestracji sklepu " + tmp.getNrSklepu());
						TMPlatformApp.getApp().getMainWindow().showErrorMessage("B\u0142\u0105d przy rejestracji","B\u0142\u0105d przy rejestracji sklepu " +tmp.getNrSklepu());
						continue;
					}
					// The entry is updated so that the confirm packet and the later diagnostics
					// use the newly stored crypto.
					tmp.setCrypto(crypto);

		         	eventLog.logEvent(Level.FINE, "[Rejestracja] Wysy\u0142anie pakietu: Confirm" + nrSklepuMPlatform);
		         	clientMPlatform.v2_confirm(reg, tmp.getCrypto());
		        	eventLog.logEvent(Level.FINE, "[Rejestracja] Odebranie pakietu: Confirm" + nrSklepuMPlatform);
		        
		        TMPlatformApp.getApp().getMainWindow().showInfoMessage("Rejestracja dla sklepu zako\u0144czona sukcesem","Rejestracja dla numeru sklepu "+tmp.getNrSklepu()+ " zako\u0144czona sukcesem.");
    			} catch(Exception ex) {
    				isError = true;
    				ex.printStackTrace();
    	            eventLog.logEvent(Level.WARNING, "[Rejestracja] - b\u0142ad przy rejestracji sklepu " + tmp.getNrSklepu(), ex);
    	            TMPlatformApp.getApp().getMainWindow().showErrorMessage("B\u0142\u0105d przy rejestracji","B\u0142\u0105d przy rejestracji sklepu " +tmp.getNrSklepu());
    	            break;
    			}
    		}
          

          
          
          if(isError  == false) {
              //wysylanie pakietu diagnostycznego
              try{
                  sendDiagnosticPackage(clientMPlatform);
                  TMPlatformApp.getApp().getMainWindow().showInfoMessage("Rejestracja zako\u0144czona sukcesem","Rejestracja zako\u0144czona sukcesem. Wys\u0142ano dane diagnostyczne. ");
              } catch (Exception e) {
                  eventLog.logEvent(Level.SEVERE, "Rejestracja po\u0142\u0105czenia - b\u0142\u0105d przy wysy\u0142aniu danych diagnostycznych: "+e.getMessage(), e);
                  TMPlatformApp.getApp().getMainWindow().showErrorMessage("Nie wys\u0142ano poprawnie danych diagnostycznych","Po\u0142\u0105czenie jest prawid\u0142owe. Nie wys\u0142ano poprawnie danych diagnostycznych. ");
              }
          }
            
    }
    
  
    /**
     * Builds the shop list from the current field or editor values, with each shop's crypto read
     * from the database. Single-shop mode gives exactly one entry with a null identifier, zeros
     * for the numeric ids and the till number from its field. Multi-shop mode gives one entry per
     * editor with a non-empty identifier. The till-number parse throws for non-numeric text, so
     * callers validate first.
     */
    public ArrayList<TMPLatformMCUID> prepareMcuidList() {
        ArrayList<TMPLatformMCUID> result=new ArrayList<TMPLatformMCUID>();
        if (isSerialAvailableShop  == false){
	       TCryptoMPlatform crypto = db.readCrypto(TUdrIdFactory.createIdFactory().createNullIdentifier());
          result.add(new TMPLatformMCUID(
                        tfMCuidPos.getText(),
                        0,
                        TUdrIdFactory.createIdFactory().createNullIdentifier(),
                        0,
                        Integer.valueOf(tfDomyslnyNumerKasyPos.getText()).intValue(),
                        crypto));
        } else {	
        	for(TMPlatformMCUIDEditor tmp : mcuIdEditorList){
        		
        		if(tmp.getMcuId().equals(""))
        		 	continue;
        		
        		TCryptoMPlatform crypto = db.readCrypto(tmp.getKontrId());
        		result.add(new TMPLatformMCUID(
        				tmp.getMcuId(),
        				tmp.getMagId(),
                        tmp.getKontrId(),
                        tmp.getNrSklepu().intValue(),
                        Integer.valueOf(tmp.getDomyslnyNumerKasy()).intValue(),
                        crypto));
        	}
        }
        return result;
    }
    

    /**
     * Builds a diagnostics tree of companies, locations and devices, and sends it in one call.
     * Single-shop mode produces one company, whose NIP is read for the POS, with one location
     * keyed by the identifier field. Multi-shop mode produces one company per non-empty editor,
     * with the NIP read for that editor's PC-Market contractor and a location keyed by the shop
     * number. Each till becomes a device carrying its last receipt number and its PC-POS version.
     */
    private void sendDiagnosticPackage(TMPlatformServiceClient client) throws EJsonCommException, TMPlatformVerifyPacketException, ECryptoException {
        IEventJournal eventLog = TMPlatformApp.getApp().getLogger();
        eventLog.logEvent(Level.INFO, "Przygotowanie danych diagnostycznych w funkcji test po\u0142\u0105czenia");
        
        List<TMPLDiagnosticsCompanies> listCompanies = new ArrayList<TMPLDiagnosticsCompanies>();
        List<TMPLatformMCUID> mcuids = new ArrayList<TMPLatformMCUID>();
        
        if (isSerialAvailableShop  == false) {
        	List<TMPLDiagnosticsDevices> devices = new ArrayList<TMPLDiagnosticsDevices>();
			TMPLatformMCUID tmp = new TMPLatformMCUID(tfMCuidPos.getText(), 0, TUdrIdFactory.createIdFactory().createNullIdentifier(), 0, Integer.valueOf(tfDomyslnyNumerKasyPos.getText()).intValue(), db.readCrypto(TUdrIdFactory.createIdFactory().createNullIdentifier()));
			mcuids.add(tmp);					
			
        	tmp.setKasyList(db.readKasy(-1));
            for (TMPlatformKasa kasa : tmp.getKasyList()) {
                      // The device id is derived from the shop entry and the till number by
                      // getMcuid.
                      String idDev = tmp.getMcuid(kasa.getNumer());
                      int lastReceiptId = db.readLastReceiptNo(kasa.getKasaId());
                      String pcPosVersion = db.readPcPos7Version(kasa.getKasaId());
                      devices.add(new TMPLDiagnosticsDevices(idDev, String.valueOf(lastReceiptId), pcPosVersion));
              }
             List<TMPLDiagnosticsLocations> listLocations = new ArrayList<TMPLDiagnosticsLocations>();
             listLocations.add(new TMPLDiagnosticsLocations(tfMCuidPos.getText(), devices));
       
              String nip = db.readNipForPos();
              listCompanies.add(new TMPLDiagnosticsCompanies(nip, listLocations));
        } else {
        	
        	for(TMPlatformMCUIDEditor tmp : mcuIdEditorList) {
        		 if(tmp.getMcuId().equals(""))
        			 	continue;
        		 TMPLatformMCUID mcuidTmp = new TMPLatformMCUID(tmp.getMcuId(), tmp.getMagId(), tmp.getKontrId(), tmp.getNrSklepu().intValue(),  Integer.valueOf(tmp.getDomyslnyNumerKasy()).intValue(), db.readCrypto(tmp.getKontrId()));
				 mcuids.add(mcuidTmp);  
	                        
	             mcuidTmp.setKasyList(db.readKasy(mcuidTmp.getMagId()));
	                        
	                
	             List<TMPLDiagnosticsDevices> devices = new ArrayList<TMPLDiagnosticsDevices>();
	             for (TMPlatformKasa kasa : mcuidTmp.getKasyList()) {
	                      String idDev = mcuidTmp.getMcuid(kasa.getNumer());
	                      int lastReceiptId = db.readLastReceiptNo(kasa.getKasaId());
	                      String pcPosVersion = db.readPcPos7Version(kasa.getKasaId());
	                      devices.add(new TMPLDiagnosticsDevices(idDev, String.valueOf(lastReceiptId), pcPosVersion));
	              }
	                        
	              List<TMPLDiagnosticsLocations> listLocations = new ArrayList<TMPLDiagnosticsLocations>();
	              listLocations.add(new TMPLDiagnosticsLocations(mcuidTmp.getNrSklepu(), devices));
	                        
	              String nip = db.readNipForKontrahent(mcuidTmp.getKontrIdPcMarket());
	              listCompanies.add(new TMPLDiagnosticsCompanies(nip, listLocations));
        		 
        	}
        }
        
        String serialNumber = db.readSerialNumber();
        // The version array is split into "a.b.c" and a separate build number. For example, {3, 2,
        // 1, 45} gives ver "3.2.1" and build "45".
        int[] version = TMPlatformApp.getAppversion().asIntTab();
        String ver = String.valueOf(version[0])+"."+String.valueOf(version[1])+"."+ String.valueOf(version[2]);
        String build = String.valueOf(version[3]);
        String pcmarketVersion = db.readPcMarketVersion();
       
        TMPLDiagnostics diagnostics = new TMPLDiagnostics(ver, build, TDateTimeFactory.createDateTime(), serialNumber, pcmarketVersion, listCompanies);
        eventLog.logEvent(Level.INFO, "Wysy\u0142anie danych diagnostycznych w funkcji test po\u0142\u0105czenia");
                    
        // The whole packet, covering every shop, is sent with the crypto of the first shop in the
        // list.
        client.diagnostics(diagnostics, mcuids.get(0).getCrypto());
        
        eventLog.logEvent(Level.INFO, "Wys\u0142ano dane diagnostyczne w funkcji test po\u0142\u0105czenia");
    }
    
    
    /**
     * Accepts at most 8 characters that Integer.valueOf can parse. For example, "12345678" passes,
     * "123456789" is too long and "12a" is not a number. Because of the length limit, a
     * digits-only value never overflows an int.
     */
    private boolean verifyMcuId(String szMCUid){
        if (szMCUid.length() >8){
            TMPlatformApp.getApp().getMainWindow().showErrorMessage("Z\u0142y identyfikator sklepu",
                                                     "Id sklepu nie mo\u017ce by\u0107 d\u0142u\u017cszy ni\u017c 8 znak\u00f3w.\nParametry programu nie zosta\u0142y zapisane.");
            return false;
        }

        try {
            Integer.valueOf(szMCUid);
            return true;
        } catch (Exception e) {
        }

        TMPlatformApp.getApp().getMainWindow().showErrorMessage ("Z\u0142y identyfikator sklepu",  
        					"Id sklepu nie jest numerem.\nParametry programu nie zosta\u0142y zapisane.");
        return false;
    }
    
    /**
     * A default till number must have at most 4 characters, parse as an int, be greater than 0 and
     * match one of the till numbers returned by readKasy(magId). For example, with tills 1 and 2, "3"
     * is rejected and the message lists "1,2".
     */
    private boolean verifyDomyslnyNumerKasy(String szMCUid, int magId){
    	// The length check runs before parsing. For example, "12345" is rejected here, while
    	// "-123" passes this check and is rejected later as negative.
    	if (szMCUid.length() >4){
            TMPlatformApp.getApp().getMainWindow().showErrorMessage("Z\u0142y domy\u015blny numer kasy","Domy\u015blny numer kasy nie mo\u017ce by\u0107 wi\u0119kszy ni\u017c 9999.\nParametry u nie zosta\u0142y zapisane.");
            return false;
        }

        try {
            int nrKasyInt = Integer.valueOf(szMCUid);
            
            if(nrKasyInt == 0) {
            	TMPlatformApp.getApp().getMainWindow().showErrorMessage ("Z\u0142y domy\u015blny numer kasy",  "Domy\u015blny numer kasy nie mo\u017ce by\u0107 0.\nParametry programu nie zosta\u0142y zapisane.");            	
            	return false;
            }
            
            if(nrKasyInt < 0) {
            	TMPlatformApp.getApp().getMainWindow().showErrorMessage ("Z\u0142y domy\u015blny numer kasy",  "Domy\u015blny numer kasy nie mo\u017ce by\u0107 mniejszy od 0.\nParametry programu nie zosta\u0142y zapisane.");            	
            	return false;
            }
             
            // The allowed numbers are the till numbers that readKasy returns for this magId.
            ArrayList<TMPlatformKasa> nrKas = db.readKasy(magId);
            ArrayList<Integer> numery = new ArrayList<Integer>();
            for(TMPlatformKasa kasa : nrKas) {
            	numery.add(kasa.getNumer());
            }
           
            if(numery.contains(nrKasyInt)) {
            	return true;
            }

          	String wynik = "";
            for(int numer : numery) {
            	wynik+=numer+",";
            }
            // Joins the allowed numbers for the message and drops the trailing comma, so tills 1
            // and 2 give "1,2".
            wynik = wynik.substring(0, wynik.length()-1);
            
            TMPlatformApp.getApp().getMainWindow().showErrorMessage ("Z\u0142y domy\u015blny numer kasy",  "Wprowadzono b\u0142\u0119dny domy\u015blny numer kasy: " + szMCUid +". Dozwolone numery kas: "+wynik+ "\nParametry programu nie zosta\u0142y zapisane.");            	
            return false;

        } catch (Exception e) {
        }

        TMPlatformApp.getApp().getMainWindow().showErrorMessage ("Z\u0142y domy\u015blny numer kasy",  
        					"Domy\u015blny numer kasy nie jest numerem.\nParametry programu nie zosta\u0142y zapisane.");
        return false;
    }
    

    /**
     * Single-shop mode compares the fields against values freshly read from the database, not
     * against what was shown when the panel opened. Multi-shop mode relies on each editor's change
     * and not-yet-saved flags.
     */
    private boolean isMcuIdsChanged() {
    	if (isSerialAvailableShop  == false){
  	    	  String tmpMcuid = db.readMcuId();
  	    	  if (tfMCuidPos.getText().equals(tmpMcuid)  == false) 
  	    		  return true;
  	    	  tmpMcuid = db.readDomyslnyNumerKasy();
  	    	  if ( tfDomyslnyNumerKasyPos.getText().equals(tmpMcuid)  == false)
  	    		  return true;
  	    } else {
  	    	for(TMPlatformMCUIDEditor tmp : mcuIdEditorList) {
  	    		if(tmp.isChangedMCUid() == true || tmp.isChangedDomyslnyNumerKasy() == true || tmp.isDomyslnyNumerKasyNieZapisany() == true) {
  	    			return true;
  	    		}
  	    	}
  	    }
    	return false;
    }

    /**
     * Single-shop mode logs each value that differs from the database and writes the identifier
     * and till number together in one call if either changed. Multi-shop mode writes only the
     * editors flagged as changed or unsaved, in one batch.
     */
    private void saveMcuIdS(){
        if (isSerialAvailableShop == false){
        	String tmpMcuid = db.readMcuId();
        	String mcuidNew = tfMCuidPos.getText();

        	boolean isStartSaved = false;

        	if (mcuidNew.equals(tmpMcuid)  == false) {
         	TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, "Zmiana numeru McuId z "+tmpMcuid +" na " + mcuidNew);
        		isStartSaved = true; 
        	}

        	//DOMYSLNY NR KASY
        	tmpMcuid = db.readDomyslnyNumerKasy();
        	mcuidNew = tfDomyslnyNumerKasyPos.getText();
        	if (mcuidNew.equals(tmpMcuid)  == false) {
       	TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, "Zmiana domy\u015blnego numeru kasy z "+tmpMcuid +" na " + mcuidNew);
      	isStartSaved = true; 
        	}
        	
        	

        	if(isStartSaved  == true) {
        		// Both values are parsed again here, so they must already have passed
        		// verifyMcuIdS.
        		db.writeMcuid(Integer.valueOf(tfMCuidPos.getText()), Integer.valueOf(tfDomyslnyNumerKasyPos.getText()));
        	}
          
        } else {
        	ArrayList<TMPlatformMCUIDEditor> tmp = new ArrayList<TMPlatformMCUIDEditor>();
        	
        	 for(TMPlatformMCUIDEditor curr : mcuIdEditorList){
        		 if(curr.isChangedMCUid() == true || curr.isChangedDomyslnyNumerKasy() == true || curr.isDomyslnyNumerKasyNieZapisany() == true) {
        			 tmp.add(curr);
        		 }
           	}
        	 
        	 if(tmp.size() > 0) {
        		 db.writeMcuIdsForShop(tmp);
        	 }
        }
    }

    /**
     * Package-private helpers called from field initializers, so they run before the constructor
     * body.
     */
    JTextField createTextField(int length){
        JTextField result =new JTextField(length);
        result.setFont(TMPlatformFont.fnTahoma12);
        return result;
    }
    JLabel createLabel(String text){
        JLabel result =new JLabel(text);
        result.setFont(TMPlatformFont.fnTahoma12);
        return result;
    }
    


    /**
     * Opens a directory chooser that starts at the current path, and puts the chosen directory in
     * the event path field only when the user approves.
     */
    private void odczytajLogSciezke(){
        JFileChooser fileDialog=TFileChooserFactory.createDirectoriesChooserDialog(tfEventPath.getText());
        fileDialog.setDialogTitle("Wskaż katalog gdzie bed\u0105 zapisywane pliki logu");
        int rc=fileDialog.showOpenDialog(this);
        if(rc==JFileChooser.APPROVE_OPTION)
           tfEventPath.setText(fileDialog.getSelectedFile().getPath());
    }
    
    /**
     * Applies isEnable to the text fields and the log-level combo. Save and Restore also require a
     * database connection. Table cells are locked separately, through the model's isCellEditable.
     */
    private void setEnable() {
    	tfTransmitionDelay.setEditable(isEnable);
        tfDiagnosticInterval.setEditable(isEnable);
        tfServerAdress.setEditable(isEnable);
        tfConnectTimeoutSec.setEditable(isEnable);
        tfReadTimeoutSec.setEditable(isEnable);

        tfEventPath.setEditable(isEnable);
        tfMCuidPos.setEditable(isEnable);

        cbLogLevel.setEnabled(isEnable);
        
    	btnSave.setEnabled(isEnable && connectionStatus);
    	btnRestore.setEnabled(isEnable && connectionStatus);
    }
    
    /**
     * A table model that views the shared editor list, with columns chosen by the locFieldsType
     * array. It registers no listeners and does not sort, so the table is repainted only by
     * explicit refreshes such as the one in restore.
     */
    class TTableModelExtended implements ITableModelExtended{
    	private TLocFieldType[] locFieldsType = null;
        private ArrayList<TMPlatformMCUIDEditor> locMcuidList;
    	public TTableModelExtended(TLocFieldType[] locFieldsType, ArrayList<TMPlatformMCUIDEditor> locMcuidList) {
    		this.locFieldsType = locFieldsType;
    		this.locMcuidList = locMcuidList;
    	}
    	
    	/**
    	 * The height is capped at 10 rows of 24 pixels each. For example, 4 shops give 96 and 25
    	 * shops give 240.
    	 */
    	public int getTableHeight() {
    		int ilosc = locMcuidList.size();
    		
    		if(ilosc > 10) {
    			ilosc = 10;
    		}
    		
    		return ilosc*24;
    	}
    	
		@Override
		public int getRowCount() {
			return locMcuidList.size();
		}

		@Override
		public int getColumnCount() {
			return locFieldsType.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			switch(locFieldsType[columnIndex]) {
				case NAZWA:
					return "Nazwa";
				case NR:
					return "Nr sklepu";
				case MCUID:
					return "Id sklepu";
				case DOMYSLNY_NUMER_KASY:
					return "Domy\u015blny numer kasy";
				default:
				return "Nazwa nie znana";
					
			}
		}
		
		/**
		 * Fixed pixel widths per column kind. They are used both for the column preferred widths
		 * and for the viewport and scroll-pane sizes.
		 */
		public int getColumnWidth(int columnIndex) {
			switch(locFieldsType[columnIndex]) {
				case NAZWA:
					return 200;
				case NR:
					return 60;
				case MCUID:
					return 80;
				case DOMYSLNY_NUMER_KASY:
					return 140;
				default:
					return 50;		
			}
		}
		
		/**
		 * Only the shop-number column is centred; every other column is left-aligned.
		 */
		public int getColumnJustify(int columnIndex) {
			switch(locFieldsType[columnIndex]) {
				case NR:
					return SwingConstants.CENTER;
				default:
					return SwingConstants.LEFT;
			}
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Reads the enclosing panel's isEnable, so a locked panel makes every cell read-only.
			if(isEnable == false) {
        		return false;	
        	}
			
			switch(locFieldsType[columnIndex]) {
				case MCUID:
				case DOMYSLNY_NUMER_KASY:
					return true;
				default:
					return false;		
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch(locFieldsType[columnIndex]) {
				case NAZWA:
					return locMcuidList.get(rowIndex).getNazwa();
				case NR:
					return locMcuidList.get(rowIndex).getNrSklepu();
				case MCUID:
					return locMcuidList.get(rowIndex).getMcuId();
				case DOMYSLNY_NUMER_KASY:
					return locMcuidList.get(rowIndex).getDomyslnyNumerKasy();
				default:
					return "";
			}
		}

		/**
		 * Writes straight into the shared editor. Edits are therefore seen by verifyMcuIdS,
		 * isMcuIdsChanged and saveMcuIdS without any copying. Edits to other columns are ignored.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			
			switch(locFieldsType[columnIndex]) {
				case MCUID:
					locMcuidList.get(rowIndex).setMcuId((String) aValue);
					break;
				case DOMYSLNY_NUMER_KASY:
					locMcuidList.get(rowIndex).setDomyslnyNumerKasy((String) aValue);
					break;
			}

		}

		/**
		 * Listeners are discarded, so the model never notifies the table of changes.
		 */
		@Override
		public void addTableModelListener(TableModelListener l) {
		}

		@Override
		public void removeTableModelListener(TableModelListener l) {
		}

		/**
		 * The column index is copied to a final local so that the anonymous class can use it. Only
		 * the visible name is real; summaries and group names are empty.
		 */
		@Override
		public IBasicColumn getBasicColumn(int i) {
		    final int nr=i;	
		    return new IBasicColumn() {
		
		    	@Override
		    	public String getVisibleName() {
		    		return TTableModelExtended.this.getColumnName(nr);
		    	}
		
		    	@Override
		    	public String getSummary(int grupaNr) {
		    		return "";
		    	}
		
		    	@Override
		    	public boolean isDecimalSeparator() {
		    		return false;
		    	}

				@Override
				public String getGroupName(int grupaNr) {
					return "";
				}

		    };
		}
	     
		/**
		 * Sorting is not supported: the sort request is ignored and every column reports ordering
		 * 0.
		 */
		@Override
		public void sortByColumnNr(int n) {
		}

		@Override
		public int getColumnDataOrdering(int columnIndex) {
		   return 0;
		}

		/**
		 * The sum of all column widths. For the four columns used here that is 480, the width
		 * given to the scroll pane.
		 */
		public int getColumnWidth() {
			int result=0;
			for(int i=0; i<getColumnCount(); i++)
				result+=getColumnWidth(i);
			
			return result;
		}
	
	
    }

}
