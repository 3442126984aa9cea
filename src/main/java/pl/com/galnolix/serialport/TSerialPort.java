/*
 * Wraps either a jSerialComm port or a TCP socket behind ISerialPort, chosen by the name passed to
 * open. After a successful open, in and out are set and one of socket or serial is non-null;
 * isActive, checkOpen and close all work from that pair. Reads go through readBytes, which get and
 * readString build on, and record their byte count in received. Writes go through a buffered
 * stream that sends on flush or when the buffer fills. The timeout field is applied at open and
 * again by setTimeout.
 */
package pl.com.galnolix.serialport;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/** Port szeregowy (jSerialComm) lub polaczenie TCP, gdy nazwa ma postac "host:port".
*   <ul>
*   <li>open(String) przyjmuje tez opis "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8"
*   (brakujace pola: 9600 8N1); sama nazwa portu otwiera go z 9600 8N1.</li>
*   <li>Odczyt czeka najwyzej timeout ms; get() po uplywie czasu zwraca 0, a bytesReceived()
*   podaje liczbe bajtow odebranych przez ostatni odczyt (0 - nic nie nadeszlo).</li>
*   <li>Znaki String sa wysylane jako mlodsze bajty (1 bajt na znak).</li>
*   <li>Przez TCP linie RTS/DTR sa pomijane, a CTS/DSR/DCD sa wysokie, gdy polaczenie jest otwarte.</li>
*   </ul>
*/

class TSerialPort implements ISerialPort {

  /**
   * Limits only the TCP connect; reads use timeout instead.
   */
  private static final int CONNECT_TIMEOUT_MS = 5000;

  private String name = "";
  private Socket socket;
  private SerialPort serial;
  private InputStream in;
  private OutputStream out;
  /**
   * Read timeout in ms, 1000 by default. It is applied to a connection at open and pushed to an
   * open one by setTimeout.
   */
  private int timeout = 1000;
  /**
   * Byte count of the last readBytes, reset to 0 by close.
   */
  private int received;

  //----------------------------------------------------
  public void open(String namePort) throws ESerialPortException {
    String port = namePort.trim();
    ESpeed speed = ESpeed.BR__9600;
    EDataBits dataBits = EDataBits.DATABITS_8;
    EStopBits stopBits = EStopBits.STOPBITS_1;
    EParity parity = EParity.PARITY_NONE;
    // The name is treated as a description when it holds "|" or starts with a known key, such as
    // "Port:COM4" alone. A plain "COM4" or "host:9100" skips parsing.
    if (port.contains("|") || port.matches("(Port|Speed|Parity|StopBits|DataBits):.*")) {
      // Cleared so that a description without a Port field passes an empty name on to open.
      port = "";
      try {
        for (String part : namePort.split("\\|")) {
          // A part without a colon gives i = -1, so key is empty and the part hits the default
          // branch and throws.
          int i = part.indexOf(':');
          String key = part.substring(0, Math.max(i, 0)).trim();
          String value = part.substring(i + 1).trim();
          switch (key) {
            case "Port": port = value; break;
            // valueOf throws IllegalArgumentException for an unknown constant name, which the
            // catch below turns into ESerialPortException.
            case "Speed": speed = ESpeed.valueOf(value); break;
            case "DataBits": dataBits = EDataBits.valueOf(value); break;
            case "StopBits": stopBits = EStopBits.valueOf(value); break;
            case "Parity": parity = EParity.valueOf(value); break;
            // Unknown keys and empty middle parts, as in "A||B", reject the whole description.
            default: throw new IllegalArgumentException(part);
            }
          }
      } catch (IllegalArgumentException ex) {
        throw new ESerialPortException("Niepoprawny opis portu: " + namePort, ex);
        }
      }
    // Fields missing from the description keep the 9600 8N1 defaults set above.
    open(port, speed, dataBits, stopBits, parity);
    }

