/*
 * Product counterpart of the customer action contract. doAction receives a UI callback whose
 * selectProduct gets the product definition to pick from, and listeners receive the chosen
 * IProduct.
 */
package pl.com.galnolix.crm.workflow.actions.product;

import pl.com.galnolix.crm.workflow.base.IWorkflowAction;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IPropertyProductDef;

public interface IWorkflowActionProduct extends IWorkflowAction
{
  public interface ProductValueChangeListener
  {
    public void notifyChange(IProduct inProduct);
  } 
  

    public interface IWorkflowActionProductUi
    {
   	    public void selectProduct(IPropertyProductDef inSelectListDef);
    }
 
    public void addChangeListener(ProductValueChangeListener inListener); 
    
    public void removeChangeListener(ProductValueChangeListener inListener);
  
   /**
    * Unlike the customer action, no enabled flag is declared.
    */
   public void doAction(IWorkflowActionProductUi inUi) throws Exception;

}
