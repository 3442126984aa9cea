/*
 * Holds one EAN entry of a promotion rule, parsed from a JSON object, with its quantity threshold
 * and optional discount converted to INumber. equalsEan defines the identity that TMPLatformRule
 * uses when it merges duplicate entries.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TMPLatformRuleEan {
    
    private boolean isDiscounted;
    private String ean;
    private INumber amountForDiscount;
    private INumber discount;

    public boolean isDiscounted() {
        return isDiscounted;
    }

    public String getEan() {
        return ean;
    }

    public INumber getAmountForDiscount() {
        return amountForDiscount;
    }

    public INumber getDiscount() {
        return discount;
    }

    public TMPLatformRuleEan(JSONObject ean){
        this.isDiscounted = ean.getBoolean("isDiscounted");
        this.ean = ean.getString("ean");
        // A "weight" key takes precedence; "amountForDiscount" is read only when it is absent, so
        // one of the two must exist.
        if(ean.has("weight"))
            this.amountForDiscount = TNumbersFactory.createNumber(ean.getString("weight"));
        else
            this.amountForDiscount = TNumbersFactory.createNumber(ean.getString("amountForDiscount"));
        // discount stays null when the key is missing.
        if(ean.has("discount"))
            this.discount = TNumbersFactory.createNumber(ean.getString("discount"));
    }
    
    /**
     * Two entries match when their EAN strings are equal and their isDiscounted flags agree; the
     * numeric values are ignored.
     */
    static boolean equalsEan(TMPLatformRuleEan e1, TMPLatformRuleEan e2){
        if(!e1.ean.equals(e2.ean))
            return false;
        if(e1.isDiscounted != e2.isDiscounted)
            return false;
        return true;
    }
    
    public void debug(){
        System.out.println("    isDiscounted = " + isDiscounted);
        System.out.println("    ean = " + ean);
        System.out.println("    amountForDiscount = " + amountForDiscount);
        System.out.println("    discount = " + discount);
    }
}
