/*
 * Drives a card payment terminal over a serial port using framed packets with ACK/NAK replies. A
 * connection thread retries opening the port every 10 s. Once the port is open, it starts a
 * communication thread that loops: read one packet, send the oldest queued packet, then queue a T1
 * when no traffic has been seen for the idle limit. Callers queue outgoing packets with sendData
 * and poll incoming ones with readData; both lists are guarded by synchronizing on the list
 * objects themselves. T1/T2 handshakes are answered internally, D1–D4 and D6 go to an optional
 * print manager, and other types go to the read queue.
 */
package pl.com.galnolix.cardpayment.frob;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT2;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Obsługa terminala kartowego w oparciu o protokol FROB.<br>
 * Obsługa:
 * <ul>
 * <li>Połaczenia z terminalem
 * <li>Odczytu i zapisu danych do/z terminala
 * <li>Szyfrowania danych
 * </ul>
 */
public class TFROBTerminal {

    /**
     * Identification values sent back to the terminal in each T2 reply built by sendDataT2.
     */
    public final String INFO_PRODUCER = "Example Vendor sp. z o.o.";
    public final String INFO_SOFTWARE = "PC-POS7/mPos";
    public final String INFO_API_VERSION = "160";
    public final String INFO_DEVICE_ID;

    /**
     * Idle limits in ms after which terminalTimeouts queues a T1: 10 s in SEPARATE mode, 30 s in
     * CONTINOUS mode.
     */
    private final int TERMINAL_TIMEOUT_IDLE_SEPARATE = 10000;
    private final int TERMINAL_TIMEOUT_IDLE_CONTINOUS = 30000;
    /**
     * Port timeouts in ms: 3000 while waiting for the reply to a sent packet, 100 while polling
     * for incoming bytes, so an idle read pass returns quickly.
     */
    private final int TERMINAL_TIMEOUT_WRITE = 3000;
    private final int TERMINAL_TIMEOUT_READ = 100;
    private final IEventJournal log;
    private final String connectString;
    private ISerialPort serialPort;
    /**
     * Set only by setAESKey with a non-empty key and never reset here; it is passed with each
     * packet to TFROBTools.isEncryptedMsg to decide whether that packet is encrypted.
     */
    private boolean isEncryptedCommunication = false;
    /**
     * When true, the idle check stops queuing T1 packets; each enableCommunication call resets it
     * to false.
     */
    private volatile boolean isPauseTerminalCheck = false;
    /**
     * Read by the communication thread at start; when true, that thread reads one packet and
     * queues a T1 before entering its loop.
     */
    private volatile boolean startCommunicationWithT1 = true;
    private TERMINAL_MODE mode;
    private TTools.PlCharSet dataCharset;
    /**
     * isConnected reports whether terminalCommunication is non-null; the connection thread assigns
     * it only after the port has opened.
     */
    private volatile TFROBConnectionRunnable terminalConnection = null;
    private volatile TFROBCommunicationRunnable terminalCommunication = null;
    /**
     * Time in ms of the last acknowledged send or recognised received packet; the idle limit is
     * measured from it.
     */
    private volatile long lastDataRead = 0;
    /**
     * readFIFO holds packets for readData, writeFIFO holds packets waiting to be sent; each is
     * locked on itself wherever it is touched.
     */
    private volatile LinkedList<AFROBData> readFIFO = new LinkedList<>();
    private volatile LinkedList<AFROBData> writeFIFO = new LinkedList<>();

    /**
     * Key given to TFROBPacket both when building and when decoding packets; it stays null until
     * setAESKey is called.
     */
    private byte[] AES;

    private TFROBPrintManager printManager;

    public enum TERMINAL_MODE {

        SEPARATE, // komunikacja uruchamiana i zamykana na żądanie
        CONTINOUS // komunikacja nawiązywana jest na stałe
    }

    /**
     * In CONTINOUS mode the constructor starts the connection thread at once, so the journal, port
     * and connect string must already be usable.
     */
    public TFROBTerminal(String deviceId, IEventJournal log, ISerialPort serialPort, String connectString, TERMINAL_MODE mode, TTools.PlCharSet dataCharset) {
        this.INFO_DEVICE_ID = deviceId;
        this.log = log;
        this.serialPort = serialPort;
        this.connectString = connectString;
        this.mode = mode;
        this.dataCharset = dataCharset;
        if (this.mode == TERMINAL_MODE.CONTINOUS) {
            enableCommunication();
        }
    }

