/*
 * Defines a customer-selecting workflow action. doAction receives a UI callback whose
 * selectCustomer gets the list definition to choose from. Registered listeners receive the chosen
 * ICustomer.
 */
package pl.com.galnolix.crm.workflow.actions.customer;

import pl.com.galnolix.crm.workflow.base.IWorkflowAction;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;

public interface IWorkflowActionCustomer extends IWorkflowAction
{
  public interface CustomerValueChangeListener
  {
    public void notifyChange(ICustomer inCustomer);
  } 
  

    public interface IWorkflowActionCustomerUi
    {
   	    public void selectCustomer(IPropertyCustomerDefForList inSelectListDef);
    }
 
    public void addChangeListener(CustomerValueChangeListener inListner); 
    
    public void removeChangeListener(CustomerValueChangeListener inListener);
  
   public void doAction(IWorkflowActionCustomerUi inUi) throws Exception;
   
   /**
    * When the flag is false, the panel skips doAction and marks the step as done.
    */
   public void setEnabled(boolean enabled);
   
   public boolean isEnabled();
}
