/*
 * Builds the Swing panel for the customer-selection workflow step and wires its button to an
 * IWorkflowActionCustomer. The constructor only stores the action, toolkit, icons and list
 * configs, so create must run before any click. create lays out a select button, three
 * caption/value label pairs (name, address, NIP/PESEL) and a status icon that starts as the wait
 * icon. A click runs the action with a temporary TLocChangeLstener, which copies the reported
 * customer into the labels and switches the status to the OK icon. The action is given a
 * TLocCustomerActionUi, whose selectCustomer opens a modal customer list editor.
 */
package pl.com.galnolix.crm.workflow.actions.customer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.crm.workflow.base.IWorkflowActionUi;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.retail.customersui.ICheckChooseCustomer;
import pl.com.galnolix.retail.customersui.IVECustomerListColumnConfig;
import pl.com.galnolix.retail.customersui.IVECustomerListConfig;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Interfejs UI akcji  workflow wyboru klienta
 */
public class TWorkflowActionCustomerUi implements IWorkflowActionUi
{
  /**
   * The caption labels and the value labels (locNazwa, locAdres, locNip) stay null until create
   * builds them, and the click handler and listener dereference them.
   */
  private JLabel locLblNazwa=null;
  private JLabel locNazwa=null;
   private JLabel locLblAdres=null;
  private JLabel locAdres=null;
  private JLabel locLblNip=null;
  private JLabel locNip=null;
  
  private TIconedKeyButton  selectBtn=null;
  private IUiToolkit locUiToolkit=null;
  private IVirtualIcon locSelectIcon=null;
  private  IWorkflowActionCustomer locAction=null;
  private  IVECustomerListConfig locListCfg=null;
  private  IVECustomerListColumnConfig locListColCfg=null;
  /**
   * Taken from the create argument and validated after each label update, so the layout accounts
   * for the new text widths.
   */
  private IWorkflowActionUiContainer locCont=null;
  private IVirtualIcon locOkIcon=null;
  private IVirtualIcon locWaitIcon=null;
  private JLabel locStatusLbl=null;
  /**
   * Handed to each TLocCustomerActionUi and from there to the customer list editor factory.
   */
  private boolean customerCardWithLetters=false;

  @Override
  public JPanel create(IWorkflowActionUiContainer inCont) throws Exception
  {
    locCont=inCont;
   JPanel locP=new JPanel(new GridBagLayout());
    // The last four arguments 0,0,1,3 put the button in column 0, row 0, one cell wide and three
    // rows tall, spanning all three label rows.
    GridBagConstraints locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,0,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 0,0,1,3);
    	  
    
    selectBtn=locUiToolkit.createIconedKeyButtonWithScale(locSelectIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 90);
    selectBtn.setFont(locListCfg.getButtonFont());
    selectBtn.setPreferredSize(new Dimension(140,90));
    selectBtn.setMinimumSize(new Dimension(140,90));
    selectBtn.setText("Wybór klienta");
    
