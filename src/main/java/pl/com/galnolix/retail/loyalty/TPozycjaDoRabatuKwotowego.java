/*
 * Snapshots one receipt line (position, quantity, price, value, base prices and UUID) so that an
 * amount discount can be worked out without reading the setter again. The setter constructor reads
 * each value by index and decides whether the line may take a discount. The value constructor
 * takes the values directly and always allows it. duplicate copies every field into a new object.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Zapamiętywana zawartość pozycji paragonu niezbędna do zastosowania rabatu kwotowego.
 */
public class TPozycjaDoRabatuKwotowego
{
   /**
    * Used only by duplicate, which overwrites every field right after construction.
    */
   private TPozycjaDoRabatuKwotowego()
   {
      ;
   }

   /**
    * 
    * @param setter
    * @param checkProducer jeśli false, rabat na pozycji nie jest dopuszczony
    * @param index
    * @throws ELoyaltyException
    */
   public TPozycjaDoRabatuKwotowego( final ILoyaltyDiscountSetter setter, final boolean checkProducer, final int index) throws ELoyaltyException
   {
      this.poz          = index;
      this.quantity     = setter.getItemQuantity( index);
      this.price        = setter.getPrice( index);
      this.value        = setter.getItemValue( index);
      this.basePrice    = setter.getItemBasePrice( index);
      this.basePriceMin = setter.getItemBasePriceMin( index);
      this.uuId   = setter.getItemUUID( index);
      
      // Any failing check leaves isAllowDiscount false. When checkProducer is false, short-circuit
      // evaluation skips all the item checks on the setter.
      if( checkProducer && setter.isItemPriceOpenOrOnlyDiscountFromCard( index) && !setter.isItemStorno( index) && !setter.isItemPackage( index)  && !setter.isItemPrepaid( index) )               
      {
         isAllowDiscount = true;
      }
   }


   public TPozycjaDoRabatuKwotowego( final INumber quantity, final INumber price, final INumber value, final INumber basePrice, final INumber basePriceMin, int poz, final UUID uuId)
   {
      this.poz          = poz;
      this.quantity     = quantity;
      this.value     = value;
      this.price     = price;
      this.basePrice = basePrice;
      this.basePriceMin = basePriceMin;
      // Unlike the setter constructor, no item checks are made here, so the line is always
      // eligible.
      this.isAllowDiscount = true;
      this.uuId =uuId;
   }


   public TPozycjaDoRabatuKwotowego duplicate()
   {
      // The copy shares the same INumber and UUID references as this object; only the object
      // holding them is new.
      TPozycjaDoRabatuKwotowego returned = new TPozycjaDoRabatuKwotowego();

      returned.poz                  = this.poz;
      returned.quantity             = this.quantity;
      returned.price                = this.price;
      returned.value                = this.value;
      returned.basePrice            = this.basePrice;
      returned.basePriceMin         = this.basePriceMin;
      returned.isAllowDiscount      = this.isAllowDiscount;      
      returned.uuId                  = this.uuId;

      return returned;
   }


   public void debug()
   {
      // Prints to standard output and leaves out the base prices, UUID and eligibility flag.
      System.out.println( "poz = " + this.poz + " quantity = " + this.quantity + " price = " + this.price + " value = " + this.value);
   }
   
   
   public int      poz = 0;
   public INumber  quantity = null;
   public INumber  price = null;
   public INumber   value = null;
   public INumber   basePrice = null;
   public INumber   basePriceMin = null;
   public UUID uuId =null;
   /**
    * Stays false unless a constructor sets it.
    */
   public boolean   isAllowDiscount = false;   
}
