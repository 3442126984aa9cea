/*
 * Checked exception for every TSerialPort failure: bad port descriptions, failed opens, I/O errors
 * and calls on a port that is not open.
 */
package pl.com.galnolix.serialport;

/** Blad obslugi portu szeregowego (lub polaczenia TCP uzywanego jako port).
*/

public class ESerialPortException extends Exception {

  private static final long serialVersionUID = 1L;

  public ESerialPortException(String message) {
    super(message);
    }

  public ESerialPortException(String message, Throwable cause) {
    super(message, cause);
    }

  } /*ESerialPortException*/