    public boolean isConnected() {
        // True only once the port has opened and the communication thread exists, not while the
        // connection thread is still retrying.
        return terminalCommunication != null;
    }

    /**
     * Inicjalizacja komunikacji.
     */
    public void enableCommunication() {
        if (isConnected()) {
            return;     // kolejne wywołania nie restartują komunikacji
        }
        // Opening runs on a separate thread that retries every 10 s, so this call neither waits
        // for the port nor reports a failure.
        terminalConnection = new TFROBConnectionRunnable();
        new Thread(terminalConnection).start();
        isPauseTerminalCheck = false;
        // daj chwilę na start wątków
        TTools.sleep(200);
    }

    /**
     * Same as enableCommunication(), but first records whether to open with a T1 exchange; the
     * flag stays in effect for later automatic restarts.
     */
    public void enableCommunication(boolean startCommunicationWithT1) {

        if (isConnected()) {
            return;
        }
        this.startCommunicationWithT1 = startCommunicationWithT1;
        terminalConnection = new TFROBConnectionRunnable();
        new Thread(terminalConnection).start();
        isPauseTerminalCheck = false;

        // daj chwilę na start wątków
        TTools.sleep(200);
    }

    /**
     * Any failure is wrapped in EFROBException, which the connection thread catches so that it can
     * retry.
     */
    private void open() throws EFROBException {

        try {

            serialPort.open(connectString);
            serialPort.setTimeout(TERMINAL_TIMEOUT_READ);

        } catch (Exception e) {
            throw new EFROBException("Błąd otwarcia połączenia z terminalem", e);
        }
    }

    private void close() {
        serialPort.close();
    }

    /**
     * With keepContinuous true in CONTINOUS mode the link is left up. Otherwise the port is closed
     * first, then both threads are flagged to stop and their references cleared, so isConnected
     * turns false and a later enableCommunication starts anew.
     */
    public void disableCommunication(boolean keepContinuous) {
        if (keepContinuous && (mode == TERMINAL_MODE.CONTINOUS)) {
            return;
        }
        close();

        if (terminalCommunication != null) {
            terminalCommunication.stop();
            terminalCommunication = null;
        }

        if (terminalConnection != null) {
            terminalConnection.stop();
            terminalConnection = null;
        }

    }

    /**
     * Sends one packet and reads a single reply byte, with at most three attempts; it returns on
     * ACK and otherwise ends with EFROBException.
     */
    private void sendPacket(AFROBData data) throws EFROBException {
        serialPort.setTimeout(TERMINAL_TIMEOUT_WRITE);  // zwiększ czas oczekiwania podczas wysyłania danych do terminala
        TFROBPacket packet = new TFROBPacket(data, dataCharset);

        // Decided once per packet, so every retry sends the same framing.
        boolean encryptedMsg = TFROBTools.isEncryptedMsg(data, isEncryptedCommunication);

        // NAK, unexpected replies and an inactive port raise EFROBException and are retried. Plain
        // exceptions, such as a no-answer timeout from portGet, break out to the final throw at
        // once.
        for (int i = 0; i < 3; i++) {
            try {

                log.logEvent(Level.FINE, TFROBTools.parsePacket(packet.getPacket(encryptedMsg, AES), false));
                portWrite(packet.getPacket(encryptedMsg, AES));
                byte portGet = portGet();

                if (portGet == 6) {  // ACK
                    log.logEvent(Level.FINE, TFROBTools.parsePacket(portGet, true));
                    lastDataRead = System.currentTimeMillis();
                    return;
                } else if (portGet == 21) {  // NAK
                    log.logEvent(Level.FINE, TFROBTools.parsePacket(portGet, true));
                    throw new EFROBException("Terminal nie potwiedza otrzymanego pakietu (NAK)");
                } else if (portGet == 2) { // STX - wysłał przesyłkę zanim wysłał ACK
                    log.logEvent(Level.FINE, "    Terminal przesyła pakiet");

                    List<Byte> tmp = new ArrayList<Byte>();
                    tmp.add(portGet);
                    do {
                        portGet = portGet();
                        tmp.add(portGet);
                        // The 3000-byte cap stops an endless read when no ETX arrives.
                        if (tmp.size() >= 3000) {
                            throw new EFROBException("Nieprawidłowe dane. Przekroczono długość wiadomości");
                        }
                    } while (portGet != 3);    // pobieraj bajty do ETX
                    tmp.add(portGet());   // pobierz CRC

                    TFROBPacket packet1 = new TFROBPacket(tmp, dataCharset, AES);   // odbierz przesyłanie

                    log.logEvent(Level.FINE, TFROBTools.parsePacket(tmp, true));
                    log.logEvent(Level.FINE, TFROBTools.parsePacket((byte) 6, false));
                    portPut((byte) 6);   // potwierdź przesyłkę (ACK)
                    // Routed through the communication thread's handler, so T1 replies, print data
                    // and queuing apply exactly as for packets read in its loop.
                    terminalCommunication.terminalRead(packet1.getData());
                } else {
                    log.logEvent(Level.FINE, TFROBTools.parsePacket(portGet, true));
                    throw new EFROBException("Terminal nie potwierdza otrzymanego pakietu.");
                }

            } catch (EFROBException e) {
                log.logEvent(Level.WARNING, "    Błąd wysyłania danych do terminala: " + e.getMessage());
            } catch (Exception e) {
                log.logEvent(Level.WARNING, "    Błąd wysyłania danych do terminala: " + e.getMessage());
                break;
            }
        }
        // Reached after three failed attempts or after the first plain exception.
        throw new EFROBException("Terminal nie potwierdził wysyłanego pakietu.");
    }

