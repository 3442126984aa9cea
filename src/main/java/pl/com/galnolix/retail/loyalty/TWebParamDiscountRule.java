/*
 * Immutable rule parameter with a numeric type, an optional integer Param1 and a text Param2.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Parametr reguły lojalnościowej: typ (znaczenie) i wartości Param1 (liczba) i Param2 (tekst).
 */
public class TWebParamDiscountRule
{
   private final int paramType;
   private final Integer param1;
   private final String param2;

   public TWebParamDiscountRule( final int paramType, final Integer param1, final String param2 )
   {
      this.paramType = paramType;
      this.param1 = param1;
      this.param2 = param2;
   }

   public int getParamType()
   {
      return paramType;
   }

   public Integer getParam1()
   {
      return param1;
   }

   public String getParam2()
   {
      return param2;
   }

   /** Param2 jako liczba (pusty daje zero). */
   public INumber getParam2AsINumber()
   {
      // Trims before checking and parsing, so null, "" or "  " give ZERO and " 12 " is parsed as
      // "12"; any other text is left to createNumber.
      return param2 == null || param2.trim().length() == 0 ? TNumbersFactory.ZERO : TNumbersFactory.createNumber( param2.trim() );
   }
}