  //----------------------------------------------------
  public void open(String name, ESpeed speed, EDataBits dataBits, EStopBits stopBits, EParity parity) throws ESerialPortException {
    // Any previous connection is closed first, so reopening does not leave the old one open.
    close();
    this.name = name;
    if (name.matches("[^:|]+:\\d+")) {
      openTcp(name);
    } else {
      openSerial(name, speed, dataBits, stopBits, parity);
      }
    }

  private void openTcp(String hostPort) throws ESerialPortException {
    // The regex above allows exactly one colon, so lastIndexOf splits host from port.
    int i = hostPort.lastIndexOf(':');
    Socket s = new Socket();
    try {
      // A digit run beyond int range makes parseInt throw, and a port above 65535 makes
      // InetSocketAddress throw. Both are IllegalArgumentException and end in
      // ESerialPortException.
      s.connect(new InetSocketAddress(hostPort.substring(0, i), Integer.parseInt(hostPort.substring(i + 1))), CONNECT_TIMEOUT_MS);
      s.setTcpNoDelay(true);
      // Reads then wait at most timeout ms and throw SocketTimeoutException, which readBytes
      // treats as no data.
      s.setSoTimeout(timeout);
      in = s.getInputStream();
      out = new BufferedOutputStream(s.getOutputStream());
      // socket is assigned last, so any failure above leaves isActive false.
      socket = s;
    } catch (IOException | IllegalArgumentException ex) {
      // A failure while closing is ignored so that the original error is the one reported.
      try { s.close(); } catch (IOException e) { }
      throw new ESerialPortException("Blad otwarcia polaczenia " + hostPort, ex);
      }
    }