    /**
     * Reads one frame up to ETX, then one CRC byte, decodes it and sends ACK. It never throws: any
     * failure yields an EMPTY packet so the polling loop simply continues. On an idle line the
     * first portGet throws with nothing collected, so nothing is logged.
     */
    private AFROBData readPacket() {

        List<Byte> tmp = new ArrayList<Byte>();
        try {
            serialPort.setTimeout(TERMINAL_TIMEOUT_READ);   // przywróć czas oczekiwania na dane wejściowe

            byte portGet;
            do {
                portGet = portGet();
                tmp.add(portGet);
                // An STX anywhere but first means the frame started mid-stream, so the frame is
                // rejected and NAKed.
                if ((portGet == 2) && (tmp.size() != 1)) {  // STX nie na początku
                    throw new EFROBException("Nieprawidłowe dane. Pakiet poprzedzony danymi");
                }
                if (tmp.size() >= 3000) {
                    throw new EFROBException("Nieprawidłowe dane. Przekroczono długość wiadomości");
                }
            } while (portGet != 3);    // pobieraj bajty do ETX
            tmp.add(portGet());   // pobierz CRC

            TFROBPacket packet = new TFROBPacket(tmp, dataCharset, AES);    // odbierz przesyłanie

            log.logEvent(Level.FINE, TFROBTools.parsePacket(tmp, true));
            log.logEvent(Level.FINE, TFROBTools.parsePacket((byte) 6, false));

            portPut((byte) 6);   // potwierdź przesyłkę (ACK)
            return packet.getData();

        } catch (EFROBException e) {
            if (tmp.size() > 0) {
                log.logEvent(Level.WARNING, "    Błąd odczytu danych z terminala: " + e.getMessage());
                log.logEvent(Level.WARNING, TFROBTools.parsePacket(tmp, true));
            }

            log.logEvent(Level.FINE, TFROBTools.parsePacket((byte) 21, false));
            try {
                portPut((byte) 21);   // NAK - błędne dane
            } catch (Exception u) {
                log.logEvent(Level.WARNING, "    Błąd wysyłania danych do terminala: " + u.getMessage());
            }
            return new TFROBData(TFROBPacket.PACKET_TYPE.EMPTY);
        } catch (Exception e) {
            if (tmp.size() > 0) {
                log.logEvent(Level.WARNING, "    Błąd odczytu danych z terminala: " + e.getMessage());
                log.logEvent(Level.WARNING, TFROBTools.parsePacket(tmp, true));
            }
            return new TFROBData(TFROBPacket.PACKET_TYPE.EMPTY);
        }
    }

