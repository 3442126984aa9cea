/*
 * Two-step helper around a receipt split plan. przygotujPozycjeDoRozbicia spreads one plan's
 * entries over the matching positions, building a per-position plan in each position's rozbicie
 * field. przygotujRozbiciePozycji then collects those plans by UUID and clears the field, so the
 * two calls must run in that order.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;

/**
 * Przypisuje plan rozbicia paragonu do pozycji reguły i dzieli go na zmiany ilości, storna i
 * nowe pozycje, osobno dla każdej rozbijanej pozycji.
 */
public class TRozbiciePozycjiFunction
{
   private TRozbiciePozycjiFunction()
   {
   }

   /**
    * Każdą zmianę planu przypisuje pozycji o tym samym pierwotnym UUID: część wydzielona jako nowa
    * idzie do dodania, pozycja z ilością zero do storna, pozostałe do zmiany ilości.
    */
   public static void przygotujPozycjeDoRozbicia( final List<TWebLoyalty.TProductPosition> pozycje,
         final TWebLoyalty.TTRansactionProductGroupManager manager, final TRozbiciePozycji plan)
   {
      // Reads only the plan's quantity change list; its void and add lists are not used here.
      for( TPozycjaDoZmiany z : plan.pozycjeDoZmianyIlosciList )
      {
         TWebLoyalty.TProductPosition pos = znajdz( pozycje, z.orgUuid);
         // When no position has the original UUID, the manager's product at the entry's index is
         // used instead; entries matching neither are skipped.
         if( pos == null )
            pos = manager.getProduct( z.index);
         if( pos == null )
            continue;
         if( pos.rozbicie == null )
            pos.rozbicie = new TRozbiciePozycji();
         // The split-off flag is checked first, so a new part with quantity zero still goes to the
         // add list.
         if( z.isWydzielonaJakoNowa )
            pos.rozbicie.pozycjeDoDodaniaList.add( z);
         else if( z.quantity.isZero() )
            pos.rozbicie.pozycjeDoStornowaniaList.add( z);
         else
            pos.rozbicie.pozycjeDoZmianyIlosciList.add( z);
      }
   }

   /** Rozbicia przygotowane dla pozycji, wg UUID pozycji. */
   public static LinkedHashMap<UUID, TRozbiciePozycji> przygotujRozbiciePozycji( final List<TWebLoyalty.TProductPosition> pozycje)
   {
      LinkedHashMap<UUID, TRozbiciePozycji> map = new LinkedHashMap<>();
      for( TWebLoyalty.TProductPosition pos : pozycje )
      {
         if( pos.rozbicie != null )
         {
            // LinkedHashMap keeps the order of the positions in the list.
            map.put( pos.uuid, pos.rozbicie);
            pos.rozbicie = null;
         }
      }
      return map;
   }

   private static TWebLoyalty.TProductPosition znajdz( final List<TWebLoyalty.TProductPosition> pozycje, final UUID uuid)
   {
      for( TWebLoyalty.TProductPosition pos : pozycje )
         if( pos.uuid.equals( uuid) )
            return pos;
      return null;
   }
}
