/*
 * Groups the EAN entries of one MX rule set with the required weight and set price read for that
 * set.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;

public class TMPLatformRuleEansSets {
    public INumber requiredWeight;
    public INumber price;
    public List<TMPLatformRuleEan> eansList = new ArrayList<>();

    /**
     * Stores the given list reference, replacing the default empty list.
     */
    public TMPLatformRuleEansSets(INumber requiredWeight, INumber price, List<TMPLatformRuleEan> eansList) {
        this.requiredWeight = requiredWeight;
        this.price = price;
        this.eansList = eansList;
    }

    public INumber getRequiredWeight() {
        return requiredWeight;
    }

    public INumber getPrice() {
        return price;
    }

    public List<TMPLatformRuleEan> getEansList() {
        return eansList;
    }
}