    /**
     * A packet that terminalWrite is currently sending was only peeked, not taken, so it is still
     * transmitted; its later removal then finds nothing.
     */
    public void cleanBuffer() {
        synchronized (writeFIFO) {
            writeFIFO.clear();
        }
        synchronized (readFIFO) {
            readFIFO.clear();
        }
    }

    /**
     * Null or empty keys are ignored, so this method cannot switch encryption off.
     */
    public void setAESKey(byte[] key) {
        if (key != null && key.length > 0) {
            AES = key;
            isEncryptedCommunication = true;
        }
    }

    /**
     * Pauses only the automatic T1 keep-alive; reads and queued writes continue.
     */
    public void setTerminalPauseCheck(boolean isPauseTerminalCheck) {
        this.isPauseTerminalCheck = isPauseTerminalCheck;
    }

    public void setPrintManager(TFROBPrintManager printManager) {
        this.printManager = printManager;
    }

    /**
     * Only queues the packet; the communication thread sends it later in order, so send failures
     * are never reported to this caller.
     */
    public void sendData(AFROBData data) {
        logPacketHeader(false, data);
        synchronized (writeFIFO) {
            writeFIFO.add(data);
        }
    }

    /**
     * Never returns null: an empty queue yields an EMPTY packet, so callers poll until some other
     * type appears.
     */
    public AFROBData readData() {
        AFROBData data;
        synchronized (readFIFO) {
            if (!readFIFO.isEmpty()) {
                data = readFIFO.removeFirst();
                logPacketHeader(true, data);
            } else {
                data = new TFROBData(TFROBPacket.PACKET_TYPE.EMPTY);
            }
        }
        return data;
    }

    /**
     * Obsługa wątku komunikacji z terminalem. Wątek nawiązuje połączenie z
     * portem, a następnie uruchamia komunikację.
     */
    private class TFROBConnectionRunnable implements Runnable {

        /**
         * Set by stop(), or by run itself once the communication thread has started; either way
         * the retry loop ends.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            // wykonuj pętlę aż do skutecznego nawiązania połączenia z portem
            while (!stopped) {
                try {
                    log.logEvent(Level.INFO, "    Próba nawiązania połączenia z terminalem");
                    // On failure the loop logs, sleeps 10 s and tries again; stopped is checked
                    // only between attempts, so a stop during the sleep takes effect after it.
                    TFROBTerminal.this.open();

                    // Assigned before the thread starts, so isConnected turns true as soon as the
                    // port is open.
                    terminalCommunication = new TFROBCommunicationRunnable();
                    new Thread(terminalCommunication).start();
                    stopped = true;
                } catch (Throwable e) {
                    log.logEvent(Level.WARNING, "    Błąd nawiązania połączenia z terminalem", e);
                    TTools.sleep(10000);
                }

            } // while
        }

        public void stop() {
            stopped = true;
        }
    }

    /**
     * Wątek umożliwiający komunikację z terminalem. Wysyła i odbiera dane z
     * terminala. W przypadku nie wykonania się komunikacji przez ustalony czas
     * wysyłana jest wiadomość T1.<br>
     * Po błędzie komunikacji wywoływana jest metoda disableCommunication. W
     * trybie CONTINOUS, po odczekaniu 15 s, ponownie wywoływana jest
     * enableCommunication.<br>
     * W trybie SEPARATE komunikacja zostanie wznowiona dopiero przy następnym
     * wywołaniu enableCommunication.
     */
    private class TFROBCommunicationRunnable implements Runnable {

