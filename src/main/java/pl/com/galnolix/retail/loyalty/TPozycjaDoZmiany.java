/*
 * Holds a receipt line's index, quantity and UUID to be changed, with a flag for a line split off
 * as new.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Pozycja paragonu podlegająca zmianie.
 */
public class TPozycjaDoZmiany
{
   public int     index = 0;
   public INumber quantity = TNumbersFactory.ZERO;
   public boolean isWydzielonaJakoNowa = false;
   
   public UUID    uuid = null;   
   public  UUID    orgUuid = null;   

   public TPozycjaDoZmiany( final int index, final UUID uuid, final INumber quantity, final boolean isWydzielonaJakoNowa)
    {
       this.index = index;
       this.uuid= uuid;   
       // Both UUIDs start out equal, and setUUid replaces only uuid, so orgUuid keeps the value
       // given at construction.
       this.orgUuid= uuid;   
       this.quantity = quantity;
       this.isWydzielonaJakoNowa = isWydzielonaJakoNowa;
    }
   
   public void setUUid( final UUID uuid)
   {
     this.uuid = uuid;
   }

}
