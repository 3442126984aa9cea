/*
 * Turns recipe patterns into ingredient structs: every formula is loaded, its pattern is read for
 * the shop, and only patterns of type 0 are converted. Ingredient holds the produced product and
 * scales every IngredientItem to one unit of that product. IngredientItem keeps a negated quantity
 * and a price and reports a rounded non-negative value. Item prices can be replaced with a
 * shop-independent price before conversion. A pattern whose construction fails with
 * ArithmeticException is logged and left out, and the resource is released at the end when
 * pSaveChanges is set.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcmReceptury;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmRecepturyToPosIngredient {

   /**
    * Returns one struct per imported pattern, in the order of the HashMap key set, which is
    * unspecified. When pSetIndependentPrice is true, pIndependentShopId is unboxed, so it must not
    * be null then.
    */
   static UdrStruct[] readIngredient(int pShopId,
                                     boolean pSetIndependentPrice,
                                     Integer pIndependentShopId,
                                     IEventJournal pEJ,
                                     ISqlDbResource pSqlResource,
                                     boolean pSaveChanges) throws ESqlDbException, UdrException {

      ArrayList<UdrStruct> locRet = new ArrayList<UdrStruct>();
      try {                        
         HashMap<Integer, TPcmReceptury.TPcmFormulaParam> locFormList = TPcmReceptury.findFormulaAll(pSqlResource,false);
         
         for (Integer locFormCode : locFormList.keySet()) {
            TPcmReceptury.TPcmFormulaParam locParams = locFormList.get(locFormCode);
            
            // Formulas with null parameters are skipped without a log entry.
            if (locParams != null) {
               UdrStruct locWz = TPcmReceptury.czytajWzorzec(locParams.getWzid(), pShopId, pSqlResource, false);

               try {
                   // A missing TypWzorca field counts as type 0; a missing pattern is skipped.
                   int locTypWzorca = 0;
                   if (locWz != null && locWz.hasField("TypWzorca")) {
                      locTypWzorca = locWz.getFieldIntegerValue("TypWzorca");
                   }

                   // importuję tylko wzorce typu 0, pozostałe są pomijane
                   if (locWz != null && locTypWzorca == 0) {
                      Ingredient locIng = new Ingredient(locWz);
                      if (pSetIndependentPrice) {
                         locIng.setIndependentPriceForShop(pIndependentShopId, pSqlResource);
                      }
                      locRet.add(locIng.toUdr());
                   }
               } catch (ArithmeticException e) {
                  if (pEJ != null) {
                     pEJ.logEvent(Level.INFO, "Ilość towaru przychodowego na recepturze jest równa 0! - wzorzec nie zostanie zaimportowany");
                  }
               }
            }
         }

         UdrStruct[] locArray = new UdrStruct[locRet.size()];
         locRet.toArray(locArray);
         return locArray;
      } catch (UdrException e) {
         throw e;
      } catch (ESqlDbException e) {
         throw e;
      } finally {
         // This runs both on success and on exception. With pSaveChanges false, the resource is
         // left to the caller.
         if (pSaveChanges) {
            pSqlResource.release();
         }
      }
   }

   private static class Ingredient {

      private INumber quantity;
      private int productExtId;
      private String nazwa = "";
      private String nazwaWzorca = "";
      private int automatyczny;
      private ArrayList<IngredientItem> ingredientItems;

      /**
       * Reads the produced product (TowarPrzych), the Automatyczny flag and the Pozycje rows, then
       * rescales item quantities to one unit of product.
       */
      Ingredient(UdrStruct pStruct) throws UdrException, ArithmeticException {
         UdrStruct locTowarPrzych = pStruct.getFieldStructValue("TowarPrzych");
         automatyczny = pStruct.getFieldIntegerValue("Automatyczny");
         UdrTable locIngredientItems = pStruct.getFieldTableValue("Pozycje");

         quantity = TNumbersFactory.createNumber(locTowarPrzych.getFieldBigDecimalValue("quantity"));
         productExtId = locTowarPrzych.getFieldIntegerValue("Towid");
         nazwa = locTowarPrzych.getFieldStringValue("nazwa");
         nazwaWzorca = pStruct.getFieldStringValue("nazwa");   // wzorzec receptury

         ingredientItems = new ArrayList<IngredientItem>();
         for (int locIndex = 0; locIndex < locIngredientItems.getCount(); locIndex++) {
            ingredientItems.add(new IngredientItem((UdrStruct) locIngredientItems.getValue(locIndex)));
         }


         // For a quantity other than one, each item is multiplied by 1/quantity at 4 decimals. For
         // example, quantity 3 gives a coefficient of 0.3333, so an item of 6 (stored as -6)
         // becomes -1.9998. A zero quantity makes this division the source of the
         // ArithmeticException that readIngredient logs.
         if (quantity.compareTo(TNumbersFactory.ONE) != 0) {
            INumber locCoeff = TNumbersFactory.ONE.divideStd(quantity, 4);
            for (IngredientItem Ingredient : ingredientItems) {
               Ingredient.quantityCoeff(locCoeff);
            }
         }

      }

      boolean isAutomatyczny() {
         if (automatyczny == 1) {
            return true;
         }
         return false;
      }

      /**
       * Builds the struct consumers read; IsAuto carries the raw Automatyczny integer, not a
       * boolean.
       */
      UdrStruct toUdr() throws UdrException {
         TBasicUdrStruct locStruct = new TBasicUdrStruct();
         locStruct.addIntegerValue("PacketExtId", productExtId);
         locStruct.addStringValue("name", nazwa);
         locStruct.addStringValue("IngredientName", nazwaWzorca);
         locStruct.addIntegerValue("IsAuto", automatyczny);

         TBaseUdrTable locItems = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
         for (IngredientItem locItem : ingredientItems) {
            locItems.addElement(locItem.toUdr());
         }
         locStruct.addTableValue("IngredientItems", locItems);
         return locStruct;
      }

      /**
       * Looks up each item by its product id, passing its current price along, and the returned
       * number replaces that price. This costs one lookup per item.
       */
      void setIndependentPriceForShop(int _pShopId, ISqlDbResource _pSqlDb) throws ESqlDbException, UdrException {

         for (IngredientItem locItem : ingredientItems) {
            INumber locNewPrice = TPcmTowar.readIndependentPriceForShop(_pShopId, locItem.getTowid(), locItem.getPrice(), _pSqlDb, false);
            locItem.setPrice(locNewPrice);
         }
      }

   };

   private static class IngredientItem {

      private INumber quantity;
      private INumber price;
      private int ingredientExtId;

      IngredientItem(UdrStruct pStruct) throws UdrException {
         // Item quantities are stored negated, so an input of 2 becomes -2 and stays negative in
         // the output struct.
         quantity = TNumbersFactory.createNumber(pStruct.getFieldBigDecimalValue("quantity")).negate();
         price = TNumbersFactory.createNumber(pStruct.getFieldBigDecimalValue("CenaDet"));
         ingredientExtId = pStruct.getFieldIntegerValue("towid");
      }

      void quantityCoeff(INumber pCoeff) {
         quantity = pCoeff.multiply(quantity);
         quantity.round(4);
      }

      INumber getPrice() {
         return price;
      }

      int getTowid() {
         return ingredientExtId;
      }

      void setPrice(INumber pNewPrice) {
         price = TNumbersFactory.createNumber(pNewPrice);
      }

      UdrStruct toUdr() {
         // The value is price times quantity, rounded to 2 places and made non-negative. For
         // example, price 4.00 with quantity -1.5 gives -6.00, reported as 6.00, while quantity is
         // emitted as -1.5.
         INumber locValue = price.multiply(quantity).round(2);
         if (locValue.compareTo(TNumbersFactory.ZERO) < 0) {
            locValue = locValue.negate();
         }
         TBasicUdrStruct locStruct = new TBasicUdrStruct();
         locStruct.addBigDecimalValue("quantity", quantity.asBigDecimal());
         locStruct.addBigDecimalValue("value", locValue.asBigDecimal());
         locStruct.addIntegerValue("IngredientExtId", ingredientExtId);
         return locStruct;
      }
   };

}
