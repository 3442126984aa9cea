package pl.com.galnolix.service;

/**
 * Kontener serwisow danej klasy interfejsu serwisu.
 */
public interface IServiceContainer<E extends IServiceInfo> {

  /**
   * Rejestruje serwis.
   */
  void addService(E serviceInfo) throws EServiceException;

  /**
   * Zwraca serwis o podanej nazwie (pusta nazwa - serwis "Spoof").
   */
  E getServiceByName(String name) throws EServiceException;

  /**
   * Zwraca wszystkie zarejestrowane serwisy.
   */
  IServiceInfo[] getRegisteredServices();

  /**
   * Zwalnia wszystkie serwisy.
   */
  void disposeAll();

}
