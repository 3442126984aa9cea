package pl.com.galnolix.service;

/**
 * Podstawowe informacje o serwisie.
 */
public interface IServiceInfo {

  /**
   * Unikalna nazwa serwisu.
   */
  String getName();

  /**
   * Opis serwisu do wyswietlenia.
   */
  String getDescription();

  /**
   * Zwalnia zasoby serwisu.
   */
  void dispose();

}
