/*
 * Stores one parameter's value as a plain Object that callers cast according to the parameter;
 * writing may throw.
 */
package pl.com.galnolix.config.editors;

/**
 * Przechowuje wartość jednego parametru konfiguracji (typ wartości zależy od parametru: Boolean, String[], String).
 */
public interface IParamManager {

  Object readParam();

  void writeParam(Object value) throws Exception;

  /** Wartość zmieniona w edytorze. */
  void change();
}
