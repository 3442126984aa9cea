package pl.com.galnolix.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Kontener serwisow dla okreslonej klasy interfejsu serwisu.
 */
public class TServiceContainer<E extends IServiceInfo> implements IServiceContainer<E> {

  /**
   * Returns -1 only when the first argument is named "Spoof". Every other pair compares as equal,
   * and since Collections.sort is stable, those services keep registration order.
   */
  private class TServicesComparator implements Comparator<IServiceInfo> {

    @Override
    public int compare(IServiceInfo t0, IServiceInfo t1) {
      if (t0.getName().equals("Spoof")) {
        return -1;
      }
      else return 0;
    }
  }

  /**
   * Kontener dla zarejestrowanych serwisow.
   */
  private final HashMap<String, E> locSrvTab = new HashMap<String, E>();
  /**
   * Kontener dla zarejestrowanych serwisow. Wykorzystywana poniewaz locSrvTab nie sortuje serwisow wg kolejnosci rejestraji.
   */
  private final ArrayList<E> locSrvArr = new ArrayList<>();

  /**
   * Dodaje serwis do tabeli kontenera.
   *
   * @param serviceInfo
   */
  @Override
  public void addService(E serviceInfo) throws EServiceException {
    // A second service with the same name replaces the map entry, but both stay in locSrvArr.
    // getRegisteredServices then lists both, while getServiceByName finds only the newer one.
    locSrvTab.put(serviceInfo.getName(), serviceInfo);
    locSrvArr.add(serviceInfo);
  }

  /**
   * Zwraca info o serwisie o podanej nazwie.
   *
   * @param name - jesli nazwa pusta to zwraca serwis "Spoof" jesli istnieje.
   * @return
   * @throws pl.com.galnolix.service.EServiceException
   */
  @Override
  public E getServiceByName(String name) throws EServiceException {
    // An empty name falls back to "Spoof". A null name throws NullPointerException here.
    if (name.length() == 0) {
      name = "Spoof";
    }

    IServiceInfo srv = locSrvTab.get(name);
    if (srv == null) {
      throw new EServiceException("Serwis \"" + name + "\" nie został znaleziony.");
    }
    return (E) srv;
  }

  /**
   * Zwraca tablice wszystkich zarejestrowanych serwisow.
   *
   * @return
   */
  @Override
  public IServiceInfo[] getRegisteredServices() {
    // Sorting a copy leaves locSrvArr in registration order.
    ArrayList<IServiceInfo> list = new ArrayList<>(locSrvArr);
    
    Collections.sort(list, new TServicesComparator()); 
    
    return list.toArray(new IServiceInfo[list.size()]);
  }

  @Override
  public void disposeAll() {
    // Disposes the current service for each name. The entries stay registered afterwards.
    for (IServiceInfo locSrv : locSrvTab.values()) {
      locSrv.dispose();
    }
  }

}
