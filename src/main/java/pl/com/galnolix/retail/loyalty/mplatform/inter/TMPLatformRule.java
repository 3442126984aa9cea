/*
 * Parses one promotion rule from a JSON object into fields and EAN lists that callers read through
 * getters. The constructor reads the scalar keys first, then maps the type code to a number and
 * picks one of two layouts. Type MX fills ruleEansSetList from a "sets" array, and every other
 * type fills eansList from a flat "eans" array, so each rule fills only one of the two lists. Each
 * EAN entry is parsed by TMPLatformRuleEan, and each set is wrapped with its weight and price in
 * TMPLatformRuleEansSets. All state is set in the constructor; the class has no setters.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TMPLatformRule {

    private String promotionId;
    private long rowId;
    private String type;
    private String status;
    private String positionDescription;
    private String advertisement;
    private String dateFrom;
    private String dateTo;
    private int limit = 0;
    private String name;
    /**
     * Filled only for non-MX rules, and after the constructor's merge it holds at most one entry
     * per pair of EAN and isDiscounted flag.
     */
    ArrayList<TMPLatformRuleEan> eansList = new ArrayList<>();
    /**
     * Filled only for MX rules, with one entry per element of "sets", in input order.
     */
    ArrayList<TMPLatformRuleEansSets> ruleEansSetList = new ArrayList<>();

    /**
     * Every key except promotionName is required; org.json's getString, getLong and getInt throw
     * JSONException when a key is missing, so a malformed rule aborts construction.
     */
    public TMPLatformRule(JSONObject regula) {
        this.promotionId = regula.getString("promotionId");
        this.rowId = regula.getLong("rowId");
        this.type = regula.getString("type");
        this.status = regula.getString("status");
        this.positionDescription = regula.getString("positionDescription");
        this.advertisement = regula.getString("advertisement");
        this.dateFrom = regula.getString("dateFrom");
        this.dateTo = regula.getString("dateTo");
        this.limit = regula.getInt("limit");
        // name stays null when promotionName is absent.
        if(regula.has("promotionName")) {
            this.name = regula.getString("promotionName");
        }
        // 5005 = "MX" rule: EAN sets with a required weight and a set price
        if (getTypeAsInt() == 5005) {
            JSONArray setArray = regula.getJSONArray("sets");
            for (int i = 0; i < setArray.length(); i++) {
                JSONObject eanSet = setArray.getJSONObject(i);

                List<TMPLatformRuleEan> eansListInSet = new ArrayList<>();
                JSONArray eanTable = eanSet.getJSONArray("eans");
                for (int j = 0; j < eanTable.length(); j++) {
                    eansListInSet.add(new TMPLatformRuleEan(eanTable.getJSONObject(j)));
                }

                // Weight and price are read with getString before conversion, so the JSON must
                // carry them as string values.
                INumber requiredWeightNumber = TNumbersFactory.createNumber(eanSet.getString("requiredWeight"));
                INumber priceNumber = TNumbersFactory.createNumber(eanSet.getString("setPrice"));
                TMPLatformRuleEansSets ruleEansSet = new TMPLatformRuleEansSets(requiredWeightNumber, priceNumber, eansListInSet);
                ruleEansSetList.add(ruleEansSet);
            }
        } else {
            // Unknown type codes, for which getTypeAsInt returns -1, also take this branch and
            // need an "eans" array.
            JSONArray eans = regula.getJSONArray("eans");
            for (int i = 0; i < eans.length(); i++) {
                JSONObject ean = eans.getJSONObject(i);
                TMPLatformRuleEan eanObject = new TMPLatformRuleEan(ean);

                // keep only the best discount per EAN: highest for percentage rules, lowest otherwise
                boolean eanFound = false;
                for (int x = 0; x < eansList.size(); x++) {
                    // Matching compares both the EAN and isDiscounted, so the same EAN can be kept
                    // twice, once for each flag value.
                    if (TMPLatformRuleEan.equalsEan(eanObject, eansList.get(x))) {
                        eanFound = true;
                        // Example: a PR rule lists the same entry at discount 10 and then 15;
                        // compareTo is positive, so 15 replaces 10. A WC rule given the same input
                        // keeps 10, and equal discounts keep the earlier entry.
                        int bestSoFar = eanObject.getDiscount().compareTo(eansList.get(x).getDiscount());
                        if (isRegulaProcentowa()) {
                            if (bestSoFar > 0) {
                                eansList.set(x, eanObject);
                            }
                        } else {
                            if (bestSoFar < 0) {
                                eansList.set(x, eanObject);
                            }
                        }
                    }
                }

                if (!eanFound) {
                    eansList.add(eanObject);
                }
            }
        }
    }

    /**
     * Matches the code exactly and case-sensitively, so any other string, including a lowercase
     * code, yields -1.
     */
    public int getTypeAsInt() {
        if (type.equals("ZW")) {
            return 5004;
        } else if (type.equals("WP")) {
            return 5003;
        } else if (type.equals("WC")) {
            return 5002;
        } else if (type.equals("PR")) {
            return 5001;
        } else if (type.equals("OO")) {
            return 5000;
        } else if (type.equals("MX")) {
            return 5005;
        } else {
            return -1;
        }
    }

    /**
     * True only for type PR (5001), and the constructor uses this to decide which discount wins a
     * merge.
     */
    public boolean isRegulaProcentowa() {
        if (getTypeAsInt() == 5001) {
            return true;
        } else {
            return false;
        }
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getPositionDescription() {
        return positionDescription;
    }

    public String getAdvertisement() {
        return advertisement;
    }

    public int getLimit() {
        return limit;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    /**
     * Returns the internal list itself, so changes a caller makes show up in this rule.
     */
    public ArrayList<TMPLatformRuleEan> getEansList() {
        return eansList;
    }

    public ArrayList<TMPLatformRuleEansSets> getRuleEansSetList() {
        return ruleEansSetList;
    }

    public String getName() {
        return name;
    }

    /**
     * Prints the scalar fields and each flat EAN entry to standard output; name and the MX sets
     * are not printed.
     */
    public void debug() {
        System.out.println("promotionId =" + promotionId);
        System.out.println("rowId  =" + rowId);
        System.out.println("type   =" + type);
        System.out.println("status =" + status);
        System.out.println("positionDescription =" + positionDescription);
        System.out.println("advertisement =" + advertisement);
        System.out.println("dateFrom =" + dateFrom);
        System.out.println("dateTo   =" + dateTo);
        System.out.println("limit    =" + limit);
        for (TMPLatformRuleEan ean : eansList) {
            ean.debug();
        }

    }

}
