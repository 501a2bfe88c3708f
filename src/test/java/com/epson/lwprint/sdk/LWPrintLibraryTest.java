/*
 * Drives LWPrint against an LwPrinter from the test stubs and against hand-made loopback sockets.
 * It checks printer queries, label images, printing, tape feed, and the abort, suspend, resume and
 * cancel paths. start() gives each test a fresh LwPrinter with its own temporary page folder and a
 * fresh LWPrint wired to the callback, and stop() closes the printer. The callback turns each
 * library report into a short string in events, and waitFor polls that list. The asserts therefore
 * check which phases and errors were reached, not when they happened.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.lwprint.sdk.simpledata.SimpleDataProvider;

import org.bririza.stubs.LwPrinter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LWPrintLibraryTest {

    /**
     * event() and waitFor() lock on the list itself, because waitFor polls it while callbacks keep
     * adding to it.
     */
    private final List<String> events = new ArrayList<String>();
    private LwPrinter printer;
    private LWPrint lwprint;

    /**
     * Each callback becomes a kind word plus its first int, with the status dropped:
     * onChangePrintOperationPhase with phase 4 becomes "print 4", and onAbortPrintOperation with
     * error 1 becomes "abort 1".
     */
    private final LWPrintCallback callback = new LWPrintCallback() {
        public void onChangePrintOperationPhase(LWPrint lw, int phase) { event("print " + phase); }
        public void onChangeTapeFeedOperationPhase(LWPrint lw, int phase) { event("feed " + phase); }
        public void onAbortPrintOperation(LWPrint lw, int error, int status) { event("abort " + error); }
        public void onSuspendPrintOperation(LWPrint lw, int cause, int status) { event("suspend " + cause); }
        public void onAbortTapeFeedOperation(LWPrint lw, int error, int status) { event("feed abort " + error); }
    };

    private void event(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Polls up to 250 times with a 20 ms sleep between tries, about 5 seconds in all. It returns
     * false instead of throwing, so callers wrap it in assertTrue. The lock is not held during the
     * sleep, so the callback can keep adding events.
     */
    private boolean waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            synchronized (events) {
                if (events.contains(event)) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Builds the printer information map that setPrinterInformation takes: the loopback host, the
     * port as a decimal string, and a fixed model name, which the first test reads back through
     * getModelName.
     */
    private static Map<String, String> at(int port) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("host", "127.0.0.1");
        info.put("port", Integer.toString(port));
        info.put("usbmdl", "LW-N200");
        return info;
    }

    /**
     * The tape width is an index, not millimetres; per the comments in these tests, index 4 is 12
     * mm and index 5 is 18 mm.
     */
    private static Map<String, Object> options(int tapeWidth) {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("ParameterKeyTapeWidth", tapeWidth);
        return options;
    }

    @Before
    public void start() throws Exception {
        printer = new LwPrinter(0);
        // Each test gets an empty folder, so counting its files counts only that test's pages.
        printer.outputFolder = Files.createTempDirectory("pages").toFile();
        lwprint = new LWPrint(RuntimeEnvironment.getApplication());
        lwprint.setCallback(callback);
    }

    @After
    public void stop() throws Exception {
        printer.close();
    }

    @Test
    public void libraryCallsWorkAgainstThePrinter() throws Exception {
        // The port is read back from the printer rather than assumed.
        lwprint.setPrinterInformation(at(printer.getServicePort()));
        assertEquals(Arrays.asList(0, 1), lwprint.getKindOfTape());
        assertEquals(360, lwprint.getResolution());
        assertTrue(lwprint.isSupportHalfCut() && lwprint.isPrintSpeedSupport());
        assertEquals("LW-N200", lwprint.getModelName());
        assertEquals("LW0001", lwprint.getDeviceInformation().get("Serial Number"));
        // The width read from a freshly fetched status is also an index, of the same kind
        // options() takes.
        assertEquals(5, lwprint.getTapeWidthFromStatus(lwprint.fetchPrinterStatus()));

        SimpleDataProvider text = new SimpleDataProvider(RuntimeEnvironment.getApplication());
        text.setContentData("Hello");
        // Tape index 4 is 12 mm, of which 80 % prints: 136 dots at 360 dpi.
        assertEquals(136, lwprint.getLabelImage(text, options(4)).getHeight());
        assertEquals(1, lwprint.getLabelImages(text, options(4)).size());

        // A solid black 100 x 40 bitmap, printed on the 12 mm tape index.
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        lwprint.doPrint(bitmap, options(4));
        // Phase 4 is awaited as the end of the job: after it the progress reads 1 and one page is
        // saved. The abort and cancel tests assert that it never comes.
        assertTrue(waitFor("print 4"));
        assertEquals(1F, lwprint.getProgressOfPrint(), 0F);
        assertEquals(1, lwprint.getPageNumberOfPrinting());
        File[] pages = printer.outputFolder.listFiles();
        assertEquals(1, pages.length);
        // The bitmap is turned a quarter for the tape.
        assertEquals(40, ImageIO.read(pages[0]).getWidth());

        // The feed phase awaited as the end of the feed is 2, not 4 as for printing.
        lwprint.doTapeFeed(3);
        assertTrue(waitFor("feed 2"));
    }

    @Test
    public void anUnreachablePrinterHasNoStatusAndAbortsPrints() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at once leaves that port with
        // no listener, so connecting to it fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        lwprint.setPrinterInformation(at(closedPort));

        // With no printer reachable, the status is null, and the two helpers then give -1 for the
        // device error and 0 for the tape width instead of throwing.
        assertNull(lwprint.fetchPrinterStatus());
        assertEquals(-1, lwprint.getDeviceErrorFromStatus(null));
        assertEquals(0, lwprint.getTapeWidthFromStatus(null));
        // An empty form is enough here, since the job ends in the abort callback with error 1
        // before any page is printed.
        lwprint.doPrint(new FormProvider(""), options(5));
        assertTrue(waitFor("abort 1"));
        assertFalse(events.contains("print 4"));
    }

    @Test
    public void aSuspendedJobGoesOnAfterResumeAndEndsOnCancel() throws Exception {
        // This loopback server plays the printer, with one accepted connection per scripted reply.
        try (ServerSocket peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Serves three connections in the order the library makes them. Each one reads the
            // request line and answers with the next reply: a suspend for the first job, OK for
            // its resumed attempt, and a second suspend for the second job. Any socket error just
            // ends the thread.
            Thread answers = new Thread(() -> {
                String[] replies = {"SUSPEND 5 2", "OK", "SUSPEND 6 2"};
                for (String reply : replies) {
                    try (Socket socket = peer.accept()) {
                        InputStream in = socket.getInputStream();
                        while (in.read() != '\n') {
                            // the request line; the raster is not read
                        }
                        OutputStream out = socket.getOutputStream();
                        // The reply is one line ending in a newline, the same framing used for
                        // reading the request.
                        out.write((reply + "\n").getBytes());
                        out.flush();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            answers.start();
            lwprint.setPrinterInformation(at(peer.getLocalPort()));
            // The content of this small bitmap is irrelevant; only the scripted replies decide the
            // outcome.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

            lwprint.doPrint(bitmap, options(5));
            // The first number after SUSPEND reaches the callback as the cause, so reply "SUSPEND
            // 5 2" yields "suspend 5".
            assertTrue(waitFor("suspend 5"));
            lwprint.resumeOfPrint();
            assertTrue(waitFor("print 4"));

            // Waits up to about one second for the first job to finish in the controller, so the
            // second doPrint does not start while that job is still active.
            for (int i = 0; i < 100 && lwprint._printController.isPrinting(); i++) {
                Thread.sleep(10);
            }
            // Cleared so that the first job's "print 4" cannot satisfy the checks on the second
            // job.
            events.clear();
            lwprint.doPrint(bitmap, options(5));
            assertTrue(waitFor("suspend 6"));
            // Cancelling a suspended job must end it in an abort with error 3, and it must never
            // reach the finished phase.
            lwprint.cancelPrint();
            assertTrue(waitFor("abort 3"));
            assertFalse(events.contains("print 4"));
        }
    }
}
