/*
 * Checked exception that carries only a message, with no cause.
 */
package pl.com.galnolix.service;

/**
 * Blad kontenera serwisow, np. brak serwisu o podanej nazwie.
 */
public class EServiceException extends Exception {

  public EServiceException(String message) {
    super(message);
  }

}
