/*
 * Holds a rule's used-rule descriptions and a flag saying whether its discount covered all items.
 * The no-argument constructor gives an empty list and false, which is the result for a rule that
 * did not fire. The list is stored and returned as the same reference, so a caller that adds to it
 * changes this result.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;

/**
 * Wynik przeliczenia jednej reguły nakładającej rabaty sama: opisy użycia reguły oraz informacja,
 * czy rabat objął wszystkie pozycje (wtedy kolejne reguły nie są już liczone). Pusty wynik -
 * reguła nie zadziałała.
 */
public class TLoyaltyRuleCalculated
{
   /** Stan przeliczenia pozycji przez regułę. */
   public enum TLoyaltyRuleCalculatedType
   {
      PRZELICZONO
   }

   private final ArrayList<IPCLRuleUsed> usedRuleList;
   private final boolean discountOnAllItems;

   public TLoyaltyRuleCalculated()
   {
      this( new ArrayList<>(), false);
   }

   public TLoyaltyRuleCalculated( ArrayList<IPCLRuleUsed> usedRuleList, boolean discountOnAllItems)
   {
      this.usedRuleList = usedRuleList;
      this.discountOnAllItems = discountOnAllItems;
   }

   public ArrayList<IPCLRuleUsed> getUsedRuleList()
   {
      return usedRuleList;
   }

   public boolean isDiscountOnAllItems()
   {
      return discountOnAllItems;
   }
}