        /**
         * Checked on each loop pass and in the catch block, to tell a requested stop from a
         * communication failure.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            try {

                // Starting the idle clock here gives the terminal a full idle period before the
                // first keep-alive T1.
                lastDataRead = System.currentTimeMillis();
                // Próba rozpoczęcia komunikacji poprzez wysłanie T1.
                if (startCommunicationWithT1) {
                    // Any packet already waiting from the terminal is consumed first; the T1 is
                    // only queued here and goes out in the first terminalWrite.
                    terminalRead();
                    sendDataT1();
                }

                // Each pass handles at most one incoming and one outgoing packet. Send failures
                // propagate and end the loop, while read failures only produce EMPTY.
                while (!stopped) {
                    terminalRead();
                    terminalWrite();
                    terminalTimeouts();
                    TTools.sleep(5);
                }

            } catch (Exception e) {

                if (stopped) {
                    return;   // wątek zatrzymany przez disableCommunication
                }
                // Failure path: closes the port and clears both threads, then in CONTINOUS mode
                // waits and reconnects from this same ending thread.
                disableCommunication(false);

                if (mode == TERMINAL_MODE.CONTINOUS) {
                    TTools.sleep(15000);  // nieudana synchronizacja, czekaj przed kolejnym podłączeniem
                    enableCommunication();
                }
            }
        } // run

        public void stop() {
            stopped = true;
        }

        /**
         * Wysyłanie danych do terminala. Dane obsługiwane są wg. kolejki FIFO.
         * Inaczej mówiąc pierwszy wpisany pakiet zostanie wysłany jako
         * pierwszy.
         * 
         * @throws EFROBException
         */
        private void terminalWrite() throws EFROBException {
            // Peeking rather than removing keeps the lock short during the exchange, so sendData
            // from other threads is not blocked. A packet whose send fails stays at the head and
            // is retried after reconnecting.
            AFROBData first = null;
            synchronized (writeFIFO) {
                if (!writeFIFO.isEmpty()) {
                    first = writeFIFO.getFirst();
                }
            }
            if (first != null) {
                sendPacket(first);
                synchronized (writeFIFO) {
                    writeFIFO.remove(first);
                }
            }
        }

        /**
         * Obsługa odebranych danych. Metoda wywoływana także z sendPacket.
         * 
         * @param data
         */
        public void terminalRead(AFROBData data) {
            processPacket(data);
        }

        /**
         * Odbieranie danych.
         */
        private void terminalRead() {
            processPacket(readPacket());
        }

        /**
         * Sprawdzenie czy został przekroczony czas oczekiwania na komunikację z
         * terminalem. Jeżeli tak, wysłany zostanie pakiet T1.
         */
        private void terminalTimeouts() {
            // For example, in SEPARATE mode with last traffic at t=0, a T1 is queued on the first
            // pass at or after 10000 ms.
            int timeout;
            if (mode == TERMINAL_MODE.CONTINOUS) {
                timeout = TERMINAL_TIMEOUT_IDLE_CONTINOUS;
            } else {
                timeout = TERMINAL_TIMEOUT_IDLE_SEPARATE;
            }
            if ((System.currentTimeMillis() - lastDataRead) >= timeout) {
                if (!isPauseTerminalCheck) {
                    // sendDataT1 does not reset lastDataRead; that happens only when the T1 is
                    // acknowledged, so until then every pass calls sendDataT1, which refuses
                    // duplicates.
                    sendDataT1();
                }
            }
        }

        /**
         * Przetworzenie odebranego pakietu.
         * 
         * @param data
         *            Pakiet FROB
         */
        private void processPacket(AFROBData data) {

            // T1/T2 handshakes and D1–D4 and D6 print data are consumed here and never reach
            // readFIFO. EMPTY and UNKNOWN are dropped without touching the idle clock, and every
            // other type is queued for readData.
            switch (data.getTypPakietu()) {
            case EMPTY:
                // brak nowych danych
                break;
            case T1:
                // odpowiedz pakietem T2
                lastDataRead = System.currentTimeMillis();
                logPacketHeader(true, data);
                // Answers the terminal's T1 with a T2 carrying the same token and this driver's
                // identification.
                sendDataT2(data.getTokenPakietu());
                break;
            case T2:
                lastDataRead = System.currentTimeMillis();
                logPacketHeader(true, data);
                break;
            case D1:
                lastDataRead = System.currentTimeMillis();
                logPacketHeader(true, data);
                if (printManager != null) {
                    printManager.processD1(data);
                }
                break;
            case D2:
                lastDataRead = System.currentTimeMillis();
                logPacketHeader(true, data);
                if (printManager != null) {
                    printManager.processD2(data);
                }
                break;
            case D3:
                lastDataRead = System.currentTimeMillis();
                logPacketHeader(true, data);
                if (printManager != null) {
                    printManager.processD3(data);
                }
                break;
            case D4:
                lastDataRead = System.currentTimeMillis();
                logPacketHeader(true, data);
                if (printManager != null) {
                    printManager.processD4(data);
                }
                break;
            case D6:
                lastDataRead = System.currentTimeMillis();
                logPacketHeader(true, data);
                if (printManager != null) {
                    printManager.processD6(data);
                }
                break;
            case UNKNOWN:
                break;
            default:
                lastDataRead = System.currentTimeMillis();
                // Received headers of these types are logged here only in CONTINOUS mode; readData
                // logs them again when they are taken.
                if (mode == TERMINAL_MODE.CONTINOUS) {
                    logPacketHeader(data);
                }
                synchronized (readFIFO) {
                    readFIFO.add(data);
                }
                break;
            }
        }

