/*
 * Filters loyalty rules down to those in force at the current moment. Each rule is checked for
 * date range, then day of week, then daily time window. Rules that fail any check, or whose date
 * handling throws EInvalidDateTimeException, are left out. The returned array keeps the input
 * order.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TWebLoyaltyFuntionsPeriodicity {

    public static IWebLoyaltyDiscountRule[] filtrRuleActiveNow(IWebLoyaltyDiscountRule[] ruleListToFiltr){
        ArrayList<IWebLoyaltyDiscountRule> resultList = new ArrayList<>();
        IDateTime dataNow = TDateTimeFactory.createDateTime();

        for(IWebLoyaltyDiscountRule rule: ruleListToFiltr){
            try {

                // Date1 is an inclusive start and Date2 an exclusive end; either may be null for
                // an open bound. After these, the current weekday must be in the rule's day set.
                if(rule.getDate1()!=null && rule.getDate1().compareTo(dataNow) >0){
                    continue;
                }
                if(rule.getDate2()!=null && rule.getDate2().compareTo(dataNow) <=0){
                    continue;
                }
                //weeks
                if(!rule.getDayOfWeek().contains(dataNow.getDayInWeek()))continue;

               //hours
                boolean filtrStop=true;
                // Times carry only a clock part, so each one is duplicated and given today's date
                // before comparison, leaving the rule's own values unchanged.
                if(rule.getTimeFrom()!=null){
                    // A TimeTo earlier than TimeFrom means the window crosses midnight. For
                    // example, 22:00–06:00 keeps the rule at 23:30 or 05:00 but drops it at 12:00.
                    // filtrStop then becomes false, so the plain upper-bound check below is
                    // skipped.
                    if(rule.getTimeTo()!=null &&  rule.getTimeTo().compareTo(rule.getTimeFrom())<0){
                        IDateTime dateTimeTimeFrom = rule.getTimeFrom().duplicate();
                        dateTimeTimeFrom.setDate(dataNow.getYear(), dataNow.getMonth(), dataNow.getDay());
                        IDateTime dateTimeTimeTo = rule.getTimeTo().duplicate();
                        dateTimeTimeTo.setDate(dataNow.getYear(), dataNow.getMonth(), dataNow.getDay());
                        if(!(dataNow.compareTo(dateTimeTimeTo) <=0 || dataNow.compareTo(dateTimeTimeFrom) >=0)){
                            continue;
                        }else{
                            filtrStop=false;
                        }
                    }else{
                        IDateTime dateTimeTemp = rule.getTimeFrom().duplicate();
                        dateTimeTemp.setDate(dataNow.getYear(), dataNow.getMonth(), dataNow.getDay());
                        if(filtrStop && dataNow.compareTo(dateTimeTemp) <0){
                            continue;
                        }
                    }
                }

                // Handles ordinary windows and rules with only TimeTo set, and both ends are
                // inclusive. With 08:00–16:00 the rule is kept at exactly 16:00 and dropped just
                // after.
                if(filtrStop && rule.getTimeTo()!=null ){
                    IDateTime dateTimeTemp= rule.getTimeTo().duplicate();
                    dateTimeTemp.setDate(dataNow.getYear(), dataNow.getMonth(), dataNow.getDay());
                    if(dataNow.compareTo(dateTimeTemp)>0)continue;
                }

                resultList.add(rule);
            } catch (EInvalidDateTimeException e) {
               // The exception is discarded, so a rule whose times cannot be given today's date is
               // silently left out.
               e.toString();
            }
        }
        return resultList.toArray(new IWebLoyaltyDiscountRule[resultList.size()]);
    }

}
