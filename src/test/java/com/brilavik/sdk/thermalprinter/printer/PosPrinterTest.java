/*
 * Tests the POS printer in three cases: a reset over a real local TCP socket, decoration bytes,
 * and the cut command through FakePort. In the reset test a background task accepts one
 * connection, reads the 13-byte request, writes a 21-byte answer and returns the request, so the
 * test can compare it with a freshly built reset packet.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.data.TcpRequestPacket;
import com.brilavik.sdk.thermalprinter.port.TcpManager;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PosPrinterTest {

    @Test
    public void resetPrinterSendsTheTcpResetRequestAndWaitsForTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // connection.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<byte[]> request = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = peer.accept()) {
                    // readFully blocks until all 13 request bytes have arrived.
                    byte[] packet = new byte[13];
                    new DataInputStream(socket.getInputStream()).readFully(packet);
                    OutputStream out = socket.getOutputStream();
                    // Only bytes 0, 5 and 13 of the answer are set; all others stay zero.
                    byte[] answer = new byte[21];
                    answer[0] = 0x53;
                    answer[5] = 0x01;
                    answer[13] = 0x01;
                    out.write(answer);
                    out.flush();
                    return packet;
                } catch (Exception e) {
                    // supplyAsync takes no checked exceptions, so failures are rethrown unchecked
                    // and surface in request.get.
                    throw new RuntimeException(e);
                }
            });
            PosPrinter printer = new PosPrinter(2, 2000, 2000, 16, 2000);
            // The connection is opened before it is handed to the printer, so resetPrinter works
            // over an open connection.
            TcpManager port = new TcpManager("127.0.0.1", peer.getLocalPort());
            port.openConnection(2000);
            printer.mPortManager = port;

            printer.resetPrinter();

            // request.get waits for the server task, so the comparison sees the whole packet.
            assertArrayEquals(new TcpRequestPacket(TcpRequestPacket.COMMAND_PRINTER_RESET).getPacketData(), request.get());
            // After the reset both change flags must be set and the printer must report itself
            // disconnected.
            assertTrue(printer.mChangeCodePage && printer.mChangeInternationalCharacter);
            assertFalse(printer.isConnect());
        }
    }

    @Test
    public void decorationCommandsCarryTheEnumValues() throws PrinterException {
        PosPrinter printer = new PosPrinter(2, 2000, 2000, 16, 2000);
        byte[] command = printer.getPrinterCommandTextDecoration(CharacterBold.BOLD, CharacterUnderline.UNDERLINE_2,
                CharacterReverse.REVERSE, CharacterFont.FONT_A, CharacterScale.VARTICAL_2_HORIZONTAL_2,
                PrintAlignment.ALIGNMENT_CENTER);
        String hex = toHex(command);

        // Double size must appear as 1D 21 11, and centre alignment must close the command as 1B
        // 61 01.
        assertTrue(hex, hex.contains(toHex(new byte[]{0x1D, 0x21, 0x11})));
        assertTrue(hex, hex.endsWith(toHex(new byte[]{0x1B, 0x61, 0x01})));
        // The byte two places after the first 0x1C must be 2.
        assertEquals(2, command[Arrays.asList(toHex(command).split(" ")).indexOf("1c") + 2]);
    }

    @Test
    public void inheritedCutPaperSendsThePrintersCutCommand() throws PrinterException {
        PosPrinter printer = new PosPrinter(2, 2000, 2000, 16, 2000);
        FakePort port = new FakePort();
        port.openConnection(0);
        printer.mPortManager = port;

        printer.cutPaper(CuttingMethod.CUT_PARTIAL);

        // A partial cut must be exactly 1D 56 01 00, with nothing else sent.
        assertArrayEquals(new byte[]{0x1D, 0x56, 0x01, 0x00}, port.sent.toByteArray());
    }

    /**
     * Lower-case hex pairs joined by single spaces; the tests match byte runs in this text with
     * contains and endsWith.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
