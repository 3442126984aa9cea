package pl.com.galnolix.appbasegui;

/**
 * Model wyboru wartości ogranicznika danych listy (IDataCoinstraintProvider.createSelectableDataModel).
 */
public interface ISelectableDataModel {
}