    selectBtn.addActionListener(new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent inArg0)
		{
		try
		{
			if (locAction.isEnabled())
			{
			// A new listener is attached per click and removed after doAction returns, so only
			// customers reported during that call update the labels.
			TLocChangeLstener locLis= new TLocChangeLstener();
			locAction.addChangeListener(locLis);
			locAction.doAction(new TLocCustomerActionUi(customerCardWithLetters));
			locAction.removeChangeListener(locLis);
			}else
			{
				// A disabled action needs no choice: the name label shows an explanatory text,
				// address and NIP are cleared, and the status goes straight to the OK icon.
				locNazwa.setText("Wybór klienta nie jest konieczny");
				locAdres.setText("");
				locNip.setText("");
				locStatusLbl.setIcon(locOkIcon.getIcon(100, false));
				locCont.validate();
			}
		}catch (Exception e)
		{
			// Exceptions from the action are printed and not rethrown out of the event handler,
			// and the labels keep whatever was set before the failure.
			e.printStackTrace();
		}
			
		}
	});
    
    
    
    
   locP.add(selectBtn, locCs);
    
    // Captions sit in column 1 with weightx 0, while the value labels use column 2 with weightx 1,
    // so only the values column takes extra width; rows 0, 1 and 2 hold name, address and NIP.
    locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,0,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 1,0,1,1);
    locLblNazwa=new JLabel("Nazwa klienta:");
    locLblNazwa.setFont(locListCfg.getTextFieldFont());
    locP.add(locLblNazwa, locCs);
    
    locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,1,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 2,0,1,1);
    locNazwa=new JLabel("");
    locNazwa.setFont(locListCfg.getTextFieldFont());
    locP.add(locNazwa, locCs);
    
    locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,0,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 1,1,1,1);
    locLblAdres=new JLabel("Adres klienta:");
    locLblAdres.setFont(locListCfg.getTextFieldFont());
    locP.add(locLblAdres, locCs);
    
    locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,1,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 2,1,1,1);
    locAdres=new JLabel("");
    locAdres.setFont(locListCfg.getTextFieldFont());
    locP.add(locAdres, locCs);
    
    locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,0,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 1,2,1,1);
    locLblNip=new JLabel("NIP/Pesel klienta:");
    locLblNip.setFont(locListCfg.getTextFieldFont());
    locP.add(locLblNip, locCs);
    
    locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,1,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 2,2,1,1);
    locNip=new JLabel("");
    locNip.setFont(locListCfg.getTextFieldFont());
    locP.add(locNip, locCs);
    
    
    // Shows the wait icon until a customer is reported or the step turns out to be unnecessary.
    locStatusLbl=new JLabel();
    locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));
    // Column 3 spanning rows 0 to 2 puts the status icon on the right edge, mirroring the button.
    locCs = createCs(GridBagConstraints.HORIZONTAL,0,0,0,1,
    	      GridBagConstraints.LINE_START, new Insets(10,10,10,10), 3,0,1,3);
    
    
    
    locP.add(locStatusLbl, locCs);
    
    
    
    locP.setBackground(Color.white);
    // Preferred and maximum size are equal, so layouts that honour the maximum keep the panel at
    // 700 by 100.
    locP.setPreferredSize(new Dimension(700,100));
    locP.setMaximumSize(new Dimension(700,100));
    
    locP.setBorder(BorderFactory.createLineBorder(Color.blue));
    

    return locP;
  
  }
  
  /**
   * Only stores the arguments; create later dereferences the toolkit, icons and list config.
   */
  public TWorkflowActionCustomerUi(IWorkflowActionCustomer inAction,IUiToolkit inUiTool,  IVirtualIcon inSelectIcon,  IVECustomerListConfig inListCfg,  IVECustomerListColumnConfig inListColCfg,IVirtualIcon inWaitIcon,IVirtualIcon inOkIcon,  boolean  withcustomercardletters)
  {
	  locUiToolkit=inUiTool;
      locSelectIcon=inSelectIcon;
      locAction=inAction;
      locListCfg=inListCfg;
      locListColCfg=inListColCfg;
      locWaitIcon=inWaitIcon;
      locOkIcon=inOkIcon;
      customerCardWithLetters=withcustomercardletters;
  }

  /**
   * Arguments are positional: fill, ipadx, ipady, weightx, weighty, anchor, insets, gridx, gridy,
   * gridwidth, gridheight. For example, the address value passes 2,1,1,1 last, placing it in
   * column 2, row 1, one cell wide.
   */
  private GridBagConstraints createCs(int inFill, int inIpadx, int inIpady, double inWeightx, double inWeighty,
      int inAnchor, Insets inInsets, int inGridx, int inGridy, int inGridwidth, int inGridheight)
  {
    GridBagConstraints locCs=new GridBagConstraints();
    locCs.fill=inFill;
    locCs.ipadx=inIpadx;
    locCs.ipady=inIpady;
    locCs.weightx=inWeightx;
    locCs.weighty=inWeighty;
    locCs.anchor=inAnchor;
    locCs.insets=inInsets;
    locCs.gridx=inGridx;
    locCs.gridy=inGridy;
    locCs.gridwidth=inGridwidth;
    locCs.gridheight=inGridheight;
    return locCs;
  }
	 
   
   /**
    * Fills the value labels from the reported customer, then sets the OK icon and revalidates the
    * container.
    */
   private  class TLocChangeLstener implements  IWorkflowActionCustomer.CustomerValueChangeListener
	  {
		@Override
		public void notifyChange(ICustomer inCustomer)
		{
			// inCustomer is dereferenced without a check, so a reported customer must not be null.
			locNazwa.setText(inCustomer.getName());
			// Joins the getUlicaDomLokal and getMiastoPoczta values with a single space.
			locAdres.setText(inCustomer.getUlicaDomLokal()+" "+inCustomer.getMiastoPoczta());
			locNip.setText(inCustomer.getNip());
			locStatusLbl.setIcon(locOkIcon.getIcon(100, false));
			locCont.validate();
			
		}
		  
	  }
   
   
   private class TLocCustomerActionUi implements IWorkflowActionCustomer.IWorkflowActionCustomerUi{
	   /**
	    * A copy of the card-letters flag is taken at construction and shadows the outer field of
	    * the same name.
	    */
	   private boolean customerCardWithLetters=false;

	public TLocCustomerActionUi(boolean customerCardWithLetters){
		super();
		this.customerCardWithLetters=customerCardWithLetters;
	}
	   
	@Override
	public void selectCustomer(IPropertyCustomerDefForList inSelectListDef)
	{
	   
	   
	    // Editor parameters with every CheckType argument and CheckUniqueTIN set to NO and
	    // AllowType set to YES.
	    IVECustomerParams newParams = TVECustomerFactory.
	            createVECustomerParams(IVECustomerParams.CheckType.NO, false, 
	        	    IVECustomerParams.CheckType.NO, 
	                IVECustomerParams.CheckType.NO, 
	                IVECustomerParams.CheckType.NO, 
	                IVECustomerParams.CheckType.NO, 
	                IVECustomerParams.CheckType.NO, 
	                IVECustomerParams.CheckType.NO, 
	                IVECustomerParams.CheckUniqueTIN.NO, 
	                IVECustomerParams.AllowType.YES);    

	        ICheckChooseCustomer locIff = TCheckChooseCustomerFactory.createDefault();     
	        
		    // The list is built from the action's definition, the shared toolkit, the list and
		    // column configs, and this object's card-letters flag.
		    IVisualEditor locVE=
		    		TVECustomerFactory.createVECustomerListWithTitle(locUiToolkit, inSelectListDef,  false,locListCfg,  locListColCfg,  false, "",customerCardWithLetters,
		    			       true, false, false, false, null, null, newParams, locIff,  null);
		    	
		    	    
		    // selectCustomer returns nothing, so the labels change only through the
		    // TLocChangeLstener registered by the click handler.
		    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locVE, true);
		    
	}
	   
	   
   }

}
