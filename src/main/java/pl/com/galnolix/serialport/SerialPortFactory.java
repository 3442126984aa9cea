/*
 * Hands out unopened TSerialPort instances. The native variant ignores its path, so both methods
 * give the same kind of port, and serial or TCP is chosen only when open is called.
 */
package pl.com.galnolix.serialport;

/** Tworzy porty szeregowe. Nazwa podana przy otwarciu decyduje o rodzaju polaczenia:
*   "host:port" - polaczenie TCP, inaczej port szeregowy (jSerialComm).
*/

public class SerialPortFactory {

  //----------------------------------------------------
  /** Nowy, nieotwarty port.
   */
  public static ISerialPort createSerialPort() {
    return new TSerialPort();
    }

  //----------------------------------------------------
  /** Port dla programow korzystajacych wczesniej z biblioteki natywnej (dllPath). Biblioteka
   *  nie jest ladowana: zwracany jest ten sam port co z createSerialPort().
   */
  public static ISerialPort createSerialPortNative(String dllPath) {
    return createSerialPort();
    }

  } /*SerialPortFactory*/
