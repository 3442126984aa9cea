package pl.com.galnolix.serialport;

/** Interfejs ISerialPort definiuje podst. dzialanie portu szeregowego.
*   
*/

public interface ISerialPort {

  //----------------------------------------------------
  /** Predkosc transmisji
   */
  public enum ESpeed {
    /**
     * Each constant carries its baud rate in bits per second, e.g. BR__9600 holds 9600.
     */
    BR___110 (110),
    BR___300 (300),
    BR___600 (600),
    BR__1200 (1200),
    BR__2400 (2400),
    BR__4800 (4800),
    BR__9600 (9600),
    BR_14400 (14400),
    BR_19200 (19200),
    BR_38400 (38400),
    BR_56000 (56000),
    BR_57600 (57600),
    BR115200 (115200),
    BR128000 (128000),
    BR256000 (256000);
    
    
    private final int value;
    
    ESpeed(int value) {this.value=value;}
    
    /**
     * Returns the numeric rate, for callers that need a number rather than the enum constant.
     */
    public int getValue() {return value;}
    
    } /*ESpeed*/

  //----------------------------------------------------
  /** Ilosc bitow danych 
   */
  public enum EDataBits {
    /**
     * Number of data bits per character, from 5 to 8.
     */
    DATABITS_5,
    DATABITS_6,
    DATABITS_7,
    DATABITS_8;
    } /*EDataBits*/

  //----------------------------------------------------
  /** Ilosc bitow stopu 
   */
  public enum EStopBits {
    STOPBITS_1,
    /**
     * One and a half stop bits.
     */
    STOPBITS_1_5,
    STOPBITS_2;
    } /*EStopBits*/
  
  //----------------------------------------------------
  /** Sposob kontroli parzystosci
   */
  public enum EParity {
    PARITY_EVEN,
    /**
     * MARK keeps the parity bit at 1 and SPACE keeps it at 0. NONE sends no parity bit.
     */
    PARITY_MARK,
    PARITY_NONE,
    PARITY_ODD,
    PARITY_SPACE;
    } /*EParity*/ 

  //----------------------------------------------------
  /** Otwarcie portu, parametry:
   *  <ul>
   *  <li>name - nazwa portu</li>
   *  <li>speed - predkosc transmisji</li>
   *  <li>data_bits - ilosc bitow danych</li>
   *  <li>stop_bits - ilosc bitow stopu</li>
   *  <li>parity - rodzaj kontroli parzystosci</li>
   *  </ul>  
   */
  public void open(String name, ESpeed speed, EDataBits dataBits, EStopBits stopBits, EParity parity) throws ESerialPortException;  
  
  //----------------------------------------------------
  /** Otwarcie portu o podanej nazwie
   */
  public void open(String namePort) throws ESerialPortException;
  
  //----------------------------------------------------
  /** Zamkniecie portu 
   */
  public void close();
  
  //----------------------------------------------------
  /** Zapisanie bajtu, parametry:
   *  <ul>
   *  <li>data - bajt do zapisu</li>
   *  <li>do_flush - true, wypychanie buf do urządzenia</li>
   *  </ul>  
   */
  public void put(byte data, boolean do_flush) throws ESerialPortException;  
  
  //----------------------------------------------------
  /** Odczytanie bajtu   
   */
  public byte get() throws ESerialPortException;
  
  //----------------------------------------------------
  /** Zwraca liczbe bajtow odebranych, czekajacych w buforze na odczyt   
   */
  public int bytesReceived() throws ESerialPortException;
  
  //----------------------------------------------------
  /** Zapisanie tablicy bajtow jako bufor wyjsciowy do portu, parametry:
   *  <ul>
   *  <li>buf[] - bufor z bajtami do wyslania</li>
   *  <li>do_flush - true, wypychanie buf do urządzenia</li>
   *  </ul>
   */  
  public void write(byte buf[], boolean do_flush) throws ESerialPortException;
  
  //----------------------------------------------------
  /** Zapisanie String jako bufor wyjsciowy do portu, parametry:
   *  <ul>
   *  <li>str - String do wyslania</li>
   *  <li>do_flush - true, wypychanie buf do urządzenia</li>
   *  </ul>
   */  
  public void write(String str, boolean do_flush) throws ESerialPortException;
  
  //----------------------------------------------------
  /** Odczytanie maksimum "n" bajtow   
   */
  public byte[] readBytes(int n) throws ESerialPortException;
  
  //----------------------------------------------------
  /** Odczytanie maksimum "n" bajtow zwracanych jako string
   */
  public String readString(int n) throws ESerialPortException;
  
  //----------------------------------------------------
  /** Zwraca stan otwarcia portu 
   */  
  boolean isActive();  
  
  //----------------------------------------------------
  /** Ustawienie timeout w milisekundach
   */
  public void setTimeout(int milis);
  
  //----------------------------------------------------
  /** Zwraca timeout
   */  
  public int getTimeout();
  
  //----------------------------------------------------
  /** Ustawia stan linii RTS
   * @throws ESerialPortException 
   */
  public void setRTS(boolean status) throws ESerialPortException;
  
  // ----------------------------------------------------  
  /** Ustawia stan linii DTR
   * @throws ESerialPortException 
   */
  public void setDTR(boolean status) throws ESerialPortException;
  
  // ----------------------------------------------------  
  /** Czyta stan linii CTS
   * @throws ESerialPortException 
   */
  public boolean isCTSHigh() throws ESerialPortException;

  // ----------------------------------------------------  
  /** Czyta stan linii DSR
   * @throws ESerialPortException 
   */
  public boolean isDSRHigh() throws ESerialPortException;
  
  // ----------------------------------------------------  
  /** Czyta stan linii DCD
   * @throws ESerialPortException 
   */
  public boolean isDCDHigh() throws ESerialPortException;
  
  } /*ISerialPort*/
