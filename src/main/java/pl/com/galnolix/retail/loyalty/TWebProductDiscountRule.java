/*
 * Holds one product entry of a loyalty rule. The id, code and Param1 are fixed at construction,
 * while type, quantity and price can be changed through setters. Callers match an entry either by
 * identifier, comparing the getHashCode values, or by product code. Both matchers return false
 * when this entry's own key is null.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Towar reguły lojalnościowej: identyfikator i kod towaru, typ (0 - towar, 1 - ilość, 2 - ilość i cena...),
 * ilość, cena i Param1 (np. numer kosza zestawu).
 */
public class TWebProductDiscountRule
{
   private final UdrIdentifier productId;
   private final String productCode;
   private int type;
   private INumber quantity;
   private INumber price;
   private final INumber param1;

   public TWebProductDiscountRule( final UdrIdentifier productId, final String productCode, final int type, final INumber quantity,
         final INumber price, final INumber param1 )
   {
      this.productId = productId;
      this.productCode = productCode;
      this.type = type;
      this.quantity = quantity;
      this.price = price;
      this.param1 = param1;
   }

   public UdrIdentifier getProductId()
   {
      return productId;
   }

   public String getProductCode()
   {
      return productCode;
   }

   public int getType()
   {
      return type;
   }

   public void setType( final int type )
   {
      this.type = type;
   }

   public INumber getQuantity()
   {
      return quantity;
   }

   public void setQuantity( final INumber quantity )
   {
      this.quantity = quantity;
   }

   public INumber getPrice()
   {
      return price;
   }

   public void setPrice( final INumber price )
   {
      this.price = price;
   }

   public INumber getParam1()
   {
      return param1;
   }

   /** Ten sam towar wg identyfikatora. */
   public boolean compareByProductId( final TWebProductDiscountRule other )
   {
      // Matching compares the identifiers' getHashCode values, not the identifier objects. A null
      // id on either side gives false, so two entries without ids never match. A null other throws
      // NullPointerException.
      return productId != null && other.productId != null && productId.getHashCode().equals( other.productId.getHashCode() );
   }

   /** Ten sam towar wg kodu. */
   public boolean compareByProductCode( final TWebProductDiscountRule other )
   {
      // Only this entry's code is null-checked. A null code on other gives false through
      // String.equals, but a null other throws NullPointerException.
      return productCode != null && productCode.equals( other.productCode );
   }
}