        /**
         * Scans the whole write queue, so repeated idle checks leave at most one T1 pending.
         */
        private void sendDataT1() {

            boolean found = false;
            synchronized (writeFIFO) {
                for (AFROBData pakiet : writeFIFO) {
                    if (pakiet.getTypPakietu() == TFROBPacket.PACKET_TYPE.T1) {
                        found = true;
                        break;
                    }
                }
            }
            // wyślij T1 jeśli nie ma już żadnego w kolejce
            if (!found) {
                TFROBDataT1 t1 = new TFROBDataT1();
                sendData(t1);
            }
        }

        private void sendDataT2(String token) {
            // odpowiedz na komunikację ustawieniem informacji o sterowniku i
            // urządzeniu
            TFROBDataT2 t2 = new TFROBDataT2(token);
            t2.setWersjaProtokolu(INFO_API_VERSION);
            t2.setProducent(INFO_PRODUCER);
            t2.setTyp(INFO_SOFTWARE);
            t2.setIdentyfikatorUrzadzenia(INFO_DEVICE_ID);
            sendData(t2);
        }
    }

    /**
     * Reads one byte. If the port reports zero bytes received after the read, this is treated as
     * no answer and a plain Exception is thrown: readPacket turns it into EMPTY, and sendPacket
     * gives up without retrying.
     */
    private byte portGet() throws Exception {
        portCheck();
        try {
            byte get = serialPort.get();
            if (serialPort.bytesReceived() == 0) {
                throw new Exception("Terminal nie odpowiada.");
            }
            return get;
        } catch (ESerialPortException e) {
            throw new Exception("Błąd podczas odczytu danych", e);
        }
    }

    private void portPut(byte data) throws Exception {
        portCheck();
        try {
            serialPort.put(data, true);
        } catch (ESerialPortException e) {
            throw new Exception("Błąd podczas wysyłania danych", e);
        }
    }

    /**
     * Unlike portPut, wraps serial errors in EFROBException, so a failed frame write inside
     * sendPacket is retried instead of breaking out.
     */
    private void portWrite(byte[] data) throws EFROBException {
        portCheck();
        try {
            serialPort.write(data, true);
        } catch (ESerialPortException e) {
            throw new EFROBException("Błąd podczas wysyłania danych", e);
        }
    }

    /**
     * Called first by every port helper, so a null or inactive port fails with EFROBException
     * before any I/O.
     */
    private void portCheck() throws EFROBException {
        if ((serialPort == null) || (!serialPort.isActive())) {
            throw new EFROBException("Próba komunikacji na nieaktywnym porcie.");
        }
    }

    /**
     * Logowanie nagłówka pakietu.
     * 
     * @param received
     *            czy pakiet został odebrany
     * @param data
     *            pakiet
     */
    private void logPacketHeader(boolean received, AFROBData data) {
        // Arrow direction marks received packets with " <- " and sent ones with " -> ".
        if (received) {
            this.log.logEvent(Level.FINE, " <- " + data.getTypPakietu() + " [" + data.getTokenPakietu() + "]"); // NON-NLS
        } else {
            this.log.logEvent(Level.FINE, " -> " + data.getTypPakietu() + " [" + data.getTokenPakietu() + "]"); // NON-NLS
        }
    }

    /**
     * Logowanie nagłówka odebranego pakietu.
     * 
     * @param data
     *            pakiet
     */
    private void logPacketHeader(AFROBData data) {
        // The extra spaces set headers logged by processPacket in CONTINOUS mode apart from the
        // ones readData logs.
        this.log.logEvent(Level.FINE, " <-    " + data.getTypPakietu() + " [" + data.getTokenPakietu() + "]");
    }
}
