/*
 * Tests the TCP mode of the serial port against a local ServerSocket that plays the device. It
 * checks the read timeout, the per-read byte count, that each char is sent as one byte, and that a
 * closed peer fails the next read and deactivates the port. A bad speed setting makes open fail.
 */
package pl.com.galnolix.serialport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SerialPortFactoryTest {

    @Test
    void tcpPortTimesOutCountsBytesAndSendsOneBytePerChar() throws Exception {
        // Port 0 lets the system pick a free port. The socket listens on loopback only, with a
        // backlog of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ISerialPort port = SerialPortFactory.createSerialPortNative("TNativeSerialPort.dll");
            // The open string gives "Port:" with host and port and "Speed:" with a rate, separated
            // by "|". The port connects out to the server, which is why accept returns below.
            port.open("Port:127.0.0.1:" + server.getLocalPort() + "|Speed:BR__9600");
            try (Socket peer = server.accept()) {
                assertTrue(port.isActive());
                // The timeout is 300 ms; the assertion allows 250 to 3000 ms for timer slack.
                port.setTimeout(300);

                // nothing sent: get() returns after the timeout and reports 0 bytes
                long t0 = System.currentTimeMillis();
                port.get();
                long waited = System.currentTimeMillis() - t0;
                assertEquals(0, port.bytesReceived());
                assertTrue(waited >= 250 && waited < 3000, "waited " + waited);

                OutputStream toPort = peer.getOutputStream();
                toPort.write(new byte[] {0x11, 0x04});
                toPort.flush();
                assertEquals(0x11, port.get());
                assertEquals(1, port.bytesReceived());
                assertEquals(0x04, port.get());
                // bytesReceived reports the last get only, so it stays 1 rather than rising to 2.
                assertEquals(1, port.bytesReceived());

                // Each char goes out as a single byte, so U+00B9 arrives as 0xB9.
                port.write("P\u00b9", true);
                port.put((byte) 0x10, true);
                InputStream fromPort = peer.getInputStream();
                assertEquals('P', fromPort.read());
                assertEquals(0xB9, fromPort.read());
                assertEquals(0x10, fromPort.read());
            }
            // peer gone: the read fails and the port is no longer active
            assertThrows(ESerialPortException.class, port::get);
            assertFalse(port.isActive());
        }
        // "FAST" is not an accepted speed, so open throws.
        assertThrows(ESerialPortException.class, () -> SerialPortFactory.createSerialPort().open("Port:COM1|Speed:FAST"));
    }
}