  private void openSerial(String portName, ESpeed speed, EDataBits dataBits, EStopBits stopBits, EParity parity) throws ESerialPortException {
    SerialPort p;
    try {
      p = SerialPort.getCommPort(portName);
    } catch (SerialPortInvalidPortException ex) {
      throw new ESerialPortException("Nieznany port " + portName, ex);
      }
    // Any value other than 1 and 1.5 maps to two stop bits.
    int stop = stopBits == EStopBits.STOPBITS_1 ? SerialPort.ONE_STOP_BIT
        : stopBits == EStopBits.STOPBITS_1_5 ? SerialPort.ONE_POINT_FIVE_STOP_BITS : SerialPort.TWO_STOP_BITS;
    int par;
    switch (parity) {
      case PARITY_EVEN: par = SerialPort.EVEN_PARITY; break;
      case PARITY_MARK: par = SerialPort.MARK_PARITY; break;
      case PARITY_ODD: par = SerialPort.ODD_PARITY; break;
      case PARITY_SPACE: par = SerialPort.SPACE_PARITY; break;
      default: par = SerialPort.NO_PARITY;
      }
    // Data bits are ordinal() + 5, so the first EDataBits constant gives 5 bits and each following
    // constant one more.
    p.setComPortParameters(speed.getValue(), dataBits.ordinal() + 5, stop, par);
    // Semi-blocking reads wait up to timeout ms for the first byte and then return what is
    // available. The write timeout of 0 with blocking mode means writes wait without limit.
    p.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, timeout, 0);
    if (!p.openPort()) {
      throw new ESerialPortException("Blad otwarcia portu " + portName);
      }
    // The fields are set only after openPort succeeds, so a failed open leaves the port inactive.
    serial = p;
    in = p.getInputStream();
    out = new BufferedOutputStream(p.getOutputStream());
    }

  //----------------------------------------------------
  public void close() {
    try {
      if (socket != null) socket.close();
    } catch (IOException ex) {
      }
    if (serial != null) serial.closePort();
    socket = null;
    serial = null;
    in = null;
    out = null;
    // Reset so that bytesReceived reports 0 after close.
    received = 0;
    }

  //----------------------------------------------------
  private void checkOpen() throws ESerialPortException {
    if (!isActive()) {
      throw new ESerialPortException("Port " + name + " nie jest otwarty");
      }
    }

  public void put(byte data, boolean do_flush) throws ESerialPortException {
    write(new byte[] {data}, do_flush);
    }

  public void write(byte buf[], boolean do_flush) throws ESerialPortException {
    checkOpen();
    try {
      out.write(buf);
      // Without do_flush the bytes stay in the BufferedOutputStream until a later flush or until
      // the buffer fills.
      if (do_flush) out.flush();
    } catch (IOException ex) {
      throw new ESerialPortException("Blad zapisu do portu " + name, ex);
      }
    }

  public void write(String str, boolean do_flush) throws ESerialPortException {
    byte[] buf = new byte[str.length()];
    for (int i = 0; i < buf.length; i++) {
      // The cast keeps the low 8 bits, so U+0105 is sent as 0x05. readString reverses this with
      // ISO-8859-1.
      buf[i] = (byte) str.charAt(i);
      }
    write(buf, do_flush);
    }

  //----------------------------------------------------
  /** Odczyt do n bajtow: czeka najwyzej timeout ms na pierwszy, zwraca te, ktore nadeszly.
   */
  public byte[] readBytes(int n) throws ESerialPortException {
    checkOpen();
    // n = 0 returns an empty array at once.
    byte[] buf = new byte[n];
    int count = 0;
    try {
      // Only one read call is made, so fewer than n bytes can come back even before the timeout.
      count = in.read(buf, 0, n);
    } catch (InterruptedIOException ex) {
      // SocketTimeoutException is an InterruptedIOException, so a TCP timeout yields an empty
      // array instead of an error.
      count = 0;            // uplynal timeout
    } catch (IOException ex) {
      throw new ESerialPortException("Blad odczytu z portu " + name, ex);
      }
    if (count < 0) {
      // -1 means end of stream (the peer closed), so the port is closed here and isActive is false
      // afterwards.
      close();
      throw new ESerialPortException("Polaczenie " + name + " zostalo zamkniete");
      }
    received = count;
    return Arrays.copyOf(buf, count);
    }

  public byte get() throws ESerialPortException {
    byte[] b = readBytes(1);
    // A timeout returns 0, which looks the same as a received zero byte; only bytesReceived tells
    // the two apart.
    return b.length == 0 ? 0 : b[0];
    }

  public String readString(int n) throws ESerialPortException {
    // ISO-8859-1 maps each byte to the char of the same value, mirroring write(String).
    return new String(readBytes(n), StandardCharsets.ISO_8859_1);
    }

  public int bytesReceived() throws ESerialPortException {
    return received;
    }

  //----------------------------------------------------
  public boolean isActive() {
    // True while one of the two transports is open. readBytes sets it false by closing on end of
    // stream.
    return socket != null || serial != null;
    }

  public void setTimeout(int milis) {
    timeout = milis;
    try {
      // Applied at once to a live connection and also stored for later opens.
      if (socket != null) socket.setSoTimeout(milis);
    } catch (SocketException ex) {
      // zamkniete polaczenie zglosi blad przy odczycie
      }
    // Uses the same read and write modes as openSerial.
    if (serial != null) serial.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, milis, 0);
    }

  public int getTimeout() {
    return timeout;
    }

  //----------------------------------------------------
  public void setRTS(boolean status) throws ESerialPortException {
    checkOpen();
    // Over TCP the call only checks that the port is open. On a serial port, a false return from
    // jSerialComm raises an error.
    if (serial != null && !(status ? serial.setRTS() : serial.clearRTS())) {
      throw new ESerialPortException("Blad ustawienia RTS na porcie " + name);
      }
    }

  public void setDTR(boolean status) throws ESerialPortException {
    checkOpen();
    if (serial != null && !(status ? serial.setDTR() : serial.clearDTR())) {
      throw new ESerialPortException("Blad ustawienia DTR na porcie " + name);
      }
    }

  public boolean isCTSHigh() throws ESerialPortException {
    checkOpen();
    // Over TCP this is always true while the connection is open; the same holds for DSR and DCD
    // below.
    return serial == null || serial.getCTS();
    }

  public boolean isDSRHigh() throws ESerialPortException {
    checkOpen();
    return serial == null || serial.getDSR();
    }

  public boolean isDCDHigh() throws ESerialPortException {
    checkOpen();
    return serial == null || serial.getDCD();
    }

  } /*TSerialPort*/
