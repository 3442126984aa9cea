/*
 * Supplies the available list constraints and stores the chosen one. It also builds and stores
 * date period maps, and builds selectable data models, for a given constraint.
 */
package pl.com.galnolix.appbasegui.list;

import java.util.Map;

import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.utilities.datetime.IDatePeriod;

/**
 * Dostarcza i zapamiętuje ograniczniki danych listy.
 */
public interface IDataCoinstraintProvider {

   IDataCoinstraint[] getDataCoinstraint();

   void saveCoinstraint(IDataCoinstraint type);

   Map<IDatePeriod.PeriodType, IDatePeriod> createPeriodMap(IDataCoinstraint type);

   void savePeriodMap(String key, Map<IDatePeriod.PeriodType, IDatePeriod> pMap);

   ISelectableDataModel createSelectableDataModel(IDataCoinstraint type);
}
