package pl.com.galnolix.appbasegui.list;

/**
 * Ustawienia listy (IList.getListConfig).
 */
public interface IListConfig {
}
