/*
 * Holds one receipt line's part in a used loyalty rule: its position and UUID, whether it
 * triggered the rule or received the discount, the discount type and amount, the expected
 * discount, quantity and points. Instances are built through
 * TWebLoyaltyFactory.createPCLRuleUsedItem, since the constructor is package-private.
 * TWebLoyaltyFactory.webRuleDesc2Udr reads them back and stores the mode and discount type as
 * integer codes taken from the two AsInt methods.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.UUID;

import pl.com.galnolix.pos72db.Pos72ReceiptItemRule;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLRuleUsedItem {
    
    public enum TPCLRuleUsedItemMode {
            TRIGGER, DISCOUNT
    };

    private int index = 0;
    private UUID uuid;
    private TPCLRuleUsedItemMode mode = TPCLRuleUsedItemMode.DISCOUNT; 
    private IDiscount.DiscountType discountType = IDiscount.DiscountType.VALUE; // typ rabatu
    private INumber discountValue = TNumbersFactory.ZERO;
    /**
     * May be null, and so may quantity; webRuleDesc2Udr then leaves out Number2 or Number3 for
     * this item instead of writing zero.
     */
    private INumber discountExpected = null;       // rabat oczekiwany
    private INumber quantity = null;
    private INumber pointsValue = TNumbersFactory.ZERO;

    /**
     * Every field is taken as given with no null checks. webRuleDesc2Udr later requires uuid and
     * discountValue to be non-null.
     */
    TPCLRuleUsedItem(int index, UUID uuid, TPCLRuleUsedItemMode mode, 
            IDiscount.DiscountType discountType, INumber discountValue, INumber discountExpected, 
            INumber quantity, INumber pointsValue){
        this.index = index;
        this.uuid = uuid;
        this.mode = mode;
        this.discountType = discountType;
        this.discountValue = discountValue;
        this.discountExpected = discountExpected;
        this.quantity = quantity;
        this.pointsValue = pointsValue;
    }
    
    public void debug(){

        System.out.println("kolejnosc     =" + this.index);
        System.out.println("mode           =" + this.mode);
        System.out.println("discount      =" + this.discountType + "  " + this.discountValue);
        System.out.println("discountValue =" + this.discountValue);
        System.out.println("quantity      =" + this.quantity);

    }

    public TPCLRuleUsedItemMode getMode() {	
    	return mode;
    }
    
    /**
     * Gives the Pos72ReceiptItemRule code that webRuleDesc2Udr stores as Int1. The discount code
     * is also the fallback for any other mode.
     */
    public int getModeAsInteger(){
        switch(mode) {
	        case DISCOUNT: return Pos72ReceiptItemRule.znDiscount;
	        case TRIGGER: return Pos72ReceiptItemRule.znTrigger;
	        default: return Pos72ReceiptItemRule.znDiscount;
        }   	
    }

    public int getKolejnosc(){
        return index;
    }
    
    public UUID getUUID() {
    	return uuid;
    }

    public INumber getQuantity(){
        return quantity;
    }

    public INumber getDiscountValue(){
        return discountValue;
    }

    public INumber getDiscountExpected(){
        return discountExpected;
    }

    public IDiscount.DiscountType getDiscountType(){
        return discountType;
    }

    /**
     * VALUE gives 0 and RATE gives 1. Any other discount type also falls through to 0. The result
     * is stored as Int2 of the serialized item.
     */
    public int getDiscountTypeAsInt() {
        switch(discountType){
            case VALUE: return 0;
            case RATE: return 1;
        }

        return 0;	
    }

    public INumber getPointsValue() {
        return pointsValue;
    }

};
