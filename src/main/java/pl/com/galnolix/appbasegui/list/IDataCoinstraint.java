/*
 * A list data constraint identified by a string key. It can be compared for equal narrowing and
 * copied through duplicate.
 */
package pl.com.galnolix.appbasegui.list;

/**
 * Ogranicznik danych listy (okres, wybrane wartości...), rozpoznawany po kluczu.
 */
public interface IDataCoinstraint {

   String getKey();

   /** 0 gdy oba ograniczniki zawężają dane tak samo. */
   int compareTo(IDataCoinstraint other);

   IDataCoinstraint duplicate();
}
